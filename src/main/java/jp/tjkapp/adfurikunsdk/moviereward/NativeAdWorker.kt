/*
 * Shares state and callback plumbing across native video workers. init stores the config through
 * initCommon, then the GetInfo and the listener, and calls initWorker last so the subclass can
 * read them. Load results clear mIsLoading before reaching the listener. A movie start also sends
 * the impression event, and a movie failure clears mIsPlaying. play resets the finished flag after
 * the base play, and destroy drops the listener after the base cleanup.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View

/**
 * Base of the native video workers. The caller creates a worker with createWorker, inits it with a
 * config detail, preloads it, sizes it with setup and inserts getNativeAdView() once the listener
 * reports the load.
 */
abstract class NativeAdWorker : AdNetworkWorkerCommon() {

    var workerListener: WorkerListener? = null
    var mGetInfo: GetInfo? = null
    /**
     * Reset to false by play, so each new run starts unfinished.
     */
    private var movieFinished = false

    abstract fun getNativeAdView(): View?

    abstract fun setup(width: Int, height: Int)

    abstract fun changeAdSize(width: Int, height: Int)

    fun init(detail: AdInfoDetail, getInfo: GetInfo?, listener: WorkerListener?) {
        initCommon(detail)
        mGetInfo = getInfo
        workerListener = listener
        initWorker()
    }

    fun getAdParams(): Bundle? = mOptions

    fun logPrefix(): String = getLogPrefix()

    val logName: String
        get() = getLogPrefix()

    fun isMovieFinished(): Boolean = movieFinished

    fun setMovieFinished(finished: Boolean) {
        movieFinished = finished
    }

    override fun play() {
        super.play()
        // Reset after super.play so the flag describes the run just started.
        movieFinished = false
    }

    /**
     * Does nothing here; unlike the banner worker, there is no poll to stop.
     */
    open fun pause() {
    }

    open fun resume() {
    }

    override fun destroy() {
        super.destroy()
        workerListener = null
    }

    /**
     * Reaches the listener only; no load-error event is sent.
     */
    fun notifyInitFail(message: String) {
        notifyLoadFail(AdNetworkError(getAdNetworkKey(), null, message))
    }

    fun notifyLoadSuccess(info: AdfurikunNativeAdInfo) {
        mIsLoading = false
        workerListener?.onLoadSuccess(this, info)
    }

    fun notifyLoadFail(error: AdNetworkError) {
        mIsLoading = false
        workerListener?.onLoadFail(this, error)
    }

    fun notifyClick() {
        workerListener?.onClick(this)
    }

    /**
     * The impression is tracked at movie start, before the listener hears of it.
     */
    fun notifyMovieStart() {
        AdfurikunEventTracker.sendVideoImpression(null, getAdNetworkKey(), getCustomParams(), mGetInfo, getMLookupId())
        workerListener?.onMovieStart(this)
    }

    fun notifyMovieFinish(isVideoComplete: Boolean) {
        workerListener?.onMovieFinish(this, isVideoComplete)
    }

    fun notifyMovieFailed(error: AdfurikunMovieError) {
        // Cleared before the listener runs, so it already sees the worker as stopped.
        mIsPlaying = false
        workerListener?.onMovieFailed(this, error)
    }

    /**
     * errorCode defaults to 0, and a null message is sent as an empty string.
     */
    fun sendLoadFail(adNetworkKey: String, errorCode: Int = 0, message: String? = null) {
        AdfurikunEventTracker.sendLoadError(null, adNetworkKey, EventErrorInfo(AdNetworkWorker.LOAD_ERROR_EVENT_TYPE, errorCode, message ?: ""), mGetInfo, getMLookupId())
    }

    interface WorkerListener {
        fun onLoadSuccess(worker: NativeAdWorker, info: AdfurikunNativeAdInfo)
        fun onLoadFail(worker: NativeAdWorker, error: AdNetworkError)
        fun onClick(worker: NativeAdWorker)
        fun onMovieStart(worker: NativeAdWorker)
        fun onMovieFinish(worker: NativeAdWorker, isVideoComplete: Boolean)
        fun onMovieFailed(worker: NativeAdWorker, error: AdfurikunMovieError)
    }

    companion object {
        const val KEY_APP_KEY = "app_key"
        const val KEY_APP_ID = "app_id"
        const val KEY_PLACEMENT_ID = "placement_id"
        const val KEY_UNIT_ID = "unit_id"

        /**
         * Passes newWorker a map from the two network keys here to a name and a class name each.
         */
        fun createWorker(adNetworkKey: String): NativeAdWorker? = newWorker(NativeAdWorker::class.java, adNetworkKey, mapOf(
            AdNetworkWorker.KEY_AMOAD to Pair("AmoAd", "com.amoad.AMoAdNativeViewManager"),
            AdNetworkWorker.KEY_MINTEGRAL to Pair("Mintegral", "com.mbridge.msdk.out.MBNativeAdvancedHandler")
        ))
    }
}
