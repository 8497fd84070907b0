/*
 * Turns a parsed push message into a scheduler call. create maps the message type to a start or a
 * stop handler, and execute applies it. Stopping always goes through. Starting checks the disabled
 * flag first, and SdkScheduler.setEnabled then needs a stored licence key before it starts
 * anything.
 */
package app.sync

import android.content.Context
import net.torrerio.sdk.SdkPreferences
import net.torrerio.sdk.SdkScheduler

/**
 * Acts on a push message: "start" starts the service again with the priority and the licence key
 * last given, unless the service is disabled; "stop" stops it.
 */
class PayloadHandler private constructor(private val context: Context, private val start: Boolean) {

    fun execute() {
        if (!start) {
            SdkScheduler.getInstance().setEnabled(context, false)
        } else if (!SdkPreferences.getInstance().isServiceDisabled(context)) {
            SdkScheduler.getInstance().setEnabled(context, true)
        }
    }

    companion object {
        /**
         * Null for a message of any other type.
         */
        @JvmStatic
        fun create(context: Context, payload: Payload): PayloadHandler? {
            return when (payload.type) {
                "start" -> PayloadHandler(context, true)
                "stop" -> PayloadHandler(context, false)
                else -> null
            }
        }
    }
}
