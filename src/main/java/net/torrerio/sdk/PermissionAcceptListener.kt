/*
 * Handles the consent dialog's positive button. The acceptance is sent first, then the flag is set
 * on DataUsageActivity, and only then are permissions requested, so the flag is already true when
 * their result arrives.
 */
package net.torrerio.sdk

import android.app.Activity
import android.content.DialogInterface

/**
 * Positive button of the consent dialog: sends the consent, then asks for the permissions.
 * [DataUsageActivity] records the acceptance once they are answered.
 */
class PermissionAcceptListener(
        private val activity: Activity,
        private val dataUsageActivity: DataUsageActivity,
        private val permissions: Array<String>,
        private val requestCode: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        DataUsageActivity.syncDataUsage(dataUsageActivity, true)
        dataUsageActivity.dataUsageAccepted = true
        dataUsageActivity.requestPermissionsIfNeeded(activity, permissions, requestCode)
    }
}
