/*
 * Adapts the Tapjoy SDK to the AdNetworkWorker lifecycle so that a single Tapjoy placement can be
 * connected, loaded and shown. initWorker applies GDPR consent and starts a limited connect if one
 * has not happened yet, and it builds the TJPlacement once that connect succeeds. The placement
 * field is the state that isPrepared, play and requestContent all read. preload resets the retry
 * counter, and requestContent polls every 300 ms on the main thread until the placement exists or
 * the timeout passes; only then does it ask Tapjoy for content. The placement listener clears
 * mIsLoading and reports prepare success or load failure, play attaches a video listener and shows
 * the content, and dismissal closes the ad and calls requestNextAd.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import com.tapjoy.TJActionRequest
import com.tapjoy.TJConnectListener
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.TJPlacementVideoListener
import com.tapjoy.Tapjoy

open class AdNetworkWorker_Tapjoy(private val adNetworkKey: String): AdNetworkWorker() {
    /**
     * Null until the limited connect succeeds, and set back to null when it fails. While it is
     * null, isPrepared returns false, play does nothing beyond super.play, and requestContent
     * keeps retrying.
     */
    internal var placement: TJPlacement? = null

    /**
     * Returns true only when the bundle is non-null and both sdk_key and placement_id pass
     * isAdNetworkParamsValid. A null bundle or any thrown exception leaves the result false.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        var ret = false
        try {
            params?.apply {
                if (isAdNetworkParamsValid(getString("sdk_key")) &&
                    isAdNetworkParamsValid(getString("placement_id"))
                ) {
                    ret = true
                }
            }
        } catch (e: Exception) {
        }
        return ret
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Tapjoy"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", logTag() + ": init")
        val activity: Activity? = AdfurikunSdk.getCurrentActivity()
        activity?.apply {
            val sdkKey = mOptions?.getString("sdk_key")
            if (sdkKey != null) {
                val placementId = mOptions?.getString("placement_id")
                if (placementId != null) {
                    // A null consent value leaves the GDPR flag and the consent string untouched.
                    // A value of true sends "1" and false sends "0".
                    val hasUserConsent = AdfurikunMovieOptions.hasUserConsent
                    if (hasUserConsent != null) {
                        Tapjoy.getPrivacyPolicy().setSubjectToGDPR(true)
                        Tapjoy.getPrivacyPolicy().setUserConsent(if (hasUserConsent) "1" else "0")
                    }
                    Tapjoy.setActivity(this)

                    // Connects only once per process. If another worker instance has already
                    // connected, this branch is skipped and the placement is built directly when
                    // none exists yet. The stored state reads INITIALIZING until either connect
                    // callback resets it to NOTHING.
                    if (!Tapjoy.isLimitedConnected()) {
                        //LimitedConnect
                        FileUtil.saveAdnwState(stateContext(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
                        Tapjoy.limitedConnect(
                            applicationContext,
                            sdkKey,
                            object : TJConnectListener {
                                override fun onConnectSuccess() {
                                    FileUtil.saveAdnwState(stateContext(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                                    LogUtil.detail("adfurikun", logTag() + ": connect Success")
                                    placement = createPlacement(placementId)
                                }

                                override fun onConnectFailure() {
                                    FileUtil.saveAdnwState(stateContext(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                                    LogUtil.detail("adfurikun", logTag() + ": connect Failure")
                                    // Once the connect fails, no placement is ever created here,
                                    // so a later preload just retries until the timeout and then
                                    // only logs.
                                    placement = null
                                }
                            }
                        )
                    } else if (placement == null) {
                        placement = createPlacement(placementId)
                    }

                    // Resetting the counter here gives the first preload after init the full retry
                    // budget.
                    mRetryCount = 0
                    Tapjoy.setDebugEnabled(AdfurikunSdk.isAdNetworkTestMode() || mIsTestMode)
                    mSdkVersion = Tapjoy.getVersion()
                    LogUtil.debug("adfurikun", logTag() + ": >>>>>> sdk_version:" + mSdkVersion)

                } else {
                    val errMessage = logTag() + ": init is failed. placement_id is empty"
                    LogUtil.debug_e("adfurikun", errMessage)
                    notifyInitFail(errMessage)
                }
            } else {
                val errMessage = logTag() + ": init is failed. sdk_key is empty"
                LogUtil.debug_e("adfurikun", errMessage)
                notifyInitFail(errMessage)
            }
        }
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun isPrepared(): Boolean {
        try {
            val isPrepared =
                placement?.run { isContentReady && !mIsPlaying } == true
            LogUtil.debug("adfurikun", logTag() + ": try isPrepared: " + isPrepared + ", isContentReady:" + placement?.isContentReady)
            return isPrepared
        } catch (e: Exception) {
        }
        return false
    }

    override fun play() {
        // The video listener is attached before showContent so that start, complete and error
        // callbacks from this show reach the notify methods.
        super.play()
        placement?.apply {
            setVideoListener(object : TJPlacementVideoListener {
                override fun onVideoComplete(placement: TJPlacement) {
                    LogUtil.debug("adfurikun", logTag() + ": Video Complete: " + placement.name)
                    notifyPlayComplete()
                }

                override fun onVideoError(placement: TJPlacement, errorMessage: String) {
                    LogUtil.debug("adfurikun", logTag() + ": Video Error: Message=" + errorMessage)
                    // Tapjoy's video error gives only a message, so the code passed on is 0.
                    notifyPlayError(0, errorMessage)
                }

                override fun onVideoStart(placement: TJPlacement) {
                    LogUtil.debug("adfurikun", logTag() + ": Video Start: " + placement.name)
                    notifyPlayStart()
                }
            })
            mIsPlaying = true
            showContent()
        }
    }

    override fun preload() {
        mRetryCount = 0
        requestContent()
    }

    private fun requestContent() {
        placement?.let { placement ->
            if (mIsLoading) {
                LogUtil.detail("adfurikun", logTag() + ": content already loading... skip")
            } else {
                super.preload()
                placement.requestContent()
                LogUtil.detail("adfurikun", logTag() + ": Request Content")
            }
        } ?: run {
            // The placement is not created yet: retry every 300 ms until the timeout is reached
            if (mRetryCount * 300L >= timeoutSeconds() * 1000L) {
                LogUtil.detail("adfurikun", logTag() + ": Retry Time Out")
            } else {
                mRetryCount++
                AdfurikunSdk.runOnMainThread(Runnable {
                    // Clears the loading flag so the retried call is not turned away by the
                    // mIsLoading guard above.
                    mIsLoading = false
                    requestContent()
                }, 300L)
                LogUtil.detail("adfurikun", logTag() + ": mPlacement is null. Retry")
            }
        }
    }

    /**
     * getLimitedPlacement may return null. The safe calls below then skip setting the mediation
     * name and adapter version, and the null is passed back to the caller.
     */
    internal fun createPlacement(placementId: String): TJPlacement? {
        return Tapjoy.getLimitedPlacement(
            placementId,
            object : TJPlacementListener {
                override fun onRequestSuccess(placement: TJPlacement) {
                    mIsLoading = false
                    // An available ad is not yet downloaded. Success is reported later from
                    // onContentReady, so nothing is notified at this point.
                    if (placement.isContentAvailable) {
                        LogUtil.detail(
                            "adfurikun",
                            logTag() + ": onRequestSuccess: placement request success. ad available for placement. stand-by wait for requestContent..."
                        )
                    } else {
                        LogUtil.detail(
                            "adfurikun",
                            logTag() + ": onRequestSuccess: placement request success. but no ad available for this placement"
                        )

                        // A successful request with no ad available still counts as a load
                        // failure, with code 0 and no message.
                        sendLoadFail(getAdNetworkKey(), 0, null, true)
                        notifyLoadFail(AdNetworkError(getAdNetworkKey(), 0))
                    }
                }

                override fun onRequestFailure(placement: TJPlacement, error: TJError) {
                    mIsLoading = false
                    LogUtil.detail(
                        "adfurikun",
                        logTag() + ": onRequestFailure: placement request failed. Message: " + error.message
                    )

                    // Tapjoy's own error code and message are passed on to the failure report and
                    // to the listener.
                    sendLoadFailWithError(getAdNetworkKey(), error.code, error.message, true)
                    notifyLoadFail(AdNetworkError(getAdNetworkKey(), error.code, error.message))
                }

                override fun onContentReady(placement: TJPlacement) {
                    try {
                        mIsLoading = false
                        // onContentReady can still arrive with isContentReady false. That case
                        // counts as a load failure, not a success.
                        if (placement.isContentReady) {
                            LogUtil.detail(
                                "adfurikun",
                                logTag() + ": onContentReady: ad download success. isContentReady=true " + placement.name
                            )
                            notifyPrepareSuccess()
                        } else {
                            LogUtil.detail(
                                "adfurikun",
                                logTag() + ": onContentReady: ad download failed. isContentReady=false " + placement.name
                            )
                            sendLoadFail(getAdNetworkKey(), 0, null, true)
                            // Only the key is given here, so the remaining AdNetworkError fields
                            // keep their defaults.
                            notifyLoadFail(AdNetworkError(adNetworkKey = getAdNetworkKey()))
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onContentShow(placement: TJPlacement) {
                    LogUtil.detail("adfurikun", logTag() + ": Content Show: " + placement.name)
                }

                override fun onContentDismiss(placement: TJPlacement) {
                    LogUtil.detail("adfurikun", logTag() + ": Content Dismiss: " + placement.name)
                    // After the close is reported, requestNextAd is called so a fresh load can
                    // begin without an explicit preload.
                    notifyAdClose()
                    requestNextAd()
                }

                override fun onPurchaseRequest(
                    placement: TJPlacement,
                    request: TJActionRequest,
                    productId: String
                ) {
                    // Purchase requests are only logged. No action is taken on the
                    // TJActionRequest.
                    LogUtil.detail(
                        "adfurikun",
                        logTag() + ": Content Purchase Request: " + placement.name
                    )
                }

                override fun onRewardRequest(
                    placement: TJPlacement,
                    request: TJActionRequest,
                    itemId: String,
                    quantity: Int
                ) {
                    // Reward requests are only logged. Completion is reported through
                    // onVideoComplete in play instead.
                    LogUtil.detail(
                        "adfurikun",
                        logTag() + ": Content Reward Request: " + placement.name
                    )
                }

                override fun onClick(placement: TJPlacement?) {
                    LogUtil.detail("adfurikun", logTag() + ": Content onClick: " + placement?.name)
                }
            }).apply {
            // Tags each placement with a mediation name and adapter version before it is stored in
            // the placement field.
            this?.setMediationName("adfully")
            this?.setAdapterVersion("1.0.0")
        }
    }

    companion object {
    }
}
