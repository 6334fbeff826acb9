/*
 * Builds the request URL from the app id, ad type, session id and the region's country code, runs
 * the request on a shared daemon thread pool and parses the JSON answer. It switches back to the
 * main-thread handler before touching any state. On success, the new config replaces both this
 * object's adInfo and the cache entry shared by every GetInfo for the same app and ad type, which
 * adInfoCache reads.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Fetches an app's ad config from the config server (API_URL) and keeps the last answer per app
 * and ad type. The listener hears the result on the main thread.
 */
class GetInfo(val appId: String, var userAgent: String?, val adType: Int, val sessionId: String) {

    interface GetInfoListener {
        fun updateSuccess(info: AdInfo?)
        fun updateFail(code: Int, message: String?, error: Exception?)
    }

    private var listener: GetInfoListener? = null
    private var mAdInfo: AdInfo? = null
    var loadId: String? = null
        private set

    val adInfo: AdInfo?
        get() = mAdInfo

    val adInfoCache: AdInfo?
        get() = cache["$appId/$adType"]

    fun setGetInfoListener(listener: GetInfoListener?) {
        this.listener = listener
    }

    fun setAdInfo(info: AdInfo) {
        mAdInfo = info
    }

    fun createLoadId() {
        loadId = UUID.randomUUID().toString()
    }

    /** Asks the server now, whatever is cached. */
    fun forceUpdate() {
        // Each string value is URL-encoded; adType is a number and goes in as it is.
        val url = API_URL + "?app_id=" + enc(appId) + "&ad_type=" + adType + "&session_id=" + enc(sessionId) +
            "&country=" + enc(Util.getCountryCodeFromRegion())
        val loader = GlossomAdsDataLoader(null, url, GlossomAdsLoader.HttpMethod.GET)
        userAgent?.let { loader.mHeaders = mapOf("User-Agent" to it) }
        executor.execute {
            val response = loader.request()
            var info: AdInfo? = null
            var error: Exception? = null
            // A failed response and a parse error both leave info null, but only a parse error
            // passes an exception to updateFail.
            if (response.success) {
                try {
                    info = AdInfo.parse(JSONObject(response.data ?: ""))
                } catch (e: Exception) {
                    error = e
                }
            }
            // Posted to the main thread so that mAdInfo, the cache and the listener are touched
            // only there. If the SDK has no handler, nothing is delivered.
            AdfurikunSdk.runOnMainThread(Runnable {
                if (info != null) {
                    mAdInfo = info
                    cache["$appId/$adType"] = info
                    // A missing or blank severe-event URL leaves the saved one in place.
                    info.adInfoConfig?.severeEventUrl?.let { if (it.isNotBlank()) FileUtil.saveSevereEventUrl(appId, it) }
                    listener?.updateSuccess(info)
                } else {
                    listener?.updateFail(response.responseCode, response.data, error)
                }
            }, 0L)
        }
    }

    /**
     * Only drops the listener. A request already in flight still updates mAdInfo and the cache
     * when it returns.
     */
    fun destroy() {
        listener = null
    }

    private fun enc(value: String) = URLEncoder.encode(value, "UTF-8")

    companion object {
        /** The config server; 127.0.0.1:18081 is the stand-in's. */
        const val API_URL = "http://127.0.0.1:18081/adfurikun/getinfo"

        const val AD_TYPE_REWARD = 12
        const val AD_TYPE_INTERSTITIAL = 14

        private val cache = ConcurrentHashMap<String, AdInfo>()
        private val executor = Executors.newCachedThreadPool { Thread(it, "adfurikun_getinfo").apply { isDaemon = true } }
    }
}
