/*
 * Creates banner and native workers by network key through the createWorker factories and drives
 * each one through init, preload, play, click and destroy, advancing the main looper's virtual
 * clock with idle(). Listener callbacks go into events as short strings, so each case checks an
 * exact list; after play and click, the first load entry is skipped with drop(1). Ad info comes
 * from detail(), which builds it from alternating key and value strings. Each test runs every
 * network once with parameters expected to load and once with nofill parameters expected to fail.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Banner and native workers, created and driven through their bases' public calls. */
@RunWith(RobolectricTestRunner::class)
class BannerAndNativeAdTest {

    private lateinit var activity: Activity
    private val events = ArrayList<String>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Registers the activity with AdfurikunSdk before any worker is created.
        AdfurikunSdk.setActivity(activity)
    }

    /**
     * Advances virtual time only; the default 100 ms lets posted callbacks run.
     */
    private fun idle(ms: Long = 100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /**
     * Pairs the strings as key then value, so ("sid", "sid-native") gives {"sid":"sid-native"}; an
     * odd count throws at params[i + 1].
     */
    private fun detail(key: String, vararg params: String): AdInfoDetail {
        val json = JSONObject()
        for (i in params.indices step 2) json.put(params[i], params[i + 1])
        return AdInfoDetail(key, null, false, json)
    }

    private val bannerListener = object : BannerWorker.WorkerListener {
        override fun onLoadSuccess(worker: BannerWorker, info: AdfurikunNativeAdInfo) {
            // The info class's simple name tells a banner load from a rectangle load.
            events.add("load:${info.javaClass.simpleName}")
        }

        override fun onLoadFail(worker: BannerWorker, error: AdNetworkError) {
            events.add("fail:${error.adNetworkKey}")
        }

        override fun onClick(worker: BannerWorker) {
            events.add("click")
        }

        override fun onImpression(worker: BannerWorker) {
            events.add("impression")
        }

        override fun onFailedPlaying(worker: BannerWorker, error: AdfurikunMovieError) {
            events.add("failed")
        }
    }

    private fun banner(detail: AdInfoDetail, rectangle: Boolean): BannerWorker {
        val worker = BannerWorker.createWorker(detail.adNetworkKey)!!
        // Fails the test if the worker rejects the parameters that detail gives it.
        assertTrue(worker.isCheckParams(detail.convertParamToBundle()))
        worker.init(detail, null, rectangle, bannerListener)
        worker.preload()
        idle(3_500) // Vungle's SDK is up only after its init: its banner asks again 3 s later
        return worker
    }

    @Test
    fun eachBannerWorkerGivesItsViewOrItsFailure() {
        val ok = listOf(
            detail("6100", "frame_id", "frame-1"),
            detail("6016", "app_key", "k", "app_id", "a", "placement_id", "p", "unit_id", "u"),
            detail("6140", "api_key", "key-1", "adspot_id", "1234"),
            detail("6005", "application_id", "a", "placement_reference_id", "banner-1")
        )
        for ((i, detail) in ok.withIndex()) {
            events.clear()
            // Alternates the format: indices 1 and 3 load as rectangles, 0 and 2 as banners.
            val rectangle = i % 2 == 1
            val worker = banner(detail, rectangle)
            // The key is the assertion message, so a failure names the network.
            assertEquals(detail.adNetworkKey, listOf(if (rectangle) "load:AdfurikunRectangleAdInfo" else "load:AdfurikunBannerAdInfo"), events)
            assertTrue(detail.adNetworkKey, worker.isPrepared())
            val view = worker.getNativeAdView()!!
            val frame = FrameLayout(activity)
            activity.setContentView(frame)
            // A 640-wide layout, 500 high for a rectangle and 100 for a banner.
            frame.addView(view, ViewGroup.LayoutParams(640, if (rectangle) 500 else 100))
            worker.play()
            // Lets the impression posted by play arrive before the click.
            idle()
            (if (view is ViewGroup && view.childCount > 0) view.getChildAt(0) else view).performClick()
            // drop(1) skips the load entry already checked above.
            assertEquals(detail.adNetworkKey, listOf("impression", "click"), events.drop(1))
            worker.destroy()
            // Destroy leaves the worker unprepared.
            assertTrue(detail.adNetworkKey, !worker.isPrepared())
        }
        val nofill = listOf(
            detail("6100", "frame_id", "nofill-1"),
            detail("6016", "app_key", "k", "app_id", "a", "placement_id", "p", "unit_id", "nofill-u"),
            detail("6140", "api_key", "nofill-key", "adspot_id", "1234"),
            detail("6005", "application_id", "a", "placement_reference_id", "nofill-banner")
        )
        // Each nofill case must end with only its own key's failure and an unprepared worker.
        for (detail in nofill) {
            events.clear()
            val worker = banner(detail, false)
            assertEquals(listOf("fail:${detail.adNetworkKey}"), events)
            assertTrue(!worker.isPrepared())
        }
    }

    private val nativeListener = object : NativeAdWorker.WorkerListener {
        override fun onLoadSuccess(worker: NativeAdWorker, info: AdfurikunNativeAdInfo) {
            events.add("load")
        }

        override fun onLoadFail(worker: NativeAdWorker, error: AdNetworkError) {
            events.add("fail")
        }

        override fun onClick(worker: NativeAdWorker) {
            events.add("click")
        }

        override fun onMovieStart(worker: NativeAdWorker) {
            events.add("start")
        }

        override fun onMovieFinish(worker: NativeAdWorker, isVideoComplete: Boolean) {
            events.add("finish")
        }

        override fun onMovieFailed(worker: NativeAdWorker, error: AdfurikunMovieError) {
            events.add("failed")
        }
    }

    @Test
    fun eachNativeWorkerGivesItsSizedVideoViewOrItsFailure() {
        val amoad = detail("6001", "sid", "sid-native")
        val mintegral = detail("6016", "app_key", "k", "app_id", "a", "placement_id", "p", "unit_id", "u")
        // Each native detail is paired with the events expected after its load; the second case
        // expects no finish.
        for ((detail, played) in listOf(amoad to listOf("start", "finish", "click"), mintegral to listOf("start", "click"))) {
            events.clear()
            val worker = NativeAdWorker.createWorker(detail.adNetworkKey)!!
            worker.init(detail, null, nativeListener)
            worker.preload()
            idle()
            assertEquals(detail.adNetworkKey, listOf("load"), events)
            assertTrue(worker.isPrepared())
            // setup gives a first size and changeAdSize replaces it, so the layout params checked
            // below follow 320x320.
            worker.setup(640, 360)
            worker.changeAdSize(320, 320)
            val view = worker.getNativeAdView()!!
            assertNotNull(view.layoutParams)
            // Width and height as one pair, so a single assertion covers both.
            val size = view.layoutParams.width to view.layoutParams.height
            // Mintegral keeps its 1.28 aspect: 320x320 becomes 320x250
            assertEquals(detail.adNetworkKey, if (detail === mintegral) 320 to 250 else 320 to 320, size)
            val frame = FrameLayout(activity)
            activity.setContentView(frame)
            worker.play()
            // The view joins the content only after play.
            frame.addView(view)
            idle()
            view.performClick()
            // Again drop(1) skips the load entry.
            assertEquals(detail.adNetworkKey, played, events.drop(1))
            worker.destroy()
        }
        // Nofill ids for the same two networks; only a failure may be heard.
        for (detail in listOf(detail("6001", "sid", "nofill-sid"), detail("6016", "app_key", "k", "app_id", "a", "placement_id", "p", "unit_id", "nofill-u"))) {
            events.clear()
            val worker = NativeAdWorker.createWorker(detail.adNetworkKey)!!
            worker.init(detail, null, nativeListener)
            worker.preload()
            idle()
            assertEquals(listOf("fail"), events)
        }
    }

    @Test
    fun anAmoAdNativeWorkerLoadsAgainOnEachPreloadAndIsNotReadyAfterAReinit() {
        val amoad = detail("6001", "sid", "sid-native")
        val worker = NativeAdWorker.createWorker("6001")!!
        worker.init(amoad, null, nativeListener)
        worker.preload()
        idle()
        // A second preload on a loaded worker loads again instead of being ignored.
        worker.preload()
        idle()
        assertEquals(listOf("load", "load"), events)
        worker.destroy()
        // Init after destroy leaves a worker that is not prepared until it is preloaded again.
        worker.init(amoad, null, nativeListener)
        assertFalse(worker.isPrepared())
    }
}
