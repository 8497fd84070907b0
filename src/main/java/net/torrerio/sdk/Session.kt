/*
 * Parcels a foreground span as two longs, start then end, which CREATOR reads back in the same
 * order. Reordering one side would swap the times silently, because both fields are longs.
 */
package net.torrerio.sdk

import android.os.Parcel
import android.os.Parcelable

/**
 * A time the app spent in the foreground; [end] is 0 while the session is open.
 */
class Session(val start: Long, val end: Long) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(start)
        dest.writeLong(end)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Session> {
            override fun createFromParcel(source: Parcel): Session = Session(source.readLong(), source.readLong())

            override fun newArray(size: Int): Array<Session?> = arrayOfNulls(size)
        }
    }
}
