/*
 * Adapts the AmoAd native main-video SDK to the NativeAdWorker contract. initWorker reads the
 * "sid" ad parameter, prepares an AMoAdNativeViewManager and builds one AMoAdNativeMainVideoView
 * with a playback listener. preload then posts work to the main thread that renders the ad into
 * that view and starts its display. SDK callbacks drive the state: the first successful image
 * result sets imageLoaded and reports load success, failures report load errors, and video events
 * report playback. initWorker must run before preload, because preload does nothing without a sid
 * and a manager.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.amoad.AMoAdNativeFailureListener
import com.amoad.AMoAdNativeListener
import com.amoad.AMoAdNativeMainVideoView
import com.amoad.AMoAdNativeViewManager

/**
 * adNetworkKey is returned as the network key and is carried in every load error and in the ad
 * info reported on success.
 */
class NativeAdWorker_AmoAd(private val adNetworkKey: String) : NativeAdWorker() {
    /**
     * Set only by initWorker from the ad parameters; preload returns at once while this is null or
     * blank.
     */
    private var sid: String? = null
    private var viewManager: AMoAdNativeViewManager? = null
    private var mainVideoView: AMoAdNativeMainVideoView? = null
    private var nativeListener: AMoAdNativeListener? = null
    private var failureListener: AMoAdNativeFailureListener? = null
    private var videoListener: AMoAdNativeMainVideoView.Listener? = null
    /**
     * Becomes true only on a successful image result, and is reset by each posted preload and by
     * destroy; isPrepared and setup both depend on it.
     */
    private var imageLoaded = false

    companion object {
        private const val TAG = "adfurikun"
    }

    /**
     * Built once and then reused, so repeated preloads pass the same instance to renderAd; any
     * failure callback reports a load failure that carries only the network key.
     */
    private fun getOrCreateFailureListener(): AMoAdNativeFailureListener {
        if (failureListener == null) {
            failureListener = object : AMoAdNativeFailureListener {

                override fun onFailure(adId: String?, tag: String?, templateView: View?) {
                    LogUtil.debug(TAG, "${logPrefix()}: AMoAdNativeFailureListener.onFailure")
                    notifyLoadFail(AdNetworkError(adNetworkKey))
                }
            }
        }

        return this.failureListener!!
    }

    /**
     * Built on first use; destroy clears the cached instance, so the next preload after a destroy
     * creates a fresh listener.
     */
    private fun getNativeListener(): AMoAdNativeListener {
        if (nativeListener == null) {

            nativeListener = object : AMoAdNativeListener {

                override fun onClicked(sid: String, tag: String, templateView: View) {
                    LogUtil.debug(TAG, "${logPrefix()}: AMoAdNativeListener.onClicked")
                    notifyClick()
                }

                override fun onIconReceived(
                    sid: String,
                    tag: String,
                    templateView: View,
                    result: AMoAdNativeListener.Result
                ) {
                    LogUtil.debug(TAG, "${logPrefix()}: AMoAdNativeListener.onIconReceived")
                }

                override fun onImageReceived(
                    adId: String,
                    tag: String,
                    templateView: View,
                    result: AMoAdNativeListener.Result
                ) {
                    LogUtil.debug(
                        TAG,
                        "${logPrefix()}: AMoAdNativeListener.onImageReceived : ${
                            result.name
                        }"
                    )

                    // Only the first image result of a load is acted on once it succeeds. A
                    // failed result leaves imageLoaded false, so a later image can still report
                    // success, and each further failure reports another load failure.
                    if (!imageLoaded) {
                        imageLoaded = when (result) {
                            AMoAdNativeListener.Result.Success -> {
                                val adInfo = AdfurikunNativeAdInfo(
                                    this@NativeAdWorker_AmoAd,
                                    adNetworkKey,
                                    adId
                                )
                                adInfo.mediaTypeStatus =
                                    AdNetworkWorkerCommon.MediaType.Movie.name

                                notifyLoadSuccess(adInfo)
                                true
                            }
                            else -> {
                                sendLoadFail(adNetworkKey, 0, result.name)
                                notifyLoadFail(AdNetworkError(adNetworkKey, null, result.name))
                                false
                            }
                        }
                    }
                }

                // Only non-success results are acted on here; a success result does nothing
                // because load success is reported from onImageReceived.
                override fun onReceived(
                    answerKey: String,
                    tag: String,
                    templateView: View,
                    result: AMoAdNativeListener.Result
                ) {
                    LogUtil.debug(
                        TAG,
                        "${logPrefix()}: AMoAdNativeListener.onReceived : ${result.name}"
                    )

                    // 取得した広告情報のチェック
                    if (AMoAdNativeListener.Result.Success != result) {
                        sendLoadFail(adNetworkKey, 0, result.name)
                        notifyLoadFail(AdNetworkError(adNetworkKey, null, result.name))
                        return
                    }
                }
            }
        }

        return nativeListener!!
    }

    /**
     * Start and finish are each reported only while their flag (mIsPlaying, isMovieFinished) is
     * still unset, so repeated SDK callbacks do not duplicate them; onFailed reports on every
     * call.
     */
    private fun getVideoListener(): AMoAdNativeMainVideoView.Listener {
        if (videoListener == null) {
            videoListener = object : AMoAdNativeMainVideoView.Listener {
                override fun onComplete(view: AMoAdNativeMainVideoView?) {
                    LogUtil.debug(TAG, "${logPrefix()}: AMoAdNativeMainVideoViewListener.onComplete")

                    if (!isMovieFinished()) {
                        notifyMovieFinish(true)
                        setMovieFinished(true)
                    }
                }

                override fun onFailed(view: AMoAdNativeMainVideoView?) {
                    LogUtil.debug(TAG, "$adNetworkKey: AMoAdNativeMainVideoViewListener.onFailed")
                    notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
                }

                override fun onStart(view: AMoAdNativeMainVideoView?) {
                    LogUtil.debug(TAG, "${logPrefix()}: AMoAdNativeMainVideoViewListener.onStart")
                    if (!mIsPlaying) {
                        notifyMovieStart()
                        mIsPlaying = true
                    }
                }
            }
        }

        return this.videoListener!!
    }

    /**
     * Replaces the view's layout params with new FrameLayout params of the given size, even before
     * an image has loaded; it does nothing when there is no view.
     */
    override fun changeAdSize(width: Int, height: Int) {
        mainVideoView?.layoutParams = FrameLayout.LayoutParams(width, height)
    }

    /**
     * The view's children and listener are detached before the reference is dropped, and
     * imageLoaded is cleared so isPrepared turns false.
     */
    override fun destroy() {
        super.destroy()

        viewManager = null
        mainVideoView?.removeAllViews()
        mainVideoView?.setListener(null)
        mainVideoView = null
        nativeListener = null
        imageLoaded = false
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "AmoAd"
    }

    override fun getNativeAdView(): View? {
        return mainVideoView
    }

    /**
     * All setup runs only when the SDK's application context is available; without it nothing is
     * created and no init failure is reported.
     */
    override fun initWorker() {
        LogUtil.debug(TAG, "${logPrefix()}: AfiO init")

        AdfurikunSdk.appContext?.let { context ->

            // SIDの取得
            sid = getAdParams()?.getString("sid")

            // SIDの存在をチェック
            if (sid.isNullOrBlank()) {
                val failValue = "${logPrefix()}: init is failed. sid is empty"
                LogUtil.debug(TAG, failValue)
                notifyInitFail(failValue)
                return
            }

            // Any exception from creating the manager or the view is reported as an init failure
            // with an invalid-sid message, and viewManager may stay null so preload later does
            // nothing.
            try {
                // 広告出力用の Manager を生成
                val manager = AMoAdNativeViewManager.getInstance(context)
                manager.prepareAd(sid, true, true)
                viewManager = manager

                // View の生成
                mainVideoView = AMoAdNativeMainVideoView(context).apply {
                    // This tag must match the tag string passed to renderAd and updateAd in
                    // preload.
                    tag = "AMoAdNativeViewMainVideo"
                    setListener(getVideoListener())
                }

                // SDKバージョン
                mSdkVersion = "5.2.18"
                LogUtil.debug(TAG, "${logPrefix()}: >>>>>> sdk_version:" + mSdkVersion)
            } catch (e: Exception) {
                val failValue = "${logPrefix()}: init is failed. sid is invalid"
                LogUtil.debug(TAG, failValue)
                notifyInitFail(failValue)
                return
            }
        }
    }

    /**
     * A null bundle, or any exception while reading or validating "sid", makes the parameters
     * count as invalid.
     */
    override fun isCheckParams(metaData: Bundle?): Boolean {
        return if (metaData == null) {
            false
        } else {
            try {
                val sid = metaData.getString("sid")
                isAdNetworkParamsValid(sid)
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * Both a created view and a successful image result are required; for example, after
     * initWorker but before any image arrives this returns false.
     */
    override fun isPrepared(): Boolean {
        val prepared = mainVideoView != null && imageLoaded
        LogUtil.debug(TAG, "${logPrefix()}: try isPrepared: $prepared")
        return prepared
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    /**
     * Loading happens on the main-thread handler. If that handler is null, nothing is posted and
     * the ad is never requested.
     */
    override fun preload() {
        if (sid.isNullOrBlank()) {
            return
        }

        viewManager?.let { manager ->
            AdfurikunSdk.mainThreadHandler?.post {
                super.preload()
                // This is reset inside the posted block, before renderAd, so isPrepared stays
                // false until the new request's image succeeds.
                imageLoaded = false

                // 広告読み込み開始
                manager.renderAd(
                    sid,
                    "AMoAdNativeViewMainVideo",
                    mainVideoView,
                    getOrCreateFailureListener(),
                    getNativeListener(),
                    null,
                    null
                )

                // 広告表示開始
                manager.updateAd(sid, "AMoAdNativeViewMainVideo")
            }
        }
    }

    /**
     * Unlike changeAdSize, the size is ignored until an image has loaded successfully.
     */
    override fun setup(width: Int, height: Int) {
        if (!imageLoaded) {
            return
        }

        mainVideoView?.layoutParams = FrameLayout.LayoutParams(width, height)
    }
}
