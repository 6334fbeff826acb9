/*
 * Adapts one Belvevo placement, identified by the frame_id option, to the AdNetworkWorker
 * lifecycle. initWorker reads and checks the id, preload builds a fresh ad object on the current
 * activity and starts its load, isPrepared polls that object, and play shows it. Results come back
 * asynchronously through one lazily built listener per mode, which turns load, show, reward and
 * close events into the base class notify calls. The ad objects and listeners are the only state
 * the methods share, and destroy drops them all so that a later preload builds new ones. preload
 * must follow a successful initWorker, because with a blank frameId it does nothing.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import net.belvevo.listener.AdFullscreenInterstitialListener
import net.belvevo.sdk.rewardedad.BelvevoRewardedAd
import net.belvevo.sdk.rewardedad.BelvevoRewardedAdException
import net.belvevo.view.AdFullscreenInterstitial

/**
 * Worker for a Belvevo frame_id. Interstitial mode uses AdFullscreenInterstitial, otherwise
 * BelvevoRewardedAd. isInterstitial() picks the path in preload, isPrepared and play, so it must not
 * change between them.
 */
class AdNetworkWorker_Belvevo(private val adNetworkKey: String)
    :    AdNetworkWorker() {

    /**
     * The interstitial-mode ad is built anew by each preload. It is null before the first preload
     * and after destroy, and in those states isPrepared reports false.
     */
    private var fullscreenInterstitial: AdFullscreenInterstitial? = null
    private var fullscreenListener: AdFullscreenInterstitialListener? = null

    // リワード用
    private var rewardedAd: BelvevoRewardedAd? = null                         // 動画リワード用オブジェクト
    private var rewardedAdListener: BelvevoRewardedAd.Listener? = null        // 動画リワード広告のイベント通知リスナー

    // Belvevo frame_id
    private var frameId = ""

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Belvevo"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    /**
     * Accepts params only when frame_id passes isAdNetworkParamsValid. A null Bundle, or any
     * exception thrown while reading it, gives false.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        var isCheckOk = false
        try {
            isCheckOk = params?.let {
                isAdNetworkParamsValid(it.getString("frame_id"))    // Belvevo Key is frame_id
            }
                ?: false
        } catch (e: Exception) {

        }

        return isCheckOk
    }

    override fun initWorker() {
        LogUtil.debug(
            "adfurikun",
            getLogPrefix() + ": init"
        )

        // ID系初期化
        frameId = getOptions()?.getString("frame_id") ?: ""
        // isBlank also rejects ids made only of whitespace. After a failure frameId stays blank,
        // so a later preload builds no ad.
        if (frameId.isBlank()) {
            val errMsg = getLogPrefix() + ": init is failed. frame_id is empty"
            LogUtil.debug_e("adfurikun", errMsg)
            notifyInitFail(errMsg)
        }
    }

    /**
     * Asks whichever ad object the current mode uses. Before the first preload that object is
     * null, so the answer is false.
     */
    override fun isPrepared(): Boolean {
        val isLoaded= when (isInterstitial()) {
            true    -> fullscreenInterstitial?.isLoaded ?: false
            else    -> rewardedAd?.isAvailable?: false
        }

        LogUtil.debug(
            "adfurikun",
            getLogPrefix() + ": try isPrepared: " + isLoaded
        )

        return isLoaded
    }

    override fun play() {
        super.play()
        val currentActivity: Activity? = AdfurikunSdk.getCurrentActivity()

        // With no current activity nothing is shown, no notify call is made and mIsPlaying keeps
        // its old value.
        if (currentActivity != null) {

            if (isInterstitial()) {
                fullscreenInterstitial?.show()
            }
            else {
                rewardedAd?.let {ad ->
                    ad.show(currentActivity)
                }
            }
            // This is set once a show has been requested, even when the ad object was null and
            // nothing appeared.
            mIsPlaying = true
        }
    }

    override fun destroy() {
        super.destroy()
        // 一応オブジェクトは解放しとこう
        rewardedAd = null
        rewardedAdListener = null

        // dismiss runs before the reference is cleared, so an interstitial still on screen is
        // closed rather than just dropped. The listeners are cleared as well, so the next preload
        // builds fresh ones.
        fullscreenInterstitial?.dismiss()
        fullscreenInterstitial = null
        fullscreenListener = null
    }

    override fun preload() {
        // 既にLoad中なら何もせず
        if (mIsLoading) {
            LogUtil.debug("adfurikun", getLogPrefix() + ": preload - already loading... skip")
            return
        }

        // A blank frameId means initWorker failed or never ran, and preload then returns silently.
        // A current activity is also required, because both ad types are created against it.
        if (frameId.isNotBlank()) {
            val currentActivity = AdfurikunSdk.getCurrentActivity()
            currentActivity?.let { activity ->
                if (isInterstitial()) {
                    // Each preload replaces any previous interstitial object. The cached listener
                    // is reused, so callbacks from an older object still reach this worker. The
                    // base preload step runs just before load() is issued.
                    fullscreenInterstitial = AdFullscreenInterstitial(
                        activity,
                        frameId,
                        getFullscreenListener()
                    )?.also {
                        super.preload()
                        it.load()
                    }
                }
                else {
                    // The listener is built on first use and then cached, so one instance serves
                    // every rewarded ad this worker creates until destroy.
                    getRewardedAdListener()?.let {listener ->
                        rewardedAd = BelvevoRewardedAd(
                            frameId,
                            listener
                        ).also {ad ->
                            super.preload()
                            ad.load(activity)
                        }
                    }
                }
            }
        }
    }

    private fun getFullscreenListener(): AdFullscreenInterstitialListener? {
        if(fullscreenListener == null) {
            fullscreenListener = object : AdFullscreenInterstitialListener() {
                override fun onCancelDisplayRate() {
                    super.onCancelDisplayRate()
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": AdFullscreenInterstitialListener.onCancelDisplayRate"
                    )
                }

                override fun onCloseAd() {
                    super.onCloseAd()
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": AdFullscreenInterstitialListener.onCloseAd"
                    )
                    // This listener handles no reward event, so the reward is reported on close.
                    // It is sent ahead of the close and finish notices.
                    notifyReward()     // リワード通知
                    notifyAdClose()
                    notifyFinishPlaying()
                }

                override fun onLoadFailure(e: Exception?) {
                    super.onLoadFailure(e)
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": AdFullscreenInterstitialListener.onLoadFailure"
                    )
                    // No error code is available on this path, so 0 is sent and the AdNetworkError
                    // carries only the key. sendLoadFail runs before notifyLoadFail.
                    sendLoadFail(adNetworkKey, 0, null, true)
                    notifyLoadFail(AdNetworkError(adNetworkKey))
                }

                override fun onReceiveAd() {
                    super.onReceiveAd()
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": AdFullscreenInterstitialListener.onReceiveAd"
                    )
                    notifyPrepareSuccess()
                }

                override fun onShowAd() {
                    super.onShowAd()
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": AdFullscreenInterstitialListener.onShowAd"
                    )
                    notifyStart()
                }

                override fun onShowFailure(e: Exception?) {
                    super.onShowFailure(e)
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": AdFullscreenInterstitialListener.onShowFailure"
                    )
                    // A show failure is reported without an error code, unlike the rewarded path's
                    // onPlaybackFailed.
                    notifyFailedPlaying()
                }

                override fun onTapAd() {
                    super.onTapAd()
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": AdFullscreenInterstitialListener.onTapAd"
                    )
                }
            }
        }
        return fullscreenListener
    }

    /**
     * Builds the rewarded listener once and caches it. Unlike the interstitial path, the reward
     * arrives through onShouldReward and not on close, so onClosed sends only the close and finish
     * notices.
     */
    private fun getRewardedAdListener(): BelvevoRewardedAd.Listener? {
        if(rewardedAdListener == null) {
            rewardedAdListener = object : BelvevoRewardedAd.Listener {
                // リワード動画クリック時
                override fun onClicked(ad: BelvevoRewardedAd) {
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": BelvevoRewardedAd.Listener.onClicked"
                    )
                }

                // リワード動画クローズ時
                override fun onClosed(ad: BelvevoRewardedAd) {
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": BelvevoRewardedAd.Listener.onClosed"
                    )
                    notifyAdClose()
                    notifyFinishPlaying()
                }

                // リワード動画Load失敗
                override fun onLoadFailed(ad: BelvevoRewardedAd, error: BelvevoRewardedAdException) {
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": BelvevoRewardedAd.Listener.onLoadFailed code: " + error.code
                    )
                    // The Belvevo error code goes to both sendLoadFail and the AdNetworkError, so
                    // a load failure can be told apart by its code.
                    sendLoadFail(adNetworkKey, error.code, null, true)
                    notifyLoadFail(AdNetworkError(adNetworkKey, error.code))
                }

                // リワード動画Load成功
                override fun onLoaded(ad: BelvevoRewardedAd) {
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": BelvevoRewardedAd.Listener.onLoaded"
                    )
                    notifyPrepareSuccess()
                }


                // リワード動画 再生開始時
                override fun onOpened(ad: BelvevoRewardedAd) {
                    // This callback only logs. The start notice is sent from onStarted.
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": BelvevoRewardedAd.Listener.onOpened"
                    )
                }

                // リワード動画再生失敗（再生開始前に失敗する場合も含む）
                override fun onPlaybackFailed(ad: BelvevoRewardedAd, error: BelvevoRewardedAdException) {
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": BelvevoRewardedAd.Listener.onPlaybackFailed code: " + error.code
                    )
                    // The Belvevo error code is passed on with the failure.
                    notifyFailedPlaying(error.code)
                }

                // リワード動画 リワードが付与されるとき
                override fun onShouldReward(ad: BelvevoRewardedAd) {
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": BelvevoRewardedAd.Listener.onShouldReward"
                    )
                    notifyReward()     // リワード通知
                }

                // リワード動画再生開始時
                override fun onStarted(ad: BelvevoRewardedAd) {
                    LogUtil.detail(
                        "adfurikun",
                        getLogPrefix() + ": BelvevoRewardedAd.Listener.onStarted"
                    )
                    notifyStart()
                }
            }
        }
        return rewardedAdListener
    }

    companion object
}
