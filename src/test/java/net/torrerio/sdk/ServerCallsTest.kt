/*
 * Checks that Torrerio's public server calls post the expected JSON fields to the local server
 * from WebServiceStandIn and keep what it answers. Each test validates options from StandInTest
 * first, reads the posted body with nextRequest, and polls with await for values that are stored
 * once the answer is handled.
 */
package net.torrerio.sdk

import app.sync.DataUsageManager
import app.sync.IoScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerCallsTest : StandInTest() {

    @Test
    fun dataUsageStatusGoesToTheGivenOrStoredEndpointAndKeepsTheAnswer() {
        // The stored endpoint differs from server.url(), so a request arriving on the server shows
        // that the URL passed in the call was used.
        options(endpoint = "http://127.0.0.1:1/").validate()
        Torrerio.sendDataUsageStatus(app, server.url(), true)
        val request = nextRequest("/data-usage")
        assertEquals(Torrerio.getDeviceId(app), request.getString("deviceId"))
        assertEquals(true, request.getBoolean("accepted"))
        await { SdkPreferences.getInstance().getStatusCode(app) == 200 }
        assertEquals("127.0.0.1", SdkPreferences.getInstance().getPublicIp(app))

        // options() now stores the server's URL, and passing null leaves that stored endpoint to
        // be used.
        options().validate()
        Torrerio.sendDataUsageStatus(app, null, false)
        assertEquals(false, nextRequest("/data-usage").getBoolean("accepted"))
    }

    @Test
    fun msisdnIsRegisteredAndTheIdsAreKept() {
        options().validate()
        Torrerio.sendMsisdn(app, "+34600000000")
        val request = nextRequest("/register")
        assertEquals("+34600000000", request.getString("msisdn"))
        assertEquals(Torrerio.getDeviceId(app), request.getString("deviceId"))
        await { Utils.getPaxId(app) != null }
        assertNotNull(Utils.getParticipantId(app))
    }

    @Test
    fun noMsisdnOrADisabledServiceSendsNothing() {
        options().validate()
        Torrerio.sendMsisdn(app, null)
        Torrerio.sendMsisdn(app, "")
        SdkPreferences.getInstance().setServiceDisabled(app, true)
        Torrerio.sendMsisdn(app, "+34600000000")
        // One assertNoRequest wait of 300 ms covers the null, empty and disabled-service calls
        // together.
        assertNoRequest()
        assertNull(Utils.getParticipantId(app))
    }

    @Test
    fun newFcmTokenIsSentWithTheDeviceId() {
        options().validate()
        Torrerio.handleNewFCMToken(app, "token-1")
        val request = nextRequest("/token")
        assertEquals("token-1", request.getString("token"))
        assertEquals(Torrerio.getDeviceId(app), request.getString("deviceId"))
    }

    @Test
    fun aServerThatIsDownThrowsNothingIntoTheApp() {
        DataUsageManager.sendDataUsageStatus(app, "http://127.0.0.1:1/", true, false, IoScope.getScope())
        assertEquals(0, SdkPreferences.getInstance().getStatusCode(app))
    }
}
