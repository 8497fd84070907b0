/*
 * Robolectric tests of the consent and permission flow that Torrerio.initialize starts. Each test
 * calls initialize, then opens the started DataUsageActivity from a parcelled copy of its intent.
 * It then drives the dialog and the permission answers. Finally it checks the listener events, the
 * flags in defaults, the request to the data-usage path and the intent of the started service.
 */
package net.torrerio.sdk

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.READ_PHONE_STATE
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Parcel
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ConsentTest : StandInTest() {
    /**
     * Records listener calls in order as strings, so a test can check both which callbacks ran and
     * their sequence.
     */
    private val events = ArrayList<String>()
    private val listener = object : TorrerioListener {
        override fun onCompleted() {
            events.add("completed")
        }

        override fun onDataUsageResult(accepted: Boolean) {
            events.add("result $accepted")
        }
    }

    /** Opens the activity Torrerio started, from a parcelled copy of its intent as Android would. */
    private fun launch(): DataUsageActivity {
        val parcel = Parcel.obtain()
        // A round trip through a Parcel rebuilds every Parcelable extra through its CREATOR,
        // instead of handing the activity the same objects.
        shadowOf(app).nextStartedActivity.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return Robolectric.buildActivity(DataUsageActivity::class.java, Intent.CREATOR.createFromParcel(parcel))
                .setup().get()
    }

    private fun answerPermissions(activity: DataUsageActivity, vararg granted: String) {
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(app).grantPermissions(*granted)
        // Reports GRANTED for the named permissions and DENIED for the rest of the last request,
        // in the request's order. With no names, every permission comes back denied.
        val results = request.requestedPermissions.map {
            if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results.toIntArray())
    }

    private fun click(which: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        // Idling the main looper runs the work the click posted before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertServiceStarted() {
        val service = shadowOf(app).nextStartedService
        assertEquals(TorrerioService::class.java.name, service.component!!.className)
        // The started intent must carry the options' priority and licence key as SdkScheduler
        // extras.
        assertEquals(7, service.getIntExtra(SdkScheduler.EXTRA_PRIORITY, 0))
        assertEquals("key-1", service.getStringExtra(SdkScheduler.EXTRA_LICENSE_KEY))
    }

    @Test
    fun initializeWithoutListenerAsksMissingPermissionsThenStartsService() {
        Torrerio.initialize(options())
        // initialize clears the disabled flag before any consent or permission answer.
        assertFalse(defaults.getBoolean("isServiceDisabled", true))
        val activity = launch()
        // Without a listener there is no consent dialog, and the activity goes straight to the
        // permission request.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf(READ_PHONE_STATE, ACCESS_COARSE_LOCATION),
                shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Only the granted permission is stored as true in defaults. The denied one gets no entry,
        // and the second run below asks for it again.
        answerPermissions(activity, READ_PHONE_STATE)
        assertTrue(defaults.getBoolean(READ_PHONE_STATE, false))
        assertFalse(defaults.contains(ACCESS_COARSE_LOCATION))
        assertServiceStarted()
        // The activity finishes once the permission answer is in and the service has started.
        assertTrue(activity.isFinishing)

        // the next run asks only for the permission still missing
        Torrerio.initialize(options())
        assertEquals(listOf(ACCESS_COARSE_LOCATION),
                shadowOf(launch()).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun neverAskPermissionOrBootStartsServiceAtOnce() {
        // With true as the second argument no activity starts, and the service starts at once.
        Torrerio.initialize(options(), true)
        assertNull(shadowOf(app).nextStartedActivity)
        assertServiceStarted()

        // The neverAskPermission flag in defaults has the same effect on a plain initialize.
        defaults.edit().putBoolean("neverAskPermission", true).apply()
        Torrerio.initialize(options())
        assertNull(shadowOf(app).nextStartedActivity)
        assertServiceStarted()
    }

    @Test
    fun acceptingTheDialogSendsConsentAsksPermissionsAndStartsService() {
        Torrerio.initialize(options(listener))
        val activity = launch()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Data usage", shadowOf(dialog).title)
        // The message is shown in a TextView that is set as the dialog's view, not as the dialog's
        // own message.
        assertEquals("May we measure?", (shadowOf(dialog).view as TextView).text.toString())
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)

        click(DialogInterface.BUTTON_POSITIVE)
        // Accepting sends accepted=true to the data-usage path but calls no listener method yet.
        // The listener hears the result only after the permission answer.
        assertTrue(nextRequest("/data-usage").getBoolean("accepted"))
        assertTrue(events.isEmpty())
        answerPermissions(activity, READ_PHONE_STATE, ACCESS_COARSE_LOCATION)
        assertEquals(listOf("result true", "completed"), events)
        // dataUsagePage records that consent was asked, and the next initialize then skips the
        // dialog.
        assertTrue(defaults.getBoolean("dataUsagePage", false))
        assertFalse(defaults.getBoolean("isServiceDisabled", true))
        assertServiceStarted()

        // consent is known: the next run goes to the permission flow alone
        Torrerio.initialize(options(listener))
        launch()
        // With consent stored and both permissions already granted, just opening the activity
        // completes the flow. Only onCompleted fires again, and the service starts.
        assertEquals(listOf("result true", "completed", "completed"), events)
        assertServiceStarted()
    }

    @Test
    fun decliningTheDialogDisablesTheServiceForGood() {
        Torrerio.initialize(options(listener))
        val activity = launch()
        // Declining reports false to both the server and the listener, sets isServiceDisabled and
        // finishes the activity without requesting permissions or starting the service.
        click(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(nextRequest("/data-usage").getBoolean("accepted"))
        assertEquals(listOf("result false", "completed"), events)
        assertTrue(defaults.getBoolean("isServiceDisabled", false))
        assertTrue(defaults.getBoolean("dataUsagePage", false))
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(app).nextStartedService)

        // Once the service is disabled, initialize starts neither the activity nor the service.
        Torrerio.initialize(options(listener))
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun emptyTitleTakesConsentAsGivenAndEmptyButtonsTakeSystemLabels() {
        // An empty title skips the dialog and counts as acceptance. Both permissions are then
        // denied, yet the flow still completes with result true.
        Torrerio.initialize(options(listener, title = ""))
        val activity = launch()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(nextRequest("/data-usage").getBoolean("accepted"))
        answerPermissions(activity)
        assertEquals(listOf("result true", "completed"), events)

        // Clearing dataUsagePage makes the dialog appear again.
        defaults.edit().putBoolean("dataUsagePage", false).apply()
        Torrerio.initialize(options(listener, positive = ""))
        launch()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Emptying only the positive text replaces both button texts, the negative one included,
        // with Accept and Decline.
        assertEquals("Accept", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertEquals("Decline", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
    }
}
