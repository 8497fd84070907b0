/*
 * Shows the host-app side of the SDK. onCreate registers the SDK's lifecycle callbacks on the
 * application first. It then initializes the SDK with options carrying this activity, a licence
 * key, the endpoint, a listener that prints each callback, and the consent dialog's texts.
 */
package net.torrerio.sdk.example

import android.app.Activity
import android.os.Bundle
import net.torrerio.sdk.Torrerio
import net.torrerio.sdk.TorrerioListener
import net.torrerio.sdk.TorrerioOptions

/**
 * A host app's activity: it hands the SDK its lifecycle callbacks and initializes it with a
 * listener, so the SDK asks the user for data usage consent. The web service endpoint comes from
 * the intent's "endpoint" extra.
 */
class ExampleActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Torrerio.registerLifeCycleCallbacks(application)
        val listener = object : TorrerioListener {
            override fun onCompleted() {
                println("listener: onCompleted")
            }

            override fun onDataUsageResult(accepted: Boolean) {
                println("listener: onDataUsageResult($accepted)")
            }
        }
        // The !! throws when the intent has no "endpoint" extra, so this activity must be started
        // with one.
        Torrerio.initialize(TorrerioOptions(this, "example-licence-key", intent.getStringExtra("endpoint")!!,
                listener, 1, "Data usage", "May this app measure its network use?", "Allow", "Deny"))
    }
}
