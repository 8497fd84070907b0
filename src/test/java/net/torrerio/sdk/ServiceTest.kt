/*
 * Runs TorrerioService under Robolectric and checks its binder replies against shadowed system
 * services and the local server's answers. start() comes before any binder use. It validates
 * options so the service reaches the server, starts the service with priority 7 and a licence key,
 * and waits until the refused licence check settles. The tests then send transaction codes through
 * StandInTest.call and move the main looper's clock so that retries, fixes and broadcasts run.
 */
package net.torrerio.sdk

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.TrafficStats
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.os.Process
import android.telephony.TelephonyManager
import app.sync.ServiceLicenseChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ServiceTest : StandInTest() {
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** Starts the service as SdkScheduler does and waits for the licence server's answer. */
    private fun start(): ServiceController<TorrerioService> {
        options().validate()
        val intent = Intent(app, TorrerioService::class.java)
                .putExtra(SdkScheduler.EXTRA_PRIORITY, 7).putExtra(SdkScheduler.EXTRA_LICENSE_KEY, "key-1")
        // create() and then startCommand with flags 0 and start id 1 run the service's start path
        // on this thread.
        val controller = Robolectric.buildService(TorrerioService::class.java, intent).create().startCommand(0, 1)
        assertEquals("key-1", nextRequest("/license").getString("licenseKey"))
        // Waiting for licenseRefreshing to clear makes later reads see the state after the 403
        // answer, not the state during the request.
        await { !controller.get().licenseRefreshing }
        return controller
    }

    private fun binder(controller: ServiceController<TorrerioService>): IBinder = controller.get().onBind(null)

    @Test
    fun refusedLicenceLeavesTheServiceUnregisteredAndIsAskedAgainLater() {
        val service = start().get()
        // The server answers every licence POST with 403, so that is the stored status and the
        // service stays unregistered.
        assertEquals(403, TorrerioService.registrationStatus)
        assertFalse(service.registered)
        // The key is kept with the priority 7 passed in the start intent.
        assertEquals(7, TorrerioService.licenseKeyList["key-1"])
        val retryInterval = ParameterSettings.getInstance().registerRetryInterval
        // The next attempt is due in the future, but no later than one retry interval from now.
        assertTrue(service.nextRetryTime - System.currentTimeMillis() in 1..retryInterval)

        // Advancing the main looper's clock by the whole interval lets the scheduled retry run,
        // which posts a second /license request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(retryInterval))
        assertEquals("key-1", nextRequest("/license").getString("licenseKey"))
        assertNull(ServiceLicenseChecker.getLicenseManager())
    }

    @Test
    fun binderAnswersFromTheDeviceAndNetworkState() {
        val telephony = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The telephony and connectivity shadows are set before start(), so the replies below can
        // be compared with them.
        shadowOf(telephony).setNetworkOperatorName("Operator")
        shadowOf(telephony).setDataEnabled(true)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)
        val binder = binder(start())

        assertEquals(TrafficStats.getTotalRxBytes(), call(binder, 1).readTypedObject(StatsSnapshot.CREATOR)!!.totalRxBytes)
        assertEquals(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND, call(binder, 2).readInt())
        assertEquals(1, call(binder, 3).readInt())
        assertEquals(Build.MODEL, call(binder, 4).readTypedObject(DeviceDetails.CREATOR)!!.model)
        assertEquals(Process.myPid().toString(), call(binder, 5).readString())
        assertEquals("Operator", call(binder, 6).readTypedObject(DeviceInfo.CREATOR)!!.operatorName)
        assertEquals(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED, call(binder, 12).readInt())
        assertEquals(Utils.getDeviceId(app), call(binder, 13).readString())
        assertEquals(1, call(binder, 21).readInt())
        // Code 45 takes an int argument written after the interface token. The expected "LTE  "
        // keeps its two trailing spaces, and 99 gives "n/a".
        assertEquals("LTE  ", call(binder, 45) { writeInt(13) }.readString())
        assertEquals("n/a", call(binder, 45) { writeInt(99) }.readString())

        shadowOf(telephony).setDataEnabled(false)
        // The reply to code 3 changes from 1 to 0 once data is disabled, so it is read at each
        // call rather than at start.
        assertEquals(0, call(binder, 3).readInt())
    }

    @Test
    fun binderAnswersFromTheServersAnswers() {
        val binder = binder(start())
        assertEquals(403, call(binder, 7).readInt())
        assertEquals("127.0.0.1", call(binder, 8).readString())
        assertTrue("key-1" in call(binder, 10).createStringArrayList()!!)
        assertEquals(0, call(binder, 17).readInt())
        assertEquals(0, call(binder, 18).readInt())
        assertTrue(call(binder, 30).readLong() > 0)
        assertEquals(server.url(), call(binder, 44).readString())
        assertEquals(403, call(binder, 56).readInt())
        assertTrue(call(binder, 57).createStringArrayList()!!.isEmpty())
        assertTrue(call(binder, 58).createStringArrayList()!!.isEmpty())

        Torrerio.sendMsisdn(app, "+34600000000")
        // The ids arrive with the /register answer, so the test waits for them before comparing
        // the replies to codes 14 and 46.
        await { Utils.getPaxId(app) != null }
        assertEquals(Utils.getParticipantId(app), call(binder, 14).readString())
        assertEquals(Utils.getPaxId(app), call(binder, 46).readString())
    }

    @Test
    fun locationAndScreenFollowTheirUpdatesUntilTheServiceIsDestroyed() {
        // Fine location is granted, GPS is on and the network provider is off. The replies to
        // codes 15, 16 and 19 are checked against that setup before any fix.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val controller = start()
        val binder = binder(controller)
        assertEquals(1, call(binder, 15).readInt())
        assertEquals("2(GPS)", call(binder, 16).readString())
        assertEquals(1, call(binder, 19).readInt())

        val fix = Location(LocationManager.GPS_PROVIDER)
        fix.latitude = 40.4
        fix.longitude = -3.7
        shadowOf(locationManager).simulateLocation(fix)
        // Idling the main looper delivers the simulated fix. After that, code 19 answers 0 and
        // codes 24 and 25 give the fix's coordinates.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, call(binder, 19).readInt())
        assertEquals(40.4, call(binder, 24).readDouble(), 0.0)
        assertEquals(-3.7, call(binder, 25).readDouble(), 0.0)

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, call(binder, 20).readInt())

        // After destroy, the test sends a screen-on broadcast and a new fix at latitude 1.0, then
        // lets a full retry interval pass. None of these may change the static screenOn or
        // lastLocation or post a /license request.
        controller.destroy()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        fix.latitude = 1.0
        shadowOf(locationManager).simulateLocation(fix)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ParameterSettings.getInstance().registerRetryInterval))
        assertFalse(TorrerioService.screenOn)
        assertEquals(40.4, TorrerioService.lastLocation.latitude, 0.0)
        assertNoRequest()
    }

    @Test
    fun binderReadsAndWritesTheParameters() {
        val binder = binder(start())
        call(binder, 36) { writeInt(0) }
        assertEquals(0, call(binder, 35).readInt())
        call(binder, 38) { writeInt(1) }
        assertEquals(1, call(binder, 37).readInt())
        call(binder, 41) { writeInt(60_000) }
        // Code 31 answers a long from 1 up to the 60000 written with code 41.
        assertTrue(call(binder, 31).readLong() in 1..60_000)
        val parameters = HashMap<String, String>()
        // Code 47 replies with a map of string values, in which the 60000 shows up as "60000" and
        // a flag as "false".
        call(binder, 47).readMap(parameters, null)
        assertEquals("false", parameters["AND_LOCATION_DETECTION_ENABLED"])
        assertEquals("60000", parameters["AND_SETTINGS_DOWNLOADER_DURATION"])

        defaults.edit().putString("gcm_sender_id", "sender-1").apply()
        assertEquals("sender-1", call(binder, 43).readString())
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo("p1", 42, null)))
        val processes = call(binder, 48).createTypedArrayList(ActivityManager.RunningAppProcessInfo.CREATOR)!!
        assertEquals(listOf("p1"), processes.map { it.processName })
    }
}
