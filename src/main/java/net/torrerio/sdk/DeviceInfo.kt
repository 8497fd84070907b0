/*
 * Captures three TelephonyManager values into a Parcelable so they can travel in Intents or
 * Bundles.
 */
package net.torrerio.sdk

import android.os.Parcel
import android.os.Parcelable
import android.telephony.TelephonyManager

/**
 * The network operator's name, the SIM's country and the phone type, as TelephonyManager gives
 * them.
 */
class DeviceInfo(val operatorName: String?, val simCountry: String?, val phoneType: Int) : Parcelable {

    /**
     * This constructor reads the values once, at construction, so later operator or SIM changes do
     * not show in the object.
     */
    constructor(telephony: TelephonyManager) :
            this(telephony.networkOperatorName, telephony.simCountryIso, telephony.phoneType)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(operatorName)
        dest.writeString(simCountry)
        dest.writeInt(phoneType)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceInfo> {
            override fun createFromParcel(source: Parcel): DeviceInfo {
                // The strings are read back in the order written, and unlike in DeviceDetails they
                // may be null.
                return DeviceInfo(source.readString(), source.readString(), source.readInt())
            }

            override fun newArray(size: Int): Array<DeviceInfo?> = arrayOfNulls(size)
        }
    }
}
