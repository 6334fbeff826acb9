/*
 * Runs one rewarded ad unit; load and play post their work to the main thread. load() reuses the
 * cached config or asks GetInfo for a new one, handleAdInfo orders the networks by the config's
 * mode, and preloadNextDetail tries them one worker at a time, while timeoutTask drops a network
 * that takes too long. workerListener moves a worker from loadingWorker to readyWorker on success,
 * and play() moves it to playingWorker; callbacks from any other worker are ignored. A crash flag,
 * saved before play and removed on close, load failure or success, decides whether the next load
 * may trust the cache.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import java.util.UUID

/**
 * A rewarded movie ad unit (app id). load() fetches the unit's config with GetInfo, orders its
 * networks, then tries them one after another, each within the config's network timeout, until
 * one is prepared. play() shows that ad; the listener hears prepare, start, finish, failure and
 * close on the main thread. Each prepared ad plays once.
 */
class AdfurikunMovieReward(val appId: String, private val activity: Activity?, isAutoLoad: Boolean) {

    private var listener: AdfurikunMovieRewardListener? = null
    var mGetInfo: GetInfo? = null
        private set
    private var details: ArrayList<AdInfoDetail>? = null
    /**
     * Index of the network being tried; it starts at -1 so that preloadNextDetail's pre-increment
     * begins at 0.
     */
    private var detailIndex = -1
    private var loading = false
    private var appInitSent = false
    private var loadingWorker: AdNetworkWorker? = null
    private var readyWorker: AdNetworkWorker? = null
    private var playingWorker: AdNetworkWorker? = null
    /**
     * Errors from every network tried in the current load, passed to onPrepareFailure; each new
     * load clears them.
     */
    private val errors = ArrayList<AdNetworkError>()

    fun setAdfurikunMovieRewardListener(listener: AdfurikunMovieRewardListener?) {
        this.listener = listener
    }

    fun isPrepared(): Boolean = readyWorker?.isPrepared() == true

    fun load() {
        AdfurikunSdk.runOnMainThread(Runnable {
            // After onDestroy mGetInfo is null and load does nothing; a load that is already
            // running is not restarted.
            val getInfo = mGetInfo ?: return@Runnable
            if (loading) {
                return@Runnable
            }
            // An ad that is still ready is reported again instead of loading another.
            if (isPrepared()) {
                listener?.onPrepareSuccess(true)
                return@Runnable
            }
            loading = true
            errors.clear()
            details = null
            detailIndex = -1
            AdfurikunEventTracker.setRequestGetinfoTime(appId)
            val cached = getInfo.adInfoCache
            // The cache is used only when no crash flag is saved. A play that never closed leaves
            // the flag, which forces a new config request whose answer comes back through
            // getInfoListener.
            if (cached != null && !FileUtil.isAdfCrashFlg(appId)) {
                getInfo.setAdInfo(cached)
                handleAdInfo(cached)
            } else {
                getInfo.forceUpdate()
            }
        }, 0L)
    }

    fun play() {
        AdfurikunSdk.runOnMainThread(Runnable {
            val worker = readyWorker ?: return@Runnable
            // A second play while an ad is showing, or a play of an ad no longer prepared, is
            // ignored.
            if (playingWorker != null || !worker.isPrepared()) {
                return@Runnable
            }
            // The flag stays saved until onAdClose, so if the app dies during the ad, the next
            // load skips the cached config.
            FileUtil.saveAdfCrashFlg(appId)
            readyWorker = null
            playingWorker = worker
            worker.play()
        }, 0L)
    }

    fun onResume() {
        AdfurikunSdk.setActivity(activity)
    }

    fun onPause() {
    }

    fun onDestroy() {
        // The pending timeout is removed first so it cannot start another network after the
        // workers are destroyed.
        timeoutTask.let { AdfurikunSdk.mainThreadHandler?.removeCallbacks(it) }
        loading = false
        listOf(loadingWorker, readyWorker, playingWorker).forEach { it?.destroy() }
        loadingWorker = null
        readyWorker = null
        playingWorker = null
        mGetInfo?.destroy()
        mGetInfo = null
        listener = null
        if (AdfurikunEventSender.mLatestMediator === this) {
            AdfurikunEventSender.mLatestMediator = null
        }
    }

    private val getInfoListener = object : GetInfo.GetInfoListener {
        override fun updateSuccess(info: AdInfo?) {
            // An answer that arrives after the load has ended or failed is ignored.
            if (loading) {
                if (info != null) handleAdInfo(info) else notifyPrepareFailure(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE)
            }
        }

        override fun updateFail(code: Int, message: String?, error: Exception?) {
            if (loading) {
                notifyPrepareFailure(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE)
            }
        }
    }

    private fun handleAdInfo(info: AdInfo) {
        val getInfo = mGetInfo ?: return
        AdfurikunEventTracker.setResponseGetinfoTime(appId)
        if (!appInitSent) {
            appInitSent = true
            AdfurikunEventTracker.sendAppInit(this, getInfo)
        }
        getInfo.createLoadId()
        AdfurikunEventTracker.sendAdLoad(this, getInfo)
        // WATERFALL passes the list through Util.convertSameAdNetworkWeight. HYBRID sorts by
        // country weight. RANDOM draws networks from a weighted selector until nextEntity gives
        // null or something that is not a detail.
        details = when (info.deliveryWeightMode) {
            DeliveryWeightMode.WATERFALL -> Util.convertSameAdNetworkWeight(info.adInfoDetailArray)
            DeliveryWeightMode.HYBRID -> {
                info.sortOnHybrid()
                ArrayList(info.adInfoDetailArray)
            }
            DeliveryWeightMode.RANDOM -> {
                val selector = RandomWeightSelector()
                val country = Util.getCountryCodeFromRegion()
                info.adInfoDetailArray.forEach { selector.add(it.adNetworkKey, it.getWeight(country), it) }
                val ordered = ArrayList<AdInfoDetail>()
                while (true) {
                    val detail = selector.nextEntity()?.userdata as? AdInfoDetail ?: break
                    ordered.add(detail)
                }
                ordered
            }
        }
        preloadNextDetail()
    }

    /** Tries the next network of the order; a network without a worker or with bad params is skipped. */
    private fun preloadNextDetail() {
        val list = details ?: return
        // A skipped network adds a "not available" error and the loop moves on; when the order
        // runs out, the load fails with NO_AD and the collected errors.
        while (++detailIndex < list.size) {
            val detail = list[detailIndex]
            val worker = AdNetworkWorker.createWorker(detail.adNetworkKey)
            if (worker == null || !worker.isCheckParams(detail.convertParamToBundle())) {
                LogUtil.detail_i("adfurikun", "not available: ${detail.adNetworkKey}")
                errors.add(AdNetworkError(detail.adNetworkKey, null, "not available"))
                continue
            }
            loadingWorker = worker
            val timeout = mGetInfo?.adInfo?.adInfoConfig?.adnwTimeout ?: AdInfoConfig.DEFAULT_ADNW_TIMEOUT
            // The timeout is armed before init and preload, so a worker that never answers is
            // still dropped; adnw_timeout 3 posts the task 3000 ms later.
            AdfurikunSdk.mainThreadHandler?.postDelayed(timeoutTask, timeout * 1000L)
            worker.init(detail, mGetInfo, workerListener)
            worker.preload()
            return
        }
        notifyPrepareFailure(AdfurikunMovieError.MovieErrorType.NO_AD)
    }

    private val timeoutTask = Runnable {
        // If the worker has already answered, loadingWorker is null and the late task does
        // nothing.
        val worker = loadingWorker ?: return@Runnable
        errors.add(AdNetworkError(worker.getAdNetworkKey(), null, "timeout"))
        loadingWorker = null
        // destroy clears the worker's listener, so a late success from this worker is never heard.
        worker.destroy()
        preloadNextDetail()
    }

    private fun notifyPrepareFailure(type: AdfurikunMovieError.MovieErrorType) {
        loading = false
        AdfurikunSdk.mainThreadHandler?.removeCallbacks(timeoutTask)
        FileUtil.removeAdfCrashFlg(appId)
        listener?.onPrepareFailure(AdfurikunMovieError(type, errors))
    }

    private fun data(worker: AdNetworkWorker) = MovieRewardData(worker.getAdNetworkKey(), worker.getAdNetworkName())

    private val workerListener = object : AdNetworkWorker.WorkerListener {
        override fun onPrepareSuccess(worker: AdNetworkWorker) {
            // This identity check drops callbacks from a worker that timed out or has been
            // replaced.
            if (worker !== loadingWorker) return
            AdfurikunSdk.mainThreadHandler?.removeCallbacks(timeoutTask)
            loading = false
            loadingWorker = null
            readyWorker = worker
            FileUtil.removeAdfCrashFlg(appId)
            AdfurikunEventTracker.sendAdFill(this@AdfurikunMovieReward, mGetInfo)
            listener?.onPrepareSuccess(true)
        }

        override fun onLoadFail(worker: AdNetworkWorker, error: AdNetworkError) {
            if (worker !== loadingWorker) return
            AdfurikunSdk.mainThreadHandler?.removeCallbacks(timeoutTask)
            errors.add(error)
            loadingWorker = null
            worker.destroy()
            preloadNextDetail()
        }

        override fun onStartPlaying(worker: AdNetworkWorker) {
            if (worker === playingWorker) listener?.onStartPlaying(data(worker))
        }

        override fun onFinishedPlaying(worker: AdNetworkWorker) {
            if (worker === playingWorker) listener?.onFinishedPlaying(data(worker))
        }

        override fun onFailedPlaying(worker: AdNetworkWorker, error: AdNetworkError) {
            if (worker === playingWorker) listener?.onFailedPlaying(data(worker))
        }

        override fun onAdClose(worker: AdNetworkWorker) {
            // Only on close does the unit free the worker and clear the crash flag; another load
            // is needed before the next play.
            if (worker !== playingWorker) return
            FileUtil.removeAdfCrashFlg(appId)
            playingWorker = null
            listener?.onAdClose(data(worker))
            worker.destroy()
        }
    }

    init {
        AdfurikunEventTracker.setInitTime(appId)
        AdfurikunSdk.setActivity(activity)
        val sessionId = UUID.randomUUID().toString()
        FileUtil.saveSessionId(appId, sessionId)
        // The listener is attached here, so load() finds mGetInfo ready; the user agent is filled
        // in afterwards on the main thread.
        mGetInfo = GetInfo(appId, null, GetInfo.AD_TYPE_REWARD, sessionId).apply {
            setGetInfoListener(getInfoListener)
        }
        AdfurikunSdk.runOnMainThread(Runnable {
            mGetInfo?.userAgent = GlossomAdsDevice.getUserAgent(AdfurikunSdk.getAppContext())
        }, 0L)
        // The newest unit becomes the fallback config source for severe events until it is
        // destroyed.
        AdfurikunEventSender.mLatestMediator = this
    }
}
