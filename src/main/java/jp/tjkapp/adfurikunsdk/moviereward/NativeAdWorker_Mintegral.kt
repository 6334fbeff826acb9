/*
 * Adapts a Mintegral native advanced ad handler to the NativeAdWorker contract. initWorker checks
 * the app key, app id, placement id and unit id from mOptions, starts the Mintegral SDK, then
 * builds a muted handler sized to a 1.28 width/height ratio. preload asks that handler to load. A
 * lazily built listener turns load success into the AdfurikunNativeAdInfo kept in adInfo and
 * forwards failures, clicks and impressions upward. isPrepared needs both the handler's view group
 * and adInfo, and destroy clears all three fields, so initWorker must run again before the worker
 * is reused.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.mbridge.msdk.out.MBMultiStateEnum
import com.mbridge.msdk.out.MBNativeAdvancedHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.NativeAdvancedAdListener
import com.mbridge.msdk.out.SDKInitStatusListener

class NativeAdWorker_Mintegral(
    private val adNetworkKey: String
) : NativeAdWorker() {

    /**
     * Set only at the end of initWorker, after every option check has passed. It is null before
     * init, after a failed init and after destroy; in those states every handler call below does
     * nothing.
     */
    private var nativeAdHandler: MBNativeAdvancedHandler? = null
    private var adListener: NativeAdvancedAdListener? = null
    /**
     * Filled by onLoadSuccessed and read by isPrepared as proof that a load finished.
     */
    private var adInfo: AdfurikunNativeAdInfo? = null

    companion object {}

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String = "Mintegral"

    override fun isProvideTestMode(): Boolean = false

    /**
     * Creates the listener on first use and returns the same instance afterwards. destroy nulls
     * it, so the next initWorker gets a new one.
     */
    private fun getOrCreateAdListener(): NativeAdvancedAdListener? {
        if (adListener == null) {
            adListener = object : NativeAdvancedAdListener {
                override fun showFullScreen(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "$logName: NativeAdvancedAdListener.showFullScreen placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

                override fun closeFullScreen(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "$logName: NativeAdvancedAdListener.closeFullScreen placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

                override fun onClick(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "$logName: NativeAdvancedAdListener.onClick placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    notifyClick()
                }

                override fun onLeaveApp(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "$logName: NativeAdvancedAdListener.onLeaveApp placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

                override fun onLoadFailed(ids: MBridgeIds?, message: String?) {
                    LogUtil.debug("adfurikun", "$logName: NativeAdvancedAdListener.onLoadFailed placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                    // A load failure is passed to both sendLoadFail and notifyLoadFail with the
                    // same key and message.
                    sendLoadFail(adNetworkKey, message = message)
                    notifyLoadFail(AdNetworkError(adNetworkKey, message = message))
                }

                override fun onLoadSuccessed(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "$logName: NativeAdvancedAdListener.onLoadSuccessed placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    // With null ids no info is built, no success is notified and adInfo keeps its
                    // previous value.
                    ids?.also {
                        val info = AdfurikunNativeAdInfo(this@NativeAdWorker_Mintegral, adNetworkKey, it.placementId)
                        notifyLoadSuccess(info)
                        adInfo = info
                    }
                }

                override fun onLogImpression(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "$logName: NativeAdvancedAdListener.onLogImpression placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    // The impression callback is what this worker reports as the movie start.
                    notifyMovieStart()
                }

                override fun onClose(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "$logName: NativeAdvancedAdListener.onClose placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }
            }
        }
        return adListener
    }

    /**
     * Fits the requested area to the ad ratio and centers the result. It only takes effect once
     * the handler exists.
     */
    private fun applyLayoutSize(width: Int, height: Int) {
        val layoutSize = calculateAdSize(width, height)
        val lp = FrameLayout.LayoutParams(layoutSize[0], layoutSize[1])
        lp.gravity = Gravity.CENTER
        nativeAdHandler?.adViewGroup?.layoutParams = lp
    }

    override fun changeAdSize(width: Int, height: Int) {
        applyLayoutSize(width, height)
    }

    override fun getNativeAdView(): View? = nativeAdHandler?.adViewGroup

    /**
     * Calls super.destroy before releasing the handler, then drops every reference so isPrepared
     * turns false.
     */
    override fun destroy() {
        super.destroy()
        nativeAdHandler?.release()
        nativeAdHandler = null
        adListener = null
        adInfo = null
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "$logName: init")
        // With no current activity, init returns without calling notifyInitFail.
        val activity = AdfurikunSdk.currentActivity ?: return

        // A missing option becomes "", so the isBlank check rejects both null and empty values.
        val appKey = mOptions?.getString(KEY_APP_KEY) ?: ""
        val appId = mOptions?.getString(KEY_APP_ID) ?: ""
        if (appKey.isBlank() || appId.isBlank()) {
            val message = "$logName: init is failed. $KEY_APP_KEY is empty or $KEY_APP_ID is empty"
            LogUtil.debug("adfurikun", message)
            notifyInitFail(message)
            return
        }
        val placementId = mOptions?.getString(KEY_PLACEMENT_ID) ?: ""
        val unitId = mOptions?.getString(KEY_UNIT_ID) ?: ""
        if (placementId.isBlank() || unitId.isBlank()) {
            val message = "$logName: init is failed. $KEY_PLACEMENT_ID is empty or $KEY_UNIT_ID is empty"
            LogUtil.debug("adfurikun", message)
            notifyInitFail(message)
            return
        }

        val mbridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
        val configMap = mbridgeSDK.getMBConfigurationMap(appId, appKey)
        // If no configuration map comes back, SDK init and the consent update are skipped, but the
        // handler is still built below.
        configMap?.also {
            // Consent is pushed only when the app has set hasUserConsent; while it is null,
            // nothing is sent.
            AdfurikunMovieOptions.hasUserConsent?.also { hasUserConsent ->
                // 1 = consent given, 0 = no consent
                val gdpr = if (hasUserConsent) 1 else 0
                mbridgeSDK.setConsentStatus(activity, gdpr)
            }
            // The init callbacks only log, and handler creation does not wait for either of them.
            mbridgeSDK.init(it, activity.applicationContext, object : SDKInitStatusListener {
                override fun onInitFail(message: String?) {
                    LogUtil.debug("adfurikun", "$logName: SDKInitStatusListener.onInitFail message: $message")
                }

                override fun onInitSuccess() {
                    LogUtil.debug("adfurikun", "$logName: SDKInitStatusListener.onInitSuccess")
                }
            })
        }

        val nativeAd = MBNativeAdvancedHandler(activity, placementId, unitId)
        nativeAd.setAdListener(getOrCreateAdListener())
        // A 320x180 dp box has aspect 1.78, which is above 1.28. At a density of 1, that gives a
        // width of 320 / 1.78 * 1.28 = 230 and a height of 180.
        val layoutSize = calculateAdSize(Util.convertDpToPx(activity, 320), Util.convertDpToPx(activity, 180))
        nativeAd.setNativeViewSize(layoutSize[0], layoutSize[1])
        nativeAd.setCloseButtonState(MBMultiStateEnum.negative)
        // 1 = muted
        nativeAd.setPlayMuteState(1)
        nativeAd.autoLoopPlay(3)
        nativeAdHandler = nativeAd
    }

    // Fits the given area to a 1.28 width/height ratio
    private fun calculateAdSize(width: Int, height: Int): IntArray {
        // The result always fits inside the given area. For example, 300x300 has aspect 1.0, which
        // takes the else branch: width stays 300 and height is 300 / 1.28 * 1.0 = 234.
        val size = IntArray(2)
        val screenAspect = width.toFloat() / height.toFloat()
        if (screenAspect > 1.28f) {
            size[0] = (width.toFloat() / screenAspect * 1.28f).toInt()
            size[1] = height
        } else {
            size[0] = width
            size[1] = (height.toFloat() / 1.28f * screenAspect).toInt()
        }
        return size
    }

    override fun isCheckParams(params: Bundle?): Boolean {
        if (params == null) {
            return false
        }

        // Any exception while reading the bundle counts as invalid. All four values must pass
        // isAdNetworkParamsValid.
        return try {
            val appKey = params.getString(KEY_APP_KEY)
            val appId = params.getString(KEY_APP_ID)
            val placementId = params.getString(KEY_PLACEMENT_ID)
            val unitId = params.getString(KEY_UNIT_ID)
            isAdNetworkParamsValid(appKey) && isAdNetworkParamsValid(appId) && isAdNetworkParamsValid(placementId) && isAdNetworkParamsValid(unitId)
        } catch (e: Exception) {
            false
        }
    }

    override fun isPrepared(): Boolean {
        // Both parts are needed: the view group only shows the handler exists, while adInfo shows
        // a load succeeded.
        val prepared: Boolean = nativeAdHandler?.adViewGroup != null && adInfo != null
        LogUtil.debug("adfurikun", "$logName: try isPrepared: $prepared")

        return prepared
    }

    override fun pause() {
        super.pause()
        nativeAdHandler?.onPause()
    }

    override fun play() {
        super.play()

        val sound = AdfurikunMovieOptions.soundStatus
        // Any sound status other than ENABLE or DISABLE leaves the mute state set at init
        // unchanged.
        when {
            sound == AdfurikunSdk.Sound.ENABLE -> {
                // 2 = unmuted
                nativeAdHandler?.setPlayMuteState(2)
            }
            sound == AdfurikunSdk.Sound.DISABLE -> {
                // 1 = muted
                nativeAdHandler?.setPlayMuteState(1)
            }
        }
        nativeAdHandler?.onResume()
        // Center the ad view in its container
        val lp = getNativeAdView()?.layoutParams as? FrameLayout.LayoutParams
        // Re-centers only when the view already carries FrameLayout params, such as those set by
        // applyLayoutSize.
        if (lp != null) {
            lp.gravity = Gravity.CENTER
            getNativeAdView()?.layoutParams = lp
        }
    }

    override fun preload() {
        // Before init or after destroy, the handler is null and neither super.preload nor load
        // runs.
        nativeAdHandler?.also {
            super.preload()
            it.load()
        }
    }

    override fun resume() {
        super.resume()
        nativeAdHandler?.onResume()
    }

    /**
     * Only sizes the view; the handler itself is created in initWorker.
     */
    override fun setup(width: Int, height: Int) {
        applyLayoutSize(width, height)
    }

}
