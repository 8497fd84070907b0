/*
 * Moves a stored event across a Parcel. writeToParcel writes type, time and data in that order,
 * and CREATOR reads them back in the same order, so the two must change together. data may be null
 * on both sides.
 */
package app.sync

import android.os.Parcel
import android.os.Parcelable

/**
 * One stored event: its type (LocalDatabase.APP_STATE, LocalDatabase.CUSTOM_DATA), when it
 * happened and what it carries.
 */
class EventRecord(val type: Int, val time: Long, val data: String?) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeLong(time)
        dest.writeString(data)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventRecord> {
            override fun createFromParcel(source: Parcel): EventRecord {
                return EventRecord(source.readInt(), source.readLong(), source.readString())
            }

            override fun newArray(size: Int): Array<EventRecord?> = arrayOfNulls(size)
        }
    }
}
