/*
 * Walks the start-up permission flow through AppStart, which shows each system prompt, answers it
 * and presses dialog buttons. Refusing the media permission always ends the app, by one of three
 * routes that depend on whether a rationale is due and on which button is pressed;
 * sevenActivity.dialogId tells which dialog is up. Refusing the optional permissions still lets
 * the start reach the engine. A use counter in shared preferences turns off the explanatory
 * dialogs.
 */
package net.pelvitec.sevenfw;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    /**
     * The first permission the start asks for; it is the one whose refusal ends the app.
     */
    private static final String AUDIO = "android.permission.READ_MEDIA_AUDIO";

    @Test
    public void refusedMediaPermissionEndsTheApp() throws Exception {
        // One mark before all three launches, so the final check covers each of them.
        long mark = AppStart.engineMark();
        // refused for good: OK opens the app's settings page and ends
        AppStart start = AppStart.launch();
        assertEquals(AUDIO, start.systemPrompt().requestedPermissions[0]);
        // Refused with no rationale due, which counts as refused for good and brings dialog 410.
        start.answer(false);
        assertEquals(410, sevenActivity.dialogId);
        start.press(BUTTON_POSITIVE);
        // OK opens this app's settings page and finishes the activity.
        assertTrue(started(start).contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        assertTrue(start.activity().isFinishing());

        // refused for good: Cancel ends, and a later OK does nothing
        start = AppStart.launch();
        start.answer(false);
        start.press(BUTTON_NEGATIVE);
        assertTrue(start.activity().isFinishing());
        // Cancel finishes the activity and resets dialogId to -1.
        assertEquals(-1, sevenActivity.dialogId);

        // refused with a rationale due: the app explains first, and OK after a refusal ends
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        start = AppStart.launch();
        // Dialog 411 comes up before the system prompt.
        assertEquals(411, sevenActivity.dialogId);
        start.press(BUTTON_POSITIVE);
        start.answer(false);
        // A refusal after the explanation brings dialog 409, whose OK ends the app without opening
        // settings.
        assertEquals(409, sevenActivity.dialogId);
        start.press(BUTTON_POSITIVE);
        assertFalse(started(start).contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        assertTrue(start.activity().isFinishing());

        // None of the three launches got as far as handing the activity to the engine.
        assertFalse(AppStart.engineCalls(mark).stream().anyMatch(c -> c.startsWith("sevenActivity.nativeSetActivity")));
    }

    /**
     * Drains every started intent, so a later call sees only intents started after this one.
     */
    private static List<String> started(AppStart start) {
        List<String> actions = new ArrayList<>();
        for (Intent i; (i = shadowOf(start.activity()).getNextStartedActivity()) != null; ) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void refusedOptionalPermissionsAreAskedOnceAndTheStartGoesOn() throws Exception {
        long mark = AppStart.engineMark();
        AppStart start = AppStart.launch();
        // The predicate chooses what is granted: only the media and phone-state permissions;
        // notifications, Bluetooth, location and accounts are refused.
        List<String> asked = start.answerAll(p -> p.contains("MEDIA") || p.contains("PHONE"));
        // background location is asked only once fine location is granted
        assertEquals(Arrays.asList(AUDIO, "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_PHONE_STATE", "android.permission.POST_NOTIFICATIONS", "dialog 502",
                "android.permission.BLUETOOTH_CONNECT+android.permission.BLUETOOTH_SCAN", "dialog 202",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.GET_ACCOUNTS"), asked);
        // The engine is still created even though the optional permissions were refused.
        assertTrue(AppStart.engineCalls(mark).stream().anyMatch(c -> c.startsWith("sevenActivity.JNIonCreate")));
        start.stop();
    }

    @Test
    public void rationaleDialogsAreNotShownAfterTwoRuns() {
        // With the three counters already at 2, the app counts as having run twice.
        RuntimeEnvironment.getApplication().getSharedPreferences("savedata", Context.MODE_PRIVATE).edit()
                .putInt("bluetoothCnt", 2).putInt("locationCnt", 2).putInt("backgroundCnt", 2).commit();
        AppStart start = AppStart.launch();
        List<String> asked = start.allowAll();
        // The message shows the full list if any dialog turns up.
        assertFalse(asked.toString(), asked.stream().anyMatch(a -> a.startsWith("dialog")));
        // Without the dialogs, background location is still asked for.
        assertTrue(asked.contains("android.permission.ACCESS_BACKGROUND_LOCATION"));
        start.stop();
    }
}
