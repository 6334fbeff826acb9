package net.pelvitec.sevenfw;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import jp.sammynet.next.ort.a0001.R;

public class sevenActivity extends FragmentActivity
        implements SurfaceHolder.Callback, CustomRootWebView.Delegate, SnwDialogFragment.DialogListener {

    private static boolean paused;
    private static boolean connecting2;

    private boolean textFieldShown = false;

    private Object callbackLock;

    private View textFieldView = null;

    public static int lastResultId;
    public static int dialogId;
    private List<Integer> idList;

    private static Object lock;

    private static List<PendingAudio> pendingRequests;

    // Debug
    private TextView debugTextView;

    private static long lastFrameTime;

    private InputMethodManager inputMethodManager;

    private int surfaceWidth;
    private int surfaceHeight;

    private Thread drawThread = null;
    private boolean drawRunning = false;
    private boolean surfaceChangePending = false;
    private Object pauseLock = new Object();

    private static String baseUrl;

    private RootLayout rootLayout2;

    private boolean isLoaded;
    private boolean finishRequested;
    private Handler mainHandler;
    private long lastEventTime;

    private CustomRootWebView rootWebView;
    private CustomRootWebView secondaryWebView;

    private static sevenActivity instance;
    private static Context appContext;

    private List<String> detectedBeacons;

    private boolean permissionRequested;

    private AnimationDrawable loadingAnimation;
    private View waitDialogView;
    private int adState;

    private String playbitTid = "";
    private String gabuId = "";
    private String customUrl = "";
    private String currentDialogUrl = "";

    private NetworkType lastNetworkType;

    private boolean screenCoverShown;

    private Paint paint;

    private enum NetworkType {
        NONE, WIFI, MOBILEDATA
    }

    public static class DialogButton {
    }

    /**
     * Fills an opaque black rectangle of size w by h whose top-left corner is at x, y in the
     * view's own coordinates.
     */
    static class BlackRectView extends View {
        private Paint p;
        private int w;
        private int h;
        private int x;
        private int y;

        public BlackRectView(Context context, int w_, int h_, int x_, int y_) {
            super(context);

            p = new Paint();
            w = 0;
            h = 0;
            x = 0;
            y = 0;
            w = w_;
            h = h_;
            x = x_;
            y = y_;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            p.setColor(Color.BLACK);
            p.setAlpha(0xFF);
            canvas.drawRect(x, y, x + w, y + h, p);
        }
    }

    public void startDrawThread() {
        Debug.Logger.error("=============", "=============================");
        Debug.Logger.error("sevenActivity", "checkFlow_startDrawableThread");
        // Stopping first keeps at most one draw thread alive. drawRunning is set only afterwards,
        // because stopDrawThread clears it.
        stopDrawThread();

        drawRunning = true;

        final Context activity = this;
        drawThread = new Thread(new Runnable() {

            // run() runs once per thread. It resumes the native scene on entry and always leaves
            // through the pause or finish path below.
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public synchronized void run() {
                Debug.Logger.error("sevenActivity", "checkFlow_startDrawableThread:run()_start");
                boolean surfaceCreated = false;
                boolean eglContextLocked = false;
                long now;
                long lastDrawMillis = System.nanoTime();
                long nowMillis;
                long lastDebugMillis = lastDrawMillis;
                long lastDebugMillis2 = lastDrawMillis;

                nativeSceneOnResume();

                while (drawRunning) {
                    // Frames are drawn only while connecting2 is true and paused is false. Paused
                    // spins in place; anything else idles in long sleeps.
                    if (connecting2 && !paused) {
                        // The surface size is given to native code only from this thread. If the
                        // idle branch already released the EGL context while waiting,
                        // eglContextLocked is true and the context is not released a second time.
                        if (surfaceChangePending) {
                            if (!eglContextLocked) {
                                nativeReleaseEglCurrentContext();
                            }

                            nativeSceneNotifySurfaceChanged(surfaceWidth, surfaceHeight, activity);
                            surfaceChangePending = false;

                            surfaceCreated = true;
                            eglContextLocked = false;
                        }

                        now = System.nanoTime();

                        // about 60 frames per second
                        if (now > lastDrawMillis + 1000 * 1000 * 1000 / 60) {
                            nowMillis = now;

                            // Frames are drawn only after the first surface change has reached
                            // native code, so nativeOnDrawFrame never runs before the surface size
                            // is known.
                            if (surfaceCreated) {
                                // Each frame holds callbackLock, so drawing never overlaps other
                                // code that holds the same lock.
                                synchronized (callbackLock) {
                                    nativeOnDrawFrame(activity);
                                }
                            }
                            lastDrawMillis = nowMillis;
                        }

                        if (Debug.DEBUG && Debug.showMemoryInfo) {
                            long now2 = System.nanoTime();
                            if (Build.VERSION.SDK_INT >= 16) {
                                // 5000L * 1000 * 1000 = 5 * 10^9 ns, or 5 s. The L keeps the
                                // product from overflowing int, whose maximum is about 2.1 * 10^9.
                                if (now2 > (lastDebugMillis + 5000L * 1000 * 1000)) {
                                    System.gc();

                                    ActivityManager actManager = (ActivityManager) activity
                                            .getSystemService(Context.ACTIVITY_SERVICE);

                                    android.os.Debug.MemoryInfo memInfo[];
                                    int pid = 0;

                                    final StringBuilder builder = new StringBuilder();

                                    // pid
                                    List<ActivityManager.RunningAppProcessInfo> appList = actManager.getRunningAppProcesses();
                                    if (appList != null) {
                                        for (ActivityManager.RunningAppProcessInfo process : appList) {
                                            if (getPackageName().equals(process.processName)) {
                                                pid = process.pid;
                                                break;
                                            }
                                        }
                                    }

                                    // 自分のアプリが使用しているメモリサイズ
                                    long pssSize = 0;
                                    memInfo = actManager.getProcessMemoryInfo(new int[]{pid});
                                    if (memInfo != null) {
                                        // Only one pid is requested, so the single entry is the
                                        // one kept.
                                        for (android.os.Debug.MemoryInfo item : memInfo) {
                                            pssSize = item.getTotalPss();
                                        }
                                    }

                                    // 残りメモリ
                                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                                    actManager.getMemoryInfo(mi);
                                    builder.append("[use:");
                                    // getTotalPss is in KB. Dividing by 1024 gives MB, and floor(x
                                    // * 100) / 100 cuts to two decimals: 100000 KB becomes
                                    // 97.65625, then 97.65.
                                    builder.append(Math.floor(pssSize / 1024f * 100f) / 100d);
                                    builder.append("] [free:");
                                    // availMem is in bytes, so it is divided twice to reach MB.
                                    builder.append(Math.floor(mi.availMem / 1024f / 1024f * 100f) / 100d);
                                    builder.append("] [total:");
                                    builder.append(mi.totalMem / 1024L / 1024L);
                                    builder.append("] MB");

                                    final String memText = builder.toString();
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Debug.Logger.info(memText);
                                            debugTextView.setText(memText);
                                        }
                                    });
                                    if (now2 > (lastDebugMillis2 + Debug.memoryLogInterval)) {
                                        writeProcessLog(memText);
                                        lastDebugMillis2 = now2;
                                    }

                                    lastDebugMillis = now2;
                                }
                            } else {
                                // Same guard as the other branch, but every 20 s (2 * 10^10 ns,
                                // long arithmetic) because collecting memory for every process
                                // costs more.
                                if (now2 > (lastDebugMillis + 20000L * 1000 * 1000)) {
                                    System.gc();

                                    ActivityManager actManager = (ActivityManager) activity
                                            .getSystemService(Context.ACTIVITY_SERVICE);

                                    android.os.Debug.MemoryInfo memInfo[];
                                    int pid[] = null;
                                    int myPidIndex = -1;

                                    final StringBuilder builder = new StringBuilder();

                                    // pid
                                    List<ActivityManager.RunningAppProcessInfo> appList = actManager.getRunningAppProcesses();
                                    if (appList != null) {
                                        pid = new int[appList.size()];
                                        int index = 0;
                                        for (ActivityManager.RunningAppProcessInfo process : appList) {
                                            pid[index] = process.pid;
                                            if (getPackageName().equals(process.processName)) {
                                                myPidIndex = index;
                                            }
                                            index++;
                                        }
                                    }

                                    // 全アプリが使用しているメモリサイズ
                                    long totalPssSize = 0;
                                    long pssSize = 0;
                                    if (pid != null) {
                                        memInfo = actManager.getProcessMemoryInfo(pid);
                                        if (memInfo != null) {
                                            int index = 0;
                                            for (android.os.Debug.MemoryInfo item : memInfo) {
                                                totalPssSize += item.getTotalPss();
                                                // Entries come back in the same order as the pid
                                                // array, so myPidIndex picks out this app's own PSS.
                                                if (index == myPidIndex) {
                                                    pssSize = item.getTotalPss();
                                                }
                                                index++;
                                            }
                                        }
                                    }

                                    appList = actManager.getRunningAppProcesses();
                                    if (appList != null) {
                                        pid = new int[appList.size()];
                                        int index = 0;
                                        for (ActivityManager.RunningAppProcessInfo process : appList) {
                                            pid[index] = process.pid;
                                            index++;
                                        }
                                        memInfo = actManager.getProcessMemoryInfo(pid);
                                        if (memInfo != null) {
                                            for (android.os.Debug.MemoryInfo item : memInfo) {
                                                totalPssSize += item.getTotalPss();
                                            }
                                        }
                                    }

                                    // 残りメモリ
                                    long availMem = Debug.totalMemorySize / 1024L - totalPssSize;
                                    builder.append("[use:");
                                    builder.append(Math.floor(pssSize / 1024f * 100f) / 100d);
                                    builder.append("] [free:");
                                    builder.append(Math.floor(availMem / 1024f * 100f) / 100d);
                                    builder.append("] [total:");
                                    builder.append(Debug.totalMemorySize / 1024L / 1024L);
                                    builder.append("] MB");

                                    final String memText = builder.toString();
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Debug.Logger.info(memText);
                                            debugTextView.setText(memText);
                                        }
                                    });
                                    if (now2 > (lastDebugMillis2 + Debug.memoryLogInterval)) {
                                        writeProcessLog(memText);
                                        lastDebugMillis2 = now2;
                                    }

                                    lastDebugMillis = now2;
                                }
                            }
                        }

                        if (isLoaded) {
                            now = System.nanoTime();
                            // While a page loaded with redraw=1 is showing, the web views are
                            // invalidated at most once per second (10^9 ns) on the main thread.
                            if (now > lastEventTime + 1000 * 1000 * 1000) {
                                mainHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (rootWebView != null) {
                                            rootWebView.invalidate();
                                        }
                                    }
                                });

                                if (SevenApplication.portalEnabled) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (secondaryWebView != null) {
                                                secondaryWebView.invalidate();
                                            }
                                        }
                                    });
                                }

                                lastEventTime = now;
                            }
                        }

                        try {
                            // sleep(0) only yields. An interrupt here is printed and the loop then
                            // exits, because stopDrawThread has already cleared drawRunning.
                            Thread.sleep(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else if (paused) {
                        // An interrupt here comes from stopDrawThread. It clears paused under
                        // pauseLock so the outer loop can see drawRunning is false and end.
                        // Without this the join in stopDrawThread would wait for as long as the
                        // pause lasted.
                        while (paused) {
                            // 一時停止
                            try {
                                Thread.sleep(0);
                            } catch (InterruptedException e) {
                                synchronized (pauseLock) {
                                    paused = false;
                                }
                                Thread.interrupted();
                            }
                        }
                    } else {
                        try {
                            // Waits while not connected and not paused. An interrupt from
                            // stopDrawThread ends the wait early and is ignored, since the loop
                            // condition decides what happens next.
                            Thread.sleep(60000);
                        } catch (InterruptedException e) {
                        }
                        // A surface change that arrives while idle releases the EGL context once,
                        // here. The draw branch then skips its own release.
                        if (surfaceChangePending) {
                            if (!eglContextLocked) {
                                nativeReleaseEglCurrentContext();

                                eglContextLocked = true;
                            }
                        }

                    }
                }

                // After the loop ends, a requested finish tears down native state and closes the
                // activity from this thread. Otherwise the scene is paused and the EGL context is
                // released so another thread can make it current.
                if (finishRequested) {
                    nativeFinish();

                    finish();
                } else {
                    nativeSceneOnPause();

                    nativeReleaseEglCurrentContext();
                }
            }
        });

        drawThread.start();

        // A focus change that arrived while a permission request was pending is delivered again
        // once drawing has restarted.
        if (permissionRequested) {
            permissionRequested = false;
            onWindowFocusChanged(true);
        }
    }

    public void finishWebView() {
        synchronized (lock) {
            Debug.Logger.debug("sevenActivity", "finishWebView");
            if (rootWebView != null) {
                rootWebView.finishWebView();
            }
        }
    }

    @Override
    public void onUrlLoad(String url) {
        // isLoaded is true only for URLs containing redraw=1, which turns the periodic
        // invalidation in the draw thread on or off.
        if (url.contains("redraw=1")) {
            isLoaded = true;
        } else {
            isLoaded = false;
        }

        nativeShouldStartLoadWithRequest(url);

    }

    public String getAdjustAppToken() {
        return this.getString(R.string.adjust_app_token);
    }

    public String getCommonResourceRootDir() {
        File commonDir = null;
        String externalStorageState = Environment.getExternalStorageState();
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            // The first entry is the primary external directory. If it is null, the method falls
            // through to return "".
            commonDir = getExternalFilesDirs(null)[0];
        } else {
            commonDir = getFilesDir();
        }
        if (commonDir != null) {
            return commonDir.getAbsolutePath() + "/";
        }
        return "";
    }

    public String getCustomURLString() {
        Intent myIntent = getIntent();
        String url = "";
        // The extra is consumed: it is overwritten with "" so later calls return "". customUrl
        // keeps the last non-empty value.
        if (myIntent.hasExtra("custom_link_url")) {
            url = myIntent.getStringExtra("custom_link_url");
            if (!url.isEmpty()) {
                customUrl = url;
            }
            myIntent.putExtra("custom_link_url", "");
        }
        return url;
    }

    public int getDetectedBeacon() {
        return detectedBeacons.size();
    }

    public String getDetectedBeaconInfo(int index) {
        String ret = "";
        // Only an empty list is guarded; a non-empty list still needs index between 0 and size -
        // 1.
        if (detectedBeacons.size() != 0) {
            ret = detectedBeacons.get(index);
        }
        return ret;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getExternalStorageRootDir() {
        String resource_root_dir = "";

        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            resource_root_dir = getExternalFilesDirs(null)[0].getAbsolutePath();
        }

        return resource_root_dir;
    }

    public String getGabuIDString() {
        return gabuId;
    }

    public long getInternalMemoryAvailableSize() {

        Debug.Logger.debug("sevenActivity", "getInternalMemoryAvailableSize");

        StatFs sf;
        long size = 0;
        boolean isExternal = false;

        String state = Environment.getExternalStorageState();
        // These are the string values of MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY; read-only
        // storage still reports free space. Below API 19 this branch returns 0.
        if ("mounted".equals(state) || "mounted_ro".equals(state)) {
            try {
                if (Build.VERSION.SDK_INT >= 19) {
                    File[] file = getExternalFilesDirs(null);
                    sf = new StatFs(file[0].getAbsolutePath());
                    size = sf.getBlockSizeLong() * sf.getAvailableBlocksLong();
                }
            } catch (Exception e) {
                Debug.Logger.debug("", "size exception:" + e);
            }
            isExternal = true;
        } else {
            // 内部ストレージをチェック
            File file = Environment.getDataDirectory();
            if (file != null) {
                size = file.getFreeSpace();
            }
            try {
                if (Build.VERSION.SDK_INT >= 19) {
                    String path = Environment.getDataDirectory().getAbsolutePath();
                    if (path != null) {
                        sf = new StatFs(path);
                        long blockSize = sf.getBlockSizeLong() * sf.getAvailableBlocksLong();
                        long getFreeBytes = sf.getFreeBytes();
                        Debug.Logger.debug("inner", "getFreeSpace:" + size);
                        Debug.Logger.debug("inner", "getFreeBytes:" + getFreeBytes);
                        Debug.Logger.debug("inner", "block*size:" + blockSize);
                        // getFreeSpace is replaced by the available-block total only when that
                        // total is the smaller figure. For example, 10 GB free and 9.5 GB in
                        // available blocks gives 9.5 GB. If the condition fails, the getFreeSpace
                        // value is returned.
                        if (size >= getFreeBytes && getFreeBytes > blockSize) {
                            Debug.Logger.debug("inner", "size update!!");
                            size = blockSize;
                        }
                    }
                }
            } catch (Exception e) {
                Debug.Logger.debug("", "size exception:" + e);
            }
        }

        String log = "残り"
                + ((isExternal) ? "外部" : "内部")
                + "ストレージ容量:"
                + size
                + "("
                + (size / 1024.0f / 1024.0f)
                + "M)";

        Debug.Logger.error("sevenActivity", log);

        return size;
    }

    public int getMovieRewardResult() {
        return adState;
    }

    /**
     * Returns the MD5 of ANDROID_ID as lowercase hex, or an empty string if MD5 is unavailable.
     */
    public String getNris() {
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(androidId.getBytes());

            byte[] hash = digest.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hash.length; ++i) {
                // Bytes below 0x10 get a leading zero, so 0x05 becomes "05" and the digest is
                // always 32 hex characters.
                if ((hash[i] & 0xFF) < 0x10) {
                    sb.append("0" + Integer.toHexString((hash[i] & 0xFF)));
                } else {
                    sb.append(Integer.toHexString(hash[i] & 0xFF));
                }
            }
            Debug.Logger.debug("sevenActivity", "getNris() AndroidID:"
                    + androidId + " ⇒ MD5:" + sb.toString());

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns 1 if granted and 0 otherwise. Type 0 is fine location, 1 is background location and
     * 2 is Bluetooth connect. Below Q for 1 and below S for 2, grant stays true. Any other type
     * returns 0.
     */
    public int getPermission(int type) {
        int result = 0;
        boolean grant = true;
        switch (type) {
            case 0: {
                grant =
                        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                break;
            }
            case 1: {
                if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                    grant =
                            checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                                    PackageManager.PERMISSION_GRANTED;
                }
                break;
            }
            case 2: {
                if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
                    grant =
                            checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
                }
                break;
            }
            default: {
                grant = false;
                break;
            }
        }

        if (grant) {
            result = 1;
        }

        return result;
    }

    public String getPlaybitTIDString() {
        return playbitTid;
    }

    public String getPortalVersion() {
        return Debug.PORTAL_VERSION;
    }

    public String getResourceRootDir() {
        File dir = null;
        String resource_root_dir = "";

        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            dir = getExternalFilesDir(null);
        } else {
            dir = getFilesDir();
        }
        if (dir != null) {
            resource_root_dir = dir.getAbsolutePath() + "/";
        }
        return resource_root_dir;
    }

    public String getResourceSaveRootDir() {
        File dir = null;
        String resource_root_dir = "";

        dir = getFilesDir();
        if (dir != null) {
            resource_root_dir = dir.getAbsolutePath() + "/";
        }
        return resource_root_dir;
    }

    public String getSnwAppId() {
        return this.getString(R.string.snw_app_id);
    }

    public float getStringHeight(int textSize) {
        // All measuring shares one Paint, so each call sets the text size first. ascent is
        // negative, so the height is descent minus ascent: -37.1 and 9.8 give 46.9.
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    public float getStringWidth(String str, int textSize) {
        paint.setTextSize(textSize);
        return paint.measureText(str);
    }

    public java.lang.String getVersion() {
        PackageManager pm = getPackageManager();
        String ret = "";

        //バージョン名を取得
        try {
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);

            ret = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Read and clear: a second call returns "" until currentDialogUrl is set again.
     */
    public String geturlOpen() {
        String url = currentDialogUrl;
        currentDialogUrl = "";
        return url;
    }

    public void goneWebView() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (rootWebView != null) {
                    rootWebView.setVisibility(View.GONE);

                    // The native animation starts only when there is a root web view to hide.
                    nativeStartAnimation();
                }
            }
        });
    }

    @Override
    public boolean isSimuMode() {
        return nativeGetSimulatorSceneSevenActivity();
    }

    public void stopDrawThread() {
        Debug.Logger.error("sevenActivity", "checkFlow_stopDrawableThread");
        if (drawThread != null) {
            try {
                drawRunning = false;
                drawThread.interrupt();
                // join blocks the caller until run() returns, including nativeSceneOnPause or
                // nativeFinish. If join is interrupted, drawThread keeps its reference.
                drawThread.join();
                drawThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void hideTextField() {
        if (textFieldShown) {

            if (textFieldView == null) {
                return;
            }

            // The flag is cleared before posting, so repeated calls post only one removal.
            textFieldShown = false;

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    inputMethodManager.hideSoftInputFromWindow(textFieldView.getWindowToken(), 0);
                    rootLayout2.requestFocus();
                    rootLayout2.removeView(textFieldView);
                }
            });
        }
    }

    @Override
    public void hideWaitDialog(int id) {
        // Each call removes the oldest entry, whatever id it gets. The wait view is torn down only
        // when the last outstanding entry is gone.
        if (idList != null && !idList.isEmpty()) {
            idList.remove(0);
            if (idList.isEmpty()) {
                mainHandler.post(new Runnable() {

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void run() {
                        if (waitDialogView != null) {
                            if (loadingAnimation != null) {
                                // The callback is cleared and the background detached so the
                                // animation no longer refers to the view being removed.
                                // setBackground needs API 16.
                                loadingAnimation.setCallback(null);
                                loadingAnimation.stop();
                                ImageView indicatorImageView = (ImageView) waitDialogView.findViewById(R.id.indicatorImageView);
                                if (Build.VERSION.SDK_INT >= 16) {
                                    indicatorImageView.setBackground(null);
                                }
                                loadingAnimation = null;
                            }
                            rootLayout2.removeView(waitDialogView);
                            waitDialogView = null;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLoadError(int errorCode) {
        nativeLoadWithError(errorCode);
    }

    public boolean isDisconnectedBySwitch() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        connectivityManager.getActiveNetworkInfo();

        boolean isFailed = false;
        if (HttpConnection.isConnected2()) {
            NetworkType networkType = null;
            if (Build.VERSION.SDK_INT >= 26) {
                networkType = getNetworkTypeModern();
            } else {
                networkType = getNetworkType();
            }
            // Only a real connection type is remembered. It is compared later, when a
            // disconnection is seen.
            if (networkType != NetworkType.NONE) {
                lastNetworkType = networkType;
            }
        } else if (lastNetworkType != NetworkType.NONE) {
            // 機内モードかどうか.
            boolean airplaneOn = false;
            // wifi接続かどうか.
            boolean wifiOn = true;
            // Below API 19, airplane mode counts as off and Wi-Fi as on, so only the mobile data
            // switch can report a failure.
            if (Build.VERSION.SDK_INT >= 19) {
                // AndroidSDK 19(バージョンKitKat) 未満は接続状況を判断しない.（Wifi と 3G の切り替えを考慮しない）
                airplaneOn = isAirplaneModeOn();
                wifiOn = isWifiOn();
            }
            // モバイルデータ通信がONかどうか.
            boolean mobileDataOn = true;
            if (Build.VERSION.SDK_INT >= 26) {
                mobileDataOn = isMobileDataEnabled();
            } else if (Build.VERSION.SDK_INT >= 21) {
                mobileDataOn = isMobileDataEnabledReflective();
            } else {
                // APIが21未満のアプリはモバイルデータ通信ON/OFFを判断しない.
            }
            if (airplaneOn || (lastNetworkType == NetworkType.WIFI && !wifiOn)
                    || (lastNetworkType == NetworkType.MOBILEDATA && !mobileDataOn)) {
                Debug.Logger.error("sevenActivity", "isDisconnectedBySwitch() AirplaneMode:" + airplaneOn
                        + ", networkType:" + lastNetworkType);
                isFailed = true;
            }
            // Resetting to NONE means one disconnection is reported at most once, until a new
            // connection type is recorded.
            lastNetworkType = NetworkType.NONE;
        }

        return isFailed;
    }

    public boolean isInstalledApplication(String packageName) {

        //アプリの一覧情報を所得
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> applicationList = pm.getInstalledApplications(0);

        boolean ret = false;
        // A null or empty name returns false without scanning the list.
        if (packageName != null && !packageName.equals("")) {
            Iterator<ApplicationInfo> it = applicationList.iterator();
            while (it.hasNext()) {
                ApplicationInfo ai = (ApplicationInfo) it.next();
                if (packageName.equals(ai.packageName)) {
                    ret = true;
                    break;
                }
            }
        }
        //アプリ存在フラグを返す
        return ret;
    }

    @Override
    public int getAcceleration() {
        return nativeGetActivityGpuAccelerationFlag();
    }

    @Override
    public void onSevenScheme(String scheme) {
        nativeSetUrlScheme(null, scheme);
    }

}
