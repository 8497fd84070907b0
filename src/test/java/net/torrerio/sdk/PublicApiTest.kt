/*
 * Tests the public Torrerio entry points: options validation, opting out and back in, the tracking
 * switch, the persistent device id, and detection of the service's process.
 */
package net.torrerio.sdk

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PublicApiTest : StandInTest() {

    @Test
    fun validateRejectsBlankKeyAndNonHttpEndpointAndStoresAGoodOne() {
        // initialize runs validate, so a blank key surfaces from it as LicenseException.
        assertThrows(LicenseException::class.java) { Torrerio.initialize(options(licenseKey = " ")) }
        assertThrows(WebServiceEndpointException::class.java) { options(endpoint = "ftp://127.0.0.1/").validate() }
        assertThrows(WebServiceEndpointException::class.java) { options(endpoint = "http://").validate() }
        // Neither rejected endpoint was written, so the SDK file has no endpoint key until a valid
        // one passes.
        assertFalse(sdkFile.contains("web_service_endpoint"))
        options().validate()
        assertEquals(server.url(), sdkFile.getString("web_service_endpoint", null))
    }

    @Test
    fun optOutStopsTheServiceAndOptInStartsOver() {
        SdkPreferences.getInstance().setServiceDisabled(app, true)
        assertEquals(ServiceStatus.DISABLED, Torrerio.getServiceStatus(app))
        assertFalse(Torrerio.isServiceRunning(app))

        // After being disabled, opting in runs the service again, resets dataUsagePage to false
        // and opens DataUsageActivity, so consent is asked again.
        Torrerio.optIn(options())
        assertTrue(Torrerio.isServiceRunning(app))
        assertFalse(defaults.getBoolean("dataUsagePage", true))
        assertEquals(DataUsageActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        Torrerio.optOut(app)
        assertEquals(TorrerioService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Opting out both stops the service and sends accepted=false to the server.
        assertFalse(nextRequest("/data-usage").getBoolean("accepted"))
    }

    @Test
    fun applicationTrackingIsOnUntilTurnedOffAndDeviceIdIsKept() {
        // Tracking is on until it is turned off.
        assertTrue(Torrerio.isApplicationTrackingEnabled(app))
        Torrerio.setApplicationTrackingEnabled(app, false)
        assertFalse(Torrerio.isApplicationTrackingEnabled(app))

        val id = Torrerio.getDeviceId(app)
        // UUID.fromString throws on a malformed id, so this call alone checks the format. The
        // second call must return the same stored id.
        UUID.fromString(id)
        assertEquals(id, Torrerio.getDeviceId(app))
    }

    @Test
    fun isInTorrerioProcessOnlyInTheServiceProcess() {
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mine = ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid(), null)
        shadowOf(activityManager).setProcesses(listOf(mine))
        assertFalse(Torrerio.isInTorrerioProcess(app))

        // A process counts as the SDK's only when its name is the package name followed by
        // :torrerio; the plain package name does not.
        mine.processName = app.packageName + ":torrerio"
        assertTrue(Torrerio.isInTorrerioProcess(app))
    }
}
