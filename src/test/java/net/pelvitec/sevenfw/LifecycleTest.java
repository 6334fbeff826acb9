/*
 * Checks that lifecycle events and deep links reach the engine only once the start has got past
 * its permission prompts, and that they arrive in order. lifecycleCalls cuts the engine log after
 * a mark down to the lifecycle entries and nativeConnectGabu, so drawing and other calls do not
 * disturb the comparison.
 */
package net.pelvitec.sevenfw;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private static List<String> lifecycleCalls(long mark) throws Exception {
        // The pattern must match the whole entry, so entries with arguments after the method name
        // are dropped.
        return AppStart.engineCalls(mark).stream()
                .filter(c -> c.matches("sevenActivity\\.native(OnStart|OnResume|OnPause|OnStop|OnDestroy|ConnectGabu)"))
                .collect(Collectors.toList());
    }

    @Test
    public void lifecycleAndLinksReachTheEngineOnceStarted() throws Exception {
        AppStart start = AppStart.launch();
        long mark = AppStart.engineMark();
        // Before allowAll() a pause and resume send nothing to the engine.
        start.controller.pause().resume();
        assertEquals(Arrays.asList(), lifecycleCalls(mark));

        start.allowAll();
        mark = AppStart.engineMark();
        start.controller.pause().resume();
        start.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("seven://registidfromgabu?gabu_id=abc")));
        start.stop();
        // stop() sends pause, stop and destroy after the link, in that order.
        assertEquals(Arrays.asList("sevenActivity.nativeOnPause", "sevenActivity.nativeOnResume",
                "sevenActivity.nativeConnectGabu", "sevenActivity.nativeOnPause", "sevenActivity.nativeOnStop",
                "sevenActivity.nativeOnDestroy"), lifecycleCalls(mark));
        // The id is still readable after the app has stopped.
        assertEquals("abc", start.activity().getGabuIDString());
    }
}
