/*
 * Keeps SDK state in one private SharedPreferences file, with keys built from a prefix, the app id
 * and, for network state, the network key. Every write uses apply, so it is queued rather than
 * finished before returning. With no app context, writes do nothing and reads return false or an
 * empty string.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context

/** What the SDK keeps across starts: networks' init state, session ids, the crash flag, the severe-event URL. */
object FileUtil {

    enum class AdnwState { INITIALIZING, NOTHING }

    private const val PREFS = "adfurikun_sdk"

    private fun prefs(context: Context? = AdfurikunSdk.getAppContext()) =
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * A null app id leaves an empty segment. For example, network key K becomes adnw_state__K, the
     * same key the context overload writes.
     */
    fun saveAdnwState(appId: String?, adNetworkKey: String, state: AdnwState) {
        prefs()?.edit()?.putString("adnw_state_${appId ?: ""}_$adNetworkKey", state.name)?.apply()
    }

    fun saveAdnwState(context: Context?, adNetworkKey: String, state: AdnwState) {
        prefs(context)?.edit()?.putString("adnw_state__$adNetworkKey", state.name)?.apply()
    }

    fun saveSessionId(appId: String, sessionId: String) {
        prefs()?.edit()?.putString("session_id_$appId", sessionId)?.apply()
    }

    fun saveAdfCrashFlg(appId: String?) {
        prefs()?.edit()?.putBoolean("crash_flg_${appId ?: ""}", true)?.apply()
    }

    fun isAdfCrashFlg(appId: String?): Boolean = prefs()?.getBoolean("crash_flg_${appId ?: ""}", false) ?: false

    fun removeAdfCrashFlg(appId: String?) {
        prefs()?.edit()?.remove("crash_flg_${appId ?: ""}")?.apply()
    }

    fun saveSevereEventUrl(appId: String, url: String) {
        prefs()?.edit()?.putString("severe_event_url_$appId", url)?.apply()
    }

    fun getSevereEventUrl(appId: String): String = prefs()?.getString("severe_event_url_$appId", "") ?: ""
}
