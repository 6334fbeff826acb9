/*
 * Drives the rewarded movie end to end against a local AdConfigServer and appends each listener
 * callback to events as a short string, so each test compares that list with the exact sequence it
 * expects. setUp starts the server with a network timeout of 10 before every test, and tearDown
 * stops it. load() creates, resumes and loads a reward and zeroes elapsed; runUntil then advances
 * the main looper's virtual clock in 50 ms steps until a callback arrives. Other tests read the
 * try order from the failure's adNetworkErrors, check timeouts, restore the event queue file, and
 * check a bare worker's finish and close order.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import adserver.AdConfigServer
import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rewarded movie through each network the config names, and the mediation's rules. */
@RunWith(RobolectricTestRunner::class)
class AdfurikunMovieRewardTest {

    private lateinit var activity: Activity
    /**
     * Callbacks in arrival order, each a name and, for play callbacks, the network key after a
     * colon, as in start:<key>; each test instance starts it empty, and watch expects only its own
     * callbacks in it.
     */
    private val events = ArrayList<String>()
    /**
     * The last prepare failure; tests read its adNetworkErrors, whose keys triedKeys returns in
     * order.
     */
    private var error: AdfurikunMovieError? = null
    /**
     * Virtual milliseconds that runUntil has advanced since the last load(), which zeroes it; the
     * not-ready test checks that it reached 3000.
     */
    private var elapsed = 0L

    private val recorder = object : AdfurikunMovieRewardListener {
        override fun onPrepareSuccess(isManualLoad: Boolean) {
            events.add("prepare")
        }

        override fun onPrepareFailure(error: AdfurikunMovieError) {
            // The qualified this is needed because the parameter named error hides the field.
            this@AdfurikunMovieRewardTest.error = error
            events.add("fail:${error.errorType}")
        }

        override fun onStartPlaying(data: MovieRewardData) {
            events.add("start:${data.adnetworkKey}")
        }

        override fun onFinishedPlaying(data: MovieRewardData) {
            events.add("finish:${data.adnetworkKey}")
        }

        override fun onFailedPlaying(data: MovieRewardData) {
            events.add("failed:${data.adnetworkKey}")
        }

        override fun onAdClose(data: MovieRewardData) {
            events.add("close:${data.adnetworkKey}")
        }
    }

    @Before
    fun setUp() {
        // Each test starts with this timeout; the timeout test lowers it to 2 before putting its
        // own config.
        AdConfigServer.adnwTimeout = 10
        AdConfigServer.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        AdConfigServer.stop()
    }

    /** Runs the main looper on virtual time (with real time for the config request) until the condition or the limit. */
    private fun runUntil(limitMs: Long = 20_000, condition: () -> Boolean) {
        var waited = 0L
        // Never fails by itself: with the default 20 000 ms limit it stops after at most 400
        // steps, and the assertions that follow catch a condition that never held.
        while (!condition() && waited < limitMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            waited += 50
            elapsed += 50
            // The 50 ms step moves only the looper's clock; this short real sleep gives the config
            // request, which runs in real time, a chance to answer.
            Thread.sleep(5)
        }
    }

    /**
     * True once either prepare callback has arrived, success or failure.
     */
    private fun loaded() = events.any { it == "prepare" || it.startsWith("fail:") }

    private fun load(appId: String): AdfurikunMovieReward {
        val reward = AdfurikunMovieReward(appId, activity, true)
        reward.setAdfurikunMovieRewardListener(recorder)
        reward.onResume()
        reward.load()
        // Zeroed after load() so timing checks count only what runUntil waits afterwards.
        elapsed = 0
        return reward
    }

    private fun watch(appId: String, adNetworkKey: String) {
        val reward = load(appId)
        runUntil { loaded() }
        // Exactly one prepare and no failure before play.
        assertEquals(listOf("prepare"), events)
        assertTrue(reward.isPrepared())
        reward.play()
        // Waits for the close, the last callback of a play.
        runUntil { events.any { it.startsWith("close") } }
        assertEquals(
            listOf("prepare", "start:$adNetworkKey", "finish:$adNetworkKey", "close:$adNetworkKey"),
            events
        )
        // A shown ad is used up: the reward is no longer prepared after its close.
        assertFalse(reward.isPrepared())
    }

    @Test
    fun adColonyAdIsWatched() {
        watch("reward.adcolony", AdNetworkWorker.KEY_ADCOLONY)
        // the config asks for events: the play's impression and close reach the event URL
        var sent = emptyList<String>()
        // Events reach the server on its own thread in real time, so this polls up to 500 times at
        // 10 ms, about 5 s, until the close event is there.
        for (i in 0 until 500) {
            sent = AdConfigServer.EVENTS.filter { it.optString("app_id") == "reward.adcolony" }.map { it.optString("event") }
            if (sent.contains("close")) break
            Thread.sleep(10)
        }
        // The message shows the events actually sent if any expected one is missing.
        assertTrue(sent.toString(), sent.containsAll(listOf("app_init", "load", "lookup", "ready", "fill", "impression", "close")))
    }

    @Test
    fun amoAdAdIsWatched() = watch("reward.amoad", AdNetworkWorker.KEY_AMOAD)

    @Test
    fun belvevoAdIsWatched() = watch("reward.belvevo", AdNetworkWorker.KEY_BELVEVO)

    @Test
    fun mintegralAdIsWatched() = watch("reward.mintegral", AdNetworkWorker.KEY_MINTEGRAL)

    @Test
    fun tapjoyAdIsWatched() = watch("reward.tapjoy", AdNetworkWorker.KEY_TAPJOY)

    @Test
    fun vungleAdIsWatched() = watch("reward.vungle", AdNetworkWorker.KEY_VUNGLE)

    @Test
    fun noUsableNetworkOrNoServerFailsThePrepare() {
        load("reward.none")
        runUntil { loaded() }
        assertEquals(listOf("fail:NO_AD"), events)
        // Compared as a set, so the order of the two failed keys does not matter.
        assertEquals(setOf("9999", AdNetworkWorker.KEY_ADCOLONY), error!!.adNetworkErrors.map { it.adNetworkKey }.toSet())

        events.clear()
        // With the server stopped, the config request itself fails, and the listener hears
        // API_REQUEST_FAILURE rather than NO_AD.
        AdConfigServer.stop()
        load("reward.unreachable")
        runUntil { loaded() }
        assertEquals(listOf("fail:API_REQUEST_FAILURE"), events)
    }

    /**
     * Builds a config entry whose id starts with nofill-, using each network's own parameter
     * names; the tests expect every such network to fail its load, so the mediation tries all of
     * them and the failure lists them in try order.
     */
    private fun nofill(key: String, weight: Int) = when (key) {
        AdNetworkWorker.KEY_BELVEVO -> AdConfigServer.network(key, weight, "frame_id", "nofill-$weight")
        AdNetworkWorker.KEY_AMOAD -> AdConfigServer.network(key, weight, "sid", "nofill-$weight")
        else -> AdConfigServer.network(key, weight, "app_id", "app-1", "zone_id", "nofill-$weight")
    }

    /**
     * Loads appId with a cleared event list, requires a NO_AD failure, and returns the keys of its
     * adNetworkErrors in order, which is the order the networks were tried.
     */
    private fun triedKeys(appId: String): List<String> {
        events.clear()
        load(appId)
        runUntil { loaded() }
        assertEquals(listOf("fail:NO_AD"), events)
        return error!!.adNetworkErrors.map { it.adNetworkKey }
    }

    @Test
    fun networksAreTriedInTheConfigsOrder() {
        // waterfall and hybrid: highest weight first; hybrid keeps the config's order among equals
        AdConfigServer.put("order.waterfall", "WATERFALL",
            nofill(AdNetworkWorker.KEY_BELVEVO, 1), nofill(AdNetworkWorker.KEY_AMOAD, 3), nofill(AdNetworkWorker.KEY_ADCOLONY, 2))
        // Weights 1, 3 and 2 are tried as 3, then 2, then 1.
        assertEquals(listOf("6001", "6008", "6100"), triedKeys("order.waterfall"))
        AdConfigServer.put("order.hybrid", "HYBRID",
            nofill(AdNetworkWorker.KEY_BELVEVO, 1), nofill(AdNetworkWorker.KEY_AMOAD, 1), nofill(AdNetworkWorker.KEY_ADCOLONY, 2))
        // The weight-2 network comes first, then the two of weight 1 in the order put lists them.
        assertEquals(listOf("6008", "6100", "6001"), triedKeys("order.hybrid"))
        // random: drawn by weight; a network of weight 0 is never tried
        AdConfigServer.put("order.random", "RANDOM",
            AdConfigServer.network(AdNetworkWorker.KEY_ADCOLONY, 0, "app_id", "app-1", "zone_id", "zone-1"),
            nofill(AdNetworkWorker.KEY_BELVEVO, 5))
        // Only the weight-5 network is tried, even though the weight-0 one has ids that do not
        // start with nofill.
        assertEquals(listOf("6100"), triedKeys("order.random"))
    }

    private fun resetSdk(sdk: Class<*>, flag: String) {
        // Sets a private static boolean of the given class to false by reflection; the null
        // receiver works because the field is static.
        sdk.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(null, false)
    }

    @Test
    fun aNetworkNotReadyYetIsAskedAgainUntilItsTimeout() {
        // Vungle's SDK is up half a second after init: the worker asks again 3 s later
        resetSdk(com.vungle.warren.Vungle::class.java, "initialized")
        val reward = load("reward.vungle")
        // Nothing may be heard within the first 2 s.
        runUntil(2_000) { loaded() }
        assertTrue(events.isEmpty())
        runUntil { loaded() }
        assertEquals(listOf("prepare"), events)
        // The prepare came only after the retry, at least 3 s of virtual time after load().
        assertTrue(elapsed >= 3_000)
        assertTrue(reward.isPrepared())
    }

    @Test
    fun aNetworkThatDoesNotAnswerTimesOutAndTheNextIsTried() {
        // Tapjoy never connects with this key: after the config's 2 s the next network is tried
        AdConfigServer.adnwTimeout = 2
        // Resets the flag named limitedConnected on the SDK class before the load.
        resetSdk(com.tapjoy.Tapjoy::class.java, "limitedConnected")
        AdConfigServer.put("timeout.tapjoy", "WATERFALL",
            AdConfigServer.network(AdNetworkWorker.KEY_TAPJOY, 2, "sdk_key", "nofill-key", "placement_id", "placement-1"),
            nofill(AdNetworkWorker.KEY_ADCOLONY, 1))
        load("timeout.tapjoy")
        // Stops 100 ms short of the 2 s timeout, when nothing may have been heard yet.
        runUntil(1_900) { loaded() }
        assertTrue(events.isEmpty())
        runUntil { loaded() }
        assertEquals(listOf("fail:NO_AD"), events)
        // The weight-2 network failed first, then the weight-1 one.
        assertEquals(listOf(AdNetworkWorker.KEY_TAPJOY, AdNetworkWorker.KEY_ADCOLONY), error!!.adNetworkErrors.map { it.adNetworkKey })
        // The first failure carries the message timeout.
        assertEquals("timeout", error!!.adNetworkErrors[0].message)
    }

    @Test
    fun anEventQueuedBeforeTheSavedQueueIsReadBackKeepsTheSavedEvents() {
        // A queue file named after the queue, in the cache directory, holding one saved event;
        // each entry ends with the #ADFURIKUN_EVENT_QUEUE separator.
        val saved = File(activity.applicationContext.cacheDir, "restore.q")
        saved.writeText("{\"event\":\"saved\"}#ADFURIKUN_EVENT_QUEUE")
        val queue = GlossomAdsFileBasedQueue.getInstance("restore", activity, Handler(Looper.getMainLooper()))!!
        // Added before the looper runs, so before the saved file has been read back on the main
        // handler.
        queue.add(JSONObject().put("event", "new"))
        shadowOf(Looper.getMainLooper()).idle()
        // The saved event stays ahead of the newly added one.
        assertEquals(listOf("saved", "new"), queue.map { it.getString("event") })
        // The file is written back with both events, each followed by the separator.
        assertEquals("{\"event\":\"saved\"}#ADFURIKUN_EVENT_QUEUE{\"event\":\"new\"}#ADFURIKUN_EVENT_QUEUE", saved.readText())
    }

    @Test
    fun finishIsHeardOnceAndBeforeTheCloseOfItsPlay() {
        val heard = ArrayList<String>()
        // A minimal worker that answers its abstract members with fixed values, so only the base
        // class's play and notify logic runs.
        val worker = object : AdNetworkWorker() {
            override fun getAdNetworkKey() = "6999"
            override fun getAdNetworkName() = "Any"
            override fun isProvideTestMode() = false
            override fun isCheckParams(params: android.os.Bundle?) = true
            override fun initWorker() {}
        }
        worker.workerListener = object : AdNetworkWorker.WorkerListener {
            override fun onPrepareSuccess(worker: AdNetworkWorker) {}
            override fun onLoadFail(worker: AdNetworkWorker, error: AdNetworkError) {}
            override fun onStartPlaying(worker: AdNetworkWorker) { heard.add("start") }
            override fun onFinishedPlaying(worker: AdNetworkWorker) { heard.add("finish") }
            override fun onFailedPlaying(worker: AdNetworkWorker, error: AdNetworkError) { heard.add("failed") }
            override fun onAdClose(worker: AdNetworkWorker) { heard.add("close") }
        }
        // Clears what was heard, starts a play, sends the network's signals, then idles the looper
        // so posted callbacks arrive before the list is returned.
        fun play(signals: () -> Unit): List<String> {
            heard.clear()
            worker.play()
            signals()
            shadowOf(Looper.getMainLooper()).idle()
            return heard.toList()
        }
        // close then finish in one callback (Mintegral's order)
        assertEquals(listOf("finish", "close"), play { worker.notifyAdClose(); worker.notifyPlayFinish() })
        // reward, close, finish (Belvevo's and Vungle's order): the reward is the finish
        assertEquals(listOf("start", "finish", "close"),
            play { worker.notifyStart(); worker.notifyReward(); worker.notifyAdClose(); worker.notifyFinishPlaying() })
        // closed before any finish: no finish, in this play or carried from the last
        assertEquals(listOf("close"), play { worker.notifyAdClose() })
    }
}
