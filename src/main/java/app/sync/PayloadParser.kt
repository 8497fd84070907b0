/*
 * When "vlx" is absent, optString yields an empty type, which PayloadHandler.create rejects.
 */
package app.sync

import org.json.JSONObject

/**
 * A push message for the SDK: its "vlx" value is the type.
 */
class Payload(val type: String)

object PayloadParser {

    @JvmStatic
    fun parse(json: JSONObject): Payload = Payload(json.optString("vlx"))
}
