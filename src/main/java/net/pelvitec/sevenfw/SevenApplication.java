/*
 * Sets up process-wide state before any activity runs. attachBaseContext starts ErrReport and
 * loads the SevenPortal native library, and it must do so before onCreate calls the native
 * nativeIsPortal. onCreate then logs memory figures, records portalMode from native code, routes
 * every activity's resume and pause to Adjust, and initializes AdfurikunSdk. xinitx0_0_00 only
 * forwards to xinitx1_0_00.
 */
package net.pelvitec.sevenfw;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

import util001.notification.ErrReport;

import util002.information.InfoApplication;

public class SevenApplication extends InfoApplication {

    static boolean isNativeReady() { return nativeReady;}
    static private boolean appVisible;
    static private boolean nativeReady;
    static boolean isAppVisible() { return appVisible; }
    public static boolean portalEnabled;
    public static String portalMode;

    @Override
    public void onLowMemory() {
        Debug.Logger.log("SevenApplication#onLowMemory");
        // System.gc() is only a request to the runtime; the superclass handler still runs after
        // it.
        System.gc();
        super.onLowMemory();
    }

    public static native boolean nativeIsPortal();

    public static void xclinitx0_0_00() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ErrReport.start(this);
        System.loadLibrary("SevenPortal");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.Logger.log("SevenApplication#onCreate");


        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        // Overwriting threshold after getMemoryInfo changes only this local object and the logged
        // value, not the lowMemory flag the system already filled in; 400L*1024L*1024L is
        // 419430400 bytes.
        memInfo.threshold = 400L * 1024L * 1024L; // 1024の乗数ありこれで400MB
        Debug.Logger.logWithTag("ActivityManager", "memoryInfo availMem  :" + memInfo.availMem);
        Debug.Logger.logWithTag("ActivityManager", "memoryInfo lowMemory :" + memInfo.lowMemory);
        Debug.Logger.logWithTag("ActivityManager", "memoryInfo threshold :" + memInfo.threshold);


        // Stored as a string: "1" when native code reports portal, otherwise "2"; set once per
        // process here.
        portalMode = nativeIsPortal() ? "1":"2";

        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        // Adfurikun SDKの初期化
        AdfurikunSdk.init(this);



    }

    @Override
    public void xinitx0_0_00() {
        xinitx1_0_00();
    }

    /**
     * Only resume and pause do anything, forwarding to Adjust.onResume and Adjust.onPause for
     * every activity in the process; the other callbacks are empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }
    }

}
