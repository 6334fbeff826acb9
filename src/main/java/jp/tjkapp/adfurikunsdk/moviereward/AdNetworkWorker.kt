/*
 * Base for each network's full-screen worker. The mediator calls init, then preload and later
 * play, and the subclass reports back through the notify methods. Those methods update the loading
 * or playing state, send any tracking event on the calling thread, then post the listener call to
 * the main thread. Start and finish signals pass through guards that play() resets, so each play
 * reports at most one start and one finish, however many alias methods the network fires.
 * createWorker builds workers by reflection from the network key.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle

/**
 * Base of the full-screen movie workers. A worker loads and plays one ad of one network; its
 * notify family reports to the mediator's WorkerListener on the main thread.
 */
abstract class AdNetworkWorker : AdNetworkWorkerCommon() {

    /**
     * destroy clears this, and posted tasks read it only when they run, so a notification that
     * runs after destroy reaches no one.
     */
    var workerListener: WorkerListener? = null
    var mGetInfo: GetInfo? = null
    var mRetryCount = 0
    var isAfterAdClose = false

    private var playEndFlg = false
    private var playStarted = false
    /**
     * playFinished is set on the calling thread when a finish is posted; finishDelivered is set on
     * the main thread when the listener hears it. Keeping both lets notifyAdClose deliver a finish
     * that is still pending.
     */
    private var playFinished = false
    private var finishDelivered = false

    /** Sets the options, test mode, config and listener, then lets the network initialise. */
    fun init(detail: AdInfoDetail, getInfo: GetInfo?, listener: WorkerListener?) {
        // initCommon runs first, so the detail, options and test flag are already set when the
        // subclass's initWorker runs.
        initCommon(detail)
        mGetInfo = getInfo
        workerListener = listener
        initWorker()
    }

    @get:JvmName("optionsBundle")
    val options: Bundle?
        get() = mOptions

    fun logTag(): String = getLogPrefix()

    fun isInterstitial(): Boolean = mGetInfo?.adType == GetInfo.AD_TYPE_INTERSTITIAL

    fun isPlayEndFlg(): Boolean = playEndFlg

    fun setPlayEndFlg(flg: Boolean) {
        playEndFlg = flg
    }

    fun getAppId(): String? = mGetInfo?.appId

    fun stateContext(): Context? = AdfurikunSdk.getAppContext()

    // retry: the network may ask again until the config's network timeout has passed
    fun getRetryCount(): Int = mRetryCount

    fun setRetryCount(count: Int) {
        mRetryCount = count
    }

    /**
     * With no GetInfo or no loaded config, the fallback is DEFAULT_ADNW_TIMEOUT, 3 seconds.
     */
    fun getRetryTimeout(): Int = mGetInfo?.adInfo?.adInfoConfig?.adnwTimeout ?: AdInfoConfig.DEFAULT_ADNW_TIMEOUT

    fun timeoutSeconds(): Int = getRetryTimeout()

    /**
     * Each showing resets the guards and draws a fresh lookup id, so its impression, error and
     * close events do not share the preload's id.
     */
    override fun play() {
        super.play()
        playEndFlg = false
        playStarted = false
        playFinished = false
        finishDelivered = false
        createLookupId()
    }

    override fun preload() {
        super.preload()
        createLookupId()
        // The ready, error and load-error events of this load reuse the id created here.
        AdfurikunEventTracker.sendAdLookup(null, getAdNetworkKey(), mGetInfo, getMLookupId())
    }

    override fun destroy() {
        super.destroy()
        workerListener = null
    }

    /** Asks for the next ad once the shown one is closed. */
    fun requestNextAd() {
        preload()
    }

    fun notifyInitFail(message: String) {
        notifyLoadFail(AdNetworkError(getAdNetworkKey(), null, message))
    }

    fun notifyPrepareSuccess() {
        mIsLoading = false
        AdfurikunEventTracker.sendAdReady(null, getAdNetworkKey(), 0, 0L, mGetInfo, getMLookupId())
        post { workerListener?.onPrepareSuccess(this) }
    }

    fun notifyLoadFail(error: AdNetworkError) {
        mIsLoading = false
        post { workerListener?.onLoadFail(this, error) }
    }

    fun notifyAdStart() = notifyStart()

    fun notifyPlayStart() = notifyStart()

    fun notifyStart() {
        // Only the first start of a play counts; its lookup id becomes the impression id, which
        // the later close event reuses.
        if (playStarted) return
        playStarted = true
        setMImpressionLookupId(getMLookupId())
        AdfurikunEventTracker.sendVideoImpression(null, getAdNetworkKey(), getCustomParams(), mGetInfo, getMImpressionLookupId())
        post { workerListener?.onStartPlaying(this) }
    }

    // every finish-type signal: only the first of a play reaches the mediator
    fun notifyPlayFinish() = notifyFinish()

    fun notifyFinishPlaying() = notifyFinish()

    fun notifyPlayComplete() = notifyFinish()

    fun notifyVideoComplete() = notifyFinish()

    fun notifyReward() = notifyFinish()

    private fun notifyFinish() {
        // The flag is set before posting, so a second finish alias is dropped even if the first
        // posted task has not run yet.
        if (playFinished) return
        playFinished = true
        post { deliverFinish() }
    }

    private fun deliverFinish() {
        // Both the posted finish and notifyAdClose can reach this method; the guard keeps the
        // mediator at one onFinishedPlaying per play.
        if (finishDelivered) return
        finishDelivered = true
        workerListener?.onFinishedPlaying(this)
    }

    fun notifyFailedPlaying(errorCode: Int = 0, errorMessage: String = "") {
        mIsPlaying = false
        val info = EventErrorInfo(AppOpenAdWorker.PLAY_ERROR_EVENT_TYPE, errorCode, errorMessage)
        AdfurikunEventTracker.sendVideoError(null, getAdNetworkKey(), info, mGetInfo, getMLookupId())
        post { workerListener?.onFailedPlaying(this, AdNetworkError(getAdNetworkKey(), errorCode, errorMessage)) }
    }

    fun notifyPlayError(errorCode: Int, errorMessage: String) = notifyFailedPlaying(errorCode, errorMessage)

    /** A network that closes before it reports the finish in the same callback still scores a finish first. */
    fun notifyAdClose() {
        mIsPlaying = false
        AdfurikunEventTracker.sendVideoClose(null, getAdNetworkKey(), getCustomParams(), mGetInfo, getMImpressionLookupId())
        // Whichever of the finish and close tasks runs first delivers a notified finish; the guard
        // stops the other from repeating it. The close therefore never reaches the mediator ahead
        // of a notified finish.
        post {
            if (playFinished) deliverFinish()
            workerListener?.onAdClose(this)
        }
    }

    fun sendLoadFail(adNetworkKey: String, errorCode: Int = 0, extra: String? = null, isSendEvent: Boolean = false) {
        LogUtil.debug("adfurikun", "$adNetworkKey: load failed $errorCode ${extra ?: ""}")
        // Every load failure is logged, but the load_error event is queued only when the caller
        // asks for it.
        if (isSendEvent) {
            AdfurikunEventTracker.sendLoadError(null, adNetworkKey, EventErrorInfo(LOAD_ERROR_EVENT_TYPE, errorCode, extra ?: ""), mGetInfo, getMLookupId())
        }
    }

    fun sendLoadFailWithError(adNetworkKey: String, errorCode: Int, extra: String?, isSendEvent: Boolean) =
        sendLoadFail(adNetworkKey, errorCode, extra, isSendEvent)

    fun sendLoadError(adNetworkKey: String, errorCode: Int, extra: String?, isSendEvent: Boolean) =
        sendLoadFail(adNetworkKey, errorCode, extra, isSendEvent)

    private fun post(task: () -> Unit) {
        // Every listener call goes through here, so the mediator hears its workers on the main
        // thread.
        AdfurikunSdk.runOnMainThread(Runnable { task() }, 0L)
    }

    interface WorkerListener {
        fun onPrepareSuccess(worker: AdNetworkWorker)
        fun onLoadFail(worker: AdNetworkWorker, error: AdNetworkError)
        fun onStartPlaying(worker: AdNetworkWorker)
        fun onFinishedPlaying(worker: AdNetworkWorker)
        fun onFailedPlaying(worker: AdNetworkWorker, error: AdNetworkError)
        fun onAdClose(worker: AdNetworkWorker)
    }

    companion object {
        const val LOAD_ERROR_EVENT_TYPE = "load_error"

        /** The worker of the network the key names, or null when the key or its SDK is unknown. */
        fun createWorker(adNetworkKey: String): AdNetworkWorker? = newWorker(AdNetworkWorker::class.java, adNetworkKey, mapOf(
            KEY_AMOAD to Pair("AmoAd", "com.amoad.AMoAdInterstitialVideo"),
            KEY_TAPJOY to Pair("Tapjoy", "com.tapjoy.Tapjoy"),
            KEY_VUNGLE to Pair("Vungle", "com.vungle.warren.Vungle"),
            KEY_ADCOLONY to Pair("AdColony", "com.adcolony.sdk.AdColony"),
            KEY_MINTEGRAL to Pair("Mintegral", "com.mbridge.msdk.out.MBRewardVideoHandler"),
            KEY_BELVEVO to Pair("Belvevo", "net.belvevo.sdk.rewardedad.BelvevoRewardedAd")
        ))

        /**
         * These keys match the config's adnetwork_key. For a key not listed here, or whose SDK
         * class is absent, createWorker returns null.
         */
        const val KEY_AMOAD = "6001"
        const val KEY_TAPJOY = "6004"
        const val KEY_VUNGLE = "6005"
        const val KEY_ADCOLONY = "6008"
        const val KEY_MINTEGRAL = "6016"
        const val KEY_BELVEVO = "6100"
    }
}
