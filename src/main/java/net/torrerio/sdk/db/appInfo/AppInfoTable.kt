package net.torrerio.sdk.db.appInfo

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.sync.BaseEntity

/**
 * The primary key is UID_NAME, not UID, so rows may share a UID but never a UID_NAME. BaseEntity's
 * fields are stored as columns of this same table.
 */
@Entity(tableName = "APP_INFO")
internal class AppInfoTable(
    @Embedded val baseEntity: BaseEntity,
    @ColumnInfo(name = "UID") val UID_COLUMN: Int,
    @PrimaryKey
    @ColumnInfo(name = "UID_NAME") var UID_NAME_COLUMN: String,
    @ColumnInfo(name = "LABEL") val LABEL_COLUMN: String,
    @ColumnInfo(name = "SOURCE_DIR") var SOURCE_DIR_COLUMN: String?
) {
    override fun toString(): String {
        return "AppInfoTable(" +
                "baseEntity=$baseEntity, " +
                "UID_COLUMN=$UID_COLUMN, " +
                "UID_NAME_COLUMN=$UID_NAME_COLUMN, " +
                "LABEL_COLUMN=$LABEL_COLUMN, " +
                "SOURCE_DIR_COLUMN=${SOURCE_DIR_COLUMN}" +
                ")"
    }

    override fun hashCode(): Int {
        var result = baseEntity.hashCode()
        result = 31 * result + UID_COLUMN.hashCode()
        result = 31 * result + UID_NAME_COLUMN.hashCode()
        result = 31 * result + LABEL_COLUMN.hashCode()
        // A null source directory hashes to 0 through Kotlin's nullable hashCode extension.
        result = 31 * result + SOURCE_DIR_COLUMN.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AppInfoTable) {
            return false
        }
        val otherAppInfoTable: AppInfoTable = other
        // This uses BaseEntity's own equals, so the outcome here depends on how that class defines
        // equality.
        if (baseEntity != otherAppInfoTable.baseEntity) {
            return false
        }
        if (UID_COLUMN != otherAppInfoTable.UID_COLUMN) {
            return false
        }
        if (UID_NAME_COLUMN != otherAppInfoTable.UID_NAME_COLUMN) {
            return false
        }
        if (LABEL_COLUMN != otherAppInfoTable.LABEL_COLUMN) {
            return false
        }
        if (SOURCE_DIR_COLUMN != otherAppInfoTable.SOURCE_DIR_COLUMN) {
            return false
        }
        return true
    }
}
