/*
 * Adapts the Mintegral SDK to the AdNetworkWorker base class. initWorker reads app and placement
 * credentials from options, starts the SDK, and builds either an interstitial handler or a
 * reward-video handler, chosen by isInterstitial(). preload and play then drive that single
 * handler, and its listener turns SDK callbacks into the base class's notify calls for prepare
 * success, load failure, play start, completion, close and show failure. The inherited flags
 * mIsLoading and mIsPlaying gate preload and isPrepared. initWorker must run before preload or
 * play, because both return early while the handler is null, and destroy puts them back into that
 * state.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * adNetworkKey is what getAdNetworkKey returns, and it also tags every load failure that the
 * listeners send.
 */
class AdNetworkWorker_Mintegral(private val adNetworkKey: String) : AdNetworkWorker() {

    /**
     * initWorker fills at most one of these two fields, depending on isInterstitial(); the other
     * stays null, and every method below only consults the one matching the same check.
     */
    private var rewardVideoHandler: MBRewardVideoHandler? = null
    private var interstitialHandler: MBNewInterstitialHandler? = null

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String = "Mintegral"

    override fun isProvideTestMode(): Boolean = true

    override fun initWorker() {
        LogUtil.debug(TAG, "${logTag()}: mintegral init")

        // Without an app context, init returns without calling notifyInitFail, so no handler is
        // created and later preload and play calls do nothing.
        val context = AdfurikunSdk.getAppContext() ?: return
        // A missing key becomes "", and isBlank also rejects whitespace, so an app_key of null, ""
        // or " " all fail this check the same way.
        val appKey = options?.getString(KEY_APP_KEY) ?: ""
        val appId = options?.getString(KEY_APP_ID) ?: ""
        if (appKey.isBlank() || appId.isBlank()) {
            val errorStr = "${logTag()}: init is failed. app_key is empty or app_id is empty"
            LogUtil.debug(TAG, errorStr)
            notifyInitFail(errorStr)
            return
        }
        // The placement pair is checked only after the app pair passes, so when both pairs are
        // bad, only the app_key or app_id message is reported.
        val placementId = options?.getString(KEY_PLACEMENT_ID) ?: ""
        val unitId = options?.getString(KEY_UNIT_ID) ?: ""
        if (placementId.isBlank() || unitId.isBlank()) {
            val errorStr = "${logTag()}: init is failed. placement_id is empty or unit_id is empty"
            LogUtil.debug(TAG, errorStr)
            notifyInitFail(errorStr)
            return
        }
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // If the configuration map is null, consent and SDK init are skipped, but the handler
        // below is still created.
        val map = sdk.getMBConfigurationMap(appId, appKey)
        if (map != null) {
            // A null consent value sets nothing; true passes 1 and false passes 0 to
            // setConsentStatus.
            val userConsent = AdfurikunMovieOptions.getHasUserConsent()
            if (userConsent != null) {
                sdk.setConsentStatus(context, if (userConsent == true) 1 else 0)
            }
            // The init result is only logged; neither outcome calls notifyInitFail or stops the
            // handler from being built.
            sdk.init(map, context, object : SDKInitStatusListener {
                override fun onInitFail(message: String?) {
                    LogUtil.debug(TAG, "${logTag()}: SDKInitStatusListener.onInitFail message: $message")
                }

                override fun onInitSuccess() {
                    LogUtil.debug(TAG, "${logTag()}: SDKInitStatusListener.onInitSuccess")
                }
            })
        }
        // The handler is built right after init is requested, without waiting for onInitSuccess.
        if (isInterstitial()) {
            createInterstitialHandler(context, placementId, unitId)
        } else {
            createRewardVideoHandler(context, placementId, unitId)
        }
    }

    /**
     * All four keys must pass isAdNetworkParamsValid; a null bundle or any exception thrown while
     * reading gives false.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        if (params == null) {
            return false
        }
        try {
            return isAdNetworkParamsValid(params.getString(KEY_APP_KEY)) &&
                    isAdNetworkParamsValid(params.getString(KEY_APP_ID)) &&
                    isAdNetworkParamsValid(params.getString(KEY_PLACEMENT_ID)) &&
                    isAdNetworkParamsValid(params.getString(KEY_UNIT_ID))
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * super.destroy() runs first; nulling both handlers afterwards makes later isPrepared return
     * false and makes preload and play return early.
     */
    override fun destroy() {
        super.destroy()
        rewardVideoHandler?.clearBitmapCache()
        rewardVideoHandler?.clearVideoCache()
        rewardVideoHandler = null
        interstitialHandler?.clearVideoCache()
        interstitialHandler = null
    }

    override fun isPrepared(): Boolean {
        var prepared = false
        if (isInterstitial()) {
            prepared = interstitialHandler?.isReady() ?: false
        } else {
            // For reward video, a ready handler still counts as not prepared while mIsPlaying is
            // true, so an ad that is showing is not offered again.
            prepared = (rewardVideoHandler?.isReady() ?: false) && !mIsPlaying
        }

        LogUtil.debug(TAG, "${logTag()}: try isPrepared: $prepared")
        return prepared
    }

    override fun play() {
        super.play()
        if (isInterstitial()) {
            // A null or not-ready handler leaves play with only the effect of super.play(); no
            // failure is notified.
            var handler = interstitialHandler ?: return
            if (handler.isReady()) {
                // Sound ENABLE maps to playVideoMute(2) and DISABLE to playVideoMute(1); any other
                // status makes no mute call.
                val status = AdfurikunMovieOptions.getSoundStatus()
                if (status == AdfurikunSdk.Sound.ENABLE) {
                    handler.playVideoMute(2)
                } else if (status == AdfurikunSdk.Sound.DISABLE) {
                    handler.playVideoMute(1)
                }
                // mIsPlaying is set before show() so the flag is already true when the listener
                // callbacks caused by show() arrive.
                mIsPlaying = true
                handler.show()
            }
        } else {
            var handler = rewardVideoHandler ?: return
            if (handler.isReady()) {
                mIsPlaying = true

                val status = AdfurikunMovieOptions.getSoundStatus()
                if (status == AdfurikunSdk.Sound.ENABLE) {
                    handler.playVideoMute(2)
                } else if (status == AdfurikunSdk.Sound.DISABLE) {
                    handler.playVideoMute(1)
                }
                handler.show()
            }
        }
    }

    override fun preload() {
        // A load already in flight is not started twice.
        if (mIsLoading) {
            LogUtil.detail(TAG, "${logTag()} : preload() already loading. skip")
            return
        }

        if (isInterstitial()) {
            var handler = interstitialHandler ?: return
            // A handler that is already ready needs no load, so super.preload() runs only when a
            // load is really started.
            if (handler.isReady()) {
                return
            } else {
                super.preload()
                handler.load()
            }
        } else {
            var handler = rewardVideoHandler ?: return
            if (handler.isReady()) {
                return
            } else {
                super.preload()
                handler.load()
            }
        }
    }

    private fun createInterstitialHandler(context: Context, placementId: String, unitId: String) {
        val handler = MBNewInterstitialHandler(context, placementId, unitId)
        // Only some callbacks reach the base class; the others are just logged.
        handler.setInterstitialVideoListener(object : NewInterstitialListener {
            override fun onAdClicked(id: MBridgeIds?) {
                LogUtil.debug(TAG, "${logTag()}: NewInterstitialListener.onAdClicked placementId: ${id?.placementId}, unitId: ${id?.unitId}")
            }

            override fun onAdClose(id: MBridgeIds?, info: RewardInfo?) {
                LogUtil.debug(TAG, "${logTag()}: NewInterstitialListener.onAdClose placementId: ${id?.placementId}, unitId: ${id?.unitId}")
                // On close, notifyAdClose is always called before notifyPlayFinish.
                notifyAdClose()
                notifyPlayFinish()
            }

            // Closing with this reward info is only logged; the regular onAdClose path reports the
            // close.
            override fun onAdCloseWithNIReward(id: MBridgeIds?, info: RewardInfo?) {
                LogUtil.debug(TAG, "${logTag()}: NewInterstitialListener.onAdCloseWithNIReward placementId: ${id?.placementId}, unitId: ${id?.unitId}")
            }

            override fun onAdShow(id: MBridgeIds?) {
                LogUtil.debug(TAG, "${logTag()}: NewInterstitialListener.onAdShow placementId: ${id?.placementId}, unitId: ${id?.unitId}")
                notifyPlayStart()
            }

            override fun onEndcardShow(id: MBridgeIds?) {
                LogUtil.debug(TAG, "${logTag()}: NewInterstitialListener.onEndcardShow placementId: ${id?.placementId}, unitId: ${id?.unitId}")
            }

            // Campaign load success is only logged; the ad counts as prepared only at
            // onResourceLoadSuccess.
            override fun onLoadCampaignSuccess(id: MBridgeIds?) {
                LogUtil.debug(TAG, "${logTag()}: NewInterstitialListener.onLoadCampaignSuccess placementId: ${id?.placementId}, unitId: ${id?.unitId}")
            }

            override fun onResourceLoadFail(id: MBridgeIds?, message: String?) {
                LogUtil.debug(TAG, "${logTag()}: NewInterstitialListener.onResourceLoadFail placementId: ${id?.placementId}, unitId: ${id?.unitId}, message: $message")
                // A null message becomes "", and a failure is both sent with isSendEvent = true and
                // passed to notifyLoadFail.
                sendLoadFail(adNetworkKey, extra = message ?: "", isSendEvent = true)
                notifyLoadFail(AdNetworkError(adNetworkKey, message = message ?: ""))
            }

            override fun onResourceLoadSuccess(id: MBridgeIds?) {
                LogUtil.debug(TAG, "${logTag()}: NewInterstitialListener.onResourceLoadSuccess placementId: ${id?.placementId}, unitId: ${id?.unitId}")
                notifyPrepareSuccess()
            }

            override fun onShowFail(id: MBridgeIds?, message: String?) {
                LogUtil.debug(TAG, "${logTag()}: NewInterstitialListener.onShowFail placementId: ${id?.placementId}, unitId: ${id?.unitId}, message: $message")
                // A null show-failure message is passed on as "".
                notifyFailedPlaying(errorMessage = message ?: "")
            }

            override fun onVideoComplete(id: MBridgeIds?) {
                LogUtil.debug(TAG, "${logTag()}: NewInterstitialListener.onVideoComplete placementId: ${id?.placementId}, unitId: ${id?.unitId}")
                notifyVideoComplete()
            }
        })
        // The handler is stored only after its listener is attached, so preload never loads a
        // handler that has no listener.
        interstitialHandler = handler
    }

    private fun createRewardVideoHandler(context: Context, placementId: String, unitId: String) {
        val handler = MBRewardVideoHandler(context, placementId, unitId)
        // In this listener, onVideoLoadSuccess rather than onLoadSuccess marks the ad as prepared,
        // and clicks and end cards are only logged.
        handler.setRewardVideoListener(object : RewardVideoListener {
            override fun onAdClose(id: MBridgeIds?, info: RewardInfo?) {
                LogUtil.debug(TAG, "${logTag()}: RewardVideoListener.onAdClose placementId: ${id?.placementId}, unitId: ${id?.unitId}")
                notifyAdClose()
                notifyPlayFinish()
            }

            override fun onAdShow(id: MBridgeIds?) {
                LogUtil.debug(TAG, "${logTag()}: RewardVideoListener.onAdShow placementId: ${id?.placementId}, unitId: ${id?.unitId}")
                notifyPlayStart()
            }

            override fun onEndcardShow(id: MBridgeIds?) {
                LogUtil.debug(TAG, "${logTag()}: RewardVideoListener.onEndcardShow placementId: ${id?.placementId}, unitId: ${id?.unitId}")
            }

            override fun onLoadSuccess(id: MBridgeIds?) {
                LogUtil.debug(TAG, "${logTag()}: RewardVideoListener.onLoadSuccess placementId: ${id?.placementId}, unitId: ${id?.unitId}")
            }

            override fun onShowFail(id: MBridgeIds?, message: String?) {
                LogUtil.debug(TAG, "${logTag()}: RewardVideoListener.onShowFail placementId: ${id?.placementId}, unitId: ${id?.unitId}, message: $message")
                notifyFailedPlaying(errorMessage = message ?: "")
            }

            override fun onVideoAdClicked(id: MBridgeIds?) {
                LogUtil.debug(TAG, "${logTag()}: RewardVideoListener.onVideoAdClicked placementId: ${id?.placementId}, unitId: ${id?.unitId}")
            }

            override fun onVideoComplete(id: MBridgeIds?) {
                LogUtil.debug(TAG, "${logTag()}: RewardVideoListener.onVideoComplete placementId: ${id?.placementId}, unitId: ${id?.unitId}")
                notifyVideoComplete()
            }

            // A video load failure is handled like the interstitial resource failure: the message,
            // or "" when null, is sent as an event and passed to notifyLoadFail.
            override fun onVideoLoadFail(id: MBridgeIds?, message: String?) {
                LogUtil.debug(TAG, "${logTag()}: RewardVideoListener.onVideoLoadFail placementId: ${id?.placementId}, unitId: ${id?.unitId}, message: $message")
                sendLoadFail(adNetworkKey, extra = message ?: "", isSendEvent = true)
                notifyLoadFail(AdNetworkError(adNetworkKey, message = message ?: ""))
            }

            override fun onVideoLoadSuccess(id: MBridgeIds?) {
                LogUtil.debug(TAG, "${logTag()}: RewardVideoListener.onVideoLoadSuccess placementId: ${id?.placementId}, unitId: ${id?.unitId}")
                notifyPrepareSuccess()
            }
        })
        rewardVideoHandler = handler
    }

    /**
     * The same key names are read from options in initWorker and from the params bundle in
     * isCheckParams, so both must use these spellings.
     */
    companion object {
        private const val TAG = "adfurikun"
        private const val KEY_PLACEMENT_ID = "placement_id"
        private const val KEY_UNIT_ID = "unit_id"
        private const val KEY_APP_KEY = "app_key"
        private const val KEY_APP_ID = "app_id"
    }
}
