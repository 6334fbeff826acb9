/*
 * Adapts one Vungle placement to the AdNetworkWorker lifecycle on top of the process-wide Vungle
 * SDK. initWorker reads application_id and placement_reference_id, pushes the age and consent
 * settings, and starts SDK init when needed; the shared AdConfig is built only after init has
 * succeeded. preload resets the retry counter. loadWithRetry then either loads the placement or,
 * while the SDK is still starting, reschedules itself every 3 seconds until the retry budget runs
 * out. SDK callbacks carry a placement id, and each handler compares it with this worker's id and
 * ignores events for other placements. play applies the sound option to adConfig and hands
 * playback to Vungle.playAd.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.vungle.warren.AdConfig
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

/**
 * The class is open so it can be extended. The placement id and adConfig belong to each worker,
 * while the Vungle SDK state is shared across the process.
 */
open class AdNetworkWorker_Vungle(private val adNetworkKey: String)
    : AdNetworkWorker() {

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    /**
     * This is built only after the SDK reports init success or was already up. Until then it stays
     * null, and loadAd and playAd receive null.
     */
    var adConfig: AdConfig? = null
    private var placementReferenceId: String? = null

    override fun initWorker() {
        // Holds the message for the check that failed. It starts as the application_id error and
        // is replaced only when application_id is present but the placement id is blank.
        var errMsg: String
        LogUtil.debug(
            "adfurikun",
            "${getLogPrefix()} : Vungle init"
        )

        val context = AdfurikunSdk.appContext
        // Without an application context the method ends silently: no init runs and notifyInitFail
        // is not called.
        if (context != null) {

            errMsg = getLogPrefix() + ": init is failed. application_id is empty"
            getOptions()?.getString("application_id")?.let { applicationId ->

                // init Vungle
                placementReferenceId = getOptions()?.getString("placement_reference_id")
                if (placementReferenceId.isNullOrBlank()) {
                    errMsg = getLogPrefix() + ": init is failed. placement_id is empty"
                } else {
                    // If the linked Vungle SDK lacks one of these methods, the NoSuchMethodError
                    // is swallowed and the remaining privacy calls are skipped. Init still
                    // proceeds.
                    try {
                        val mainTargetedAge = AdfurikunMovieOptions.commonUserAge
                        // An age of 0 or below means unset and is skipped. For example, 12 sends
                        // COPPA true and 20 sends false.
                        if (mainTargetedAge > 0) { // If a valid main targeted age is set
                            Vungle.updateUserCoppaStatus(mainTargetedAge < 13)
                        }
                        val hasUserConsent = AdfurikunMovieOptions.hasUserConsent
                        // A null consent leaves the Vungle consent untouched. true maps to
                        // OPTED_IN and false to OPTED_OUT.
                        if (hasUserConsent != null) {// If the value is set in AdfurikunMovieOptions
                            Vungle.updateConsentStatus(if (hasUserConsent) {
                                    Vungle.Consent.OPTED_IN
                                } else {
                                    Vungle.Consent.OPTED_OUT
                                }, "3.17.2")
                        }
                    }
                    catch (e: NoSuchMethodError) {}// ignore

                    // Init runs once per process. When the SDK is already up, this callback is not
                    // registered, so the worker makes its adConfig at once.
                    if (!Vungle.isInitialized()) {
                        // The stored state stays INITIALIZING while init runs, and each of the
                        // three callbacks below sets it back to NOTHING.
                        FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)

                        // initialize the Vungle SDK
                        Vungle.init(applicationId, context, object : InitCallback {
                            override fun onSuccess() {
                                FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                                LogUtil.debug(
                                    "adfurikun",
                                    "${getLogPrefix()}: InitCallback.onSuccess"
                                )
                                // adConfig exists once the SDK is up.
                                adConfig = AdConfig()
                                adConfig?.let {
                                    it.setBackButtonImmediatelyEnabled(false)
                                    it.setImmersiveMode(true)
                                }
                            }

                            override fun onAutoCacheAdAvailable(placementReferenceId: String) {
                                FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                                LogUtil.debug(
                                    "adfurikun",
                                    "${getLogPrefix()}: InitCallback.onAutoCacheAdAvailable"
                                )
                            }

                            // Initialization has failed
                            override fun onError(exception: VungleException?) {
                                FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                                LogUtil.debug_e(
                                    "adfurikun",
                                    "${getLogPrefix()}: InitCallback.onError, reason: ${exception?.localizedMessage}"
                                )
                            }
                        })
                    } else {
                        adConfig = AdConfig()
                        adConfig?.let {
                            it.setBackButtonImmediatelyEnabled(false)
                            it.setImmersiveMode(true)
                        }
                    }
                    // Returning here skips the shared failure path, so a started init never calls
                    // notifyInitFail. InitCallback.onError later only logs.
                    return
                }
            }

            // 失敗系は全部同じ
            LogUtil.debug("adfurikun", errMsg)
            notifyInitFail(errMsg)
        }
    }

    /**
     * Loads the placement when the SDK is up. Otherwise it reschedules itself on the main thread 3
     * seconds later and counts attempts through the base retry counter.
     */
    private fun loadWithRetry() {
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${getLogPrefix()} : preload() already loading. skip")
            return
        }

        if (Vungle.isInitialized()) {
            // When placementReferenceId is null, for instance after initWorker failed, nothing is
            // loaded and no callback fires.
            placementReferenceId?.let { placementReferenceId ->
                super.preload()
                Vungle.loadAd(
                    placementReferenceId,
                    adConfig,
                    object : LoadAdCallback {
                        override fun onAdLoad(placementReferenceId: String) {
                            LogUtil.debug(
                                "adfurikun", "${getLogPrefix()}: " +
                                    "LoadAdCallback.onAdLoad placementReferenceId:$placementReferenceId"
                            )

                            // Vungle reports events per placement, so only events for this
                            // worker's non-blank id are forwarded. The same guard appears in every
                            // callback below.
                            if (this@AdNetworkWorker_Vungle.placementReferenceId
                                    .isNullOrBlank().not() &&
                                this@AdNetworkWorker_Vungle.placementReferenceId ==
                                    placementReferenceId
                            ) {

                                notifyPrepareSuccess()
                            }
                        }

                        override fun onError(placementReferenceId: String, exception: VungleException?) {

                            LogUtil.debug_e(
                                "adfurikun", "${getLogPrefix()}: " +
                                    "LoadAdCallback.onError placementReferenceId:$placementReferenceId"
                            )
                            LogUtil.debug_e(
                                "adfurikun",
                                exception.toString()
                            )

                            if (this@AdNetworkWorker_Vungle.placementReferenceId
                                    .isNullOrBlank().not() &&
                                this@AdNetworkWorker_Vungle.placementReferenceId ==
                                    placementReferenceId
                            ) {

                                // A null exception gives code 0 and a null message. On this path
                                // notifyLoadFail runs before sendLoadError.
                                val (errCode, errMsg) = Pair(
                                    exception?.exceptionCode ?: 0,
                                    exception?.localizedMessage
                                )
                                notifyLoadFail(AdNetworkError(getAdNetworkKey(), errCode, errMsg))
                                sendLoadError(getAdNetworkKey(), errCode, errMsg, true)
                            }
                        }
                    })
            }

        } else {
            // リトライ処理
            // リトライ時間超過しているか
            if (getRetryCount() * 3000L < getRetryTimeout() * 1000L) {
                // The check above requires the retry count times 3000 ms to stay below the timeout
                // times 1000. With a timeout of 10, counts 0 to 3 pass (0, 3000, 6000 and 9000 are
                // all below 10000) and count 4 stops at 12000, so four retries run.
                setRetryCount(getRetryCount() + 1)
                AdfurikunSdk.runOnMainThread({
                    // mIsLoading is cleared first so the guard at the top of loadWithRetry cannot
                    // skip this retry.
                    mIsLoading = false
                    loadWithRetry()
                }, 3000)// リトライは3秒後にする
                LogUtil.detail("adfurikun", "${getLogPrefix()}: !isInitialized() Retry")
            } else {
                LogUtil.detail("adfurikun", "${getLogPrefix()}: Retry Time Out")
            }
        }
    }

    override fun preload() {
        // Each external preload starts a fresh retry budget, while the retries scheduled by
        // loadWithRetry keep counting up.
        setRetryCount(0)
        loadWithRetry()
    }


    override fun getAdNetworkName(): String {
        return "Vungle"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    /**
     * Both application_id and placement_reference_id must pass. A null Bundle, or any exception
     * while reading it, gives false.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        var isCheckOk = false
        try {
            isCheckOk = params?.let {
                isAdNetworkParamsValid(it.getString("application_id")) &&// application_id
                        isAdNetworkParamsValid(it.getString("placement_reference_id"))// placement_reference_id
            }
                ?: false
        } catch (e: Exception) {

        }

        return isCheckOk
    }

    override fun isPrepared(): Boolean {
        // Returns false when there is no placement id, when the SDK is not yet initialized, or
        // when Vungle has no playable ad for the placement.
        val isPrepared = placementReferenceId?.let {
            Vungle.isInitialized() && Vungle.canPlayAd(it)
        } ?: false

        LogUtil.debug(
            "adfurikun",
            ("${getLogPrefix()}: try isPrepared: $isPrepared")
        )

        return isPrepared
    }

    override fun play() {
        super.play()

        // With no placement id, play does nothing beyond super.play() and mIsPlaying keeps its old
        // value.
        placementReferenceId?.let { placementReferenceId ->

            when {
                // adConfig is null until the SDK is up; the mute setting is then skipped and
                // playAd gets null.
                AdfurikunMovieOptions.getSoundStatus() ==
                    AdfurikunSdk.Sound.ENABLE ->    adConfig?.setMuted(false)
                // Any other sound status leaves adConfig's current mute flag as it is.
                AdfurikunMovieOptions.getSoundStatus() ==
                    AdfurikunSdk.Sound.DISABLE -> adConfig?.setMuted(true)
            }

            // mIsPlaying is set before playAd, so it is already true when any playback callback
            // arrives.
            mIsPlaying = true
            Vungle.playAd(placementReferenceId, adConfig, object : PlayAdCallback {
                override fun onAdStart(placementReferenceId: String) {                    LogUtil.debug(
                        "adfurikun",
                        "${getLogPrefix()}: PlayAdCallback.onAdStart"
                    )

                    if (this@AdNetworkWorker_Vungle.placementReferenceId
                            .isNullOrBlank().not() &&
                        this@AdNetworkWorker_Vungle.placementReferenceId ==
                            placementReferenceId
                    ) {

                        notifyStart()
                    }
                }

                // This three-argument onAdEnd only logs. Closing is handled by the one-argument
                // onAdEnd below.
                override fun onAdEnd(placementReferenceId: String, completed: Boolean, isCTAClicked: Boolean) {
                    LogUtil.debug(
                        "adfurikun",
                        "${getLogPrefix()}: PlayAdCallback.onAdEnd, completed:$completed, isCTAClicked:$isCTAClicked"
                    )
                }

                override fun onAdEnd(placementReferenceId: String) {
                    LogUtil.debug(
                        "adfurikun",
                        "${getLogPrefix()}: PlayAdCallback.onAdEnd"
                    )

                    if (this@AdNetworkWorker_Vungle.placementReferenceId
                            .isNullOrBlank().not() &&
                        this@AdNetworkWorker_Vungle.placementReferenceId ==
                            placementReferenceId
                    ) {
                        // In interstitial mode the end of the ad also reports the reward.
                        // onAdRewarded still sends its own notice in either mode, and the close
                        // and finish notices always follow here.
                        if (isInterstitial()) {                            notifyReward()                        }
                        notifyAdClose()
                        notifyFinishPlaying()
                    }
                }

                override fun onAdClick(placementReferenceId: String) {
                    LogUtil.debug(
                        "adfurikun",
                        "${getLogPrefix()}: PlayAdCallback.onAdClick"
                    )
                }

                override fun onAdRewarded(placementReferenceId: String) {
                    LogUtil.debug(
                        "adfurikun",
                        "${getLogPrefix()}: PlayAdCallback.onAdRewarded"
                    )

                    if (this@AdNetworkWorker_Vungle.placementReferenceId
                            .isNullOrBlank().not() &&
                        this@AdNetworkWorker_Vungle.placementReferenceId ==
                            placementReferenceId
                    ) {

                        notifyReward()
                    }
                }

                override fun onAdLeftApplication(placementReferenceId: String) {
                    LogUtil.debug(
                        "adfurikun",
                        "${getLogPrefix()}: PlayAdCallback.onAdLeftApplication"
                    )
                }

                override fun creativeId(creativeId: String) {
                    LogUtil.debug(
                        "adfurikun",
                        "${getLogPrefix()}: PlayAdCallback.creativeId, creativeId:$creativeId"
                    )
                }

                override fun onAdViewed(placementReferenceId: String) {
                    LogUtil.debug(
                        "adfurikun",
                        "${getLogPrefix()}: PlayAdCallback.onAdViewed"
                    )
                }

                override fun onError(placementReferenceId: String, exception: VungleException?) {
                    LogUtil.debug(
                        "adfurikun",
                        ("${getLogPrefix()}: PlayAdCallback.onError, reason: ${exception?.localizedMessage}")
                    )

                    if (this@AdNetworkWorker_Vungle.placementReferenceId
                            .isNullOrBlank().not() &&
                        this@AdNetworkWorker_Vungle.placementReferenceId ==
                            placementReferenceId
                    ) {

                        // A playback error is reported without a code, unlike load errors, which
                        // forward exceptionCode.
                        notifyFailedPlaying()
                    }
                }
            })
        }
    }

    companion object
}
