/*
 * Runs a Belvevo banner inside the SDK's banner worker flow. initWorker reads frame_id from
 * metaData and, when an activity is available, builds an AdBanner wrapped in a FrameLayout.
 * preload starts the banner's load, and one shared AdBannerListener turns the banner's callbacks
 * into load success, load failure and click notifications. A loaded flag, set and cleared by those
 * callbacks, decides isPrepared together with the banner's presence. destroy tears down the
 * banner, the container and the listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import net.belvevo.listener.AdBannerListener
import net.belvevo.view.AdBanner

open class BannerWorker_Belvevo(private val adNetworkKey: String) : BannerWorker() {
    companion object
    /**
     * Container handed out by getNativeAdView; once initWorker succeeds it holds adBanner as its
     * only child.
     */
    private var frameLayout: FrameLayout? = null
    private var adBanner: AdBanner? = null
    private var frameId: String = ""
    /**
     * True only between onReceiveAd and the next onFailure; isPrepared also needs adBanner to be
     * non-null.
     */
    private var loaded: Boolean = false
    private var bannerListener: AdBannerListener? = null

    /**
     * Builds the listener on the first call and returns the same instance afterwards; destroy
     * clears it, so a later init gets a new one.
     */
    private fun createBannerListener(): AdBannerListener {
        if (bannerListener == null) {
            bannerListener = object : AdBannerListener() {
                override fun onBackApplication(banner: AdBanner) {
                    super.onBackApplication(banner)
                    LogUtil.detail("adfurikun", "${logTag()}: AdBannerListener.onBackApplication")

                    // Clicks are reported from this callback; onTapAd below only logs.
                    notifyClick()
                }

                override fun onFailure(banner: AdBanner, e: Exception) {
                    super.onFailure(banner, e)
                    LogUtil.detail("adfurikun", "${logTag()}: AdBannerListener.onFailure")

                    loaded = false
                    // The exception is not passed on: every failure is reported as code 0 with "no
                    // fill", through both sendLoadFail and notifyLoadFail.
                    this@BannerWorker_Belvevo.sendLoadFail(adNetworkKey, 0, "no fill")
                    notifyLoadFail(AdNetworkError(adNetworkKey, null, "no fill"))
                }

                override fun onReceiveAd(banner: AdBanner) {
                    super.onReceiveAd(banner)
                    LogUtil.detail("adfurikun", "${logTag()}: AdBannerListener.onReceiveAd")

                    // frameId serves as the ad id, and the info type follows whether this worker
                    // is set up as a rectangle.
                    val adinfo = if (isRectangle())
                        AdfurikunRectangleAdInfo(this@BannerWorker_Belvevo, adNetworkKey, frameId)
                    else
                        AdfurikunBannerAdInfo(this@BannerWorker_Belvevo, adNetworkKey, frameId)

                    notifyLoadSuccess(adinfo)
                    loaded = true
                }

                override fun onTapAd(banner: AdBanner) {
                    super.onTapAd(banner)
                    LogUtil.detail("adfurikun", "${logTag()}: AdBannerListener.onTapAd")
                }
            }
        }

        return bannerListener!!
    }

    override fun destroy() {
        super.destroy()

        // The banner is destroyed before the container drops its views. Clearing the fields makes
        // isPrepared false and play fail until initWorker runs again.
        adBanner?.destroy()
        adBanner = null

        frameLayout?.removeAllViews()
        frameLayout = null

        bannerListener = null
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getNativeAdView(): View? {
        return frameLayout
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")
        // A missing key becomes an empty string, so an absent frame_id and a blank one both take
        // the init-failure branch.
        frameId = metaData?.getString("frame_id") ?: ""
        if (frameId.isNotBlank()) {
            val activity = AdfurikunSdk.getCurrentActivity()
            // With no current activity nothing is built and no failure is reported. preload then
            // does nothing, and play reports a movie failure, because adBanner stays null.
            if (activity != null) {
                adBanner = AdBanner(activity, frameId, createBannerListener())
                frameLayout = FrameLayout(activity)
                frameLayout?.addView(adBanner)
            }
        } else {
            val message = "${logTag()}: init is failed. frame_id is empty"
            LogUtil.debug_e("adfurikun", message)
            notifyInitFail(message)
        }
    }

    override fun isPrepared(): Boolean {
        val ret = adBanner != null && loaded
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $ret")

        return ret
    }

    override fun play() {
        if (adBanner != null) {
            // Repeat calls while already playing do nothing, so only one viewable checker is
            // started.
            if (!isPlaying()) {
                setPlaying(true)

                createViewableChecker()
            }
        } else {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun preload() {
        if (!mIsLoading) {
            // super.preload runs only when a banner exists; the result arrives later through
            // onReceiveAd or onFailure.
            adBanner?.let {
                super.preload()
                it.load()
            }
        } else {
            LogUtil.debug("adfurikun", "${logTag()}: preload - already loading... skip")
        }
    }

    override fun getAdNetworkName(): String {
        return "Belvevo"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isCheckParams(metaData: Bundle?): Boolean {
        // Any exception while reading the bundle counts as invalid params.
        return try {
            metaData != null && isAdNetworkParamsValid(metaData.getString("frame_id"))
        } catch (e: Exception) {
            false
        }
    }
}
