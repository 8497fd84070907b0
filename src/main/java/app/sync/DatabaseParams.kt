/*
 * Names the SDK's event database file, through one shared default instance.
 */
package app.sync

/**
 * Where [LocalDatabase] keeps its file.
 */
class DatabaseParams(val name: String) {

    object Holder {
        private val params = DatabaseParams("torrerio_events.db")

        @JvmStatic
        fun get(): DatabaseParams = params
    }
}
