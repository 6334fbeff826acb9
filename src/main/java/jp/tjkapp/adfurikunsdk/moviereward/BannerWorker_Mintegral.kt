/*
 * Connects a Mintegral banner to the shared BannerWorker flow. initWorker checks four option
 * strings, starts the Mintegral SDK and builds a sized MBBannerView that carries one reused
 * listener. preload asks that view to load, and the listener turns the result into
 * notifyLoadSuccess or notifyLoadFail, keeping the ad info that isPrepared checks. play starts
 * viewability checking, and destroy releases the view and clears all state. initWorker must run
 * before preload or play, because until then bannerView is null and both only log or report
 * failure.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * adNetworkKey is passed unchanged into every failure report and ad info this worker creates.
 */
class BannerWorker_Mintegral(
    private val adNetworkKey: String
) : BannerWorker() {

    /**
     * Keys read from the options Bundle; initWorker and isCheckParams both require all four to be
     * non-blank.
     */
    companion object {
        private const val KEY_APP_KEY = "app_key"
        private const val KEY_APP_ID = "app_id"
        private const val KEY_PLACEMENT_ID = "placement_id"
        private const val KEY_UNIT_ID = "unit_id"
    }

    /**
     * Built in initWorker and set back to null in destroy; preload and play do nothing useful
     * while it is null.
     */
    private var bannerView: MBBannerView? = null
    /**
     * Cached so that each call returns the same listener instance until destroy clears it.
     */
    private var bannerAdListener: BannerAdListener? = null
    /**
     * Set only by a successful load; together with bannerView it decides isPrepared.
     */
    private var adInfo: AdfurikunNativeAdInfo? = null

    /**
     * Creates the listener on first call only; after destroy sets the field to null, the next call
     * builds a fresh one.
     */
    private fun getOrCreateBannerAdListener(): BannerAdListener {
        if (bannerAdListener == null) {
            bannerAdListener = object : BannerAdListener {
                override fun closeFullScreen(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: BannerAdListener.closeFullScreen placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

                override fun onClick(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: BannerAdListener.onClick placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    notifyClick()
                }

                override fun onCloseBanner(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: BannerAdListener.onCloseBanner placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

                override fun onLeaveApp(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: BannerAdListener.onLeaveApp placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

                override fun onLoadFailed(ids: MBridgeIds?, message: String?) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: BannerAdListener.onLoadFailed placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                    // A failure is reported twice: sendLoadFail with the raw message, and
                    // notifyLoadFail wrapped in an AdNetworkError.
                    sendLoadFail(adNetworkKey, message = message)
                    notifyLoadFail(AdNetworkError(adNetworkKey, message = message))
                }

                override fun onLoadSuccessed(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: BannerAdListener.onLoadSuccessed placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    // If the SDK passes null ids, nothing is notified and adInfo stays null, so
                    // isPrepared stays false.
                    ids?.let {
                        // The info type follows isRectangle, and its placement id comes from the
                        // callback, not from the options.
                        val info = if (isRectangle) {
                            AdfurikunRectangleAdInfo(this@BannerWorker_Mintegral, adNetworkKey, it.placementId)
                        } else {
                            AdfurikunBannerAdInfo(this@BannerWorker_Mintegral, adNetworkKey, it.placementId)
                        }
                        notifyLoadSuccess(info)
                        // Assigned after notifyLoadSuccess, so code running inside that call still
                        // sees the previous adInfo (null on a first load).
                        adInfo = info
                    }
                }

                override fun onLogImpression(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: BannerAdListener.onLogImpression placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }

                override fun showFullScreen(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: BannerAdListener.showFullScreen placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }
            }
        }
        // Non-null here because the branch above assigns the field whenever it is null.
        return bannerAdListener!!
    }

    /**
     * The base class is cleaned up first, then the SDK view is released. Clearing adInfo makes
     * isPrepared false until a new load succeeds.
     */
    override fun destroy() {
        super.destroy()
        bannerView?.release()
        bannerView = null
        adInfo = null
        bannerAdListener = null
    }

    override fun getAdNetworkKey(): String = adNetworkKey
    override fun getAdNetworkName(): String = "Mintegral"
    override fun getNativeAdView(): View? = bannerView

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getLogTag()}: init")
        // With no application context the method returns silently and notifies no init failure.
        AdfurikunSdk.appContext?.let { context ->
            val appKey = options?.getString(KEY_APP_KEY) ?: ""
            val appId = options?.getString(KEY_APP_ID) ?: ""

            // A missing key becomes "" through the elvis defaults, so a null value and "  " both
            // fail here.
            if (appKey.isBlank() || appId.isBlank()) {
                val errorMessage = "${getLogTag()}: init is failed. app_key is empty or app_id is empty"
                LogUtil.debug("adfurikun", errorMessage)
                notifyInitFail(errorMessage)
            } else {
                val placementId = options?.getString(KEY_PLACEMENT_ID) ?: ""
                val unitId = options?.getString(KEY_UNIT_ID) ?: ""

                if (placementId.isBlank() || unitId.isBlank()) {
                    val errorMessage = "${getLogTag()}: init is failed. placement_id is empty or unit_id is empty"
                    LogUtil.debug("adfurikun", errorMessage)
                    notifyInitFail(errorMessage)
                } else {
                    val sdk = MBridgeSDKFactory.getMBridgeSDK()
                    // If the config map is null, the SDK init call is skipped but the banner view
                    // is still built below.
                    val mapConfig = sdk.getMBConfigurationMap(appId, appKey)

                    mapConfig?.let {
                        // Consent is forwarded only when it has been set (true → 1, false → 0);
                        // when it is null the SDK's consent is left untouched.
                        val consent = AdfurikunMovieOptions.hasUserConsent
                        consent?.let {
                            sdk.setConsentStatus(context, if (it) 1 else 0)
                        }
                        // Both init callbacks only log, so the init result never changes this
                        // worker's state.
                        sdk.init(mapConfig, context, object : SDKInitStatusListener {
                            override fun onInitFail(message: String?) {
                                LogUtil.debug("adfurikun", "${getLogTag()}: SDKInitStatusListener.onInitFail message: $message")
                            }

                            override fun onInitSuccess() {
                                LogUtil.debug("adfurikun", "${getLogTag()}: SDKInitStatusListener.onInitSuccess")
                            }
                        })
                    }

                    // Created whatever the outcome of SDK init, so a later preload will still call
                    // load.
                    bannerView = MBBannerView(context)
                    bannerView?.let { banner ->
                        banner.init(
                            // banner size type for rectangle or banner
                            BannerSize(
                                if (isRectangle)
                                    2 else 4, 0, 0
                            ),
                            placementId, unitId
                        )
                        banner.setBannerAdListener(getOrCreateBannerAdListener())
                        // Fixed dp sizes converted to pixels: 300×250 for a rectangle, 320×50 for
                        // a banner.
                        banner.layoutParams = ViewGroup.LayoutParams(
                            Util.convertDpToPx(context, if (isRectangle) 300 else 320),
                            Util.convertDpToPx(context, if (isRectangle) 250 else 50)
                        )
                    }
                }
            }
        }
    }

    /**
     * Valid only when the Bundle is non-null and all four keys pass isAdNetworkParamsValid; a null
     * Bundle or any exception returns false.
     */
    override fun isCheckParams(options: Bundle?): Boolean {
        var isValid = false
        if (options != null) {
            try {
                if (isAdNetworkParamsValid(options.getString(KEY_APP_KEY)) &&
                    isAdNetworkParamsValid(options.getString(KEY_APP_ID)) &&
                    isAdNetworkParamsValid(options.getString(KEY_PLACEMENT_ID)) &&
                    isAdNetworkParamsValid(options.getString(KEY_UNIT_ID))) {
                    isValid = true
                }
            } catch (e: Exception) {
                // unreadable parameters count as invalid
            }
        }
        return isValid
    }

    override fun isProvideTestMode(): Boolean = false

    override fun isPrepared(): Boolean {
        // For example, after initWorker but before onLoadSuccessed, bannerView is set but adInfo
        // is null, so the result is false.
        val prepared = bannerView != null && adInfo != null
        LogUtil.debug("adfurikun", "${getLogTag()}: try isPrepared: $prepared")
        return prepared
    }

    /**
     * The first call starts the viewable checker and later calls do nothing while isPlaying is
     * true; with no view it reports a play failure.
     */
    override fun play() {
        bannerView?.let {
            if (!isPlaying) {
                isPlaying = true
                createViewableChecker()
            }
        } ?: run {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun preload() {
        // Skips while a load is in progress so that load is not called twice on the same view.
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${getLogTag()}: preload - already loading... skip")
            return
        }

        bannerView?.let {
            // The base preload runs before the SDK load begins.
            super.preload()
            it.load()
        } ?: run {
            LogUtil.debug("adfurikun", "${getLogTag()}: preload - zone_id is null. can not init")
        }
    }
}
