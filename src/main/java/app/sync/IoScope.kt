/*
 * Provides one shared coroutine scope whose work runs on the IO dispatcher, keeping blocking
 * network calls off the calling thread.
 */
package app.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The scope the SDK's server calls run in; one failed call does not cancel the others.
 */
object IoScope {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @JvmStatic
    fun getScope(): CoroutineScope = scope
}
