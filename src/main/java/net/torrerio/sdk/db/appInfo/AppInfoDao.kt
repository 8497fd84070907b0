package net.torrerio.sdk.db.appInfo

import androidx.room.Dao
import androidx.room.Query
import app.sync.BaseDao

@Dao
internal interface AppInfoDao : BaseDao<AppInfoTable> {

    /**
     * Returns the number of rows deleted, which is 0 when no row has that uid name.
     */
    @Query("DELETE FROM APP_INFO WHERE UID_NAME = :uidName")
    suspend fun deleteByUidName(uidName: String): Int

    @Query("SELECT EXISTS(SELECT 1 FROM APP_INFO WHERE UID_NAME = :uidName)")
    suspend fun exists(uidName: String): Boolean

    // Updates the row when one with the same uid name exists, otherwise inserts it
    suspend fun upsert(appInfoTable: AppInfoTable): Number {
        return if (exists(appInfoTable.uidName)) {
            update(appInfoTable)
        } else {
            insert(appInfoTable)
        }
    }

}
