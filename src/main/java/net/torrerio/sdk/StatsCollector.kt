/*
 * Takes a StatsSnapshot of the current wall-clock time and the device's total received and sent
 * bytes.
 */
package net.torrerio.sdk

import android.net.TrafficStats

object StatsCollector {

    @JvmStatic
    fun getSnapshot(): StatsSnapshot {
        return StatsSnapshot(System.currentTimeMillis(), TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes())
    }
}
