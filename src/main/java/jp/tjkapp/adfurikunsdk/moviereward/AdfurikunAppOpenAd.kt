/*
 * Runs an app open ad as a state machine: initialize() can warm up the first network from a
 * separate settings fetch, load() gets ad settings, orders the network entries and tries one
 * worker after another until one preloads, and play() shows the worker that is ready. The fields
 * loading, playing, adInfoIndex, loadingWorker and readyWorker hold the shared state, and most
 * changes to them happen in Runnables posted to the main thread. A timeout armed by load() can end
 * a load early with a NO_AD failure. A crash flag is saved while cached settings are used or an ad
 * plays, and removed when that load or play ends; while it stays set, the next load skips the
 * cache.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

/**
 * アプリオープン広告を扱うクラス
 */
class AdfurikunAppOpenAd(
    /** アプリId */
    val appId: String?,
    context: Context?
) {
    internal var listener: AdfurikunAppOpenAdListener? = null
    /**
     * Ordered network entries for the current load; load() and timeouts reset it to null so that
     * handleAdInfo builds it again.
     */
    internal var adInfoDetails: ArrayList<AdInfoDetail>? = null
    internal var errorList: MutableList<AdNetworkError>? = null
    /**
     * Worker that is preloading now; onLoadSuccess moves it to readyWorker.
     */
    internal var loadingWorker: AppOpenAdWorker? = null
    /**
     * Worker that finished preloading; while it is non-null isPrepared() is true.
     */
    internal var readyWorker: AppOpenAdWorker? = null
    internal var userAgent: String? = null
    private var getInfoListener: GetInfo.GetInfoListener? = null
    private var initializeGetInfoListener: GetInfo.GetInfoListener? = null
    /**
     * Epoch millis after which the load counts as timed out; 0 means no load has started, and
     * isTimedOut then stays false.
     */
    private var timeoutAt: Long = 0L
    private var initialized: Boolean = false
    private var appInitSent: Boolean = false
    internal var loading: Boolean = false
    /**
     * Set by initialize() and cleared by load() or by the first settings response, so
     * preloadFromInfo warms up a worker at most once for each initialize().
     */
    private var pendingLoad: Boolean = false
    internal var playing: Boolean = false
    /**
     * Position in adInfoDetails of the entry being tried; it is -1 before the first entry because
     * nextDetail increments it before it reads.
     */
    private var adInfoIndex: Int = -1
    /**
     * getInfo serves load(); initializeGetInfo serves initialize() and the refresh after an ad
     * closes; both share one session id.
     */
    private var getInfo: GetInfo? = null
    private var initializeGetInfo: GetInfo? = null
    internal var handler: Handler? = null

    init {
        AdfurikunEventTracker.setInitTime(appId)
        AdfurikunSdk.init(context)
        val sessionId = UUID.randomUUID().toString()
        // The posted Runnable sets userAgent later, so both GetInfo objects are built with the
        // value userAgent held at construction and are updated when the Runnable runs.
        AdfurikunSdk.mainThreadHandler?.post(Runnable {
            userAgent = GlossomAdsDevice.getUserAgent(AdfurikunSdk.appContext)
            getInfo?.userAgent = userAgent
            initializeGetInfo?.userAgent = userAgent
        })
        if (appId != null) {
            FileUtil.saveSessionId(appId, sessionId)
        }
        // A null appId is passed to GetInfo as an empty string.
        getInfo = GetInfo(appId ?: "", userAgent, 27, sessionId).apply {
            setGetInfoListener(createGetInfoListener())
        }
        initializeGetInfo = GetInfo(appId ?: "", userAgent, 27, sessionId).apply {
            setGetInfoListener(createInitializeListener())
        }
        // Timeout checks run on the main thread, like every other change to a load's state.
        handler = Handler(Looper.getMainLooper())
    }

    /**
     * リスナーをセット
     *
     * @param listener
     */
    fun setAdfurikunAppOpenAdListener(listener: AdfurikunAppOpenAdListener?) {
        this.listener = listener
    }

    /**
     * 初期化を行う
     */
    fun initialize() {
        // Only the first call does anything; later calls return at once.
        if (!initialized) {
            initialized = true
            pendingLoad = true
            val gi = initializeGetInfo
            if (gi != null) {
                val cached = gi.adInfoCache
                // Cached settings are warmed up at once; otherwise forceUpdate answers through
                // createInitializeListener, which also calls preloadFromInfo.
                if (cached != null) {
                    preloadFromInfo(cached)
                } else {
                    gi.forceUpdate()
                }
            }
        }
    }

    /**
     * 広告が準備できているかを判断する
     *
     * @return 準備ができている場合はtrue、まだの場合はfalse
     * @description 準備ができているかを判断する（準備ができたら、AdfurikunAppOpenAdListenerのonPrepareSuccess()
     * が呼ばれる）
     */
    fun isPrepared(): Boolean = readyWorker != null

    /**
     * 広告の準備をする
     *
     * @description 広告の準備をする（準備ができたら、AdfurikunAppOpenAdListenerのonPrepareSuccess()が呼ばれる）
     */
    @Synchronized
    fun load(timeout: Long) {
        AdfurikunSdk.mainThreadHandler?.post(Runnable {
            // A load() made while another is running does not restart it; it fails at once with
            // LOADING.
            if (!loading) {
                loading = true
                pendingLoad = false
                // 0以下の場合は3秒でタイムアウトする
                val timeoutMillis = if (timeout <= 0L) 3000L else timeout
                // Example: load(0) at now = 10_000 gives timeoutMillis 3000 and timeoutAt 13_000,
                // and checkTimeoutTask runs about 3000 ms later.
                timeoutAt = System.currentTimeMillis() + timeoutMillis
                adInfoIndex = -1
                adInfoDetails = null
                loadingWorker = null
                // Each load collects network errors in a fresh list, which goes with its final
                // failure.
                errorList = ArrayList()
                handler?.postDelayed(checkTimeoutTask, timeoutMillis)
                requestAdInfo()
                return@Runnable
            }
            listener?.onPrepareFailure(
                appId,
                AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.LOADING)
            )
        })
    }

    /**
     * 広告の再生をする
     */
    @Synchronized
    fun play(activity: Activity) {
        AdfurikunSdk.mainThreadHandler?.post(Runnable {
            // A call made while an ad plays, or while no worker is ready, is ignored and no
            // callback is made.
            if (!playing) {
                val worker = readyWorker ?: return@Runnable
                // The crash flag stays set until onAdClose removes it.
                FileUtil.saveAdfCrashFlg(appId)
                AdfurikunSdk.setActivity(activity)
                playing = true
                worker.play()
                // Clearing readyWorker makes isPrepared() false, so each prepared ad plays only
                // once.
                readyWorker = null
            }
        })
    }

    private fun requestAdInfo() {
        val getInfo = getInfo ?: return
        AdfurikunEventTracker.setRequestGetinfoTime(appId)
        // A flag left by an earlier cached load or play means the cache is skipped and fresh
        // settings are fetched.
        if (FileUtil.isAdfCrashFlg(appId)) {
            getInfo.forceUpdate()
            return
        }
        val info = getInfo.adInfoCache
        if (info != null) {
            // The flag stays set until this load succeeds or fails for good.
            FileUtil.saveAdfCrashFlg(appId)
            getInfo.setAdInfo(info)
            AdfurikunEventTracker.setResponseGetinfoTime(appId)
            handleAdInfo(info)
            return
        }
        getInfo.forceUpdate()
    }

    private fun createGetInfoListener(): GetInfo.GetInfoListener? {
        if (getInfoListener == null) {
            getInfoListener = object : GetInfo.GetInfoListener {
                override fun updateSuccess(info: AdInfo?) {
                    // Responses that arrive when no load is running are dropped.
                    if (loading) {
                        if (info != null) {
                            handleAdInfo(info)
                        } else {
                            notifyPrepareFailure(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE)
                        }
                    }
                }

                override fun updateFail(code: Int, message: String?, error: Exception?) {
                    if (loading) {
                        notifyPrepareFailure(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE)
                    }
                }
            }
        }
        return getInfoListener
    }

    private fun createInitializeListener(): GetInfo.GetInfoListener? {
        if (initializeGetInfoListener == null) {
            initializeGetInfoListener = object : GetInfo.GetInfoListener {
                override fun updateSuccess(info: AdInfo?) {
                    // Only acts while pendingLoad is still set; after an ad closes it is usually
                    // false, so the refresh only updates settings.
                    preloadFromInfo(info)
                }

                override fun updateFail(code: Int, message: String?, error: Exception?) {
                    pendingLoad = false
                }
            }
        }
        return initializeGetInfoListener
    }

    private fun preloadFromInfo(info: AdInfo?) {
        // Only the first entry is warmed up: its worker is initialized but gets no listener and no
        // preload call, and its exceptions are ignored.
        if (!loading && pendingLoad) {
            val detail = info?.adInfoDetailArray?.let {
                if (!it.isEmpty()) it[0] else null
            }
            if (detail != null) {
                val worker = AppOpenAdWorker.createWorker(detail.adNetworkKey)
                if (worker != null && worker.isCheckParams(detail.convertParamToBundle())) {
                    AdfurikunSdk.mainThreadHandler?.post(Runnable {
                        try {
                            worker.init(detail, getInfo, null, null, 0)
                        } catch (e: Exception) {
                        }
                    })
                }
            }
            // Cleared even when there is no usable entry, so a later settings response does not
            // try again.
            pendingLoad = false
        }
    }

    internal val workerListener: AppOpenAdWorker.WorkerListener =
        object : AppOpenAdWorker.WorkerListener {
            override fun onLoadSuccess(adNetworkKey: String?) {
                handler?.removeCallbacks(checkTimeoutTask)
                FileUtil.removeAdfCrashFlg(appId)
                // A success that comes after the deadline becomes a NO_AD failure, and the worker
                // is destroyed.
                if (handleTimeout()) {
                    return
                }
                loading = false
                readyWorker = loadingWorker
                AdfurikunSdk.mainThreadHandler?.post(Runnable {
                    listener?.onPrepareSuccess(appId)
                })
            }

            override fun onAdClose(data: AppOpenAdData) {
                FileUtil.removeAdfCrashFlg(appId)
                playing = false
                listener?.onAdClose(data)
                // Settings are fetched again after each close through the initialize listener.
                initializeGetInfo?.forceUpdate()
            }

            override fun onStartPlaying(data: AppOpenAdData) {
                listener?.onStartPlaying(data)
            }

            override fun onFailedPlaying(data: AppOpenAdData, error: AdfurikunMovieError?) {
                playing = false
                listener?.onFailedPlaying(data, error)
            }

            override fun onLoadFail(error: AdNetworkError?) {
                val details = adInfoDetails
                val size = details?.size ?: 0
                if (error != null) {
                    errorList?.add(error)
                }
                // Example: 2 entries, index 1 fails, 2 > 1 so the next entry is tried; nextDetail
                // then moves the index to 2 and finds nothing, and this second call sees 2 > 2 as
                // false and reports NO_AD.
                if (size > adInfoIndex) {
                    preloadNextDetail()
                    return
                }
                FileUtil.removeAdfCrashFlg(appId)
                if (handleTimeout()) {
                    return
                }
                notifyPrepareFailure(AdfurikunMovieError.MovieErrorType.NO_AD)
            }
        }

    /**
     * After a timeout errorList is null, so the error carries no network list.
     */
    internal fun notifyPrepareFailure(type: AdfurikunMovieError.MovieErrorType?) {
        loading = false
        handler?.removeCallbacks(checkTimeoutTask)
        AdfurikunSdk.mainThreadHandler?.post(Runnable {
            listener?.onPrepareFailure(appId, AdfurikunMovieError(type, errorList))
        })
    }

    @Synchronized
    private fun handleAdInfo(info: AdInfo?) {
        if (info == null) {
            return
        }
        AdfurikunEventTracker.setResponseGetinfoTime(appId)
        // App init is sent only once for each instance; each settings response gets a new load id
        // and an ad load event.
        if (!appInitSent) {
            appInitSent = true
            AdfurikunEventTracker.sendAppInit(null, getInfo)
        }
        getInfo?.let { gi ->
            gi.createLoadId()
            AdfurikunEventTracker.sendAdLoad(null, gi)
        }
        val mode = info.deliveryWeightMode
        try {
            // WATERFALL replaces the list only when the conversion gives a non-empty result;
            // errors in either reordering are ignored and the list stays as it was.
            if (DeliveryWeightMode.WATERFALL == mode) {
                val sameAdNetwork = Util.convertSameAdNetworkWeight(info.adInfoDetailArray)
                if (sameAdNetwork.size > 0) {
                    info.adInfoDetailArray.clear()
                    info.adInfoDetailArray.addAll(sameAdNetwork)
                }
            } else if (DeliveryWeightMode.HYBRID == mode) {
                info.sortOnHybrid()
            }
        } catch (e: Exception) {
        }
        // Only the first response of a load builds the list; a later response in the same load
        // goes on with the current list and index.
        if (adInfoDetails == null) {
            adInfoDetails = selectWeightedDetails(info)
        }
        preloadNextDetail()
    }

    // RANDOMモードでは国別の重みに従ってリストをその場で並べ替える
    private fun selectWeightedDetails(info: AdInfo): ArrayList<AdInfoDetail> {
        val result = info.adInfoDetailArray
        if (DeliveryWeightMode.RANDOM == info.deliveryWeightMode) {
            try {
                val size = result.size
                if (size > 0) {
                    val selector = RandomWeightSelector()
                    val countryCode = Util.getCountryCodeFromRegion()
                    for (detail in result) {
                        var weight = 0
                        val map = detail.weight
                        // An entry with no weight for the region's country code is added with
                        // weight 0.
                        if (map != null && map.containsKey(countryCode)) {
                            weight = map[countryCode] ?: 0
                        }
                        selector.add(detail.adNetworkKey, weight, detail)
                    }
                    // result is the same object as info.adInfoDetailArray, so the AdInfo itself is
                    // reordered. Entries that yield no AdInfoDetail are dropped, so the list can
                    // shrink.
                    result.clear()
                    // Draws as many times as there were entries.
                    for (i in 0 until size) {
                        val entity = selector.nextEntity()
                        val detail = entity?.userdata as? AdInfoDetail
                        if (detail != null) {
                            result.add(detail)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return result
    }

    private fun nextDetail(details: ArrayList<AdInfoDetail>?): AdInfoDetail? {
        return try {
            // Past the end, get throws and null is returned, and adInfoIndex is left equal to the
            // list size.
            adInfoIndex++
            details?.get(adInfoIndex)
        } catch (e: Exception) {
            null
        }
    }

    @Synchronized
    internal fun preloadNextDetail() {
        // The deadline is checked before each new attempt.
        if (handleTimeout()) {
            return
        }
        val data = nextDetail(adInfoDetails) ?: run {
            // When the entries run out, onLoadFail(null) decides on the final NO_AD failure.
            loading = false
            workerListener.onLoadFail(null)
            return
        }
        val adNetworkKey = data.adNetworkKey
        LogUtil.debug_w("adfurikun", "作成対象: $adNetworkKey")
        val worker = AppOpenAdWorker.createWorker(adNetworkKey)
        // Entries whose worker can't be made or whose parameters fail the check are skipped; each
        // call moves the index forward, so this recursion stops at the end of the list.
        if (worker == null || !worker.isCheckParams(data.convertParamToBundle())) {
            LogUtil.detail_i("adfurikun", "作成できない: $adNetworkKey")
            preloadNextDetail()
            return
        }
        loadingWorker = worker
        AdfurikunSdk.mainThreadHandler?.post(Runnable {
            try {
                worker.init(data, getInfo, null, null, 0)
                // The listener is set before preload, so the preload result reaches
                // workerListener.
                worker.workerListener = workerListener
                worker.preload()
                LogUtil.detail_i("adfurikun", "作成した: $adNetworkKey")
            } catch (e: Exception) {
                // A worker that throws counts as a failed load, so the next network is tried.
                worker.destroy()
                workerListener.onLoadFail(AdNetworkError(adNetworkKey, null, e.message))
            }
        })
    }

    private val checkTimeoutTask = object : Runnable {
        override fun run() {
            // Has no effect once the load has already succeeded or failed.
            if (loading) {
                handleTimeout()
            }
        }
    }

    private fun isTimedOut(): Boolean {
        return timeoutAt > 0L && timeoutAt < System.currentTimeMillis()
    }

    internal fun handleTimeout(): Boolean {
        if (!isTimedOut()) {
            return false
        }
        // Ends the load: the index and list are reset, and the worker that was loading is
        // destroyed.
        loading = false
        adInfoIndex = -1
        adInfoDetails = null
        loadingWorker?.destroy()
        loadingWorker = null
        errorList = null
        notifyPrepareFailure(AdfurikunMovieError.MovieErrorType.NO_AD)
        return true
    }

    /**
     * インスタンスを破棄する
     *
     * @description アプリオープン広告のインスタンスを破棄する
     */
    @Synchronized
    fun destroy() {
        // The pending timeout is removed first, so it cannot run against an instance that is
        // destroyed.
        handler?.removeCallbacks(checkTimeoutTask)
        getInfo?.destroy()
        getInfo = null
        getInfoListener = null
        initializeGetInfo?.destroy()
        initializeGetInfo = null
        initializeGetInfoListener = null
        adInfoDetails?.clear()
        adInfoDetails = null
        errorList = null
        loadingWorker?.destroy()
        loadingWorker = null
        readyWorker?.destroy()
        readyWorker = null
    }

    companion object {}
}
