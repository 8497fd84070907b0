/*
 * A broadcast receiver that stores the JSON string it receives as a CUSTOM_DATA record stamped
 * with the time of receipt. The companion provides the action and the extra key, so the sending
 * side can build a matching intent.
 */
package net.torrerio.sdk.customdata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.sync.DatabaseParams
import app.sync.LocalDatabase

/**
 * Receives the JSON of Torrerio.sendCustomData in the service's process and stores it as a
 * custom data event.
 */
class CustomDataBroadcast : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // An intent without the extra stores nothing.
        val json = intent.getStringExtra(getExtraKey().value) ?: return
        LocalDatabase.DatabaseHolder.getInstance(context, DatabaseParams.Holder.get())
                .insert(LocalDatabase.CUSTOM_DATA, System.currentTimeMillis(), json)
    }

    companion object {
        /**
         * lazy gives the same string on every call, and callers read it through value.
         */
        private val extraKey = lazy { "vlx_custom_data" }

        fun getAction(): String = "net.torrerio.sdk.CUSTOM_DATA"

        fun getExtraKey(): Lazy<String> = extraKey
    }
}
