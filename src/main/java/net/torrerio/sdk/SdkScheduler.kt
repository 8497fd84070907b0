/*
 * Controls the service through Intents. startService stores its arguments in the SDK preferences
 * file before sending them as extras. setEnabled(true) reuses exactly those stored values, so a
 * restart after a stop needs nothing from the caller.
 */
package net.torrerio.sdk

import android.content.Context
import android.content.Intent

/**
 * Starts and stops [TorrerioService].
 */
class SdkScheduler private constructor() {

    /**
     * Remembers the priority and the licence key, then starts the service with them as extras.
     */
    fun startService(context: Context, priority: Int, licenseKey: String) {
        SdkPreferences.sdk(context).edit()
                .putInt(SdkPreferences.PRIORITY, priority)
                .putString(SdkPreferences.LICENSE_KEY, licenseKey).apply()
        val intent = createIntent(context, TorrerioService::class.java, null)
        intent.putExtra(EXTRA_PRIORITY, priority)
        intent.putExtra(EXTRA_LICENSE_KEY, licenseKey)
        context.startService(intent)
    }

    /**
     * Disabling stops the service; enabling starts it again with the priority and the licence key
     * last given to [startService], if any.
     */
    fun setEnabled(context: Context, enabled: Boolean) {
        if (enabled) {
            val prefs = SdkPreferences.sdk(context)
            // Without a stored licence key, enabling returns without starting. A stored key with
            // no stored priority starts with priority 0.
            val licenseKey = prefs.getString(SdkPreferences.LICENSE_KEY, null) ?: return
            startService(context, prefs.getInt(SdkPreferences.PRIORITY, 0), licenseKey)
        } else {
            context.stopService(Intent(context, TorrerioService::class.java))
        }
    }

    companion object {
        const val EXTRA_PRIORITY = "vlx_priority"
        const val EXTRA_LICENSE_KEY = "vlx_license_key"

        private val instance = SdkScheduler()

        @JvmStatic
        fun getInstance(): SdkScheduler = instance

        @JvmStatic
        fun createIntent(context: Context, cls: Class<*>, action: String?): Intent {
            // startService passes a null action, which leaves the Intent without one.
            return Intent(context, cls).setAction(action)
        }
    }
}
