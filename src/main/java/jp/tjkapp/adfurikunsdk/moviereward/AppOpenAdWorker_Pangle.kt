/*
 * Connects the TTAdSdk app open ad API to AppOpenAdWorker. initWorker reads appid and ad_slot_id
 * from the options, builds an SDK config with privacy flags and debug mode, initializes the SDK if
 * it isn't already, and creates the native loader. preload requests an ad for the slot, and the
 * load listener stores the ad and reports through the base notify methods. play shows the stored
 * ad with an interaction listener that maps show to play success and both skip and countdown end
 * to a close. Both listeners are created lazily and cached, and destroy clears them together with
 * the ad and the loader.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppOpenAd

class AppOpenAdWorker_Pangle(
    private val networkKey: String)
    : AppOpenAdWorker() {

    private var adNative: TTAdNative? = null
    private var adSlotId: String? = null
    private var appOpenAd: TTAppOpenAd? = null

    override fun getAdNetworkName(): String = "Pangle"

    override fun getAdNetworkKey(): String = networkKey

    override fun isProvideTestMode(): Boolean = false

    private var adListener: TTAdNative.AppOpenAdListener? = null
    /**
     * The first call caches the listener, so every later preload reuses the same instance until
     * destroy clears it.
     */
    private fun getAdListener(): TTAdNative.AppOpenAdListener {
        adListener?.let {
            return it
        }
        return object : TTAdNative.AppOpenAdListener {
            override fun onError(code: Int, message: String?) {
                LogUtil.debug("adfurikun", "${getLogPrefix()}: AppOpenAdListener.onError code: $code, message: $message")
                notifyLoadError(code, message)
            }

            override fun onAppOpenAdLoaded(ad: TTAppOpenAd?) {
                LogUtil.debug("adfurikun", "${getLogPrefix()}: AppOpenAdListener.onAppOpenAdLoaded")
                // The parameter is nullable; a null ad is still reported as a load success, but
                // isPrepared then stays false.
                appOpenAd = ad
                notifyLoadSuccess()
            }

        }.also { adListenerNonNull ->
            adListener = adListenerNonNull
        }
    }

    private var interactionListener: TTAppOpenAd.AppOpenAdInteractionListener? = null
    private fun getInteractionListener(): TTAppOpenAd.AppOpenAdInteractionListener {
        interactionListener?.let {
            return it
        }
        return object : TTAppOpenAd.AppOpenAdInteractionListener {
            override fun onAdClicked() {
                LogUtil.debug("adfurikun", "${getLogPrefix()}: AppOpenAdInteractionListener.onAdClicked")
            }

            /**
             * A skip and the countdown reaching zero both report a close. Only the countdown path
             * calls onPlayedToEnd() first.
             */
            override fun onAdSkip() {
                LogUtil.debug("adfurikun", "${getLogPrefix()}: AppOpenAdInteractionListener.onAdSkip")
                notifyAdClose()
            }

            override fun onAdShow() {
                LogUtil.debug("adfurikun", "${getLogPrefix()}: AppOpenAdInteractionListener.onAdShow")
                // The show callback counts as the impression, which sends the impression event and
                // onStartPlaying.
                notifyPlaySuccess()
            }

            override fun onAdCountdownToZero() {
                LogUtil.debug("adfurikun", "${getLogPrefix()}: AppOpenAdInteractionListener.onAdCountdownToZero")
                onPlayedToEnd()
                notifyAdClose()
            }

        }.also { interactionListenerNonNull ->
            interactionListener = interactionListenerNonNull
        }
    }

    override fun destroy() {
        super.destroy()
        adListener = null
        interactionListener = null
        adNative = null
        appOpenAd = null
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getLogPrefix()}: init")
        // Without an app context nothing is set up and adNative stays null, so preload returns
        // early.
        AdfurikunSdk.appContext?.let { context ->
            val appId = getOptions()?.getString("appid")
            adSlotId = getOptions()?.getString("ad_slot_id")
            // Missing ids are reported as a severe error, and returning here leaves adNative null.
            if (appId.isNullOrBlank() || adSlotId.isNullOrBlank()) {
                "${getLogPrefix()}: init is failed. app_id or ad_slot_id is empty".let { errorMsg ->
                    LogUtil.debug_e("adfurikun", errorMsg)
                    AdfurikunEventTracker.sendSevereError(
                        null,
                        errorMsg,
                        mGetInfo,
                        null,
                        null,
                        null
                    )
                }
                return
            }

            TTAdConfig.Builder().also {
                it.appId(appId)
                it.useTextureView(true)

                // If the SDK lacks the COPPA setter, the GDPR setting is skipped as well
                AdfurikunMovieOptions.let options@{ options ->
                    options.commonUserAge?.let { age ->
                        if (age > 0) {
                            try {
                                it.coppa(if (age < 13) 1 else 0)
                            } catch (ignored: NoSuchMethodError) {
                                return@options
                            }
                        }
                    }
                    options.hasUserConsent?.let { consent ->
                        try {
                            // Consent true gives setGDPR(1), false gives 0, and null skips the
                            // call.
                            it.setGDPR(if (consent) 1 else 0)
                        } catch (ignored: NoSuchMethodError) { }
                    }
                }

                // SDK debug mode follows either the SDK-wide ad network test mode or this worker's
                // own test mode.
                val isAdnwTestMode = AdfurikunSdk.isAdNetworkTestMode() || mIsTestMode
                it.debug(isAdnwTestMode)
            }.build().also { config ->
                if (!TTAdSdk.isInitSuccess()) {
                    TTAdSdk.init(context, config, object : TTAdSdk.InitCallback{
                        override fun success() {
                            LogUtil.debug("adfurikun", "${getLogPrefix()}: InitCallback.success")
                        }

                        override fun fail(code: Int, message: String?) {
                            LogUtil.debug("adfurikun", "${getLogPrefix()}: InitCallback.fail code: $code, message: $message")
                        }
                    })
                }
            }
            // The loader is created whether or not the asynchronous SDK init has succeeded yet.
            adNative = TTAdSdk.getAdManager().createAdNative(context)
        }
    }

    override fun isCheckParams(params: Bundle?): Boolean =
        try {
            // Any exception while reading or validating the two ids counts as invalid params.
            params != null && isAdNetworkParamsValid(params.getString("appid")) && isAdNetworkParamsValid(params.getString("ad_slot_id"))
        } catch (ex: Exception) {
            false
        }

    override fun isPrepared(): Boolean {
        var prepared = false
        // An ad counts as ready only when a slot id is configured and a loaded ad is held.
        if (!adSlotId.isNullOrBlank()) {
            appOpenAd?.let {
                prepared = true
            }
        }

        LogUtil.debug("adfurikun", "${getLogPrefix()}: try isPrepared: $prepared")
        return prepared
    }

    override fun play() {
        super.play()
        appOpenAd?.let { openAd ->
            AdfurikunSdk.currentActivity?.let { activity ->
                mIsPlaying = true
                // The interaction listener is attached before showing so that the show, skip and
                // countdown callbacks reach the notify methods.
                openAd.setOpenAdInteractionListener(getInteractionListener())
                openAd.showAppOpenAd(activity)
            } ?: notifyPlayFail(0, "no activity")
        }
        // The ad is single-use. It is cleared even when no current activity was available to show
        // it (that play is reported failed), so another play needs a new preload.
        appOpenAd = null
    }

    override fun preload() {
        // Skips the request while an earlier load is still in flight, so the same ad is not
        // requested twice.
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${getLogPrefix()}: preload - already loading... skip")
            return
        }

        // If init failed this returns without any error callback, so the caller receives neither
        // success nor failure.
        if (adSlotId.isNullOrBlank() || adNative == null) {
            return
        }

        super.preload()

        getAdListener().also { listener ->
            AdSlot.Builder().setCodeId(adSlotId).build().also {
                // The SDK timeout is given as adnwTimeout times 1000, so a value of 10 is passed
                // as 10000.
                adNative?.loadAppOpenAd(it, listener, adnwTimeout * 1000)
            }
        }
    }

    companion object {

    }
}
