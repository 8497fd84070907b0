/*
 * Lists running app processes through a shared singleton that needs a Context. attach must run
 * before getProcesses, which uses the stored context without a null check.
 */
package net.torrerio.sdk;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The running app processes that ActivityManager reports. TorrerioService attaches its context.
 */
public final class ProcessTracker {
    private static final ProcessTracker instance = new ProcessTracker();
    private Context context;

    private ProcessTracker() {
    }

    public static ProcessTracker getInstance() {
        return instance;
    }

    void attach(Context context) {
        this.context = context;
    }

    public ArrayList<ActivityManager.RunningAppProcessInfo> getProcesses() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null list from getRunningAppProcesses becomes an empty one. The result is always a new
        // ArrayList that the caller may change.
        return processes == null ? new ArrayList<>() : new ArrayList<>(processes);
    }
}
