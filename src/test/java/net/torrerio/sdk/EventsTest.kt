/*
 * Tests that custom data and the app's foreground and background moves are stored in
 * LocalDatabase, and that TorrerioService's binder answers from those stored records.
 */
package net.torrerio.sdk

import android.app.Activity
import android.os.Looper
import app.sync.DatabaseParams
import app.sync.EventRecord
import app.sync.LocalDatabase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventsTest : StandInTest() {
    /**
     * A getter, so each use looks up the holder again instead of keeping one instance.
     */
    private val database get() = LocalDatabase.DatabaseHolder.getInstance(app, DatabaseParams.Holder.get())

    private fun states() = database.getRecords(LocalDatabase.APP_STATE).map { it.data }

    @Test
    fun customDataReachesTheReceiverAndIsStoredUnlessDisabled() {
        Torrerio.sendCustomData(app, JSONObject().put("level", 3))
        // The record appears only after the main looper is idled, so the test waits for it before
        // reading.
        shadowOf(Looper.getMainLooper()).idle()
        // The record holds the compact string form of the JSONObject.
        assertEquals(listOf("{\"level\":3}"), database.getRecords(LocalDatabase.CUSTOM_DATA).map { it.data })

        SdkPreferences.getInstance().setServiceDisabled(app, true)
        Torrerio.sendCustomData(app, JSONObject().put("level", 4))
        shadowOf(Looper.getMainLooper()).idle()
        // With the service disabled, the second send adds nothing and the count stays at one.
        assertEquals(1, database.getRecords(LocalDatabase.CUSTOM_DATA).size)
    }

    @Test
    fun appMovesAreStoredWhileTrackingIsEnabled() {
        Torrerio.registerLifeCycleCallbacks(app)
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        // Foreground is stored once when the first activity resumes, not again for the second.
        // Background is stored only when no activity is left resumed.
        first.pause()
        assertEquals(listOf("foreground"), states())
        second.pause()
        assertEquals(listOf("foreground", "background"), states())

        Torrerio.setApplicationTrackingEnabled(app, false)
        // With tracking off, a resume followed by a pause stores nothing.
        second.resume().pause()
        assertEquals(2, states().size)

        Torrerio.setApplicationTrackingEnabled(app, true)
        // The manual onResume and onPause calls store the same pair as the lifecycle callbacks.
        Torrerio.onResume(first.get())
        Torrerio.onPause(first.get())
        assertEquals(listOf("foreground", "background", "foreground", "background"), states())
    }

    @Test
    fun binderAnswersFromTheStoredEvents() {
        // create() runs onCreate, so the binder comes from a fully set-up service. onBind ignores
        // its intent, so null is enough.
        val binder = Robolectric.buildService(TorrerioService::class.java).create().get().onBind(null)
        assertEquals(1, call(binder, 9).readInt())
        assertEquals(0L, call(binder, 29).readLong())

        // Traced through SessionManager.refresh: foreground 1000 and background 2000 close one
        // session, and foreground 3000 leaves one open with end 0. The custom record is kept in a
        // separate kind.
        database.insert(LocalDatabase.APP_STATE, 1000, "foreground")
        database.insert(LocalDatabase.APP_STATE, 2000, "background")
        database.insert(LocalDatabase.APP_STATE, 3000, "foreground")
        database.insert(LocalDatabase.CUSTOM_DATA, 3500, "{}")
        assertEquals(0, call(binder, 9).readInt())
        assertEquals(4L, call(binder, 29).readLong())
        // The request passes the record kind as an int, and the reply reads back as EventRecord
        // parcels.
        val custom = call(binder, 55) { writeInt(LocalDatabase.CUSTOM_DATA) }.createTypedArrayList(EventRecord.CREATOR)!!
        assertEquals(listOf(3500L), custom.map { it.time })

        val closed = call(binder, 49).createTypedArrayList(Session.CREATOR)!!
        assertEquals(listOf(1000L to 2000L), closed.map { it.start to it.end })
        assertEquals(listOf(3000L), call(binder, 50).createTypedArrayList(Session.CREATOR)!!.map { it.start })
        assertEquals(1, call(binder, 53).readInt())

        // sessions are kept until refreshed
        database.insert(LocalDatabase.APP_STATE, 4000, "background")
        // The cached lists do not see the record at 4000 until the refresh call; after it there
        // are two closed sessions and no open one.
        assertEquals(1, call(binder, 49).createTypedArrayList(Session.CREATOR)!!.size)
        call(binder, 51)
        assertEquals(2, call(binder, 49).createTypedArrayList(Session.CREATOR)!!.size)
        assertEquals(0, call(binder, 53).readInt())

        // reset forgets them; marked valid, they stay forgotten until a refresh
        call(binder, 52)
        // After reset, marking the manager valid makes it serve the emptied lists as they are.
        // Marking it invalid makes the next query rebuild both sessions from the database.
        call(binder, 54) { writeInt(1) }
        assertTrue(call(binder, 49).createTypedArrayList(Session.CREATOR)!!.isEmpty())
        call(binder, 54) { writeInt(0) }
        assertEquals(2, call(binder, 49).createTypedArrayList(Session.CREATOR)!!.size)
    }
}
