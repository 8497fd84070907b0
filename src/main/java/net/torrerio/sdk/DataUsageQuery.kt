/*
 * Asks NetworkStatsManager for whole-day device totals. query truncates the given time to local
 * midnight, ends the window one calendar day later, and makes one querySummaryForDevice call for
 * each usage type.
 */
package net.torrerio.sdk

import android.app.usage.NetworkStatsManager
import android.content.Context
import java.util.Calendar

object DataUsageQuery {

    /**
     * One record per usage type, or for [type] alone when given, summed over the local calendar
     * day that holds the time [day] (ms).
     */
    @JvmStatic
    fun query(context: Context, type: UsageType?, day: Long): List<DataUsageRecord> {
        val manager = context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = day
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val dayStart = calendar.timeInMillis
        // Adding a calendar day instead of 86,400,000 ms keeps the window right on days with a
        // daylight-saving shift, which last 23 or 25 hours.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        val types = if (type == null) UsageType.values().toList() else listOf(type)
        return types.map {
            val bucket = manager.querySummaryForDevice(it.networkType, null, dayStart, calendar.timeInMillis)
            DataUsageRecord(it, dayStart, bucket.rxBytes, bucket.txBytes)
        }
    }
}
