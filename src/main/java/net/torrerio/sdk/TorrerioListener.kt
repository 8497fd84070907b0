/*
 * A callback interface with two events; the consent tests see onDataUsageResult arrive before
 * onCompleted.
 */
package net.torrerio.sdk

/**
 * Tells the host app how the data usage consent ended. Called only when the options given to
 * [Torrerio.initialize] carry a listener.
 */
interface TorrerioListener {
    fun onCompleted()

    fun onDataUsageResult(accepted: Boolean)
}
