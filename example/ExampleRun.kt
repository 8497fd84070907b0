/*
 * Drives the whole consent flow in one test, with nothing asserted. The host activity is built,
 * and the activity it caused to start is taken from the shadow application and set up. That
 * activity's latest alert dialog is accepted. The permissions it then asked for are granted and
 * answered, and the service it started is created and given one start command. Each step prints
 * what it saw, so the output reads as a transcript of the run.
 */
package net.torrerio.sdk.example

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import net.torrerio.sdk.DataUsageActivity
import net.torrerio.sdk.TorrerioService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Runs [ExampleActivity] under Robolectric against the web service at the "endpoint" system
 * property, and does what Android and the user would: opens the activity the SDK starts, presses
 * the consent dialog's positive button, grants the permissions asked for and starts the service.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val host = Intent(app, ExampleActivity::class.java).putExtra("endpoint", System.getProperty("endpoint"))
        // setup() takes the activity through create, start and resume, so onCreate's registration
        // and initialization run here.
        Robolectric.buildActivity(ExampleActivity::class.java, host).setup()

        val consent = Robolectric.buildActivity(DataUsageActivity::class.java, shadowOf(app).nextStartedActivity)
                .setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        println("dialog: ${shadowOf(dialog).title} [${positive.text}] [${dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text}]")
        println("user presses ${positive.text}")
        positive.performClick()
        // Runs whatever the click posted to the main looper before the permission request is read
        // below.
        shadowOf(Looper.getMainLooper()).idle()

        val request = shadowOf(consent).lastRequestedPermission
        println("user grants ${request.requestedPermissions.joinToString()}")
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // The permissions are first granted on the shadow application. The result callback is then
        // called directly, with one PERMISSION_GRANTED for each permission requested.
        consent.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        val started = shadowOf(app).nextStartedService
        println("SDK started ${started.component!!.className}")
        Robolectric.buildService(TorrerioService::class.java, started).create().startCommand(0, 1)
        // Polls up to 50 times at 100 ms, so for at most about five seconds. It stops as soon as
        // registrationStatus is nonzero.
        for (i in 1..50) {
            if (TorrerioService.registrationStatus != 0) break
            Thread.sleep(100)
        }
        println("service keys ${TorrerioService.licenseKeyList}, licence server answered ${TorrerioService.registrationStatus}")
    }
}
