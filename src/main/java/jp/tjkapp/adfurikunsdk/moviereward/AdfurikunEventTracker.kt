/*
 * Turns SDK milestones into JSON events and queues them with AdfurikunEventSender. Each event
 * carries the app id, ad type, session id and load id from GetInfo, plus the network key, a lookup
 * id, the time and an optional extra object. Ordinary events need a GetInfo with a loaded config
 * and go to its eventUrl. Severe events go to the app's stored severe-event URL and ignore the
 * send flag. The three time maps, filled by setInitTime and the two getinfo setters, feed the
 * app_init event.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Builds the SDK's events (init, load, lookup, ready, fill, impression, error, close, severe) and
 * hands them to AdfurikunEventSender. Events go out when the app's config asks for them or when
 * AdfurikunDebugUtility forces them; severe events go to the config's severe-event URL.
 */
object AdfurikunEventTracker {

    /**
     * Keyed by app id; the latest call for an app wins, and an app with no entry reports 0.
     */
    private val initTimes = ConcurrentHashMap<String, Long>()
    private val requestGetinfoTimes = ConcurrentHashMap<String, Long>()
    private val responseGetinfoTimes = ConcurrentHashMap<String, Long>()

    fun setInitTime(appId: String?) {
        appId?.let { initTimes[it] = System.currentTimeMillis() }
    }

    fun setRequestGetinfoTime(appId: String?) {
        appId?.let { requestGetinfoTimes[it] = System.currentTimeMillis() }
    }

    fun setResponseGetinfoTime(appId: String?) {
        appId?.let { responseGetinfoTimes[it] = System.currentTimeMillis() }
    }

    fun sendAppInit(mediator: AdfurikunMovieReward?, getInfo: GetInfo?) {
        // Without an app id nothing is sent, not even the forced severe events.
        val appId = getInfo?.appId ?: return
        send("app_init", null, getInfo, null, JSONObject()
            .put("init_time", initTimes[appId] ?: 0L)
            .put("request_getinfo_time", requestGetinfoTimes[appId] ?: 0L)
            .put("response_getinfo_time", responseGetinfoTimes[appId] ?: 0L))
        // severe events the debug utility asked for before any config was known
        if (AdfurikunDebugUtility.isForceSendEventSevere && getInfo.adInfo != null) {
            // Each debug flag is cleared just before its send, so it fires once. The first needs a
            // loaded config and the second a stored severe URL; while either is missing, its flag
            // stays set for a later app_init.
            AdfurikunDebugUtility.isForceSendEventSevere = false
            sendSevereError(mediator, "force send event is on.", getInfo)
        }
        if (AdfurikunDebugUtility.isAdNetworkInformationSevere && FileUtil.getSevereEventUrl(appId).isNotBlank()) {
            AdfurikunDebugUtility.isAdNetworkInformationSevere = false
            sendSevereError(mediator, "adnetwork information is set.", getInfo)
        }
    }

    fun sendAdLoad(mediator: AdfurikunMovieReward?, getInfo: GetInfo) {
        send("load", null, getInfo, null, null)
    }

    fun sendAdLookup(mediator: AdfurikunMovieReward?, adNetworkKey: String, getInfo: GetInfo?, lookupId: String?) {
        send("lookup", adNetworkKey, getInfo, lookupId, null)
    }

    fun sendAdReady(mediator: AdfurikunMovieReward?, adNetworkKey: String, errorCode: Int, timeToLoad: Long, getInfo: GetInfo?, lookupId: String?) {
        send("ready", adNetworkKey, getInfo, lookupId, JSONObject().put("error_code", errorCode).put("time_to_load", timeToLoad))
    }

    fun sendAdFill(mediator: AdfurikunMovieReward?, getInfo: GetInfo?) {
        send("fill", null, getInfo, null, null)
    }

    fun sendVideoImpression(mediator: AdfurikunMovieReward?, adNetworkKey: String, customParams: Map<String, String>?, getInfo: GetInfo?, lookupId: String?) {
        send("impression", adNetworkKey, getInfo, lookupId, customParams?.let { JSONObject(it) })
    }

    fun sendVideoError(mediator: AdfurikunMovieReward?, adNetworkKey: String, errorInfo: EventErrorInfo, getInfo: GetInfo?, lookupId: String?) {
        send("error", adNetworkKey, getInfo, lookupId, errorJson(errorInfo))
    }

    fun sendLoadError(mediator: AdfurikunMovieReward?, adNetworkKey: String, errorInfo: EventErrorInfo, getInfo: GetInfo?, lookupId: String?) {
        send("load_error", adNetworkKey, getInfo, lookupId, errorJson(errorInfo))
    }

    fun sendVideoClose(mediator: AdfurikunMovieReward?, adNetworkKey: String, customParams: Map<String, String>?, getInfo: GetInfo?, lookupId: String?) {
        send("close", adNetworkKey, getInfo, lookupId, customParams?.let { JSONObject(it) })
    }

    /** A severe error goes out whatever the config says, with the app's network information if the debug utility set it. */
    fun sendSevereError(
        mediator: AdfurikunMovieReward?,
        message: String,
        getInfo: GetInfo? = null,
        adNetworkKey: String? = null,
        lookupId: String? = null,
        error: Throwable? = null
    ) {
        // The GetInfo comes from the argument, then the mediator, then the reward ad that loaded
        // last; with none of these, the app id is empty.
        val info = getInfo ?: mediator?.mGetInfo ?: AdfurikunEventSender.mLatestMediator?.mGetInfo
        val appId = info?.appId ?: ""
        val extra = JSONObject().put("message", message).put("error", error?.toString() ?: "")
        // Network information that the debug utility stored for this app id is added as a nested
        // object.
        AdfurikunDebugUtility.adNetworkInfoMap[appId]?.let { extra.put("adnetwork_information", JSONObject(it)) }
        val url = FileUtil.getSevereEventUrl(appId)
        // With no URL the error is only logged; it is not queued for later.
        if (url.isBlank()) {
            LogUtil.debug_w("adfurikun", "severe error, no url yet: $message")
            return
        }
        AdfurikunEventSender.send(event("severe", adNetworkKey, info, lookupId, extra), url)
    }

    private fun errorJson(info: EventErrorInfo) =
        JSONObject().put("type", info.type).put("error_code", info.errorCode).put("error_message", info.errorMessage)

    private fun event(name: String, adNetworkKey: String?, getInfo: GetInfo?, lookupId: String?, extra: JSONObject?): JSONObject {
        // Missing values become empty strings or 0, so every event has the same keys.
        val event = JSONObject()
            .put("event", name)
            .put("app_id", getInfo?.appId ?: "")
            .put("ad_type", getInfo?.adType ?: 0)
            .put("session_id", getInfo?.sessionId ?: "")
            .put("load_id", getInfo?.loadId ?: "")
            .put("adnetwork_key", adNetworkKey ?: "")
            .put("lookup_id", lookupId ?: "")
            .put("time", System.currentTimeMillis())
        extra?.let { event.put("extra", it) }
        return event
    }

    private fun send(name: String, adNetworkKey: String?, getInfo: GetInfo?, lookupId: String?, extra: JSONObject?) {
        // Without a GetInfo or a loaded config, the event is dropped, not kept.
        val config = getInfo?.adInfo?.adInfoConfig ?: return
        // For example, send_event false with the debug force flag off drops the event, and a blank
        // event_url drops it whatever the flags say.
        if (config.eventUrl.isBlank() || !(config.isSendEvent || AdfurikunDebugUtility.isForceSendEvent)) {
            return
        }
        AdfurikunEventSender.send(event(name, adNetworkKey, getInfo, lookupId, extra), config.eventUrl)
    }
}
