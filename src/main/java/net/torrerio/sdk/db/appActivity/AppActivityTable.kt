/*
 * Room entity for one APP_ACTIVITY row, an event id with its time. EVENT_ID is the primary key, so
 * there is one row per event, and the DAO's upsert can find it. Equality and hashing cover exactly
 * these two columns, so the two stay consistent.
 */
package net.torrerio.sdk.db.appActivity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.sync.EventEntity

@Entity(tableName = "APP_ACTIVITY")
internal class AppActivityTable(
    @PrimaryKey
    @ColumnInfo(name = "EVENT_ID") override var eventID: Int,
    @ColumnInfo(name = "EVENT_TIME") override var eventTime: Long
) : EventEntity(eventID, eventTime) {
    override fun toString(): String {
        return "AppActivityTable(" +
                "eventID=$eventID, " +
                "eventTime=$eventTime" +
                ")"
    }

    override fun hashCode(): Int {
        var result = eventID.hashCode()
        // Example: eventID 2 and eventTime 5 give 31 * 2 + 5 = 67.
        result = 31 * result + eventTime.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AppActivityTable) {
            return false
        }
        if (eventID != other.eventID) {
            return false
        }
        if (eventTime != other.eventTime) {
            return false
        }
        return true
    }
}
