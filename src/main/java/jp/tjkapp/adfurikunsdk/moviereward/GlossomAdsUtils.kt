/*
 * Closes a resource, ignoring a null one and any exception the close throws.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.io.Closeable

object GlossomAdsUtils {
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
