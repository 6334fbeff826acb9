/*
 * Connects AdColony interstitial ads to the AdNetworkWorker lifecycle. initWorker reads app_id,
 * zone_id and all_zones from the options and configures the SDK with consent and test-mode
 * settings. preload discards any held ad and requests a new one for zoneId through one listener
 * that is created lazily and then reused. The listener keeps the filled ad, which isPrepared
 * checks and play shows. On close it reports finish or failure from the play-end flag and then
 * destroys the ad, so each play needs a new preload.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone

internal class AdNetworkWorker_AdColony(private val adNetworkKey: String): AdNetworkWorker() {

    /**
     * Set only by onRequestFilled for the matching zone, and cleared by destroy, preload and
     * onClosed; isPrepared is false whenever it is null.
     */
    private var adInterstitial: AdColonyInterstitial? = null
    /**
     * Built once by getAdListener and shared by every request, so its callbacks must filter by
     * zone.
     */
    private var adListener: AdColonyInterstitialListener? = null

    /**
     * Only read by initWorker, where a non-empty array alone is enough to pass the zone check.
     */
    private var allZones: Array<String>? = null

    /**
     * The one zone that preload requests and that the fill callbacks compare against.
     */
    private var zoneId: String? = null

    private fun destroyAdInterstitial() {
        adInterstitial?.let {
            it.destroy()
        }
        adInterstitial = null
    }

    override fun destroy() {
        super.destroy()
        destroyAdInterstitial()
    }

    override fun getAdNetworkName(): String {
        return "AdColony"
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun initWorker() {

        LogUtil.debug("adfurikun", "${getLogPrefix()}: init")

        // With no current activity nothing runs: no init failure is reported and mSdkVersion is
        // left untouched.
        AdfurikunSdk.getCurrentActivity()?.let { activity ->
            val adColonyAppId = getOptions()?.getString("app_id")
            // Only a missing app_id fails here; an empty string still reaches AdColony.configure.
            if (adColonyAppId == null) {
                val errMsg = "${getLogPrefix()}: init is failed. app_id is empty"
                LogUtil.debug_e("adfurikun", errMsg)
                notifyInitFail(errMsg)
                return
            }

            allZones = getOptions()?.getStringArray("all_zones")
            zoneId = getOptions()?.getString("zone_id")

            // Example: all_zones = ["z1"] with no zone_id passes this check and configures the
            // SDK, but preload later logs and requests nothing because zoneId is blank.
            if (allZones.isNullOrEmpty() && zoneId.isNullOrBlank()) {
                val errMsg = "${getLogPrefix()}: init is failed. zone_id & all_zones is empty"
                LogUtil.debug_e("adfurikun", errMsg)
                notifyInitFail(errMsg)
            } else {
                val adColonyAppOptions = AdColonyAppOptions()
                // When consent is null no GDPR options are set at all; true sends "1" and false
                // sends "0".
                AdfurikunMovieOptions.hasUserConsent?.let { hasUserConsent ->
                    adColonyAppOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
                    adColonyAppOptions.setPrivacyConsentString(
                            AdColonyAppOptions.GDPR,
                            if (hasUserConsent) "1" else "0"
                    )
                }

                adColonyAppOptions.setTestModeEnabled(AdfurikunSdk.isAdNetworkTestMode() || mIsTestMode)

                AdColony.configure(activity, adColonyAppOptions, adColonyAppId)
            }

            // Outside the else, so the version is read and logged even when the zone check failed.
            mSdkVersion = AdColony.getSDKVersion()
            LogUtil.debug("adfurikun", "${getLogPrefix()}: >>>>>> sdk_version:$mSdkVersion")
        }
    }

    override fun isCheckParams(extra: Bundle?): Boolean {
        var result = false
        if (extra != null) {
            try {
                // Both values must pass; any exception while reading them leaves the result false.
                result = isAdNetworkParamsValid(extra.getString("app_id"))
                        && isAdNetworkParamsValid(extra.getString("zone_id"))
            } catch (e: Exception) {
            }
        }
        return result
    }

    override fun isProvideTestMode(): Boolean = false

    override fun isPrepared(): Boolean {
        // No ad gives false, and an expired ad or one that is playing also gives false.
        val isPrepared = adInterstitial?.let {
            !it.isExpired && !mIsPlaying
        } ?: false

        LogUtil.debug("adfurikun", "${getLogPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        super.play()
        // Set before show so that isPrepared already returns false while the ad is on screen.
        mIsPlaying = true
        adInterstitial?.show()
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${getLogPrefix()}: preload - already loading... skip")
            return
        }

        // The old ad is destroyed even when zoneId turns out blank and no new request is made.
        destroyAdInterstitial()
        if (!zoneId.isNullOrBlank()) {
            super.preload()
            AdColony.requestInterstitial(zoneId, getAdListener())
        } else {
            LogUtil.debug("adfurikun", "${getLogPrefix()}: preload - zone_id is null. can not init")
        }
    }

    fun getAdListener(): AdColonyInterstitialListener {
        if (adListener == null) {
            adListener = object : AdColonyInterstitialListener() {
                override fun onClicked(adColonyInterstitial: AdColonyInterstitial?) {
                    LogUtil.detail("adfurikun", "${getLogPrefix()}: adListener.onClicked")
                }

                override fun onClosed(adColonyInterstitial: AdColonyInterstitial?) {
                    // A play that opened counts as finished when it closes; a close without an
                    // open reports a playback failure. Close is notified in both cases.
                    if (isPlayEndFlg()) {
                        LogUtil.detail("adfurikun", "${getLogPrefix()}: adListener.onClosed Success")
                        notifyPlayFinish()
                    } else {
                        LogUtil.detail("adfurikun", "${getLogPrefix()}: adListener.onClosed Failed")
                        notifyFailedPlaying()
                    }
                    notifyAdClose()
                    // Destroyed after the notifications so that isPrepared stays false until the
                    // next onRequestFilled.
                    destroyAdInterstitial()
                }

                override fun onExpiring(adColonyInterstitial: AdColonyInterstitial?) {
                    LogUtil.detail("adfurikun", "${getLogPrefix()}: adListener.onExpiring")
                }

                override fun onOpened(adColonyInterstitial: AdColonyInterstitial?) {
                    LogUtil.detail("adfurikun", "${getLogPrefix()}: adListener.onOpened")
                    // setPlayEndFlg()が呼ばれていない場合
                    if (!isPlayEndFlg()) {
                        setPlayEndFlg(true)
                        notifyAdStart()
                    }
                }

                override fun onRequestFilled(adColonyInterstitial: AdColonyInterstitial) {
                    // Fills for other zones are ignored, so an unrelated request cannot replace
                    // this worker's ad.
                    if (zoneId.isNullOrBlank() || zoneId != adColonyInterstitial.zoneID) return

                    LogUtil.detail("adfurikun", "${getLogPrefix()}: adListener.onRequestFilled")
                    adInterstitial = adColonyInterstitial
                    notifyPrepareSuccess()
                }

                override fun onRequestNotFilled(adColonyZone: AdColonyZone?) {
                    if (zoneId.isNullOrBlank() || zoneId != adColonyZone?.zoneID) return

                    LogUtil.detail("adfurikun", "${getLogPrefix()}: adListener.onRequestNotFilled")
                    // The failure is both sent as an event and passed to the worker's load-fail
                    // callback.
                    sendLoadFail(getAdNetworkKey(), isSendEvent = true)
                    notifyLoadFail(AdNetworkError(adNetworkKey = getAdNetworkKey()))
                }
            }
        }
        return adListener!!
    }

    companion object
}
