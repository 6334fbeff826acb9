/*
 * Connects a nend banner to the shared BannerWorker flow. initWorker builds a NendAdView from an
 * API key and a numeric spot id, sizes it and attaches one reused listener. preload passes through
 * preloadAd, which needs a current activity before it calls loadAd. mIsLoading is cleared before
 * each load and set on onReceiveAd, so isPrepared means the view exists and an ad has arrived.
 * pause and resume are forwarded to the view.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import net.nend.android.NendAdInformationListener
import net.nend.android.NendAdView

class BannerWorker_Nend(
    private val adNetworkKey: String
) : BannerWorker() {

    companion object {
        private const val KEY_API_KEY = "api_key"
        private const val KEY_ADSPOT_ID = "adspot_id"
    }

    /**
     * Built in initWorker and set back to null in destroy.
     */
    private var adView: NendAdView? = null
    private var adInformationListener: NendAdInformationListener? = null

    /**
     * Creates the listener once; it is not cleared in destroy, so it is reused afterwards.
     */
    private fun getOrCreateAdInformationListener(): NendAdInformationListener {
        if (adInformationListener == null) {
            adInformationListener = object : NendAdInformationListener {
                override fun onClick(nendAdView: NendAdView) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: NendAdInformationListener.onClick")
                    notifyClick()
                }

                override fun onDismissScreen(nendAdView: NendAdView) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: NendAdInformationListener.onDismissScreen")
                }

                override fun onFailedToReceiveAd(nendAdView: NendAdView) {
                    // The failure message is read from the view's nendError.
                    val errorMessage = nendAdView.nendError.message
                    sendLoadFail(adNetworkKey, message = errorMessage)
                    notifyLoadFail(AdNetworkError(adNetworkKey, message = errorMessage))
                    LogUtil.debug("adfurikun", "${getLogTag()}: NendAdInformationListener.onFailedToReceiveAd errorMessage=$errorMessage")
                }

                override fun onInformationButtonClick(nendAdView: NendAdView) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: NendAdInformationListener.onInformationButtonClick")
                }

                override fun onReceiveAd(nendAdView: NendAdView) {
                    LogUtil.debug("adfurikun", "${getLogTag()}: NendAdInformationListener.onReceiveAd")
                    // The info type follows isBanner, not isRectangle as the sizing does, and its
                    // placement id is empty.
                    val adInfo = if (isBanner) {
                        AdfurikunBannerAdInfo(this@BannerWorker_Nend, adNetworkKey, "")
                    } else {
                        AdfurikunRectangleAdInfo(this@BannerWorker_Nend, adNetworkKey, "")
                    }
                    adInfo.mediaTypeStatus = AdNetworkWorkerCommon.MediaType.Image.name
                    notifyLoadSuccess(adInfo)
                    // This is the flag isPrepared reads to report a received ad.
                    mIsLoading = true
                }
            }
        }
        return adInformationListener!!
    }

    /**
     * Does nothing without a current activity; otherwise it runs the base preload, clears the
     * received flag and starts loading.
     */
    private fun preloadAd() {
        AdfurikunSdk.currentActivity?.let {
            super.preload()
            mIsLoading = false
            adView?.loadAd()
        }
    }

    /**
     * Only the reference is dropped; nothing is called on the nend view itself.
     */
    override fun destroy() {
        super.destroy()
        adView?.let {
            adView = null
        }
    }

    override fun getAdNetworkName(): String = "Nend"

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getNativeAdView(): View? = adView

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getLogTag()}: init")
        AdfurikunSdk.appContext?.let { context ->
            val apiKey = options?.getString(KEY_API_KEY)
            val spotId = options?.getString(KEY_ADSPOT_ID)
            // isNullOrBlank treats a missing key the same as a blank one.
            if (apiKey.isNullOrBlank() || spotId.isNullOrBlank()) {
                val errorMessage = "${getLogTag()}: init is failed. api_key or spot_id is empty"
                LogUtil.debug("adfurikun", errorMessage)
                notifyInitFail(errorMessage)
            } else {
                // toInt relies on the numeric spot id that isCheckParams checks, for example
                // "12345" becomes 12345.
                adView = NendAdView(
                    context,
                    spotId.toInt(),
                    apiKey
                )
                // Same dp sizes as the other banner workers: 300×250 for a rectangle, otherwise
                // 320×50.
                adView?.let { nendAd ->
                    nendAd.layoutParams = ViewGroup.LayoutParams(
                        Util.convertDpToPx(context, if (isRectangle) 300 else 320),
                        Util.convertDpToPx(context, if (isRectangle) 250 else 50)
                    )
                    nendAd.setListener(getOrCreateAdInformationListener())
                }
            }
        }
    }

    /**
     * Valid when the API key passes isAdNetworkParamsValid and the spot id parses as an Int; "abc"
     * gives null and returns false.
     */
    override fun isCheckParams(options: Bundle?): Boolean {
        var isValid = false
        if (options != null) {
            try {
                if (isAdNetworkParamsValid(options.getString(KEY_API_KEY))) {
                    // the spot id must be a number
                    if (options.getString(KEY_ADSPOT_ID)?.toIntOrNull() != null) {
                        isValid = true
                    }
                }
            } catch (e: Exception) {
                // unreadable parameters count as invalid
            }
        }
        return isValid
    }

    override fun isProvideTestMode(): Boolean = false

    override fun isPrepared(): Boolean {
        // For example, after preloadAd clears mIsLoading and before onReceiveAd, the result is
        // false even though the view exists.
        val prepared = adView != null && mIsLoading
        LogUtil.debug("adfurikun", "${getLogTag()}: try isPrepared: $prepared")
        return prepared
    }

    /**
     * Pauses the base worker first, then the nend view.
     */
    override fun pause() {
        super.pause()
        adView?.pause()
        LogUtil.detail("adfurikun", "${getLogTag()}: pause")
    }

    /**
     * The first call starts the viewable checker and repeats are ignored; with no view it reports
     * a play failure.
     */
    override fun play() {
        adView?.let {
            if (!isPlaying) {
                isPlaying = true
                createViewableChecker()
            }
        } ?: run {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun preload() {
        preloadAd()
    }

    /**
     * Resumes the base worker first, then the nend view.
     */
    override fun resume() {
        super.resume()
        adView?.resume()
        LogUtil.detail("adfurikun", "${getLogTag()}: resume")
    }
}
