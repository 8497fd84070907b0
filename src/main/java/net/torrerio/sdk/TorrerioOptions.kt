/*
 * Carries the host app's settings into initialization. validate checks the key and endpoint, saves
 * the endpoint in the SDK's preferences and remembers the instance in a shared static. A parcel
 * round trip keeps the eight parcellable fields, and the creator restores the context and listener
 * from that remembered instance. So createFromParcel needs validate to have succeeded earlier in
 * the same process.
 */
package net.torrerio.sdk

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * What the host app gives [Torrerio.initialize]. The dialog texts are used when a listener is
 * set; dialogTypeFace is the path of a font in the app's assets.
 *
 * A parcel carries the strings and the priority only. The context and the listener can't be
 * parcelled, so a copy read back takes them from the options that last passed [validate].
 */
class TorrerioOptions @JvmOverloads constructor(
        val context: Context,
        val licenseKey: String,
        val webServiceEndpoint: String,
        val listener: TorrerioListener? = null,
        val priority: Int = 0,
        val dialogTitle: String? = null,
        val dialogMessage: String? = null,
        val dialogPositive: String? = null,
        val dialogNegative: String? = null,
        val dialogTypeFace: String? = null
) : Parcelable {

    /**
     * Checks the licence key and the endpoint, then stores the endpoint for the server calls.
     */
    @Throws(LicenseException::class, WebServiceEndpointException::class)
    fun validate() {
        // isBlank rejects both empty and whitespace-only keys, such as a single space.
        if (licenseKey.isBlank()) {
            throw LicenseException("The licence key is blank")
        }
        val uri = Uri.parse(webServiceEndpoint)
        if ((uri.scheme != "http" && uri.scheme != "https") || uri.host.isNullOrEmpty()) {
            throw WebServiceEndpointException("Not an http(s) URL: $webServiceEndpoint")
        }
        SdkPreferences.sdk(context).edit()
                .putString(SdkPreferences.WEB_SERVICE_ENDPOINT, webServiceEndpoint).apply()
        // This is set last, so only options that passed both checks ever supply the context and
        // listener for parcelled copies.
        validated = this
    }

    override fun describeContents(): Int = 0

    /**
     * The write order must match the reads in createFromParcel: key, endpoint, priority, then the
     * five nullable dialog strings.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(licenseKey)
        dest.writeString(webServiceEndpoint)
        dest.writeInt(priority)
        dest.writeString(dialogTitle)
        dest.writeString(dialogMessage)
        dest.writeString(dialogPositive)
        dest.writeString(dialogNegative)
        dest.writeString(dialogTypeFace)
    }

    companion object {
        @Volatile
        private var validated: TorrerioOptions? = null

        @JvmField
        val CREATOR = object : Parcelable.Creator<TorrerioOptions> {
            override fun createFromParcel(source: Parcel): TorrerioOptions {
                val last = validated!!
                return TorrerioOptions(last.context, source.readString()!!, source.readString()!!,
                        last.listener, source.readInt(), source.readString(), source.readString(),
                        source.readString(), source.readString(), source.readString())
            }

            override fun newArray(size: Int): Array<TorrerioOptions?> = arrayOfNulls(size)
        }
    }
}
