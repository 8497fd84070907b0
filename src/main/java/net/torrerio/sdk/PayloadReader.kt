/*
 * Wraps a Bundle; getString returns null for a missing key.
 */
package net.torrerio.sdk

import android.os.Bundle

/**
 * Reads the values of a push message's bundle.
 */
class PayloadReader(private val bundle: Bundle) {

    fun getString(key: String): String? = bundle.getString(key)
}
