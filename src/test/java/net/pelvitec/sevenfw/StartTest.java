/*
 * Checks a full start: with every prompt granted, the app asks in a fixed order, then hands the
 * activity to the engine, creates the surface, resizes it and draws. It then checks that a touch
 * reaches the engine in game-area coordinates, and that stopping the app ends the draw thread. The
 * engine log is matched as an ordered sequence of entries starting with given texts, since drawing
 * goes on off the main thread.
 */
package net.pelvitec.sevenfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsAfterThePromptsThenDrawsAndTakesTouches() throws Exception {
        long mark = AppStart.engineMark();
        AppStart start = AppStart.launch();
        // All granted, so dialog 602 and background location follow fine location.
        assertEquals(Arrays.asList("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_PHONE_STATE",
                "android.permission.POST_NOTIFICATIONS", "dialog 502",
                "android.permission.BLUETOOTH_CONNECT+android.permission.BLUETOOTH_SCAN", "dialog 202",
                "android.permission.ACCESS_FINE_LOCATION", "dialog 602", "android.permission.ACCESS_BACKGROUND_LOCATION",
                "android.permission.GET_ACCOUNTS"), start.allowAll());

        List<String> calls = AppStart.engineCalls(mark);
        // The draw thread runs off the main thread, so the log is polled for up to 50 × 100 ms
        // until this activity's first frame appears.
        for (int i = 0; i < 50 && !calls.contains("sevenActivity.nativeOnDrawFrame \"" + start.activity() + "\""); i++) {
            Thread.sleep(100);
            calls = AppStart.engineCalls(mark);
        }
        int at = -1;
        // Each entry must appear after the previous match, matched by its start; the surface is
        // 320 × 470 in this environment.
        for (String call : new String[] {"sevenActivity.nativeSetActivity", "sevenActivity.JNIonCreate",
                "sevenActivity.nativeOnSurfaceCreated", "sevenActivity.nativeOnSurfaceChanged 320 470",
                "sevenActivity.nativeSceneNotifySurfaceChanged 320 470", "sevenActivity.nativeOnDrawFrame"}) {
            int next = at + 1;
            while (next < calls.size() && !calls.get(next).startsWith(call)) next++;
            assertTrue(call + " after line " + at + " in " + calls, next < calls.size());
            at = next;
        }

        // the game area is 266 px wide in the 320 px window: a touch at x 160 is x 133 in it
        long t = SystemClock.uptimeMillis();
        mark = AppStart.engineMark();
        start.activity().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        // x 160 becomes 133 in the game area and y 200 is passed on unchanged.
        assertTrue(AppStart.engineCalls(mark).contains("sevenActivity.nativeOnTouchEvent 133 200 513"));

        // leaving the app takes the surface away: the draw thread ends and no frame follows
        start.stop();
        mark = AppStart.engineMark();
        Thread.sleep(100);
        // An unchanged mark after 100 ms shows that the engine got no calls at all in that time.
        assertEquals(mark, AppStart.engineMark());
    }
}
