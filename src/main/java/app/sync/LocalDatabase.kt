/*
 * Keeps the SDK's events in one SQLite table, created on first open if it is absent. insert adds a
 * row of type, time and optional data; countRecords counts all rows; getRecords reads one type
 * back as EventRecord objects. The constructor is private, so instances come only from
 * DatabaseHolder, which ties one database to the application context.
 */
package app.sync

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import net.torrerio.sdk.StorageSettings

/**
 * The SDK's events, in one SQLite table.
 */
class LocalDatabase private constructor(private val context: Context, params: DatabaseParams) {
    private val db: SQLiteDatabase = context.openOrCreateDatabase(params.name, StorageSettings.mode, null)

    init {
        db.execSQL("CREATE TABLE IF NOT EXISTS EVENTS (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "TYPE INTEGER NOT NULL, TIME INTEGER NOT NULL, DATA TEXT)")
    }

    fun insert(type: Int, time: Long, data: String?): Long {
        val values = ContentValues()
        values.put("TYPE", type)
        values.put("TIME", time)
        values.put("DATA", data)
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return db.insert("EVENTS", null, values)
    }

    fun countRecords(): Long = DatabaseUtils.queryNumEntries(db, "EVENTS")

    /**
     * The events of one type, oldest first.
     */
    fun getRecords(type: Int): ArrayList<EventRecord> {
        val records = ArrayList<EventRecord>()
        // Ordering by TIME and then ID keeps events with equal times in insertion order, because
        // ID autoincrements.
        db.query("EVENTS", arrayOf("TIME", "DATA"), "TYPE = ?", arrayOf(type.toString()),
                null, null, "TIME, ID").use { cursor ->
            while (cursor.moveToNext()) {
                records.add(EventRecord(type, cursor.getLong(0), cursor.getString(1)))
            }
        }
        return records
    }

    /**
     * One database for the application.
     */
    object DatabaseHolder {
        private var instance: LocalDatabase? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, params: DatabaseParams): LocalDatabase {
            val app = context.applicationContext
            // A cached instance is reused only if it was built for the same application context;
            // otherwise a new one replaces it. params matter only when building, so a later call
            // with different params still gets the cached database.
            return instance?.takeIf { it.context === app } ?: LocalDatabase(app, params).also { instance = it }
        }
    }

    companion object {
        const val APP_STATE = 1
        const val CUSTOM_DATA = 2
    }
}
