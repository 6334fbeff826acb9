/*
 * Holds the state and callback plumbing shared by banner and rectangle workers, turning network
 * results into listener calls and tracking events. init must run first: it stores the config
 * through initCommon, then the GetInfo, the size kind and the listener, and only then calls
 * initWorker so the subclass can read them. Load results clear mIsLoading before the listener
 * hears them. Impressions come from a viewable checker that polls on the main-thread handler, so
 * pause, resume and destroy can cancel it or restart it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle
import android.view.View

/**
 * Base of the banner (320x50) and rectangle (300x250) workers. The caller creates a worker with
 * createWorker, inits it with a config detail, preloads it and inserts getNativeAdView() once the
 * listener reports the load; play() then watches the view until it is seen.
 */
abstract class BannerWorker : AdNetworkWorkerCommon() {

    var workerListener: WorkerListener? = null
    var mGetInfo: GetInfo? = null
    private var rectangle = false
    private var playing = false
    private var mRetryCount = 0
    /**
     * The pending poll made by createViewableChecker. It is null when none was made or once the
     * view has been seen, so resume then posts nothing.
     */
    private var viewableChecker: Runnable? = null

    abstract fun getNativeAdView(): View?

    fun init(detail: AdInfoDetail, getInfo: GetInfo?, isRectangle: Boolean, listener: WorkerListener?) {
        initCommon(detail)
        mGetInfo = getInfo
        rectangle = isRectangle
        workerListener = listener
        initWorker()
    }

    @get:JvmName("optionsBundle")
    val options: Bundle?
        get() = mOptions

    val metaData: Bundle?
        get() = mOptions

    fun logTag(): String = getLogPrefix()

    fun getLogTag(): String = getLogPrefix()

    /**
     * The getter is renamed because it and the isRectangle() function below would otherwise
     * compile to the same JVM signature.
     */
    @get:JvmName("isRectangleFlag")
    val isRectangle: Boolean
        get() = rectangle

    fun isRectangle(): Boolean = rectangle

    val isBanner: Boolean
        get() = !rectangle

    /**
     * The accessors are renamed because isPlaying() and setPlaying() below would otherwise clash
     * with them on the JVM.
     */
    @get:JvmName("isPlayingFlag")
    @set:JvmName("setPlayingFlag")
    var isPlaying: Boolean
        get() = playing
        set(value) {
            playing = value
        }

    fun isPlaying(): Boolean = playing

    fun setPlaying(value: Boolean) {
        playing = value
    }

    fun getRetryCount(): Int = mRetryCount

    fun setRetryCount(count: Int) {
        mRetryCount = count
    }

    /**
     * Falls back to AdInfoConfig.DEFAULT_ADNW_TIMEOUT when there is no GetInfo, no fetched config,
     * or no timeout in it.
     */
    fun getRetryTimeout(): Int = mGetInfo?.adInfo?.adInfoConfig?.adnwTimeout ?: AdInfoConfig.DEFAULT_ADNW_TIMEOUT

    fun getAppContext(): Context? = AdfurikunSdk.getAppContext()

    /**
     * Cancels the pending poll but keeps the reference, so resume can post it again. Does nothing
     * when no checker is pending or the SDK has no handler.
     */
    open fun pause() {
        viewableChecker?.let { AdfurikunSdk.mainThreadHandler?.removeCallbacks(it) }
    }

    /**
     * Posts the kept poll at once. Once the view has been seen the checker is null, so resuming
     * never sends a second impression.
     */
    open fun resume() {
        viewableChecker?.let { AdfurikunSdk.runOnMainThread(it, 0L) }
    }

    /**
     * Stops polling before the checker is cleared, since pause needs the reference to remove the
     * callback. The listener is still set while super.destroy runs.
     */
    override fun destroy() {
        pause()
        viewableChecker = null
        playing = false
        super.destroy()
        workerListener = null
    }

    /** Looks at the view every second until it is on screen, then sends the impression once. */
    fun createViewableChecker() {
        // Removes any earlier checker so one worker never has two polls running.
        viewableChecker?.let { AdfurikunSdk.mainThreadHandler?.removeCallbacks(it) }
        val checker = object : Runnable {
            override fun run() {
                val view = getNativeAdView()
                // The view counts as seen only when it and its ancestors are visible (isShown) and
                // it has been laid out with a nonzero size.
                if (view != null && view.isShown && view.width > 0 && view.height > 0) {
                    // Cleared before reporting, so a later pause or resume has nothing to post
                    // again.
                    viewableChecker = null
                    AdfurikunEventTracker.sendVideoImpression(null, getAdNetworkKey(), getCustomParams(), mGetInfo, getMLookupId())
                    workerListener?.onImpression(this@BannerWorker)
                } else {
                    // Not seen yet, so it tries again after VIEWABLE_CHECK_INTERVAL (1000 ms). For
                    // example, a view shown 2.5 s after the first check is caught on the fourth
                    // run, at 3 s.
                    AdfurikunSdk.runOnMainThread(this, VIEWABLE_CHECK_INTERVAL)
                }
            }
        }
        viewableChecker = checker
        // The first check is posted to the next main-loop turn, not run in place, even when called
        // on the main thread.
        AdfurikunSdk.runOnMainThread(checker, 0L)
    }

    /**
     * Reaches the listener only, with no error code and no load-error event.
     */
    fun notifyInitFail(message: String) {
        notifyLoadFail(AdNetworkError(getAdNetworkKey(), null, message))
    }

    fun notifyLoadSuccess(info: AdfurikunNativeAdInfo) {
        // mIsLoading is reset before the listener runs, so the listener already sees the load as
        // finished.
        mIsLoading = false
        workerListener?.onLoadSuccess(this, info)
    }

    fun notifyLoadFail(error: AdNetworkError) {
        mIsLoading = false
        workerListener?.onLoadFail(this, error)
    }

    /**
     * Sends the load-error event first and then tells the listener. The overload above only tells
     * the listener.
     */
    fun notifyLoadFail(adNetworkKey: String, errorCode: Int, message: String?) {
        sendLoadFail(adNetworkKey, errorCode, message)
        notifyLoadFail(AdNetworkError(adNetworkKey, errorCode, message))
    }

    fun notifyClick() {
        workerListener?.onClick(this)
    }

    fun notifyMovieFailed(error: AdfurikunMovieError) {
        workerListener?.onFailedPlaying(this, error)
    }

    /**
     * errorCode defaults to 0, and a null message is sent as an empty string.
     */
    fun sendLoadFail(adNetworkKey: String, errorCode: Int = 0, message: String? = null) {
        AdfurikunEventTracker.sendLoadError(null, adNetworkKey, EventErrorInfo(AdNetworkWorker.LOAD_ERROR_EVENT_TYPE, errorCode, message ?: ""), mGetInfo, getMLookupId())
    }

    interface WorkerListener {
        fun onLoadSuccess(worker: BannerWorker, info: AdfurikunNativeAdInfo)
        fun onLoadFail(worker: BannerWorker, error: AdNetworkError)
        fun onClick(worker: BannerWorker)
        fun onImpression(worker: BannerWorker)
        fun onFailedPlaying(worker: BannerWorker, error: AdfurikunMovieError)
    }

    companion object {
        const val VIEWABLE_CHECK_INTERVAL = 1000L

        const val KEY_NEND = "6140"

        /**
         * Passes newWorker a map from each network key to a name and a class name. The result may
         * be null.
         */
        fun createWorker(adNetworkKey: String): BannerWorker? = newWorker(BannerWorker::class.java, adNetworkKey, mapOf(
            AdNetworkWorker.KEY_VUNGLE to Pair("Vungle", "com.vungle.warren.Banners"),
            AdNetworkWorker.KEY_MINTEGRAL to Pair("Mintegral", "com.mbridge.msdk.out.MBBannerView"),
            AdNetworkWorker.KEY_BELVEVO to Pair("Belvevo", "net.belvevo.view.AdBanner"),
            KEY_NEND to Pair("Nend", "net.nend.android.NendAdView")
        ))
    }
}
