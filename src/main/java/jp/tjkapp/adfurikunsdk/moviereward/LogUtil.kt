/*
 * Each method passes straight to android.util.Log: debug at debug level, debug_e at error, debug_w
 * at warn, detail at verbose and detail_i at info.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.util.Log

/** The SDK's log: debug lines, errors, warnings and detail lines. */
object LogUtil {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun debug_e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun debug_w(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun detail(tag: String, message: String) {
        Log.v(tag, message)
    }

    fun detail_i(tag: String, message: String) {
        Log.i(tag, message)
    }
}
