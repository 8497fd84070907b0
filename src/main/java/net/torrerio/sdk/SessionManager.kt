/*
 * Rebuilds the app's usage sessions from the APP_STATE records in LocalDatabase and caches them
 * until they are invalidated. refresh walks the records once and fills two lists: closed sessions
 * and at most one still-open session. The getters rebuild only while valid is false. reset empties
 * both lists and clears the flag, and setValid lets a caller keep the emptied lists or force a
 * rebuild.
 */
package net.torrerio.sdk

import android.content.Context
import app.sync.DatabaseParams
import app.sync.LocalDatabase

/**
 * The app's sessions, rebuilt from its stored foreground and background events: each runs from a
 * foreground event to the next background one.
 */
class SessionManager(private val context: Context) {
    private var sessions: List<Session> = emptyList()
    private var activeSessions: List<Session> = emptyList()
    @Volatile
    private var valid = false

    @Synchronized
    fun refresh() {
        val closed = ArrayList<Session>()
        var start = -1L
        val events = LocalDatabase.DatabaseHolder.getInstance(context, DatabaseParams.Holder.get())
                .getRecords(LocalDatabase.APP_STATE)
        // A foreground record opens a session only when none is open, and any other record closes
        // the open one. For example, foreground 1000, foreground 1500, background 2000, background
        // 2500, foreground 3000 gives one closed session 1000 to 2000 and an open one from 3000.
        // The second foreground and the second background change nothing.
        for (event in events) {
            if (event.data == ActivityLifecycleTracker.FOREGROUND) {
                if (start < 0) {
                    start = event.time
                }
            } else if (start >= 0) {
                closed.add(Session(start, event.time))
                start = -1L
            }
        }
        sessions = closed
        // A session still open after the last record is kept apart with end 0, because no closing
        // time exists for it yet.
        activeSessions = if (start >= 0) listOf(Session(start, 0)) else emptyList()
        valid = true
    }

    /**
     * The closed sessions, rebuilt first when they are not valid.
     */
    @Synchronized
    fun getSessionData(): List<Session> {
        if (!valid) {
            refresh()
        }
        return sessions
    }

    /**
     * The open session, if any, rebuilt first when it is not valid.
     */
    @Synchronized
    fun getActiveSessions(): List<Session> {
        if (!valid) {
            refresh()
        }
        return activeSessions
    }

    fun isSessionActive(): Boolean = getActiveSessions().isNotEmpty()

    /**
     * Forgets the sessions; they are rebuilt when next asked for, unless marked valid first.
     */
    @Synchronized
    fun reset() {
        sessions = emptyList()
        activeSessions = emptyList()
        valid = false
    }

    /**
     * Unlike the other members, this is not synchronized. Setting it to true after reset makes the
     * getters return the emptied lists as they are, and setting it to false makes the next getter
     * call rebuild from the database.
     */
    fun setValid(valid: Boolean) {
        this.valid = valid
    }
}
