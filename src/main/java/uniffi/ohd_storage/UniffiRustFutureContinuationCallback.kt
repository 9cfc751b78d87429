/*
 * Callback native futures invoke with the caller's data and a poll result.
 */
package uniffi.ohd_storage

import com.sun.jna.Callback

internal fun interface UniffiRustFutureContinuationCallback: Callback {
    fun callback(`data`: Long, `pollResult`: Byte,)
}
