/*
 * Room data access for the APP_ACTIVITY table. It reads every row, clears the table, and checks
 * whether a row exists by EVENT_ID. The upsert default method uses that check to choose between
 * the inherited update and insert.
 */
package net.torrerio.sdk.db.appActivity

import androidx.room.Dao
import androidx.room.Query
import app.sync.BaseDao

@Dao
internal interface AppActivityDao : BaseDao<AppActivityTable> {

    @Query("SELECT * FROM APP_ACTIVITY")
    suspend fun getAll(): List<AppActivityTable>

    @Query("DELETE FROM APP_ACTIVITY")
    suspend fun deleteAll(): Int

    @Query("SELECT EXISTS(SELECT 1 FROM APP_ACTIVITY WHERE EVENT_ID = :eventID)")
    suspend fun exists(eventID: Int): Boolean

    // Updates the row when one with the same event id exists, otherwise inserts it
    suspend fun upsert(appActivityTable: AppActivityTable): Number {
        return if (exists(appActivityTable.eventID)) {
            update(appActivityTable)
        } else {
            insert(appActivityTable)
        }
    }

}
