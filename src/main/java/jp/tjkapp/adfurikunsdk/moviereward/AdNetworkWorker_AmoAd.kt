/*
 * Connects the AmoAd interstitial video to the AdNetworkWorker lifecycle. initWorker reads sid and
 * an optional tag and creates the shared video object with its listener. Until that happens,
 * preload and play do nothing because the video reference is null. preload posts to the main
 * thread and starts a load only when the video is not already loaded, and isPrepared relies on the
 * SDK's isLoaded flag. The listener turns load results, shown, complete, failed and dismissed
 * events into the worker's notifications.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle
import com.amoad.AMoAdInterstitialVideo
import com.amoad.AdResult

internal open class AdNetworkWorker_AmoAd(private val adNetworkKey: String): AdNetworkWorker() {

    /**
     * Assigned only in createInterstitialVideo, so it stays null when init fails or no app context
     * exists.
     */
    private var interstitialVideo: AMoAdInterstitialVideo? = null

    private var sid: String? = null

    override fun destroy() {
        super.destroy()
        // Without an app context the dismiss and the reset are both skipped, and the reference is
        // kept.
        AdfurikunSdk.getAppContext()?.let {
            interstitialVideo?.dismiss(it)
            interstitialVideo = null
        }
    }

    override fun getAdNetworkName(): String {
        return "AmoAd"
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getLogPrefix()}: init")
        AdfurikunSdk.getAppContext()?.let { context ->
            var tag: String? = getOptions()?.getString("tag")
            // The literal text "null" is treated the same as having no tag.
            if ("null" == tag) tag = null
            sid = getOptions()?.getString("sid")
            // A blank sid fails init before any video object or listener is created.
            if (sid.isNullOrBlank()) {
                val errMsg = "${getLogPrefix()}: init is failed. sid is empty"
                LogUtil.debug("adfurikun", errMsg)
                notifyInitFail(errMsg)
                return
            }

            createInterstitialVideo(context, sid, tag)

            // A fixed literal; unlike the AdColony worker, it is not read from the SDK.
            mSdkVersion = "5.2.18"
            LogUtil.debug("adfurikun", "${getLogPrefix()}: >>>>>> sdk_version:$mSdkVersion")

        }
    }

    override fun isCheckParams(extra: Bundle?): Boolean {
        var result = false
        if (extra != null) {
            try {
                result = isAdNetworkParamsValid(extra.getString("sid"))
            } catch (e: Exception) {
            }
        }
        return result
    }

    override fun isProvideTestMode(): Boolean = false

    override fun isPrepared(): Boolean {
        val isPrepared = interstitialVideo?.let {
            it.isLoaded && !mIsPlaying
        } ?: false

        LogUtil.debug("adfurikun", "${getLogPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        super.play()
        // Without an app context, mIsPlaying stays false and nothing is shown.
        AdfurikunSdk.getAppContext()?.let {
            mIsPlaying = true
            interstitialVideo?.show(it)
        }
    }

    override fun preload() {
        // This check runs at call time, before the load is posted, so two calls made before the
        // posted work runs both get past it.
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${getLogPrefix()} : preload() already loading. skip")
            return
        }

        // With no main-thread handler, preload silently does nothing.
        AdfurikunSdk.getMainThreadHandler()?.let { handler ->
            handler.post(object : Runnable {
                override fun run() {
                    AdfurikunSdk.getAppContext()?.let { context ->
                        interstitialVideo?.also { video ->
                            if (!video.isLoaded) {
                                // The label is needed because a plain super inside the anonymous
                                // Runnable would refer to Runnable's parent, not the worker's.
                                super@AdNetworkWorker_AmoAd.preload()
                                video.load(context)
                            }
                        }
                    }
                }
            })
        }
    }

    private fun createInterstitialVideo(context: Context, sid: String?, tag: String?) {
        interstitialVideo = AMoAdInterstitialVideo.sharedInstance(context, sid, tag)
        interstitialVideo?.also {
            // The video can be cancelled only when isAfterAdClose is false.
            it.setCancellable(!isAfterAdClose)
            it.setListener(object : AMoAdInterstitialVideo.Listener {
                override fun onClick(interstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.detail("adfurikun", "${getLogPrefix()} AMoAdInterstitialVideo.Listener() onClick")
                }

                override fun onComplete(interstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.detail("adfurikun", "${getLogPrefix()} AMoAdInterstitialVideo.Listener() onComplete")
                    // The flag stops a repeated onComplete from reporting the finish twice.
                    if (!isPlayEndFlg()) {
                        notifyPlayFinish()
                        setPlayEndFlg(true)
                    }
                }

                override fun onDismissed(interstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.detail("adfurikun", "${getLogPrefix()} AMoAdInterstitialVideo.Listener() onDismissed")
                    // Close is reported on every dismissal, whether or not playback completed.
                    notifyAdClose()
                }

                override fun onFailed(interstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.detail("adfurikun", "${getLogPrefix()} AMoAdInterstitialVideo.Listener() onFailed")
                    // Failures outside playback are not reported here; load failures come through
                    // onLoad instead.
                    if (mIsPlaying) {
                        notifyFailedPlaying()
                    }
                }

                override fun onLoad(interstitialVideo: AMoAdInterstitialVideo, adResult: AdResult) {
                    LogUtil.debug("adfurikun", "${getLogPrefix()}: AMoAdInterstitialVideo.Listener().onLoad : ${adResult.name}")
                    // Only Success, Failure and Empty trigger notifications; any other result is
                    // only logged.
                    when(adResult) {
                        AdResult.Success -> {
                            notifyPrepareSuccess()
                        }
                        AdResult.Failure, AdResult.Empty -> {
                            sendLoadFail(getAdNetworkKey(), extra = "onLoad : ${adResult.name}", isSendEvent = true)
                            notifyLoadFail(AdNetworkError(adNetworkKey = getAdNetworkKey(), message = "onLoad : ${adResult.name}"))
                        }
                        else -> {}
                    }
                }

                override fun onShown(interstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.detail("adfurikun", "${getLogPrefix()} AMoAdInterstitialVideo.Listener() onShown")
                    notifyAdStart()
                }

                override fun onStart(interstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.detail("adfurikun", "${getLogPrefix()} AMoAdInterstitialVideo.Listener() onStart")
                }
            })
        }
    }

    companion object
}
