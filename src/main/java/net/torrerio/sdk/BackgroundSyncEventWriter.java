/*
 * Runnable that records a background sync event, made of the given event type and the current
 * time, in the database obtained for the configured API URL, but only when the sync permission
 * check accepts the context, sync config and payload.
 */
package net.torrerio.sdk;

import android.content.Context;
import android.util.SparseArray;

import net.torrerio.sdk.db.backgroundSyncEvent.BackgroundSyncEventTable;

import org.json.JSONObject;

import vlx_.DatabaseHelper;
import vlx_.SdkConfigSource;
import vlx_.SdkInitParams;
import vlx_.SyncPermissionChecker;

class BackgroundSyncEventWriter implements Runnable {
    final Context context;
    final SdkSettings settings;
    final JSONObject payload;
    final int eventType;

    BackgroundSyncEventWriter(SdkInitParams params, Context context, SdkSettings settings, JSONObject payload, int eventType, SparseArray promises) {
        this.context = context;
        this.settings = settings;
        this.payload = payload;
        this.eventType = eventType;
    }

    /**
     * Stores a background sync event when syncing is permitted.
     */
    @Override
    public void run() {
        SdkConfigSource configSource;
        // The permission check and the database lookup both read the API URL from the same config
        // source instance.
        if (SyncPermissionChecker.INSTANCE.isSyncAllowed(context, settings.getSyncConfig(), payload, true, (configSource = SdkConfigSource.INSTANCE).getApiUrl())) {
            // Wall-clock milliseconds taken once, after the check passes, become the stored event
            // time.
            long timestamp = System.currentTimeMillis();
            try {
                DatabaseHelper.INSTANCE.getDatabase(context, configSource.getApiUrl()).insert(new BackgroundSyncEventTable(eventType, timestamp));
            } catch (Exception e) {
                e.getMessage();
            }
            int mode = Utils.mode;
        }
    }
}
