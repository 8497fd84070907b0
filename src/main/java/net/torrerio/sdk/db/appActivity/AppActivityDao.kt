package net.torrerio.sdk.db.appActivity

import androidx.room.Dao
import androidx.room.Query
import app.sync.BaseDao

@Dao
internal interface AppActivityDao : BaseDao<AppActivityTable> {

    @Query("SELECT * FROM APP_ACTIVITY")
    suspend fun getAll(): List<AppActivityTable>

    /**
     * Returns how many rows were removed, which is 0 when the table is already empty.
     */
    @Query("DELETE FROM APP_ACTIVITY")
    suspend fun deleteAll(): Int

    // Updates the row when one with the same event id exists, otherwise inserts it
    suspend fun upsert(appActivityTable: AppActivityTable): Number {
        // The DAO implementation must also implement AppActivityChecker, or this cast throws
        // ClassCastException on every call.
        return if ((this as AppActivityChecker).exists(appActivityTable.eventID)) {
            update(appActivityTable)
        } else {
            insert(appActivityTable)
        }
    }

}
