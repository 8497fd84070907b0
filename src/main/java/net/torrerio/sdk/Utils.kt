/*
 * Static helpers that read ids from the SDK's preferences and read process or network state from
 * system services.
 */
package net.torrerio.sdk

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import java.util.UUID

object Utils {

    /**
     * A random id made on first use and kept in the SDK's file.
     */
    @JvmStatic
    @Synchronized
    fun getDeviceId(context: Context): String {
        val prefs = SdkPreferences.sdk(context)
        // Returns the stored id; only when none exists is a random UUID created and saved with
        // apply. @Synchronized keeps two threads in this process from creating different ids.
        return prefs.getString(SdkPreferences.DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(SdkPreferences.DEVICE_ID, it).apply()
        }
    }

    /**
     * ActivityManager's importance of this process.
     */
    @JvmStatic
    fun getProcessImportance(context: Context): Int {
        val info = ActivityManager.RunningAppProcessInfo()
        // getMyMemoryState fills the passed object in place, so importance can only be read after
        // this call.
        ActivityManager.getMyMemoryState(info)
        return info.importance
    }

    /**
     * ConnectivityManager's RESTRICT_BACKGROUND_STATUS_* for this app.
     */
    @JvmStatic
    fun getBackgroundDataPreference(context: Context): Int {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The value tells whether Data Saver is off, whitelists this app, or restricts it in the
        // background.
        return cm.restrictBackgroundStatus
    }

    /**
     * As the web service answered the last MSISDN registration; null before one.
     */
    @JvmStatic
    fun getParticipantId(context: Context): String? {
        // Returns null until an id has been stored under PARTICIPANT_ID.
        return SdkPreferences.sdk(context).getString(SdkPreferences.PARTICIPANT_ID, null)
    }

    @JvmStatic
    fun getPaxId(context: Context): String? {
        return SdkPreferences.sdk(context).getString(SdkPreferences.PAX_ID, null)
    }
}
