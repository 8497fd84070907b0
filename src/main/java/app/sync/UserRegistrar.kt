/*
 * Sends a phone number to the "/register" path on the stored endpoint. When async is true the call
 * runs on the given scope; otherwise it runs on the calling thread.
 */
package app.sync

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import net.torrerio.sdk.SdkPreferences
import org.json.JSONObject
import java.net.HttpURLConnection

object UserRegistrar {

    /**
     * Registers the user's phone number; the participant id and pax id the web service answers
     * are kept for Utils.getParticipantId and Utils.getPaxId.
     */
    @JvmStatic
    fun register(context: Context, msisdn: String, async: Boolean, scope: CoroutineScope) {
        val request = JSONObject().put("msisdn", msisdn)
        WebServiceClient.send(context, null, "/register", request, async, scope) { answer ->
            if (answer.code == HttpURLConnection.HTTP_OK) {
                // Only a 200 answer stores the ids. A field missing from the answer is stored
                // empty rather than skipped, because optString supplies a default.
                SdkPreferences.sdk(context).edit()
                        .putString(SdkPreferences.PARTICIPANT_ID, answer.body.optString("participantId"))
                        .putString(SdkPreferences.PAX_ID, answer.body.optString("paxId")).apply()
            }
        }
    }
}
