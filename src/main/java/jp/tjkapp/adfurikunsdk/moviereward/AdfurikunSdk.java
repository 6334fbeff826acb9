package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The ad SDK's entry point: the application context, the main-thread handler and the global switches.
 */
public class AdfurikunSdk {

    public static Context appContext;
    public static Handler mainThreadHandler;
    private static boolean adNetworkTestMode;
    private static boolean soundOn = true;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static void setAdNetworkTestMode(boolean testMode) {
        adNetworkTestMode = testMode;
    }

    public static boolean isAdNetworkTestMode() {
        return adNetworkTestMode;
    }

    public static void setAdfurikunMovieSoundState(boolean on) {
        soundOn = on;
    }

    public static boolean isSoundOn() {
        return soundOn;
    }
}
