/*
 * Posts a new token to the "/token" path of the stored endpoint, on IoScope, and ignores the
 * reply.
 */
package app.sync

import android.content.Context
import org.json.JSONObject

object NetworkStateNotifier {

    /**
     * Sends the app's new FCM token with the device id.
     */
    @JvmStatic
    fun notifyServerOfTokenUpdate(context: Context, token: String) {
        val request = JSONObject().put("token", token)
        WebServiceClient.send(context, null, "/token", request, true, IoScope.getScope())
    }
}
