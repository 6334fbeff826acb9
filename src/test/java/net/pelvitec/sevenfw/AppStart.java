package net.pelvitec.sevenfw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.DialogFragment;
import androidx.startup.InitializationProvider;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/**
 * The app's start as Android does it, for the run and the tests: Robolectric creates the manifest's
 * application (SevenApplication), this sets up the startup provider and launches the launcher
 * activity, and it answers the permission prompts the way a user does.
 * Robolectric's SurfaceView never gets a surface (its holder is a FakeSurfaceHolder with no surface),
 * so this plays the window system's part: once a SurfaceView is laid out in the shown window its
 * holder's callbacks get surfaceCreated and surfaceChanged, and surfaceDestroyed when the window hides.
 */
public final class AppStart {

    public final ActivityController<sevenActivity> controller;
    private PermissionsRequest answered;
    private final Set<FakeSurfaceHolder> surfaces = new LinkedHashSet<>();

    private AppStart(ActivityController<sevenActivity> controller) {
        this.controller = controller;
    }

    /** Starts the app on a device whose external storage is mounted. */
    public static AppStart launch() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppStart start = new AppStart(Robolectric.buildActivity(sevenActivity.class, launch));
        start.controller.setup();
        start.idle();
        return start;
    }

    public sevenActivity activity() {
        return controller.get();
    }

    /** Runs what is queued on the main thread, then gives new SurfaceViews their surface. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (controller.get().getWindow().getDecorView().isShown()) {
            showSurfaces(controller.get().getWindow().getDecorView());
        }
    }

    private void showSurfaces(View v) {
        if (v instanceof android.view.SurfaceView && v.isAttachedToWindow() && v.getWidth() > 0) {
            FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder();
            if (surfaces.add(holder)) {
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
                holder.emitSurfaceChanged(holder.getRequestedFormat(), v.getWidth(), v.getHeight());
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                showSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The app's own permission dialog while it is up, else null. */
    public DialogFragment appDialog() {
        DialogFragment f = (DialogFragment) activity().getSupportFragmentManager().findFragmentByTag("APP_DIALOG");
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    /** The system permission prompt while it is up (asked and not yet answered), else null. */
    public PermissionsRequest systemPrompt() {
        PermissionsRequest r = shadowOf(activity()).getLastRequestedPermission();
        return r == answered ? null : r;
    }

    /** Presses a button of the app's dialog (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE). */
    public void press(int button) {
        ((android.app.AlertDialog) appDialog().getDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Answers the system prompt: the activity pauses under it, the answer comes back in
     * onRequestPermissionsResult, and the activity resumes with the window focused again.
     */
    public void answer(boolean grant) {
        PermissionsRequest r = systemPrompt();
        answered = r;
        controller.pause();
        int[] results = new int[r.requestedPermissions.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(r.requestedPermissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        controller.resume();
        controller.windowFocusChanged(true);
        idle();
    }

    /** Allows every prompt, as a user who says yes to all. */
    public List<String> allowAll() {
        return answerAll(permissions -> true);
    }

    /**
     * Answers the prompts until none is left: OK on the app's own dialogs, and on the system
     * prompts what grant says for the permissions asked. Returns them in order: "dialog <id>" for the
     * app's dialog, the permissions ("+"-joined) for a system prompt.
     */
    public List<String> answerAll(Predicate<String> grant) {
        List<String> asked = new ArrayList<>();
        while (true) {
            if (appDialog() != null) {
                asked.add("dialog " + sevenActivity.dialogId);
                press(DialogInterface.BUTTON_POSITIVE);
            } else if (systemPrompt() != null) {
                String permissions = String.join("+", systemPrompt().requestedPermissions);
                asked.add(permissions);
                answer(grant.test(permissions));
            } else {
                return asked;
            }
        }
    }

    /** The size of the engine stand-in's log (surefire names it in SEVENPORTAL_LOG): a mark for engineCalls. */
    public static long engineMark() {
        return new File(System.getenv("SEVENPORTAL_LOG")).length();
    }

    /** The calls the engine stand-in got since the mark, one per line. */
    public static List<String> engineCalls(long mark) throws IOException {
        byte[] all = Files.readAllBytes(Paths.get(System.getenv("SEVENPORTAL_LOG")));
        return Arrays.asList(new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8).split("\n"));
    }

    /** Leaves the app: pause, the window hides and its surfaces go (which stops the draw thread), stop, destroy. */
    public void stop() {
        controller.pause();
        for (FakeSurfaceHolder holder : surfaces) {
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
        }
        surfaces.clear();
        controller.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
