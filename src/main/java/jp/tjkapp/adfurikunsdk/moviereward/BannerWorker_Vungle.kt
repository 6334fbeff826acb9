/*
 * Loads and shows Vungle banner or MREC ads for the SDK's banner worker flow. initWorker checks
 * application_id and placement_reference_id from metaData, passes age and consent settings to
 * Vungle, and starts Vungle.init if the SDK is not yet initialized, recording the network state
 * through FileUtil. preload resets the retry count and hands off to postPreload. postPreload loads
 * a banner once Vungle reports it is initialized; otherwise it reschedules itself every 3000 ms
 * until the retry timeout. A successful load replaces bannerView, which makes isPrepared true, and
 * play renders it, while mIsLoading keeps loads from overlapping.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException

open class BannerWorker_Vungle(private val adNetworkKey: String) : BannerWorker() {
    companion object
    /**
     * Set only in onAdLoad and cleared by destroy; being non-null is all that isPrepared checks.
     */
    private var bannerView: VungleBanner? = null
    private var adConfig: AdConfig? = null
    /**
     * Stays null until initWorker gets past both checks; postPreload copies it into a local before
     * use.
     */
    private var placementReferenceId: String? = null

    override fun destroy() {
        super.destroy()

        bannerView?.destroyAd()
        bannerView = null
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getNativeAdView(): View? {
        return bannerView
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", logTag() + ": init")

        // Without an app context, init stops silently and never calls notifyInitFail.
        val context = AdfurikunSdk.getAppContext() ?: return

        val applicationId = metaData?.getString("application_id")
        // Only null is rejected here, while the placement id below is also rejected when blank.
        if (applicationId == null) {
            val message = "${logTag()}: init is failed. application_id is empty"
            LogUtil.debug("adfurikun", message)
            notifyInitFail(message)
            return
        }

        placementReferenceId = metaData?.getString("placement_reference_id")
        if (placementReferenceId.isNullOrBlank()) {
            val message = "${logTag()}: init is failed. placement_id is empty"
            LogUtil.debug("adfurikun", message)
            notifyInitFail(message)
            return
        }

        try {
            // 年齢設定
            if (0 < AdfurikunMovieOptions.getCommonUserAge()) {
                Vungle.updateUserCoppaStatus(AdfurikunMovieOptions.getCommonUserAge() < 13)
            }
            // 広告配信利用同意の設定
            AdfurikunMovieOptions.getHasUserConsent()?.let {
                Vungle.updateConsentStatus(if (it) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT, "3.17.2")
            }
        } catch(err: NoSuchMethodError) {
            // メソッドが存在しないSDKバージョンでは無視する
        }

        // If Vungle is already initialized, nothing more happens here. INITIALIZING is saved
        // before init, and each of the three callbacks sets the state back to NOTHING. onError
        // only logs, so a failed init shows up later as preload retries that run out.
        if (!Vungle.isInitialized()) {
            FileUtil.saveAdnwState(getAppContext(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
            Vungle.init(applicationId, context, object: InitCallback {
                override fun onSuccess() {
                    FileUtil.saveAdnwState(getAppContext(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                    adConfig = AdConfig()
                    adConfig?.let {
                        it.setBackButtonImmediatelyEnabled(false)
                        it.setImmersiveMode(true)
                    }
                    LogUtil.debug("adfurikun", "${logTag()}: InitCallback.onSuccess")
                }

                override fun onAutoCacheAdAvailable(placementId: String) {
                    FileUtil.saveAdnwState(getAppContext(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("adfurikun", "${logTag()}: InitCallback.onAutoCacheAdAvailable")
                }

                override fun onError(throwable: VungleException?) {
                    FileUtil.saveAdnwState(getAppContext(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.debug_e("adfurikun", "${logTag()}: InitCallback.onError, reason: ${throwable?.localizedMessage}")
                }
            })

        }
    }

    override fun isPrepared(): Boolean {
        val ret = bannerView != null
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $ret")

        return ret
    }

    override fun play() {
        if (bannerView != null) {
            if (!isPlaying()) {
                setPlaying(true)

                // renderAd runs once per play, guarded by isPlaying, alongside the viewable
                // checker.
                bannerView?.renderAd()

                createViewableChecker()
            }
        } else {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun preload() {
        // Resetting the count gives each outside preload call the full retry timeout. The delayed
        // reruns call postPreload directly, so the count keeps growing across them.
        setRetryCount(0)
        postPreload()
    }

    private fun postPreload() {
        // Copied into a local so the null check below also holds inside the callbacks, even if the
        // field changes later.
        val placementId = placementReferenceId
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logTag()}: preload - already loading... skip")
            return
        }
        // An uninitialized SDK falls into the retry branch; a null placement id does nothing and
        // does not retry.
        if (Vungle.isInitialized() && !mIsLoading) {
            if (placementId != null) {
                super.preload()
                // Set before loadBanner so overlapping preloads are skipped instead of starting a
                // second load.
                mIsLoading = true

                // Rectangle workers ask for VUNGLE_MREC and all others for BANNER; the same
                // BannerAdConfig is reused for getBanner.
                val bannerSize = if (isRectangle()) AdConfig.AdSize.VUNGLE_MREC else AdConfig.AdSize.BANNER

                val adConfig = BannerAdConfig(bannerSize)
                Banners.loadBanner(placementId, adConfig, object: LoadAdCallback {
                    override fun onAdLoad(placementReferenceId: String) {
                        mIsLoading = false

                        // The banner is fetched with the same placement and config that were
                        // loaded, which makes isPrepared true from here on. An earlier banner is
                        // destroyed first.
                        bannerView?.destroyAd()
                        // This play callback only forwards clicks through notifyClick; every other
                        // event is ignored or just logged.
                        bannerView = Banners.getBanner(placementId, adConfig, object: PlayAdCallback {
                            override fun onAdEnd(placementId: String) {}

                            override fun onAdEnd(placementId: String, completed: Boolean, ctaClicked: Boolean) {}

                            override fun onAdStart(placementId: String) {}

                            override fun onAdViewed(placementId: String) {}

                            override fun creativeId(creativeId: String) {
                                LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.creativeId, creativeId:$creativeId")
                            }

                            override fun onAdRewarded(placementId: String) {}

                            override fun onAdLeftApplication(placementId: String) {
                                LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.onAdLeftApplication")
                            }

                            override fun onError(placementId: String, throwable: VungleException) {}

                            override fun onAdClick(placementReferenceId: String) {
                                LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.onAdClick")
                                notifyClick()
                            }
                        })

                        val adInfo = if (isRectangle())
                            AdfurikunRectangleAdInfo(this@BannerWorker_Vungle, adNetworkKey, placementId)
                        else
                            AdfurikunBannerAdInfo(this@BannerWorker_Vungle, adNetworkKey, placementId)

                        // The media type is always reported as Image for this network.
                        adInfo.setMediaTypeStatus(AdNetworkWorkerCommon.MediaType.Image.name)
                        notifyLoadSuccess(adInfo)

                        LogUtil.debug("adfurikun", "${logTag()}: LoadAdCallback.onAdLoad placementReferenceId:$placementReferenceId")
                    }

                    override fun onError(placementId: String, e: VungleException?) {
                        // Clearing the flag lets the next preload start a new load. A null
                        // exception is reported with code 0 and a null message.
                        mIsLoading = false
                        LogUtil.debug_e("adfurikun", "${logTag()}: LoadAdCallback.onError placementReferenceId:$placementId")
                        LogUtil.debug_e("adfurikun", "$e")
                        notifyLoadFail(adNetworkKey, e?.exceptionCode ?: 0, e?.localizedMessage)
                    }

                })
            }

        } else {
            // リトライ
            if (getRetryCount() * 3000L >= getRetryTimeout() * 1000L) {
                LogUtil.detail("adfurikun", "${logTag()}: Retry Time Out")
                return
            }
            setRetryCount(getRetryCount() + 1)

            // The rerun goes through the main thread after 3000 ms and checks mIsLoading and
            // initialization again.
            AdfurikunSdk.runOnMainThread(object : Runnable {
                override fun run() {
                    postPreload()
                }
            }, 3000L)
            LogUtil.detail("adfurikun", "${logTag()}: !isInitialized() Retry")
        }
    }

    override fun getAdNetworkName(): String {
        return "Vungle"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isCheckParams(metaData: Bundle?): Boolean {
        // Both ids must pass isAdNetworkParamsValid, and any exception while reading the bundle
        // counts as invalid params.
        return try {
            metaData != null
                    && isAdNetworkParamsValid(metaData.getString("application_id"))
                    && isAdNetworkParamsValid(metaData.getString("placement_reference_id"))
        } catch (e: Exception) {
            false
        }
    }
}
