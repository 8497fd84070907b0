/*
 * Room entity for the APPLICATIONS_SPEEDS table. Each row pairs an app's uid name and label with
 * RX and TX data and speed values over a measurement duration, plus device id, insert date,
 * network type, memory, CPU and flags. Column names come from private constants in the companion
 * object, which the constructor annotations reference. isSent, memory, cpu and appState are var,
 * so they can be changed on an instance after it is built. equals and hashCode cover all sixteen
 * columns, id included.
 */
package net.torrerio.sdk.db.applicationSpeeds

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * INSERT_DATE holds a java.util.Date, so Room can store it only through a type converter
 * registered on the database; this entity declares none itself.
 */
@Entity(tableName = "APPLICATIONS_SPEEDS")
internal class ApplicationsSpeedsTable(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID_COLUMN) var id: Long,
    @ColumnInfo(name = DEVICE_ID_COLUMN) val deviceId: String,
    @ColumnInfo(name = INSERT_DATE_COLUMN) val insertDate: Date,
    @ColumnInfo(name = IS_SENT_COLUMN) var isSent: Boolean,
    @ColumnInfo(name = AGGREGATE_STATUS_COLUMN) val aggStatus: Int,
    @ColumnInfo(name = UID_NAME_COLUMN) val uidName: String,
    @ColumnInfo(name = APPLICATION_LABEL_COLUMN) val appLabel: String,
    @ColumnInfo(name = MEASUREMENT_DURATION_COLUMN) val measurementDuration: Long,
    @ColumnInfo(name = RX_DATA_COLUMN) val rxData: Long,
    @ColumnInfo(name = TX_DATA_COLUMN) val txData: Long,
    @ColumnInfo(name = RX_SPEED_COLUMN) val rxSpeed: Double,
    @ColumnInfo(name = TX_SPEED_COLUMN) val txSpeed: Double,
    @ColumnInfo(name = NETWORK_TYPE_COLUMN) val networkType: Int,
    @ColumnInfo(name = MEMORY_COLUMN) var memory: Double,
    @ColumnInfo(name = CPU_COLUMN) var cpu: Double,
    @ColumnInfo(name = APP_STATE_COLUMN) var appState: Boolean
) {

    override fun toString(): String {
        return "ApplicationsSpeedsTable(" +
                "id=$id, " +
                "deviceId=$deviceId, " +
                "insertDate=$insertDate, " +
                "isSent=$isSent, " +
                "aggStatus=$aggStatus, " +
                "uidName=$uidName, " +
                "appLabel=$appLabel, " +
                "measurementDuration=$measurementDuration, " +
                "rxData=$rxData, " +
                "txData=$txData, " +
                "rxSpeed=$rxSpeed, " +
                "txSpeed=$txSpeed, " +
                "networkType=$networkType, " +
                "memory=$memory, " +
                "cpu=$cpu, " +
                "appState=$appState" +
                ")"
    }

    override fun hashCode(): Int {
        // The hash starts from the id, then folds in each later field as 31 * result + field hash,
        // in constructor order. Boolean fields contribute 1 or 0.
        var result = id.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + insertDate.hashCode()
        result = 31 * result + (if (isSent) 1 else 0)
        result = 31 * result + aggStatus.hashCode()
        result = 31 * result + uidName.hashCode()
        result = 31 * result + appLabel.hashCode()
        result = 31 * result + measurementDuration.hashCode()
        result = 31 * result + rxData.hashCode()
        result = 31 * result + txData.hashCode()
        result = 31 * result + rxSpeed.hashCode()
        result = 31 * result + txSpeed.hashCode()
        result = 31 * result + networkType.hashCode()
        result = 31 * result + memory.hashCode()
        result = 31 * result + cpu.hashCode()
        result = 31 * result + (if (appState) 1 else 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ApplicationsSpeedsTable) {
            return false
        }
        // Because id is compared, an unsaved instance built with id 0 and the same row read back
        // with its generated id are unequal, even when every measured value matches.
        if (id != other.id) {
            return false
        }
        if (deviceId != other.deviceId) {
            return false
        }
        if (insertDate != other.insertDate) {
            return false
        }
        if (isSent != other.isSent) {
            return false
        }
        if (aggStatus != other.aggStatus) {
            return false
        }
        if (uidName != other.uidName) {
            return false
        }
        if (appLabel != other.appLabel) {
            return false
        }
        if (measurementDuration != other.measurementDuration) {
            return false
        }
        if (rxData != other.rxData) {
            return false
        }
        if (txData != other.txData) {
            return false
        }
        if (rxSpeed != other.rxSpeed) {
            return false
        }
        if (txSpeed != other.txSpeed) {
            return false
        }
        if (networkType != other.networkType) {
            return false
        }
        if (memory != other.memory) {
            return false
        }
        if (cpu != other.cpu) {
            return false
        }
        if (appState != other.appState) {
            return false
        }
        return true
    }

    /**
     * Each constant is a SQL column name. Changing one renames the column in the generated schema,
     * and Room then treats existing databases as needing a migration.
     */
    companion object {
        /**
         * With autoGenerate on this Long key, Room's insert treats an id of 0 as unset and lets
         * SQLite assign the next row id.
         */
        private const val ID_COLUMN = "ID"
        private const val DEVICE_ID_COLUMN = "DEVICE_ID"
        private const val INSERT_DATE_COLUMN = "INSERT_DATE"
        private const val IS_SENT_COLUMN = "IS_SENT"
        private const val AGGREGATE_STATUS_COLUMN = "AGGREGATE_STATUS"
        private const val UID_NAME_COLUMN = "UID_NAME"
        private const val APPLICATION_LABEL_COLUMN = "APPLICATION_LABEL"
        private const val MEASUREMENT_DURATION_COLUMN = "MEASUREMENT_DURATION"
        private const val RX_DATA_COLUMN = "RX_DATA"
        private const val TX_DATA_COLUMN = "TX_DATA"
        private const val RX_SPEED_COLUMN = "RX_SPEED"
        private const val TX_SPEED_COLUMN = "TX_SPEED"
        private const val NETWORK_TYPE_COLUMN = "NETWORK_TYPE"
        private const val MEMORY_COLUMN = "MEMORY"
        private const val CPU_COLUMN = "CPU"
        private const val APP_STATE_COLUMN = "APP_STATE"
    }
}
