/*
 * Routes every SDK request through one place. post resolves the base URL, writes the JSON body,
 * reads the reply, and records the status code and "ip" in the SDK preferences file. send only
 * chooses the thread. A caller's callback runs only when post returned an answer.
 */
package app.sync

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.torrerio.sdk.SdkPreferences
import net.torrerio.sdk.Utils
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts JSON, with the device id added, to the SDK's web service: to the endpoint given or, when
 * it is null, to the one TorrerioOptions.validate stored. Each answer's status code and "ip" are
 * kept. A server that can't be reached gives no answer and throws nothing.
 */
internal object WebServiceClient {

    class Answer(val code: Int, val body: JSONObject)

    fun post(context: Context, endpoint: String?, path: String, request: JSONObject): Answer? {
        /**
         * With no endpoint given and none stored, post returns null before any network work.
         */
        val base = endpoint ?: SdkPreferences.sdk(context).getString(SdkPreferences.WEB_SERVICE_ENDPOINT, null)
                ?: return null
        return try {
            // trimEnd('/') keeps a single slash between base and path: a base ending in "api/"
            // plus "/token" gives "api/token".
            val connection = URL(base.trimEnd('/') + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // deviceId is put into the caller's JSONObject itself, replacing any deviceId it
                // already held.
                request.put("deviceId", Utils.getDeviceId(context))
                connection.outputStream.use { it.write(request.toString().toByteArray()) }
                val code = connection.responseCode
                // Codes of 400 and up are read from errorStream, because getInputStream throws for
                // them. A null errorStream gives an empty body.
                val stream = if (code < HttpURLConnection.HTTP_BAD_REQUEST) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() }
                // A blank reply becomes an empty object. A reply that is not JSON throws into the
                // catch below, so post returns null.
                val body = if (text.isNullOrBlank()) JSONObject() else JSONObject(text)
                val edit = SdkPreferences.sdk(context).edit().putInt(SdkPreferences.STATUS_CODE, code)
                if (body.has("ip")) {
                    edit.putString(SdkPreferences.PUBLIC_IP, body.getString("ip"))
                }
                edit.apply()
                Answer(code, body)
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * [post] on [scope] when [async], else on the calling thread; [then] gets the answer.
     */
    fun send(context: Context, endpoint: String?, path: String, request: JSONObject, async: Boolean,
             scope: CoroutineScope, then: (Answer) -> Unit = {}) {
        if (async) {
            scope.launch { post(context, endpoint, path, request)?.let(then) }
        } else {
            post(context, endpoint, path, request)?.let(then)
        }
    }
}
