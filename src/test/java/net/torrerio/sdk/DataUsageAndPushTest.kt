/*
 * Tests the data usage queries against a fake NetworkStatsManager, and tests how push message data
 * starts or stops the service.
 */
package net.torrerio.sdk

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.util.ReflectionHelpers
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DataUsageAndPushTest : StandInTest() {

    /** A NetworkStatsManager that reports 1000 x type received and 10 x type sent for any time span. */
    private fun fakeNetworkStats(spans: MutableList<Pair<Long, Long>>) {
        // Amounts scale with the network type plus one, so mobile (type 0) reports 1000 and 10,
        // and Wi-Fi (type 1) reports 2000 and 20; this lets the assertions tell the types apart.
        // Every queried span is recorded.
        val manager = object : NetworkStatsManager(app, null) {
            override fun querySummaryForDevice(networkType: Int, subscriberId: String?, startTime: Long, endTime: Long): NetworkStats.Bucket {
                spans.add(startTime to endTime)
                val bucket = NetworkStats.Bucket()
                // NetworkStats.Bucket has no public setters, so its private fields are set by
                // reflection.
                ReflectionHelpers.setField(bucket, "mRxBytes", 1000L * (networkType + 1))
                ReflectionHelpers.setField(bucket, "mTxBytes", 10L * (networkType + 1))
                return bucket
            }
        }
        // Registering the fake on the base context makes getSystemService return it.
        Shadow.extract<ShadowContextImpl>(app.baseContext).setSystemService(Context.NETWORK_STATS_SERVICE, manager)
    }

    @Test
    fun dataUsageIsSummedOverTheLocalDayPerType() {
        val spans = ArrayList<Pair<Long, Long>>()
        fakeNetworkStats(spans)
        val day = Calendar.getInstance()
        day.set(2026, Calendar.MARCH, 29, 0, 0, 0)
        day.set(Calendar.MILLISECOND, 0)
        val dayStart = day.timeInMillis
        day.add(Calendar.DAY_OF_MONTH, 1)
        // 12 × 3,600,000 ms is twelve hours, so noon is a time inside the day and not its start.
        val noon = dayStart + 12 * 3600_000L

        // A time anywhere in a local day maps to that whole day. Each record is stamped with the
        // day's start.
        assertEquals(listOf(DataUsageRecord(UsageType.MOBILE, dayStart, 1000, 10), DataUsageRecord(UsageType.WIFI, dayStart, 2000, 20)),
                Torrerio.getTotalDataUsage(app, noon))
        // One query per type, mobile then Wi-Fi, each over the span from that midnight to the
        // next.
        assertEquals(listOf(dayStart to day.timeInMillis, dayStart to day.timeInMillis), spans)
        // Given the day's start itself, getSpecificDataUsage returns only the Wi-Fi record.
        assertEquals(listOf(DataUsageRecord(UsageType.WIFI, dayStart, 2000, 20)),
                Torrerio.getSpecificDataUsage(app, UsageType.WIFI, dayStart))
    }

    @Test
    fun onlyMessagesWithAVlxValueAreTheSdks() {
        // A message belongs to the SDK only when its vlx value is non-empty; an empty value or a
        // missing key does not count.
        assertTrue(Torrerio.isTorrerioMessage(mapOf("vlx" to "start")))
        assertFalse(Torrerio.isTorrerioMessage(mapOf("vlx" to "")))
        assertFalse(Torrerio.isTorrerioMessage(mapOf("title" to "news")))
    }

    @Test
    fun pushMessagesStartAndStopTheServiceUnlessDisabled() {
        SdkScheduler.getInstance().startService(app, 3, "key-2")
        // The first start supplies the priority and key that the later push start reuses. Clearing
        // the list leaves only the starts caused by the pushes.
        shadowOf(app).clearStartedServices()

        Torrerio.handleFCMMessageData(app, mapOf("vlx" to "stop"))
        assertEquals(TorrerioService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        // Keys other than vlx do not stop the start.
        Torrerio.handleFCMMessageData(app, mapOf("vlx" to "start", "extra" to "x"))
        val started = shadowOf(app).nextStartedService
        assertEquals(3, started.getIntExtra(SdkScheduler.EXTRA_PRIORITY, 0))
        assertEquals("key-2", started.getStringExtra(SdkScheduler.EXTRA_LICENSE_KEY))

        // A refresh message neither starts nor stops the service here. Once the service is
        // disabled, even a start message does nothing.
        Torrerio.handleFCMMessageData(app, mapOf("vlx" to "refresh"))
        SdkPreferences.getInstance().setServiceDisabled(app, true)
        Torrerio.handleFCMMessageData(app, mapOf("vlx" to "start"))
        assertNull(shadowOf(app).nextStartedService)
        assertNull(shadowOf(app).nextStoppedService)
    }
}
