/*
 * Checks a licence key with a blocking post to "/license" on the stored endpoint, so callers must
 * run it off the main thread.
 */
package app.sync

import android.content.Context
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * Asks the licence server whether a licence key may run the service.
 */
object ServiceLicenseChecker {
    @Volatile
    private var licenseManager: LicenseManager? = null

    /**
     * Null until the licence server grants a key.
     */
    @JvmStatic
    fun getLicenseManager(): LicenseManager? = licenseManager

    /**
     * Returns the status code of the licence server's answer, 0 when there is none. Only a 200
     * answer grants the key.
     */
    @JvmStatic
    fun check(context: Context, licenseKey: String): Int {
        val request = JSONObject().put("licenseKey", licenseKey)
        val answer = WebServiceClient.post(context, null, "/license", request) ?: return 0
        if (answer.code == HttpURLConnection.HTTP_OK) {
            // A later answer that is not 200 leaves the previous LicenseManager in place.
            // @Volatile lets other threads see a replacement.
            licenseManager = LicenseManager(answer.body)
        }
        return answer.code
    }
}
