/*
 * Checks that the debug utility's settings reach AdConfigServer's event endpoint. sendEvent is
 * turned off before the server starts, so the served config asks for no events. tearDown restores
 * it and clears the forced-send switch because both are shared across tests. The test sets network
 * information, loads and plays a movie reward, and reads the received events for its app id.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import adserver.AdConfigServer
import android.app.Activity
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The debug utility's switches reach the event tracker. */
@RunWith(RobolectricTestRunner::class)
class AdfurikunDebugUtilityTest {

    @Before
    fun setUp() {
        AdConfigServer.sendEvent = false
        AdConfigServer.start()
    }

    @After
    fun tearDown() {
        AdConfigServer.sendEvent = true
        AdfurikunDebugUtility.isForceSendEvent = false
        AdConfigServer.stop()
    }

    /**
     * Polls up to 500 rounds, each advancing the looper 50 ms and sleeping 10 ms. It returns this
     * app id's events as "event:message", where an event without an extra object renders as
     * "event:null". It returns the last list seen even if the condition never held.
     */
    private fun received(appId: String, until: (List<String>) -> Boolean): List<String> {
        var sent = emptyList<String>()
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            sent = AdConfigServer.EVENTS.filter { it.optString("app_id") == appId }
                .map { it.optString("event") + ":" + it.optJSONObject("extra")?.optString("message", "") }
            if (until(sent)) break
            Thread.sleep(10)
        }
        return sent
    }

    @Test
    fun adNetworkInformationAndForcedEventsReachTheEventServer() {
        val appId = "debug.belvevo"
        AdConfigServer.put(appId, "WATERFALL", AdConfigServer.network("6100", 1, "frame_id", "frame-1"))
        // set before any config is known: sent once the config names the severe-event URL
        AdfurikunDebugUtility.setAdNetworkInformation(appId, hashMapOf("6100" to 1))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val reward = AdfurikunMovieReward(appId, activity, true)
        reward.load()
        val severe = "severe:adnetwork information is set."
        // Waits for both the severe event and the prepared reward, because either may arrive
        // first.
        var sent = received(appId) { it.contains(severe) && reward.isPrepared() }
        assertTrue(sent.toString(), reward.isPrepared())
        // the config asks for no events: only the severe one went out
        assertEquals(listOf(severe), sent)
        // The first event for this app id carries the map set above under adnetwork_information,
        // so key 6100 reads 1.
        val info = AdConfigServer.EVENTS.first { it.optString("app_id") == appId }.getJSONObject("extra")
        assertEquals(1, info.getJSONObject("adnetwork_information").getInt("6100"))

        // forceSendEvent makes events go out even though the config asks for none. The play's
        // impression and close then arrive along with a severe event saying forcing is on.
        AdfurikunDebugUtility.forceSendEvent()
        reward.play()
        sent = received(appId) { it.any { e -> e.startsWith("close") } }
        assertTrue(sent.toString(), sent.contains("severe:force send event is on."))
        assertTrue(sent.toString(), sent.any { it.startsWith("impression") } && sent.any { it.startsWith("close") })
    }
}
