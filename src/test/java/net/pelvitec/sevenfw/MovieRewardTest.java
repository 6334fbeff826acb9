package net.pelvitec.sevenfw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdConfigServer;
import android.os.Looper;
import java.time.Duration;
import java.util.function.IntSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The movie-reward job as the engine drives it, against the ad config server. */
@RunWith(RobolectricTestRunner.class)
public class MovieRewardTest {

    @After
    public void tearDown() {
        AdConfigServer.stop();
    }

    /** Runs the main thread on virtual time (real time for the config request) until the value is not 0. */
    private static int await(IntSupplier value) throws InterruptedException {
        for (int i = 0; i < 400 && value.getAsInt() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        return value.getAsInt();
    }

    private static int watch(sevenActivity activity, String unitId) throws InterruptedException {
        activity.createMovieReward(unitId, 0);
        activity.loadMovieReward();
        if (await(() -> activity.readyMovieReward() != 0 ? 1 : activity.getMovieRewardResult()) != 1
                || activity.readyMovieReward() != 1) {
            return activity.getMovieRewardResult();
        }
        activity.startMovieReward();
        return await(activity::getMovieRewardResult);
    }

    @Test
    public void aWatchedAdScoresOneAndNoAdScoresTwo() throws Exception {
        AdConfigServer.start();
        AppStart start = AppStart.launch();
        start.allowAll();
        sevenActivity activity = start.activity();
        assertEquals(1, watch(activity, "reward.adcolony"));
        // the config names no usable network
        assertEquals(2, watch(activity, "reward.none"));
        start.stop();
    }
}
