/*
 * A Parcelable holder of a time and two traffic totals. writeToParcel and the creator handle its
 * three longs in one fixed order: time, received, sent. Reordering either side would swap the
 * values on the receiving end.
 */
package net.torrerio.sdk

import android.os.Parcel
import android.os.Parcelable

/**
 * The device's traffic totals since boot, as TrafficStats gave them at [time].
 */
class StatsSnapshot(val time: Long, val totalRxBytes: Long, val totalTxBytes: Long) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(time)
        dest.writeLong(totalRxBytes)
        dest.writeLong(totalTxBytes)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StatsSnapshot> {
            override fun createFromParcel(source: Parcel): StatsSnapshot {
                // Kotlin evaluates arguments left to right, so the three reads line up with the
                // write order in writeToParcel.
                return StatsSnapshot(source.readLong(), source.readLong(), source.readLong())
            }

            override fun newArray(size: Int): Array<StatsSnapshot?> = arrayOfNulls(size)
        }
    }
}
