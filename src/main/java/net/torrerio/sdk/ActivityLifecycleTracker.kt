/*
 * Turns activity resume and pause callbacks into app-level foreground and background events. One
 * shared instance counts resumed activities under its own lock. With two activities resumed,
 * pausing one moves the count from 2 to 1 and stores nothing; pausing the other stores BACKGROUND.
 */
package net.torrerio.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.sync.DatabaseParams
import app.sync.LocalDatabase

/**
 * Counts the app's resumed activities. While application tracking is enabled, the first one to
 * resume stores a [FOREGROUND] event and the last one to pause a [BACKGROUND] event.
 */
class ActivityLifecycleTracker private constructor() : Application.ActivityLifecycleCallbacks {
    private var resumed = 0

    @Synchronized
    fun handleEnter(activity: Activity) {
        // The post-increment compares the old count, so only the step from 0 to 1 stores
        // FOREGROUND.
        if (resumed++ == 0) {
            storeState(activity, FOREGROUND)
        }
    }

    @Synchronized
    fun handleExit(activity: Activity) {
        // The resumed > 0 guard stops a pause that had no counted resume from driving the count
        // below zero.
        if (resumed > 0 && --resumed == 0) {
            storeState(activity, BACKGROUND)
        }
    }

    private fun storeState(activity: Activity, state: String) {
        // Tracking is checked at each store, so turning it off stops new events without
        // unregistering the callbacks.
        if (Torrerio.isApplicationTrackingEnabled(activity)) {
            LocalDatabase.DatabaseHolder.getInstance(activity, DatabaseParams.Holder.get())
                    .insert(LocalDatabase.APP_STATE, System.currentTimeMillis(), state)
        }
    }

    override fun onActivityResumed(activity: Activity) = handleEnter(activity)

    override fun onActivityPaused(activity: Activity) = handleExit(activity)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        const val FOREGROUND = "foreground"
        const val BACKGROUND = "background"

        private val instance = ActivityLifecycleTracker()

        @JvmStatic
        fun getInstance(): ActivityLifecycleTracker = instance
    }
}
