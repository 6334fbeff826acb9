/*
 * Opens an HttpURLConnection to mUrl with the set method, timeouts and headers, writes a body only
 * for POST, and lets the subclass's task read the answer into the response. Any exception marks
 * the response unsuccessful, and the connection is disconnected in every case. run() suits an
 * executor and reports to mListener on that same thread.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * One HTTP request: the subclass sets what to send and reads the answer in task. run() makes the
 * request and hands the response to the listener; request() gives it back in place.
 */
abstract class GlossomAdsLoader : Runnable {

    enum class HttpMethod { GET, POST }

    interface OnLoaderFinishListener {
        fun finishLoad(response: GlossomAdsResponse)
    }

    var mListener: OnLoaderFinishListener? = null
    var mUrl: String? = null
    var mHttpMethod: HttpMethod = HttpMethod.GET
    var mReadTimeout: Int = 15000
    var mConnectionTimeout: Int = 15000
    var mBodyCompression: Int = 0
    var mParamsString: String? = null
    var mParams: Map<String, String>? = null
    var mJsonObject: JSONObject? = null
    var mHeaders: Map<String, String> = emptyMap()

    abstract fun task(httpURLConnection: HttpURLConnection?, response: GlossomAdsResponse?, bodyString: String?)

    /**
     * The first source that is set wins: mParamsString, then mJsonObject, then mParams as form
     * pairs. For example, {a=1, b="x y"} gives a=1&b=x+y.
     */
    private fun body(): String? = mParamsString
        ?: mJsonObject?.toString()
        ?: mParams?.entries?.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }

    fun request(): GlossomAdsResponse {
        val response = GlossomAdsResponse()
        var connection: HttpURLConnection? = null
        try {
            connection = URL(mUrl).openConnection() as HttpURLConnection
            connection.requestMethod = mHttpMethod.name
            connection.readTimeout = mReadTimeout
            connection.connectTimeout = mConnectionTimeout
            mHeaders.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            val body = body()
            // A GET never sends a body, even when one is set, though task still receives it as
            // bodyString.
            if (mHttpMethod == HttpMethod.POST && body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", if (mJsonObject != null) "application/json" else "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            task(connection, response, body)
        } catch (e: Exception) {
            LogUtil.debug_e("adfurikun", "request failed: $mUrl $e")
            response.success = false
        } finally {
            connection?.disconnect()
        }
        return response
    }

    override fun run() {
        val response = request()
        mListener?.finishLoad(response)
    }
}
