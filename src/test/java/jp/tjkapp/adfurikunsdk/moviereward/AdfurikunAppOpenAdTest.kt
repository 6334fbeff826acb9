/*
 * Runs the app-open ad against AdConfigServer, which is started and stopped around each test and
 * serves each app id's config and network list. Each test creates an AdfurikunAppOpenAd whose
 * listener appends one string per callback to events. It then loads the ad and plays it where a
 * load succeeds, driving the main looper with runUntil until the expected callback arrives. The
 * cases are a load with a single play, a waterfall falling through to the next network, a second
 * load during a load, and deadlines that pass before a network answers.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import adserver.AdConfigServer
import android.app.Activity
import android.os.Looper
import java.time.Duration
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
import org.robolectric.shadows.ShadowSystemClock

/** The app-open ad through Pangle with its config from the config server, and its waterfall's rules. */
@RunWith(RobolectricTestRunner::class)
class AdfurikunAppOpenAdTest {

    private lateinit var activity: Activity
    private val events = ArrayList<String>()
    private var error: AdfurikunMovieError? = null

    /**
     * Each callback becomes a short string, with the network key where the ad data has one, so a
     * whole run compares as one list. onPrepareFailure also keeps its error for the per-network
     * checks.
     */
    private val recorder = object : AdfurikunAppOpenAdListener {
        override fun onPrepareSuccess(appId: String?) {
            events.add("prepare")
        }

        override fun onPrepareFailure(appId: String?, error: AdfurikunMovieError) {
            this@AdfurikunAppOpenAdTest.error = error
            events.add("fail:${error.errorType}")
        }

        override fun onStartPlaying(data: AppOpenAdData) {
            events.add("start:${data.adNetworkKey}")
        }

        override fun onFailedPlaying(data: AppOpenAdData, error: AdfurikunMovieError?) {
            events.add("failed:${data.adNetworkKey}")
        }

        override fun onAdClose(data: AppOpenAdData) {
            events.add("close:${data.adNetworkKey}")
        }
    }

    @Before
    fun setUp() {
        AdConfigServer.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        AdConfigServer.stop()
    }

    /**
     * Each round advances the main looper's clock 50 ms and sleeps 5 ms so background threads can
     * post. It stops when the condition holds or after limitMs of looper time (10 s by default),
     * without failing, so the assertions after it decide the result.
     */
    private fun runUntil(limitMs: Long = 10_000, condition: () -> Boolean) {
        var waited = 0L
        while (!condition() && waited < limitMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            waited += 50
            Thread.sleep(5)
        }
    }

    /**
     * A load has ended once either prepare or any fail: entry has been recorded.
     */
    private fun loaded() = events.any { it == "prepare" || it.startsWith("fail:") }

    private fun appOpenAd(appId: String) = AdfurikunAppOpenAd(appId, activity).apply {
        setAdfurikunAppOpenAdListener(recorder)
    }

    @Test
    fun appOpenAdLoadsPlaysAndCloses() {
        val ad = appOpenAd("appopen.pangle")
        ad.initialize()
        ad.load(5_000)
        runUntil { loaded() }
        assertEquals(listOf("prepare"), events)
        assertTrue(ad.isPrepared())
        ad.play(activity)
        runUntil { events.any { it.startsWith("close") } }
        assertEquals(listOf("prepare", "start:6090", "close:6090"), events)
        // one play per load
        assertFalse(ad.isPrepared())
        ad.destroy()
    }

    @Test
    fun theWaterfallFallsThroughToTheNextNetworkAndReportsAllFailures() {
        // Two networks for one app id. Play starts on 6092, so 6091, with its no-fill slot, gave
        // no ad and the waterfall moved on.
        AdConfigServer.put("appopen.waterfall", "WATERFALL",
            AdConfigServer.network("6091", 2, "appid", "pangle-app", "ad_slot_id", "nofill-slot"),
            AdConfigServer.network("6092", 1, "appid", "pangle-app", "ad_slot_id", "slot-2"))
        val ad = appOpenAd("appopen.waterfall")
        ad.load(5_000)
        runUntil { loaded() }
        assertEquals(listOf("prepare"), events)
        ad.play(activity)
        runUntil { events.any { it.startsWith("close") } }
        assertEquals("start:6092", events[1])

        events.clear()
        // Every network here fails, the last having no slot id, so the load ends with NO_AD. The
        // error lists two entries for the three networks, 6091 then 6093.
        AdConfigServer.put("appopen.nofill", "WATERFALL",
            AdConfigServer.network("6091", 2, "appid", "pangle-app", "ad_slot_id", "nofill-1"),
            AdConfigServer.network("6093", 1, "appid", "pangle-app", "ad_slot_id", "nofill-2"),
            AdConfigServer.network("6093", 1, "appid", "pangle-app"))
        appOpenAd("appopen.nofill").load(5_000)
        runUntil { loaded() }
        assertEquals(listOf("fail:NO_AD"), events)
        assertEquals(listOf("6091", "6093"), error!!.adNetworkErrors.map { it.adNetworkKey })
    }

    @Test
    fun aSecondLoadWhileLoadingReportsLoadingAndALateAnswerTimesOut() {
        val ad = appOpenAd("appopen.pangle")
        // The second load, made before the first has ended, is refused at once with LOADING, so it
        // is the first event; the first load then prepares.
        ad.load(5_000)
        ad.load(5_000)
        runUntil { loaded() }
        assertEquals("fail:LOADING", events[0])
        runUntil { events.size == 2 }
        assertEquals("prepare", events[1])

        // the network's answer arrives after the deadline: no ad
        events.clear()
        val late = appOpenAd("appopen.pangle")
        // A 1 ms deadline plus a 20 ms sleep before any looper work lets the deadline pass before
        // the network's answer is handled, so the load fails with NO_AD.
        late.load(1)
        Thread.sleep(20)
        runUntil { loaded() }
        assertEquals(listOf("fail:NO_AD"), events)
        assertFalse(late.isPrepared())
    }

    @Test
    fun aDeadlineThatPassesWhileTheWorkersInitWaitsIsReportedOnce() {
        AdConfigServer.put("appopen.deadline", "WATERFALL",
            AdConfigServer.network("6090", 1, "appid", "pangle-app", "ad_slot_id", "slot-1"))
        val ad = appOpenAd("appopen.deadline")
        // A 100 ms deadline. The steps below pause the load after the worker's init has been
        // posted, so the deadline passes while that init waits.
        ad.load(100)
        val main = shadowOf(Looper.getMainLooper())
        main.idle()
        while (main.isIdle) Thread.sleep(5) // the config's answer is posted
        main.runOneTask() // and posts the worker's init
        // Both real time and the looper clock are moved past the 100 ms deadline, so a timer on
        // either clock has expired.
        Thread.sleep(150)
        ShadowSystemClock.advanceBy(Duration.ofMillis(150))
        Thread.sleep(50)
        // Runs the looper for up to one second with a condition that never holds, so any second
        // failure would be recorded; the list must hold exactly one NO_AD.
        runUntil(1_000) { false }
        assertEquals(listOf("fail:NO_AD"), events)
        assertFalse(ad.isPrepared())
    }
}
