package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONObject

/** The config's settings: each network's load timeout (seconds), where events go and whether they are sent. */
class AdInfoConfig(
    val adnwTimeout: Int,
    val eventUrl: String,
    val severeEventUrl: String,
    val isSendEvent: Boolean
) {
    companion object {
        const val DEFAULT_ADNW_TIMEOUT = 3

        fun parse(json: JSONObject?): AdInfoConfig = AdInfoConfig(
            json?.optInt("adnw_timeout", DEFAULT_ADNW_TIMEOUT) ?: DEFAULT_ADNW_TIMEOUT,
            json?.optString("event_url") ?: "",
            json?.optString("severe_event_url") ?: "",
            json?.optBoolean("send_event", false) ?: false
        )
    }
}
