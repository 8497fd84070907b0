/*
 * Supplies the tests' shared setup: one WebServiceStandIn server per class from the companion,
 * options that point the SDK at it, and helpers that wait on its request queue or call a binder.
 * Requests are cleared before each test, so nextRequest and assertNoRequest only see what that
 * test caused.
 */
package net.torrerio.sdk

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.IBinder
import android.os.Parcel
import android.preference.PreferenceManager
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import stubs.WebServiceStandIn
import java.util.concurrent.TimeUnit

/**
 * Base of the tests that reach the stand-in web service: one server for each test class, and the
 * application's options pointed at it.
 */
abstract class StandInTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val defaults: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(app)
    val sdkFile: SharedPreferences get() = app.getSharedPreferences("TORRERIO_SDK", Context.MODE_PRIVATE)

    @Before
    fun forgetRequests() {
        server.requests.clear()
    }

    fun options(listener: TorrerioListener? = null, licenseKey: String = "key-1", endpoint: String = server.url(),
                title: String? = "Data usage", positive: String? = "Yes") =
            TorrerioOptions(app, licenseKey, endpoint, listener, 7, title, "May we measure?", positive, "No", null)

    /** The body of the next request the server gets on [path]. */
    fun nextRequest(path: String): JSONObject {
        // Entries for other paths are dropped, so nextRequest("/register") skips a queued
        // "/data-usage ..." entry. Each poll waits up to 5 s, so the test fails once 5 s pass with
        // no request at all.
        while (true) {
            val request = server.requests.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no request on $path")
            // Matching on the path plus a space keeps "/register" from matching a longer path. The
            // body is everything after that first space.
            if (request.startsWith("$path ")) {
                return JSONObject(request.substringAfter(' '))
            }
        }
    }

    fun assertNoRequest() {
        assertNull(server.requests.poll(300, TimeUnit.MILLISECONDS))
    }

    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(10)
        }
    }

    /** Calls the service's binder with [code] and returns the reply, past its exception header. */
    fun call(binder: IBinder, code: Int, write: Parcel.() -> Unit = {}): Parcel {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        // The interface token goes first and the arguments from write follow it, which is the
        // order in which an AIDL stub reads a transaction.
        data.writeInterfaceToken("net.torrerio.sdk.ITorrerioService")
        data.write()
        assertTrue(binder.transact(code, data, reply, 0))
        // The reply is rewound to its start, and readException consumes the status header and
        // rethrows any exception the service sent.
        reply.setDataPosition(0)
        reply.readException()
        return reply
    }

    companion object {
        lateinit var server: WebServiceStandIn

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = WebServiceStandIn.start(0)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }
}
