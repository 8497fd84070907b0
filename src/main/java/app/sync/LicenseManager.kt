/*
 * Wraps the licence server's JSON answer and reads its API lists afresh on each call.
 */
package app.sync

import org.json.JSONObject

/**
 * The APIs a granted licence permits and restricts, as the licence server answered them.
 */
class LicenseManager(private val answer: JSONObject) {

    fun getPermittedApis(): List<String> = strings("permittedApis")

    fun getRestrictedApis(): List<String> = strings("restrictedApis")

    private fun strings(name: String): List<String> {
        // A missing field, or one that is not an array, gives an empty list instead of an error.
        val array = answer.optJSONArray(name) ?: return emptyList()
        return List(array.length()) { array.getString(it) }
    }
}
