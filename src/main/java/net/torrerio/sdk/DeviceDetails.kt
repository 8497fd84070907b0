/*
 * Snapshots build fields into a Parcelable. Both sides use the order manufacturer, model, release,
 * sdk. createFromParcel's !! throws if a string arrives as null, which matches the constructor's
 * non-null types.
 */
package net.torrerio.sdk

import android.os.Parcel
import android.os.Parcelable

/**
 * The device's maker, model, Android release and SDK level.
 */
class DeviceDetails(val manufacturer: String, val model: String, val release: String, val sdk: Int) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(manufacturer)
        dest.writeString(model)
        dest.writeString(release)
        dest.writeInt(sdk)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceDetails> {
            override fun createFromParcel(source: Parcel): DeviceDetails {
                return DeviceDetails(source.readString()!!, source.readString()!!, source.readString()!!, source.readInt())
            }

            override fun newArray(size: Int): Array<DeviceDetails?> = arrayOfNulls(size)
        }
    }
}
