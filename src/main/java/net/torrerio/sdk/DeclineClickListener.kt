/*
 * Connects DataUsageActivity's static helpers to a dialog button. The refusal is sent before the
 * decline is recorded, and the activity finishes only after both have run on it.
 */
package net.torrerio.sdk

import android.content.DialogInterface

/**
 * Negative button of the consent dialog: sends the refusal, disables the service and closes.
 */
class DeclineClickListener(private val activity: DataUsageActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        DataUsageActivity.syncDataUsage(activity, false)
        DataUsageActivity.declineDataUsage(activity)
        activity.finish()
    }
}
