/*
 * Room entity for one APP_INFO row, keyed by the uid name string, so the DAO's exists, delete and
 * upsert all match on that column. The embedded base entity's fields are stored as extra columns
 * of the same table. The uid column has no uniqueness constraint here. equals and hashCode take in
 * every field, and they compare the embedded part through its own equals.
 */
package net.torrerio.sdk.db.appInfo

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.sync.BaseEntity

@Entity(tableName = "APP_INFO")
internal class AppInfoTable(
    @Embedded val baseEntity: BaseEntity,
    @ColumnInfo(name = "UID") val uid: Int,
    @PrimaryKey
    @ColumnInfo(name = "UID_NAME") var uidName: String,
    @ColumnInfo(name = "LABEL") val label: String,
    @ColumnInfo(name = "SOURCE_DIR") var sourceDir: String?
) {
    override fun toString(): String {
        return "AppInfoTable(" +
                "baseEntity=$baseEntity, " +
                "uid=$uid, " +
                "uidName=$uidName, " +
                "label=$label, " +
                "sourceDir=${sourceDir}" +
                ")"
    }

    override fun hashCode(): Int {
        var result = baseEntity.hashCode()
        result = 31 * result + uid.hashCode()
        result = 31 * result + uidName.hashCode()
        result = 31 * result + label.hashCode()
        // A null sourceDir hashes to 0 through Kotlin's nullable hashCode extension, so a row
        // without a source directory still hashes without throwing.
        result = 31 * result + sourceDir.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AppInfoTable) {
            return false
        }
        if (baseEntity != other.baseEntity) {
            return false
        }
        if (uid != other.uid) {
            return false
        }
        if (uidName != other.uidName) {
            return false
        }
        if (label != other.label) {
            return false
        }
        if (sourceDir != other.sourceDir) {
            return false
        }
        return true
    }
}
