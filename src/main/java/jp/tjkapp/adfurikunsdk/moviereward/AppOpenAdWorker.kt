/*
 * Wraps an app open ad network SDK behind one lifecycle: load, report readiness, show, and report
 * impressions, failures and closes. createWorker picks a subclass by network key and builds it by
 * reflection, and init stores the ad info, timeout and ids and then hands off to the subclass's
 * initWorker. preload starts a timed lookup, and the subclass then calls the notify methods. Each
 * notify method sends a tracker event and forwards the result to workerListener, with the play and
 * close callbacks posted to the main thread. destroy drops the listener, the info and the cached
 * ad data.
 */
package jp.tjkapp.adfurikunsdk.moviereward

abstract class AppOpenAdWorker: AdNetworkWorkerCommon() {

    private var adData: AppOpenAdData? = null
    /**
     * Returns the AppOpenAdData stored by init; before init or after destroy it builds a new
     * object from the current campaign id, key and name on every access.
     */
    private val getAdData: AppOpenAdData
        get() = if (adData != null) {
            adData as AppOpenAdData
        } else {
            AppOpenAdData(getCampaignId(),getAdNetworkKey(),getAdNetworkName())
        }

    var workerListener: WorkerListener? = null
    private var getInfo: GetInfo? = null
    var mGetInfo: GetInfo?
        get() = getInfo
        set(value) { getInfo = value }

    /**
     * Overwritten by init from the ad info config when one is present; the subclass multiplies it
     * by 1000 when passing it to the load request.
     */
    var adnwTimeout = AdInfoConfig.DEFAULT_ADNW_TIMEOUT

    /**
     * Set by startLookup and read by notifyLoadSuccess; it stays 0 until a preload has run.
     */
    private var lookupStartTime: Long = 0

    override fun destroy() {
        super.destroy()
        workerListener = null
        getInfo = null
        adData = null
    }

    private fun startLookup() {
        // A new lookup id is created per load, and notifyPlaySuccess and notifyPlayFail later
        // reuse it.
        createLookupId()
        lookupStartTime = System.currentTimeMillis()
        AdfurikunEventTracker.sendAdLookup(
            null,
            getAdNetworkKey(),
            getInfo,
            null
        )
    }

    /**
     * initWorker runs last so the subclass already sees the ad detail, getInfo, ids and timeout;
     * null campaign and creative ids are stored as empty strings, while adData receives the raw
     * campaignId.
     */
    fun init(detail: AdInfoDetail, getInfo: GetInfo?, campaignId: String?,
             creativeId: String?, country: Int) {
        initCommon(detail)

        setMAdInfoDetail(detail)
        this.getInfo = getInfo
        val config = getInfo?.adInfo?.adInfoConfig
        adnwTimeout = config?.adnwTimeout ?: AdInfoConfig.DEFAULT_ADNW_TIMEOUT

        setCampaignId(campaignId ?: "")
        setCreativeId(creativeId ?: "")
        setCountry(country)

        adData = AppOpenAdData(campaignId, getAdNetworkKey(), getAdNetworkName())

        initWorker()
    }

    /**
     * Base answer; subclasses override it to reflect whether an ad is actually loaded.
     */
    override fun isPrepared(): Boolean = true

    override fun preload() {
        super.preload()
        startLookup()
    }

    open fun notifyLoadSuccess() {
        // Integer division gives whole seconds, truncated: a load 2500 ms after lookupStartTime
        // reports 2.
        val timeToLoad = (System.currentTimeMillis() - lookupStartTime) / 1000L

        AdfurikunEventTracker.sendAdReady(
            null,
            getAdNetworkKey(),
            0,
            timeToLoad,
            getInfo,
            null
        )
        AdfurikunEventTracker.sendAdFill(
            null,
            getInfo
        )

        workerListener?.onLoadSuccess(getAdNetworkKey())
    }

    open fun notifyLoadError(errorCode: Int?, errorMessage: String?) {
        workerListener?.onLoadFail(
            AdNetworkError(getAdNetworkKey(),errorCode,errorMessage)
        )
    }

    open fun notifyPlaySuccess() {
        // Copies the load's lookup id to the impression id so notifyAdClose reports the close
        // under the same id as this impression.
        setMImpressionLookupId(getMLookupId())

        onPlaySuccess()

        AdfurikunEventTracker.sendVideoImpression(
            null,
            getAdNetworkKey(),
            getCustomParams(),
            getInfo,
            null
        )

        // workerListener is read when the runnable runs, so a destroy before then means no
        // callback is made.
        AdfurikunSdk.mainThreadHandler?.post(object : Runnable {
            override fun run() {
                workerListener?.onStartPlaying(getAdData)
            }
        })
    }

    open fun notifyPlayFail(errorCode: Int = 0, errorMessage: String = "") {
        val errorInfo = EventErrorInfo(PLAY_ERROR_EVENT_TYPE, errorCode, errorMessage)
        AdfurikunEventTracker.sendVideoError(
            null,
            getAdNetworkKey(),
            errorInfo,
            getInfo,
            getMLookupId()
        )

        AdfurikunSdk.mainThreadHandler?.post(object : Runnable {
            override fun run() {
                workerListener?.onFailedPlaying(
                    getAdData,
                    AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE)
                )
            }
        })
    }

    open fun notifyAdClose() {
        AdfurikunEventTracker.sendVideoClose(
            null,
            getAdNetworkKey(),
            getCustomParams(),
            getInfo,
            getMImpressionLookupId()
        )

        AdfurikunSdk.mainThreadHandler?.post(object : Runnable {
            override fun run() {
                workerListener?.onAdClose(getAdData)
            }
        })
    }

    companion object {

        const val PLAY_ERROR_EVENT_TYPE = "play_error"

        /**
         * Maps a key to a network name and SDK class name, and returns a class name only if
         * isEnable accepts the key and class and the name is not blank. For example, key "6090"
         * gives the package name plus ".AppOpenAdWorker_Pangle", and unlisted keys give "".
         */
        private fun getWorkerClassName(adNetworkKey: String): String {
            val (adnwName, className) = when (adNetworkKey) {
                // Pangle
                "6017" -> Pair("Pangle", "com.bytedance.sdk.openadsdk.TTAdSdk")
                "6090" -> Pair("Pangle", "com.bytedance.sdk.openadsdk.TTAdSdk")
                "6091" -> Pair("Pangle", "com.bytedance.sdk.openadsdk.TTAdSdk")
                "6092" -> Pair("Pangle", "com.bytedance.sdk.openadsdk.TTAdSdk")
                "6093" -> Pair("Pangle", "com.bytedance.sdk.openadsdk.TTAdSdk")
                "6094" -> Pair("Pangle", "com.bytedance.sdk.openadsdk.TTAdSdk")
                else -> Pair("", "")
            }
            if (isEnable(adNetworkKey, className) && adnwName.isNotBlank()) {
                return AppOpenAdWorker::class.java.`package`?.name + ".AppOpenAdWorker_${adnwName}"
            } else {
                return ""
            }
        }

        /**
         * The subclass must have a constructor taking a single String, which receives the key. Any
         * exception ends in the failure log and null, while an instance of the wrong type returns
         * null directly through as?.
         */
        fun createWorker(adNetworkKey: String): AppOpenAdWorker? {
            try {
                val workerName = getWorkerClassName(adNetworkKey)
                if (workerName.isBlank()) {
                    LogUtil.debug_e("adfurikun", "createWorker $adNetworkKey: sdk not found.")
                    return null
                }

                LogUtil.debug("adfurikun", "AppOpenAdWorker_ workerName[${workerName}]")
                val workerClass = Class.forName(workerName)
                val ctr = workerClass.getConstructor(String::class.java)
                val instance = ctr.newInstance(adNetworkKey)

                return instance as? AppOpenAdWorker
            } catch (ignored: Exception) {
            }
            LogUtil.debug_e("adfurikun", "createWorker failed. $adNetworkKey")
            return null
        }
    }

    /**
     * The load callbacks run on whatever thread calls notifyLoadSuccess or notifyLoadError, while
     * the play and close callbacks arrive on the main handler.
     */
    interface WorkerListener {
        fun onLoadSuccess(adNetworkKey: String?)
        fun onLoadFail(adNetworkError: AdNetworkError?)
        fun onStartPlaying(data: AppOpenAdData)
        fun onFailedPlaying(data: AppOpenAdData, adfurikunMovieError: AdfurikunMovieError?)
        fun onAdClose(data: AppOpenAdData)
    }
}
