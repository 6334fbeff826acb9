package net.pelvitec.sevenfw;

import android.util.Log;

/**
 * Build switches and the app's logger. This is a release build: every debug switch is off.
 */
public class Debug {

    public static boolean DEBUG = false;
    public static boolean FORCE_APP_CONNECT = false;
    public static boolean showInfo = false;
    public static boolean showMemoryInfo = false;
    public static boolean memoryCheck = false;
    public static boolean addSurfaceEnabled = false;
    public static boolean supportRemoveSurfaceView = false;
    public static boolean debugEnabled = false;

    // Launch switches handed on to an app started from this one (sevenActivity.launchApplication).
    public static boolean CONNECT_CHECK = false;
    public static boolean MENU_NATIVE = false;
    public static int SURFACE_TYPE = 0;
    public static boolean BATTERY_CHECK = false;
    public static boolean STORE_SAVE_DATA = false;
    public static boolean EXTRA_FLAG = false;

    public static String PORTAL_VERSION = "1.0.0";

    /** MemTotal of /proc/meminfo, in kB. */
    public static long memTotal;
    /** Total memory in bytes, for the memory overlay. */
    public static long totalMemorySize = Runtime.getRuntime().maxMemory();
    /** Nanoseconds between two memory log lines. */
    public static long memoryLogInterval = 10_000_000_000L;

    public static final Logger logger = new Logger();

    public static class Logger {
        private static final String TAG = "sevenfw";

        public static void d(String msg) { Log.d(TAG, msg); }
        public static void debug(String tag, String msg) { Log.d(tag, msg); }
        public static void e(String tag, String msg) { Log.e(tag, msg); }
        public static void error(String tag, String msg) { Log.e(tag, msg); }
        public static void info(String msg) { Log.i(TAG, msg); }
        public static void info(String tag, String msg) { Log.i(tag, msg); }
        public static void log(String msg) { Log.i(TAG, msg); }
        public static void print(String msg) { Log.i(TAG, msg); }
        public static void trace(String msg) { Log.v(TAG, msg); }
        public static void logWithTag(String tag, String msg) { Log.i(tag, msg); }
        public static void traceWithTag(String tag, String msg) { Log.v(tag, msg); }
        public static void verbose(String tag, String msg) { Log.v(tag, msg); }
        public static void warn(String tag, String msg) { Log.w(tag, msg); }
    }
}
