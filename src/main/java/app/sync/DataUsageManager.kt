/*
 * Reports the consent choice by posting {"accepted": true or false} to the "/data-usage" path. It
 * runs on the scope only when async is true, and any reply is ignored.
 */
package app.sync

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

object DataUsageManager {

    /**
     * Tells the web service whether the user accepted data usage on this device.
     */
    @JvmStatic
    fun sendDataUsageStatus(context: Context, webServiceEndpoint: String?, isDataUsageAccepted: Boolean,
                            async: Boolean, scope: CoroutineScope) {
        val request = JSONObject().put("accepted", isDataUsageAccepted)
        WebServiceClient.send(context, webServiceEndpoint, "/data-usage", request, async, scope)
    }
}
