package net.torrerio.sdk

/**
 * Bytes received and sent over one type of network during the local day starting at [dayStart].
 */
data class DataUsageRecord(val type: UsageType, val dayStart: Long, val rxBytes: Long, val txBytes: Long)
