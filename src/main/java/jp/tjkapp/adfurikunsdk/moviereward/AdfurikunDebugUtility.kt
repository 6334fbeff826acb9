/*
 * Holds debug switches for event sending and network information; the calls either send a severe
 * error event at once, or set a severity flag when the data needed to send it is not there yet.
 * The flags and the map are shared state that other code can read.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Adfurikunのデバッグ用ユーティリティメソッド
 * デバッグ用メソッドを提供しているクラス
 */
object AdfurikunDebugUtility {

    /**
     * Network information for each appId; a second call for the same appId replaces the earlier
     * map.
     */
    internal val adNetworkInfoMap: HashMap<String, HashMap<String, Int>> = HashMap()
    internal var isForceSendEvent = false
    internal var isForceSendEventSevere = false
    internal var isAdNetworkInformationSevere = false

    /**
     * 強制的にイベントを送信する
     *
     * 広告情報がまだ取得できていない場合は後で送信するためのフラグを立てる
     */
    fun forceSendEvent() {
        isForceSendEvent = true
        val sender = AdfurikunEventSender
        // The latest mediator's settings decide whether the event can be sent now.
        val mediator = sender.mLatestMediator
        val adInfo: AdInfo? = mediator?.mGetInfo?.adInfo
        if (adInfo != null) {
            isForceSendEventSevere = false
            AdfurikunEventTracker.sendSevereError(sender.mLatestMediator, "force send event is on.")
        } else {
            isForceSendEventSevere = true
        }
    }

    /**
     * AdNetwork情報をセットする
     *
     * @param appId AdfurikunのAppId
     * @param adNetworkInformation AdNetwork情報一覧いれたHashMap
     */
    fun setAdNetworkInformation(appId: String, adNetworkInformation: HashMap<String, Int>) {
        // A blank appId or an empty map is ignored and changes no state.
        if (appId.isBlank() || adNetworkInformation.isEmpty()) {
            return
        }
        adNetworkInfoMap[appId] = adNetworkInformation
        val url = FileUtil.getSevereEventUrl(appId)
        // With no severe event URL stored for this appId, the flag is set and nothing is sent.
        if (url.isBlank()) {
            isAdNetworkInformationSevere = true
        } else {
            isAdNetworkInformationSevere = false
            AdfurikunEventTracker.sendSevereError(null, "adnetwork information is set.")
        }
    }
}
