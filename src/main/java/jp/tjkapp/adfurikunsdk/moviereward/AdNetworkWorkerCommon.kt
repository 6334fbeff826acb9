package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import java.util.UUID

/**
 * What every network worker shares: its config detail and options, its loading and playing state,
 * test mode and the ids that tie its events together.
 */
abstract class AdNetworkWorkerCommon {

    enum class MediaType { Image, Movie }

    var mIsLoading = false
    var mIsPlaying = false
    var mIsTestMode = false
    var mSdkVersion: String? = null
    var mOptions: Bundle? = null

    private var mAdInfoDetail: AdInfoDetail? = null
    private var mLookupId: String? = null
    private var mImpressionLookupId: String? = null
    private var campaignId = ""
    private var creativeId = ""
    private var country = 0

    abstract fun getAdNetworkKey(): String
    abstract fun getAdNetworkName(): String
    abstract fun isProvideTestMode(): Boolean
    abstract fun isCheckParams(params: Bundle?): Boolean
    abstract fun initWorker()

    open fun isPrepared(): Boolean = false

    open fun play() {
    }

    open fun preload() {
        mIsLoading = true
    }

    open fun destroy() {
        mIsLoading = false
        mIsPlaying = false
    }

    /** Takes the detail's params as options; the detail's test flag holds only where the network provides a test mode. */
    fun initCommon(detail: AdInfoDetail) {
        mAdInfoDetail = detail
        mOptions = detail.convertParamToBundle()
        mIsTestMode = isProvideTestMode() && detail.isTestMode
    }

    fun setMAdInfoDetail(detail: AdInfoDetail) {
        mAdInfoDetail = detail
    }

    fun createLookupId() {
        mLookupId = UUID.randomUUID().toString()
    }

    fun getMLookupId(): String? = mLookupId

    fun setMImpressionLookupId(id: String?) {
        mImpressionLookupId = id
    }

    fun getMImpressionLookupId(): String? = mImpressionLookupId

    /** What the impression and close events carry about the ad that played. */
    fun getCustomParams(): Map<String, String> = mapOf(
        "campaign_id" to campaignId, "creative_id" to creativeId,
        "country" to country.toString()
    )

    fun isAdNetworkParamsValid(param: String?): Boolean = !param.isNullOrBlank() && param != "null"

    fun getLogPrefix(): String = "${getAdNetworkKey()}: ${getAdNetworkName()}"

    fun getOptions(): Bundle? = mOptions

    // the countdown ran out: the ad was seen to its end
    fun onPlayedToEnd() {
        LogUtil.detail("adfurikun", "${getLogPrefix()}: played to the end")
    }

    fun onPlaySuccess() {
        LogUtil.detail("adfurikun", "${getLogPrefix()}: play success")
    }

    fun setCampaignId(campaignId: String) {
        this.campaignId = campaignId
    }

    fun setCreativeId(creativeId: String) {
        this.creativeId = creativeId
    }

    fun setCountry(country: Int) {
        this.country = country
    }

    fun getCampaignId(): String? = campaignId

    companion object {
        /** True when the network's SDK class is present. */
        fun isEnable(adNetworkKey: String, sdkClassName: String): Boolean {
            if (sdkClassName.isBlank()) return false
            return try {
                Class.forName(sdkClassName)
                true
            } catch (e: Throwable) {
                LogUtil.debug_e("adfurikun", "$adNetworkKey: $sdkClassName not found")
                false
            }
        }

        /**
         * The worker "<base>_<name>" for the key, from workers (key to network name and SDK class),
         * or null when the key or its SDK is unknown.
         */
        fun <T> newWorker(base: Class<T>, adNetworkKey: String, workers: Map<String, Pair<String, String>>): T? {
            try {
                val (adnwName, className) = workers[adNetworkKey] ?: Pair("", "")
                if (adnwName.isNotBlank() && isEnable(adNetworkKey, className)) {
                    val ctr = Class.forName("${base.name}_$adnwName").getConstructor(String::class.java)
                    return base.cast(ctr.newInstance(adNetworkKey))
                }
            } catch (ignored: Exception) {
            }
            LogUtil.debug_e("adfurikun", "createWorker failed. $adNetworkKey")
            return null
        }
    }
}
