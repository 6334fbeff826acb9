/*
 * Reads the body of an HTTP response into a GlossomAdsResponse for the GlossomAdsLoader base
 * class. The two constructors only fill base-class fields: one leaves the params fields as the
 * base class has them, and the other sets a prebuilt params string. task then reads the
 * connection's input stream as UTF-8 text, stores it with the status code, and marks the response
 * successful on HTTP 200.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection

class GlossomAdsDataLoader : GlossomAdsLoader {
    constructor(
        listener: GlossomAdsLoader.OnLoaderFinishListener?,
        url: String?,
        method: GlossomAdsLoader.HttpMethod,
        readTimeout: Int = 15000,
        connectionTimeout: Int = 15000,
        bodyCompression: Int = 0
    ) : super() {
        mListener = listener
        mUrl = url
        mHttpMethod = method
        mReadTimeout = readTimeout
        mConnectionTimeout = connectionTimeout
        mBodyCompression = bodyCompression
    }

    constructor(
        listener: GlossomAdsLoader.OnLoaderFinishListener?,
        url: String?,
        method: GlossomAdsLoader.HttpMethod,
        paramsString: String?,
        readTimeout: Int = 15000,
        connectionTimeout: Int = 15000,
        bodyCompression: Int = 0
    ) : super() {
        mListener = listener
        mUrl = url
        mHttpMethod = method
        // The string form replaces any params map or JSON object, which are both cleared here.
        mParamsString = paramsString
        mParams = null
        mJsonObject = null
        mReadTimeout = readTimeout
        mConnectionTimeout = connectionTimeout
        mBodyCompression = bodyCompression
    }

    override fun task(httpURLConnection: HttpURLConnection?, response: GlossomAdsResponse?, bodyString: String?) {
        var reader: BufferedReader? = null
        try {
            if (null != httpURLConnection) {
                reader = BufferedReader(InputStreamReader(httpURLConnection.inputStream, "UTF-8"))
                val buffer = StringBuilder()
                var line: String? = ""
                // readLine strips line breaks, so a multi-line body is stored joined with no
                // separators.
                while ((reader.readLine().also { line = it }) != null) {
                    buffer.append(line)
                }

                response?.data = buffer.toString()
                response?.responseCode = httpURLConnection.responseCode
                // Codes other than 200 leave success as it was; a null connection leaves response
                // untouched.
                if (response?.responseCode == HttpURLConnection.HTTP_OK) {
                    response.success = true
                }
            }
        } finally {
            // The reader is closed even when reading throws; the exception itself is not caught
            // here.
            GlossomAdsUtils.close(reader)
        }
    }
}
