/*
 * Pairs each network kind that data usage is queried for with its ConnectivityManager type
 * constant, which is used in the stats queries.
 */
package net.torrerio.sdk

import android.net.ConnectivityManager

/**
 * The networks data usage is queried for, with their ConnectivityManager type.
 */
enum class UsageType(val networkType: Int) {
    MOBILE(ConnectivityManager.TYPE_MOBILE),
    WIFI(ConnectivityManager.TYPE_WIFI)
}
