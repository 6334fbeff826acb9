package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.webkit.WebSettings

object GlossomAdsDevice {
    /** The web view's user agent, or the system's HTTP agent where no web view can tell it. */
    fun getUserAgent(context: Context?): String? =
        try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Throwable) {
            System.getProperty("http.agent")
        }
}
