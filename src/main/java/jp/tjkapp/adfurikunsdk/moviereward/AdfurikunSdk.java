package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The ad SDK's entry point: the application context, the activity ads show over, the main-thread
 * handler and the global switches.
 */
public class AdfurikunSdk {

    public enum Sound {
        ENABLE,
        DISABLE
    }

    public static Context appContext;
    public static Activity currentActivity;
    public static Handler mainThreadHandler;
    private static boolean adNetworkTestMode;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    public static void setActivity(Activity activity) {
        currentActivity = activity;
        init(activity);
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Runs the task on the main thread after the delay; always posted, never run in place. */
    public static void runOnMainThread(Runnable task, long delayMillis) {
        if (mainThreadHandler != null) {
            mainThreadHandler.postDelayed(task, delayMillis);
        }
    }

    public static void setAdNetworkTestMode(boolean testMode) {
        adNetworkTestMode = testMode;
    }

    public static boolean isAdNetworkTestMode() {
        return adNetworkTestMode;
    }

    public static void setAdfurikunMovieSoundState(boolean on) {
        AdfurikunMovieOptions.INSTANCE.setSoundStatus(on ? Sound.ENABLE : Sound.DISABLE);
    }
}
