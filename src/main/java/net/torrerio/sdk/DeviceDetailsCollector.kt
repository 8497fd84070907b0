/*
 * Builds a fresh DeviceDetails from Build on every collect call. It also holds the active network
 * type; @Volatile makes the latest write visible on other threads.
 */
package net.torrerio.sdk

import android.os.Build

object DeviceDetailsCollector {
    /**
     * ConnectivityManager type of the active network, -1 for none; set by TorrerioService.
     */
    @JvmField
    @Volatile
    var currentState: Int = -1

    @JvmStatic
    fun collect(): DeviceDetails {
        return DeviceDetails(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT)
    }
}
