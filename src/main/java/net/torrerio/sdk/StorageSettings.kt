/*
 * Holds one process-wide, mutable file mode, which starts as Context.MODE_PRIVATE.
 */
package net.torrerio.sdk

import android.content.Context

object StorageSettings {
    /**
     * The mode LocalDatabase opens its file with.
     */
    @JvmField
    var mode: Int = Context.MODE_PRIVATE
}
