package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Handler
import android.os.HandlerThread
import org.json.JSONObject

/**
 * Sends events in order: each goes into a file-backed queue and is posted (JSON) to its URL on a
 * background thread; one that cannot be posted stays first in the queue until the next send.
 */
object AdfurikunEventSender {

    /** The reward ad that loaded last; its config serves events that have no config of their own. */
    var mLatestMediator: AdfurikunMovieReward? = null

    private const val QUEUE_NAME = "adfurikun_event"
    private const val KEY_URL = "__url"

    private val handler: Handler by lazy {
        Handler(HandlerThread("adfurikun_event").apply { isDaemon = true; start() }.looper)
    }

    fun send(event: JSONObject, url: String) {
        val queue = GlossomAdsFileBasedQueue.getInstance(QUEUE_NAME, AdfurikunSdk.getAppContext(), handler) ?: return
        event.put(KEY_URL, url)
        queue.offer(event)
        handler.post { flush(queue) }
    }

    private fun flush(queue: GlossomAdsFileBasedQueue) {
        while (true) {
            val event = queue.peek() ?: return
            val body = JSONObject(event.toString())
            val url = body.remove(KEY_URL) as? String
            if (url != null) {
                val loader = GlossomAdsDataLoader(null, url, GlossomAdsLoader.HttpMethod.POST).apply { mJsonObject = body }
                if (!loader.request().success) {
                    return
                }
            }
            queue.remove(event)
        }
    }
}
