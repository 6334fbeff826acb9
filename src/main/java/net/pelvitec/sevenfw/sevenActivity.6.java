package net.pelvitec.sevenfw;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;

public class sevenActivity extends FragmentActivity implements SurfaceHolder.Callback, CustomRootWebView.Delegate, SnwDialogFragment.DialogListener {
    private boolean finishRequested;
    private boolean adPrepared;
    private boolean adFinished;
    public static int dialogId;
    private static Context appContext;
    private Handler mainHandler;
    private CustomRootWebView rootWebView;
    private CustomRootWebView secondaryWebView;
    private WebViewLayout webViewContainer;
    private RootFrameLayout rootLayout2;
    private int pendingCount = 0;
    private int frameCount = 0;
    private int frameIndex;
    private boolean permissionRequested;
    private long resumeTime;
    private int adState;
    private Object callbackLock;
    private static boolean isForeground;
    private String movieRewardId;
    private boolean beaconDetected;
    private int gameTopMargin = 0;
    private int gameHeight = 0;
    private int gameWidth = 0;
    private int gameLeftMargin = 0;
    private int frameWidth;
    private int frameHeight;
    private long lastTouchTime;
    private AdfurikunMovieReward movieReward;
    private long javaHeapSize;
    private ClipboardManager clipboardManager;
    private String currentUrl;
    private View leftBar = null;
    private View rightBar = null;
    private long lastEventTime;
    private List<String> stringList;
    private int bluetoothCount;
    private int fineLocationRetryCount;
    private int movieLoadState;
    private int postNotificationCount;
    int grantedPermissions;

    private Thread drawThread = null;

    private String loginUrl = null;
    private String loginDomain = null;
    private String loginToken = null;
    private String loginSession = null;

    private String playbitTid = "";
    private String gabuId = "";

    public void keepScreen(final boolean keep) {
        // Window flags are changed on the main thread through the handler, so keepScreen can be
        // called from other threads.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (keep) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @Override
    public boolean isSimuLocked() {
        return nativeisSimulationMode();
    }

    public boolean launchApplication(String str, String str2) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Iterator<ResolveInfo> it = getPackageManager().queryIntentActivities(intent, 0).iterator();
        String str3 = "";
        String str4 = "";
        boolean z = false;
        while (it.hasNext()) {
            ResolveInfo resolveInfo = it.next();
            // If several launcher activities share the package, the last one found is used. z is
            // true only when the package has a launcher entry.
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals(str)) {
                str3 = resolveInfo.activityInfo.applicationInfo.packageName;
                str4 = resolveInfo.activityInfo.name;
                z = true;
            }
        }
        if (z && str3 != null && !str3.equals("") && str4 != null && !str4.equals("")) {
            ComponentName componentName = new ComponentName(str3, str4);
            Intent intent2 = new Intent("android.intent.action.SEND");
            intent2.setComponent(componentName);
            intent2.setAction("android.intent.action.SEND");
            intent2.setType("text/plain");
            intent2.putExtra("json", str2);
            intent2.setFlags(268435456);
            intent2.setFlags(536870912);
            // Debug builds forward the launch switches so the launched app starts with the same
            // debug settings.
            if (Debug.DEBUG || Debug.FORCE_APP_CONNECT) {
                intent2.putExtra("xwalk", getIntent().getBooleanExtra("xwalk", false));
                intent2.putExtra("memory", getIntent().getBooleanExtra("memory", false));
                intent2.putExtra("connect", Debug.CONNECT_CHECK);
                intent2.putExtra("menunative", Debug.MENU_NATIVE);
                intent2.putExtra("surface", Debug.SURFACE_TYPE);
                intent2.putExtra("battery", Debug.BATTERY_CHECK);
                intent2.putExtra("store", Debug.STORE_SAVE_DATA);
                intent2.putExtra("flag", Debug.EXTRA_FLAG);
            }
            startActivity(intent2);
        }
        return z;
    }

    public void launchPachiGabu(String str) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
    }

    public void loadMovieReward() {
        if (this.movieReward != null) {
            // The ad flags are reset before load so a result from an earlier ad is not read as
            // this one's. Without a movieReward, the call does nothing.
            adPrepared = false;
            adState = 0;
            adFinished = false;
            movieReward.load();
        }
    }

    public void loadWebView(String str, String str2) {
        if (this.rootWebView != null) {
            this.rootWebView.loadUrl2(str, str2);
        }
    }

    @Override
    public void onPageLoaded(String url) {
        nativeSetNowUrl(url);
        nativeWebViewDidFinishLoad();
    }

    public int maxHeap() {
        return ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getLargeMemoryClass();
    }

    @Override
    public void onSevenUrl(String url) {
        nativeEventCustomScheme(url);
    }

    @Override
    public void onLoadFailed() {
        nativeLoadError();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.Logger.e("sevenActivity", "checkFlow_onCreate");
        appContext = getApplicationContext();
        if (appContext != null) {
            SharedPreferences data = appContext.getSharedPreferences("savedata", 0);
            this.bluetoothCount = data.getInt("bluetoothCnt", 0);
            this.fineLocationRetryCount = data.getInt("locationCnt", 0);
            this.movieLoadState = data.getInt("backgroundCnt", 0);
            this.postNotificationCount = data.getInt("postnotificationsCnt", 0);
        }
        // On API 23 and above, startup waits for the permission flow. finishRequested stays true
        // until then, so onStart, onResume, onPause and onStop skip their native calls.
        if (Build.VERSION.SDK_INT >= 23) {
            this.finishRequested = true;
            checkStoragePermissions();
            return;
        }
        initializeFlow();
    }

    @Override
    protected void onDestroy() {
        Debug.Logger.e("sevenActivity", "checkFlow_onDestroy isFinishing:" + (isFinishing() ? "true" : "false"));
        // The movie reward is released before super.onDestroy. The WebViews and native side are
        // released after it, and the root layout is recycled last.
        if (this.movieReward != null) {
            this.movieReward.onDestroy();
        }
        super.onDestroy();
        if (this.rootWebView != null) {
            this.rootWebView.onDestroy();
        }
        if (SevenApplication.portalEnabled) {
            if (this.secondaryWebView != null) {
                this.secondaryWebView.onDestroy();
            }
        }
        nativeOnDestroy();
        if (rootLayout2 != null) {
            // Views are recycled before removeAllViews detaches them. The field is then nulled so
            // onWindowFocusChanged finishes instead of laying out.
            CustomRootWebView.recycleView(rootLayout2);
            rootLayout2.removeAllViews();
            rootLayout2 = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Outside the simulator scene, back asks to exit. Inside it, an open WebView or an
            // active spin only shows a throttled hint. The exit dialog is shown only while waiting
            // for a slot, and that path also cancels auto play.
            if (!nativeGetSimulatorSceneSevenActivity()) {
                showExitConfirm(false);
            } else if (this.rootWebView != null) {
                if (isThrottleIntervalElapsed()) {
                    Toast.makeText(this, "ウインドウを閉じてシミュレーター画面に戻ってから、もう一度押してください", Toast.LENGTH_LONG).show();
                }
            } else if (nativeIsWaitSlot()) {
                showExitConfirm(true);
                nativeCancelAutoPlay();
            } else if (isThrottleIntervalElapsed()) {
                if (nativeIsSlot()) {
                    Toast.makeText(this, "全リール停止完了後にダイアログが表示されます。", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "変動及び打出停止後にダイアログが表示されます。", Toast.LENGTH_LONG).show();
                }
            }
        }
        if (Debug.DEBUG && keyCode == KeyEvent.KEYCODE_MENU) {
            long native_heap = android.os.Debug.getNativeHeapAllocatedSize();
            long jva_heap_max = Runtime.getRuntime().maxMemory();
            long jva_heap_total = Runtime.getRuntime().totalMemory();
            long jva_heap_free = Runtime.getRuntime().freeMemory();
            long jva_heap_alloc = jva_heap_total - jva_heap_free;
            // Worked example: 150 MB in use out of a 256 MB maximum gives 58.59375. Cutting at the
            // dot + 5 keeps four decimals, giving "58.5937%".
            StringBuilder percentage = new StringBuilder(Double.toString((((double) (jva_heap_alloc + native_heap)) / ((double) jva_heap_max)) * 100.0d));
            String per = percentage.subSequence(0, Math.min(percentage.indexOf(".") + 5, percentage.length())) + "%";
            Toast.makeText(this, "native:" + (native_heap / 1024) + "[KB]\n" + "java:" + (jva_heap_total / 1024) + "[KB]\n" + per, Toast.LENGTH_LONG).show();
        }
        // Every key reports false, as not consumed.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extra = intent.getExtras();
        if (extra != null) {
            // The new extras are merged into the original intent because onResume and other code
            // read getIntent(). The original intent's data URI is left unchanged.
            getIntent().putExtras(extra);
        }
        Debug.Logger.e("sevenActivity", "onNewIntent");
        Uri uri = intent.getData();
        if (uri != null) {
            if (uri.toString().indexOf("playbit") != -1) {
                playbitTid = uri.getQuery();
                Debug.Logger.e("sevenActivity", "getIntent " + getIntent() + " / uri = " + uri + " / tid = " + playbitTid);
            }
            if (uri.toString().indexOf("registidfromgabu") != -1) {
                // This strips the key from the query, so "gabu_id=abc" becomes "abc".
                gabuId = uri.getQuery().replace("gabu_id=", "");
                Debug.Logger.e("sevenActivity", "getIntent " + getIntent() + " / uri = " + uri + " / gabuid = " + gabuId);
                nativeConnectGabu();
            }
        }
    }

    @Override
    protected void onPause() {
        if (this.movieReward != null) {
            this.movieReward.onPause();
        }
        super.onPause();
        Debug.Logger.e("sevenActivity", "checkFlow_onPause");
        // A tid taken from a playbit URI is dropped once the activity leaves the foreground, so a
        // stale tid is not reused after returning.
        if (playbitTid.indexOf("tid=") != -1) {
            playbitTid = "";
        }
        Debug.Logger.e("sevenActivity", "getIntent " + getIntent() + " / tid = " + playbitTid);
        if (!this.finishRequested) {
            // nativeOnPause runs under callbackLock so it cannot interleave with native callbacks
            // that hold the same lock.
            synchronized (this.callbackLock) {
                nativeOnPause();
            }
            isForeground = false;
            if (this.rootWebView != null) {
                this.rootWebView.onPause();
            }
            if (SevenApplication.portalEnabled) {
                if (this.secondaryWebView != null) {
                    this.secondaryWebView.onPause();
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only permissions[0] is examined, since each request here is assumed to carry a single
        // permission. An empty result array is ignored.
        if (requestCode == 4096 && grantResults.length > 0) {
            if (permissions[0].equals(Manifest.permission.GET_ACCOUNTS)) {
                this.permissionRequested = true;
                // For accounts, location, background location, Bluetooth and notifications, the
                // bit (1, 2, 8, 4, 16) is set whatever the grant result was. It records that the
                // request was answered, not that it was granted.
                this.grantedPermissions |= 1;
                checkAccountAndLocationPermissions();
            } else if (permissions[0].equals(Manifest.permission.READ_PHONE_STATE)) {
                this.permissionRequested = true;
                // A result of 0 is PERMISSION_GRANTED, which moves the storage check on to its
                // next step.
                if (grantResults[0] == 0) {
                    checkStoragePermissions();
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    showPermissionDialog(301);
                } else {
                    showPermissionDialog(300);
                }
            } else if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.permissionRequested = true;
                if (grantResults[0] == 0) {
                    checkStoragePermissions();
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionDialog(401);
                } else {
                    showPermissionDialog(400);
                }
            } else if (permissions[0].equals(Manifest.permission.READ_MEDIA_IMAGES)) {
                this.permissionRequested = true;
                if (grantResults[0] == 0) {
                    checkStoragePermissions();
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
                    showPermissionDialog(404);
                } else {
                    showPermissionDialog(403);
                }
            } else if (permissions[0].equals(Manifest.permission.READ_MEDIA_VIDEO)) {
                this.permissionRequested = true;
                if (grantResults[0] == 0) {
                    checkStoragePermissions();
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO)) {
                    showPermissionDialog(407);
                } else {
                    showPermissionDialog(406);
                }
            } else if (permissions[0].equals(Manifest.permission.READ_MEDIA_AUDIO)) {
                this.permissionRequested = true;
                if (grantResults[0] == 0) {
                    checkStoragePermissions();
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO)) {
                    showPermissionDialog(410);
                } else {
                    showPermissionDialog(409);
                }
            } else if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                this.permissionRequested = true;
                this.grantedPermissions |= 2;
                checkAccountAndLocationPermissions();
            } else if (permissions[0].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                this.permissionRequested = true;
                this.grantedPermissions |= 8;
                checkAccountAndLocationPermissions();
            } else if (permissions[0].equals(Manifest.permission.BLUETOOTH_CONNECT)) {
                this.permissionRequested = true;
                this.grantedPermissions |= 4;
                checkAccountAndLocationPermissions();
            } else if (permissions[0].equals(Manifest.permission.POST_NOTIFICATIONS)) {
                this.permissionRequested = true;
                this.grantedPermissions |= 16;
                checkAccountAndLocationPermissions();
            } else {
                // Any other first permission falls through to the generic dialog 999.
                showPermissionDialog(999);
            }
        }
    }

    @Override
    protected void onResume() {
        if (this.movieReward != null) {
            this.movieReward.onResume();
        }
        super.onResume();
        // This is read once per resume. When it is true, the root WebView is torn down and nulled
        // instead of resumed. loadWebView then does nothing until a new one is assigned.
        boolean resetWebView = BootActivity.shouldResetWebView(this);
        isForeground = true;
        // Any running draw thread is interrupted on every resume.
        if (this.drawThread != null) {
            this.drawThread.interrupt();
        }
        Debug.Logger.e("sevenActivity", "checkFlow_onResume");
        Intent intent = getIntent();
        Uri uri = intent.getData();
        Debug.Logger.e("sevenActivity", "getIntent " + getIntent() + " / uri = " + uri);
        if (!this.finishRequested) {
            if (loginUrl != null && loginDomain != null && loginToken != null && loginSession != null) {
                setWebViewLoginInfo(loginUrl, loginDomain, loginToken, loginSession);
            }
            if (this.rootWebView != null) {
                if (resetWebView) {
                    this.rootWebView.detachView();
                    this.rootWebView.releaseView();
                    this.rootWebView = null;
                } else {
                    this.rootWebView.onResume();
                }
            }
            if (SevenApplication.portalEnabled) {
                if (this.secondaryWebView != null) {
                    this.secondaryWebView.onResume();
                }
            }
            nativeOnResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Debug.Logger.e("sevenActivity", "checkFlow_onStart");
        if (!this.finishRequested) {
            nativeOnStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Debug.Logger.e("sevenActivity", "checkFlow_onStop");
        if (playbitTid.indexOf("tid=") != -1) {
            playbitTid = "";
        }
        Debug.Logger.e("sevenActivity", "getIntent " + getIntent() + " / tid = " + playbitTid);
        if (!this.finishRequested) {
            nativeOnStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Debug.Logger.e("sevenActivity", "checkFlow_onWindowFocusChanged " + this.permissionRequested);
        // While a permission request is in progress, both the superclass call and the whole layout
        // pass are skipped.
        if (!this.permissionRequested) {
            super.onWindowFocusChanged(hasFocus);
            // Without a root layout there is nothing to size the game into, so the activity
            // finishes.
            if (rootLayout2 == null) {
                finish();
                return;
            } else if (hasFocus) {
                // The first measured root size is cached in pendingCount/frameCount. Later focus
                // changes reuse it, so a later change in the root layout's size is not picked up
                // here.
                if (this.pendingCount == 0 || this.frameCount == 0) {
                    this.pendingCount = rootLayout2.getWidth();
                    this.frameCount = rootLayout2.getHeight();
                }
                int screenWidth = this.pendingCount;
                int screenHeight = this.frameCount;
                Debug.Logger.d("ScreenSize : " + screenWidth + ", " + screenHeight);
                // fit a 9:16 area into the screen
                float fitWidth = (float) (((float) screenHeight / 16.0f) * 9.0f + 0.9d);
                int x = fitWidth < screenWidth ? (int) fitWidth : screenWidth;
                // Worked example for a 1080x2400 screen. fitWidth = 2400/16*9 + 0.9 = 1350.9,
                // which is not below 1080, so x = 1080. Then fitHeight = 1080/9*16 + 0.9 = 1920.9,
                // so i = 1920. The +0.9 pushes a fractional result up before the int cast
                // truncates it.
                float fitHeight = (float) (((float) x / 9.0f) * 16.0f + 0.9d);
                int i = fitHeight < screenHeight ? (int) fitHeight : screenHeight;
                Debug.Logger.d(" ->  " + x + ", " + i);
                this.frameWidth = (this.pendingCount - x) / 2;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(x, i);
                if (this.frameWidth <= 0) {
                    this.frameWidth = 0;
                }
                int leftMargin = this.frameWidth;
                // When the side margins cannot split evenly, the game area takes the spare pixel.
                // For example, width 1601 with x = 1440 gives margins of 80, and 80*2 + 1440 =
                // 1600, so x becomes 1441 and the margins plus the area fill the screen exactly.
                if (screenWidth != (leftMargin * 2) + x) {
                    x = screenWidth - (leftMargin * 2);
                }
                params.topMargin = (this.frameCount - i) / 2;
                if (params.topMargin <= 0) {
                    params.topMargin = 0;
                }
                int topMargin = params.topMargin;
                // The same rule applies vertically: the game height absorbs any odd pixel left
                // after halving the top margin.
                if (screenHeight != (topMargin * 2) + i) {
                    i = screenHeight - (topMargin * 2);
                }
                params.leftMargin = leftMargin;
                params.height = i;
                params.width = x;
                this.webViewContainer.setLayoutParams(params);
                // frameHeight holds the final width and frameIndex the final height, matching the
                // (x, i) order passed to nativeOnWindowFocusActive.
                this.frameHeight = x;
                this.frameIndex = i;
                nativeOnWindowFocusActive(x, i);
                this.gameTopMargin = params.topMargin;
                this.gameLeftMargin = params.leftMargin;
                this.gameHeight = params.height;
                this.gameWidth = params.width;
                // black bars on both sides of the game area
                if (this.frameWidth > 0) {
                    // The bars are made one pixel wider than the side margin. The right bar starts
                    // at the widened margin plus the game width.
                    this.frameWidth++;
                    this.leftBar = new BlackRectView(getApplicationContext(), this.frameWidth, i, 0, 0);
                    rootLayout2.addView(this.leftBar);
                    this.rightBar = new BlackRectView(getApplicationContext(), this.frameWidth, i, this.frameWidth + x, 0);
                    rootLayout2.addView(this.rightBar);
                }
                this.clipboardManager = (ClipboardManager) getSystemService("clipboard");
                Debug.Logger.d("get ClipboardManager : " + this.clipboardManager);
            }
        }
    }

    public void openTwitterUser(String str) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?screen_name=" + Uri.encode(str)));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/" + Uri.encode(str)));
            intent2.addFlags(268435456);
            startActivity(intent2);
        }
    }

    public void outputHeapSize(int i) {
        File dirs = new File(getResourceRootDir() + "heap/" + this.currentUrl);
        // mkdir creates only the last directory level. A false return is logged and writing is
        // still attempted.
        if (!dirs.getParentFile().mkdir()) {
            Debug.Logger.e("outputHeapSize", "directory not created");
        }
        FileOutputStream fileOutputStream = null;
        try {
            // The file is opened in append mode, so each call adds one line for the current URL.
            fileOutputStream = new FileOutputStream(dirs, true);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
            String heapInfo = "id:" + i + " NativeHeapSize:" + (this.lastTouchTime / 1024) + "[KB] JavaHeapSize:" + (this.javaHeapSize / 1024) + "[KB] TotalHeapSize:" + (this.resumeTime / 1024) + "[KB]\n";
            bw.write(heapInfo);
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        // The three heap counters are zeroed after every attempt, successful or not, so the next
        // record starts from zero.
        this.javaHeapSize = 0;
        this.lastTouchTime = 0;
        this.resumeTime = 0;
    }

    @Override
    public void onLoadStart() {
        nativeConnectedInWebView();
    }

    public void postTweet(String str) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("twitter://post?message=" + Uri.encode(str)));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.twitter.android"));
            intent2.addFlags(268435456);
            startActivity(intent2);
        }
    }

    static class BlackRectView extends View {
        private int height = 0;
        private Paint paint;
        private int top = 0;
        private int left = 0;
        private int width = 0;

        public BlackRectView(Context context, int w, int h, int l, int t) {
            super(context);
            this.width = w;
            this.height = h;
            this.left = l;
            this.top = t;
            this.paint = new Paint();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // -16777216 is 0xFF000000, opaque black. The rectangle is drawn at left/top inside
            // this view's own canvas.
            this.paint.setColor(-16777216);
            this.paint.setAlpha(255);
            canvas.drawRect((float) this.left, (float) this.top, (float) (this.left + this.width), (float) (this.top + this.height), this.paint);
        }
    }
}
