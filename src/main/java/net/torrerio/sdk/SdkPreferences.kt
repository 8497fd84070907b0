/*
 * Wraps the SDK's two preference stores behind one shared instance. The instance methods read and
 * write default-preference flags and two values from the private file. The companion's key
 * constants and sdk() let other SDK code edit that file directly. The status code and public IP
 * read here are written by WebServiceClient.
 */
package net.torrerio.sdk

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The SDK's stored state. The flags the host app may also read live in the default
 * SharedPreferences; what the SDK keeps for itself lives in the file [FILE].
 */
class SdkPreferences private constructor() {

    fun setServiceDisabled(context: Context, disabled: Boolean) {
        // apply() updates memory at once and writes the file in the background, so a read right
        // afterwards already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("isServiceDisabled", disabled).apply()
    }

    fun isServiceDisabled(context: Context): Boolean {
        // Defaults to false, so a flag that was never written reads as not disabled.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isServiceDisabled", false)
    }

    fun setDataUsagePageShown(context: Context, shown: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("dataUsagePage", shown).apply()
    }

    /**
     * HTTP status code of the web service's last answer, 0 before the first.
     */
    fun getStatusCode(context: Context): Int {
        return sdk(context).getInt(STATUS_CODE, 0)
    }

    /**
     * The address the web service last saw this device call from.
     */
    fun getPublicIp(context: Context): String? {
        return sdk(context).getString(PUBLIC_IP, null)
    }

    companion object {
        const val FILE = "TORRERIO_SDK"
        const val WEB_SERVICE_ENDPOINT = "web_service_endpoint"
        const val DEVICE_ID = "device_id"
        const val STATUS_CODE = "status_code"
        const val PUBLIC_IP = "public_ip"
        const val PARTICIPANT_ID = "participant_id"
        const val PAX_ID = "pax_id"
        const val PRIORITY = "priority"
        const val LICENSE_KEY = "license_key"

        private val instance = SdkPreferences()

        @JvmStatic
        fun getInstance(): SdkPreferences = instance

        fun sdk(context: Context): SharedPreferences {
            return context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        }
    }
}
