/*
 * Runs a native engine inside one activity: a transparent SurfaceView, drawn by native code from a
 * draw thread about 60 times a second, sits above a container of web views. On API 23 and up, a
 * chain of runtime permission requests must finish before initializeFlow builds the views and
 * binds native code; onRequestPermissionsResult re-enters the chain after each answer. Until
 * initializeFlow runs, finishRequested makes the lifecycle callbacks skip their native calls.
 * Requests queued by connect run one at a time on worker threads and report through
 * connectCallBack under callbackLock, the lock that also wraps each frame. Most public methods
 * post view work to mainHandler.
 */
package net.pelvitec.sevenfw;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.WindowManager;
import androidx.fragment.app.Fragment;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.CookieHandler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import android.Manifest;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.net.Uri;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.os.StatFs;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import jp.sammynet.next.ort.a0001.R;
import jp.renlarix.ndk.SnwNdkNativeConnector;
import jp.renlarix.ndk.SnwNdkValue;
import jp.renlarix.platform.android.fcm.FcmRegistrationHandler;
import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.content.pm.LabeledIntent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import androidx.core.content.FileProvider;
import java.net.HttpCookie;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import org.apache.http.impl.cookie.BasicClientCookie2;
import android.app.Activity;
import android.content.res.AssetManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;

/**
 * Receives SurfaceHolder callbacks for the game surface, delegate callbacks from
 * CustomRootWebView, button callbacks from SnwDialogFragment and push registration results. Static
 * fields such as the request queue, lock, instance and surface flags are shared by every instance
 * of the class.
 */
public class sevenActivity extends FragmentActivity implements  SurfaceHolder.Callback, CustomRootWebView.Delegate, SnwDialogFragment.DialogListener, FcmRegistrationHandler {
        /**
         * One queued HTTP request. name is a JSON object: its "url" key gives the target, and its
         * other keys are collected into the map passed with the request to
         * HttpConnection.sendRequest. body is the POST body, and offset is handed back unchanged
         * to connectCallBack. timeout and fileSize go to sendRequest.
         */
        static class PendingRequest {
            public PendingRequest(String name,byte[] body, long offset, int timeout, int fileSize) {
                this.name = name;
                this.body = body;
                 this.offset = offset;
                 this.timeout = timeout;
                 this.fileSize = fileSize;

            }
            public String name;
            public byte[] body;
            public long offset;
            public int timeout;
            public int fileSize;
        }

    public static class Marker {}

    static class Entry {
        public String key;
        public String value;
        public int code;
        public int kind;
        public boolean enabled;
    }

    static {
        // Runs when the class is first initialized, before any instance exists, so the native
        // methods declared at the end of the class can be bound before their first call.
        System.loadLibrary("SevenPortal");
    }

    private boolean keyboardVisible = false;
    /**
     * Set by onPrepareSuccess and cleared by onAdClose, loadMovieReward and createMovieReward;
     * readyMovieReward needs it together with the SDK's own isPrepared.
     */
    private boolean adPrepared = false;

    /**
     * Set when the current play reaches its end; onAdClose reads it to choose adState 1 rather
     * than 3.
     */
    private boolean adFinished = false;


    private String movieRewardId;
    private Entry currentEntry;

    /**
     * Builds the view tree lazily. rootLayout and webViewContainer are made only on the first
     * call, and that call also hands the debug login id to native code. Every call adds a new
     * GameSurfaceView. The container is added before the surface, so web views live in a sibling
     * under it. setZOrderOnTop with a TRANSPARENT format puts the surface above the window while
     * letting the web views show through wherever native code draws nothing.
     */
    private void initSurfaceView(String debugLoginId) {
        Debug.Logger.error("sevenActivity", "checkFlow_startSurfaceView");


        if (rootLayout == null) {
            nativeSetDebugLoginId(debugLoginId);

            // setContentView here replaces the title layout shown by initializeFlow; from now on
            // rootLayout is the whole content.
            rootLayout = new MainLayout(getApplicationContext());
            rootLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
            setContentView(rootLayout);
        }
        if (webViewContainer ==  null) {
            webViewContainer = new WebViewLayout(getApplicationContext());
            rootLayout.addView(webViewContainer);
        }


        surfaceView =  new GameSurfaceView(getApplicationContext());
        surfaceView.setActivity(new WeakReference<>(this));
        // Registering this activity as the holder callback is what later triggers surfaceCreated,
        // surfaceChanged and surfaceDestroyed, and so starts and stops the draw thread.
        surfaceView.getHolder().addCallback(this);
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder ().setFormat (PixelFormat.TRANSPARENT) ;
        rootLayout.addView(surfaceView);

        // The debug text view is created once and receives the memory text that the draw thread
        // posts in debug builds.
        if (Debug.DEBUG && Debug.showInfo) {
            // デバッグモードであればデバッグ用の画面を出す。
            if (debugTextView == null) {
                debugTextView = new TextView(getApplicationContext());
                debugTextView.setTextColor(Color.BLUE);
                debugTextView.setText("N/A");
                debugTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                debugTextView.setGravity(Gravity.RIGHT);
                debugTextView.setBackgroundColor(Color.argb(0x80, 0xff, 0xff, 0xff));

                rootLayout.addView(debugTextView);
            }
        }
    }


    // 行内で最初に現れる数値をKB単位とみなし、バイト数に換算する
    private static long parseKilobytes(byte[] bytes,int start) {
        // Scans from start up to the next newline; the first run of ASCII digits is parsed and
        // multiplied by 1024. If the rest of the line reads ":   3882000 kB", the digits give
        // 3882000 and the result is 3975168000. A line with no digit, or reaching the end of the
        // buffer, gives 0. The string is built with the byte-array constructor taking a high byte
        // of 0, which maps each ASCII digit to itself. A number above Integer.MAX_VALUE makes
        // parseInt throw NumberFormatException.
        for (int i = start; i < bytes.length; i++) {

            if (bytes[i] == '\n') {
                break;
            }
            if (bytes[i] >= '0' && bytes[i] <= '9') {
                int start1 = i;
                i++;
                while (i < bytes.length && bytes[i] >= '0' && bytes[i] <= '9') {
                    i++;
                }
                int end = i;
                return Integer.parseInt(new String(bytes, 0, start1, end - start1)) * 1024L;
            }
        }
        return 0;
    }

    // 指定位置から文字列が一致するかを判定する（末尾まで達する場合は不一致）
    private static boolean matchesAt(byte[] bytes, int offset, String text) {
        // Compares each byte with the matching char of text, so it suits ASCII text only. For a
        // buffer starting "MemTotal:", offset 0 and text "MemTotal" match once the buffer is
        // longer than 8 bytes. At offset 3 the first compare, 'T' against 'M', fails.
        int length = text.length();
        if (offset + length >= bytes.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (bytes[offset + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Becomes true only at the end of initializeFlow. Both permission steps test it, so a finished
     * chain does not run initialization again. The early return for missing storage leaves it
     * false.
     */
    private boolean isInitialized;
    private static boolean created;
    /**
     * True from the moment connectUpdate starts a worker thread until endConnect. It is read and
     * written under lock and keeps at most one request in flight.
     */
    private static boolean connecting;
    private int counter=0;
    private int gameLeftMargin=0;
    private int gameWidth=0;
    private int gameHeight=0;
    /**
     * Size stored by surfaceChanged for the draw thread, which passes it to
     * nativeSceneNotifySurfaceChanged.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Horizontal margin of the 9:16 game area, computed in onWindowFocusChanged; it is incremented
     * by one before the black side bars are sized.
     */
    private int sideMargin;
    private int activeWidth;



    /**
     * Result of the last rewarded video. 0 means reset by createMovieReward or loadMovieReward, 1
     * closed after finishing, 2 failed to prepare or play, and 3 closed before finishing.
     * getMovieRewardResult returns it as is.
     */
    private int adState;



    private long totalHeapSize;
    private TextView debugTextView;
    private RelativeLayout indicatorLayout;
    private ImageView coverImage;
    private CustomRootWebView rootWebView;
    private CustomRootWebView subWebView;
    /**
     * Set by onUrlLoad from the redraw=1 flag in the loaded URL; while true, the draw thread
     * invalidates the web views once a second.
     */
    private boolean redrawEnabled;
    private long lastRedrawNanos;

    private int rootWidth=0;
    private int retryCount=0;

    /**
     * While true, onStart, onResume, onPause and onStop skip their native calls. onCreate sets it
     * on API 23 and up so the lifecycle runs idle during the permission chain, and initializeFlow
     * clears it. finishRequest and the storage error dialog set it again before finishing.
     */
    private boolean finishRequested;
    private LoadingScreenView loadingScreen;
    private Paint paint;
    private long javaHeapSize;


    private int displayHeight;

    /**
     * Application context kept statically from onCreate. scheduleBackgroundJob needs it, and
     * initializeFlow saves the permission counters only when it is set.
     */
    private static Context appContext;
    /**
     * With the draw thread running, clearing drawRunning lets its loop end, and the thread then
     * calls nativeFinish and finish itself because finishRequested is set. Without a running
     * thread the activity finishes at once, and nativeFinish is not called on this path.
     */
    private void finishRequest() {
        if (drawRunning) {
            // スレッドを動かしている場合は、復帰時にFinishが呼ばれるようにしておく。
            finishRequested = true;
            drawRunning = false;
        } else {
            finishRequested = true;
            finish();

        }

    }

    public static String getNotificationChannel() {
        return channelId;
    }
    private int activeHeight;

    private AnimationDrawable loadingAnimation;
    private int displayWidth;



    private Vector<String> loadingTips;


    public static String getBaseUrl() {
        return baseUrl;
    }

    public static int lastResultId = -1;
    public static int lastResultCode = -1;

    /**
     * Compares the current thread with the main looper's thread; screenCoverON uses it to decide
     * between running inline and posting.
     */
    private boolean isOnMainThread() {
        return Thread.currentThread().equals(getMainLooper().getThread());
    }

    private static long lastThrottleTime;



    SurfaceHolder callbackSurfaceHolder;
    /**
     * Loop condition of the draw thread. startDrawThread sets it; stopDrawThread and finishRequest
     * clear it, and the loop then exits at its next check.
     */
    private boolean drawRunning=false;
    private SurfaceHolder ownerHolder = null;
    private boolean pendingDraw=false;

    /**
     * FIFO of requests waiting for connectUpdate. initializeFlow creates it, so connect and
     * endConnect expect that to have run; every access in this class holds lock.
     */
    private static List<PendingRequest> pendingRequests;
    /**
     * Guards pendingRequests, connecting and instance. connect, endConnect and connectUpdate hold
     * it while they check and change the queue, so each scheduling decision sees one consistent
     * state.
     */
    private static Object lock = new Object();

    private boolean screenCoverShown;

    /**
     * Kind of the last network seen while connected. isDisconnectedBySwitch reads it after a
     * disconnect and then resets it to NONE.
     */
    private NetworkType lastNetworkType = NetworkType.NONE;

    private static String baseUrl;
    private static String channelId = "download_notification";
    /**
     * Published at the end of initializeFlow. connect schedules work only once it is set, so
     * requests queued earlier wait for a later trigger.
     */
    private static sevenActivity instance = null;

    private Thread connectThread=null;
    private Thread drawThread = null;
    /**
     * Login values from setWebViewLoginInfo, kept so onResume can write the WebView cookies again
     * when all four are set.
     */
    private String loginUrl = null;
    private String loginDomain = null;
    private String loginToken = null;
    private String loginSession = null;
    private String appType = null;
    public static boolean isThrottleIntervalElapsed() {
        long now = System.currentTimeMillis();
        // Returns true at most once per 3000 ms. On the first call lastThrottleTime is 0, so it
        // passes. With lastThrottleTime 10000, now 12000 gives false and now 13001 gives true.
        if (lastThrottleTime + 3000 < now) {
            lastThrottleTime = System.currentTimeMillis();
            return true;
        }
        // 変な時間帯になっていないかの確認
        if (now < lastThrottleTime) {
            // A wall clock set back would put now below lastThrottleTime and block calls for as
            // long as the jump. Taking the new time lets this call through and restarts the
            // interval.
            lastThrottleTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }
    /**
     * Reads instance while holding lock, the same lock connect holds when it checks instance.
     */
    public static sevenActivity getInstance ()
    {
        synchronized (lock) {
            return instance;
        }
    }

    /**
     * Adds a request to the queue. A background job is enqueued only when startNow is true, no
     * request is in flight and an instance exists. Otherwise the request waits for endConnect,
     * which schedules again while the queue is non-empty, or for a later connect. Order is first
     * in, first out, since connectUpdate always takes index 0.
     */
    public static void connect(String name, byte[] body, long offset, int timeout, int fileSize, boolean startNow) {
        synchronized (lock) {
            pendingRequests.add(new PendingRequest(name, body, offset, timeout, fileSize));
            if (startNow && !connecting && instance != null) {
                scheduleBackgroundJob();
            }
        }
    }

    /**
     * First step of the permission chain, covering phone state and storage. Only permissions
     * declared in the manifest are checked. Each ungranted one overwrites permitId, so the last
     * one checked is asked first. On API 33 with phone state and video missing, 1008 is requested;
     * once it is granted, onRequestPermissionsResult calls back here and 1003 comes next. With
     * nothing left, answeredPermissions is reset and the second step runs, unless initialization
     * already happened. Below API 23 nothing happens.
     */
    private void checkStoragePermissions() {
        // API23以上の場合は、ダイアログでパーミッション確認を行う。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context baseContext = getBaseContext();
            int permitId = 0;

            // 電話情報
            String permit = "android.permission.READ_PHONE_STATE";
            // hasPermission looks only at the manifest; checkSelfPermission is what tells whether
            // the user has granted it.
            if (hasPermission (permit,baseContext)) {
                if (checkSelfPermission(permit) != PackageManager.PERMISSION_GRANTED) {
                    permitId = 1003;
                }
            }
            //ver33以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                // From API 33 the three media permissions are checked in place of the write
                // permission checked on older versions in the else branch.
                String permit1 = "android.permission.READ_MEDIA_IMAGES";
                if (hasPermission (permit1,baseContext)) {
                    if (checkSelfPermission(permit1) != PackageManager.PERMISSION_GRANTED) {
                        permitId = 1007;
                    }
                }
                String permit2 = "android.permission.READ_MEDIA_VIDEO";
                if (hasPermission (permit2,baseContext)) {
                    if (checkSelfPermission(permit2) != PackageManager.PERMISSION_GRANTED) {
                        permitId = 1008;
                    }
                }
                String permit3 = "android.permission.READ_MEDIA_AUDIO";
                if (hasPermission (permit3,baseContext)) {
                    if (checkSelfPermission(permit3) != PackageManager.PERMISSION_GRANTED) {
                        permitId = 1009;
                    }
                }
            }
            else{
                String permit1 = "android.permission.WRITE_EXTERNAL_STORAGE";
                if (hasPermission (permit1,baseContext)) {
                    if (checkSelfPermission(permit1) != PackageManager.PERMISSION_GRANTED) {
                        permitId = 1004;
                    }
                }
            }


            if(permitId != 0) {
                requestPermissionForCode(permitId);
            }
            else if (!isInitialized) {
                // Clearing the answered bits lets the second step ask each of its permissions
                // again on this pass.
                answeredPermissions = 0;
                checkAccountAndLocationPermissions();

            }
        }

    }


    /**
     * Turns a permission id (1001 to 1010) into three things: the permission to test, the dialog
     * code for showPermissionDialog, and the list to request from the system. System requests
     * always use code 0x1000, which is 4096, the only code onRequestPermissionsResult handles.
     * When the system says a rationale should be shown, the app's dialog comes first, except for
     * notifications, which go straight to the system prompt.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionForCode(int permitId) {
        String permitName = null;
        String[] requestList = null;
        int requestCode = -1;
        boolean flag = false;

        Debug.Logger.info("request permission :" + permitId);
        switch (permitId) {
            case 1003: {
                permitName = "android.permission.READ_PHONE_STATE";
                requestCode = 302;
                requestList = new String[] {"android.permission.READ_PHONE_STATE" };
                break;
            }
            case 1002: {
                // Fine location, background location and Bluetooth show the app's explanation
                // dialog on the first two asks. Each counter clamps at 2. From 0, the first call
                // shows the dialog and sets 1, the second shows it and sets 2, and every later
                // call goes straight to the system request. The counters are saved by
                // initializeFlow and read back in onCreate.
                if (fineLocationRetryCount < 2) {
                    flag = true;
                }
                fineLocationRetryCount++;
                if (2 < fineLocationRetryCount) {
                    fineLocationRetryCount = 2;
                }
                permitName = "android.permission.ACCESS_FINE_LOCATION";
                requestCode = 202;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    requestList = new String[] {"android.permission.ACCESS_FINE_LOCATION" ,"android.permission.ACCESS_BACKGROUND_LOCATION"};
                } else {
                    requestList = new String[] {"android.permission.ACCESS_FINE_LOCATION" };
                }

                break;
            }
            case 1001: {
                permitName = "android.permission.GET_ACCOUNTS";
                requestCode = 102;
                requestList = new String[] {"android.permission.GET_ACCOUNTS" };
                break;
            }
            case 1006: {
                if (backgroundCount < 2) {
                    flag = true;
                }
                backgroundCount++;
                if (2 < backgroundCount) {
                    backgroundCount = 2;
                }
                permitName = "android.permission.ACCESS_BACKGROUND_LOCATION";
                requestCode = 602;
                requestList = new String[] {"android.permission.ACCESS_BACKGROUND_LOCATION" };
                break;
            }
            case 1005: {
                if (bluetoothCount < 2) {
                    flag = true;
                }
                bluetoothCount++;
                if (2 < bluetoothCount) {
                    bluetoothCount = 2;
                }
                permitName = "android.permission.BLUETOOTH_CONNECT";
                requestCode = 502;
                requestList = new String[] {"android.permission.BLUETOOTH_CONNECT" , "android.permission.BLUETOOTH_SCAN"};
                break;
            }
            case 1004: {
                permitName = "android.permission.WRITE_EXTERNAL_STORAGE";
                requestCode = 402;
                requestList = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE" };
                break;
            }
            case 1007: {
                permitName = "android.permission.READ_MEDIA_IMAGES";
                requestCode = 405;
                requestList = new String[] {"android.permission.READ_MEDIA_IMAGES" };
                break;
            }
            case 1008: {
                permitName = "android.permission.READ_MEDIA_VIDEO";
                requestCode = 408;
                requestList = new String[] {"android.permission.READ_MEDIA_VIDEO" };
                break;
            }
            case 1009: {
                permitName = "android.permission.READ_MEDIA_AUDIO";
                requestCode = 411;
                requestList = new String[] {"android.permission.READ_MEDIA_AUDIO" };
                break;
            }
            case 1010: {
                permitName = "android.permission.POST_NOTIFICATIONS";
                requestCode = 414;
                requestList = new String[] {"android.permission.POST_NOTIFICATIONS" };
                break;
            }
        }
        // Marks that a permission prompt or dialog is coming. onWindowFocusChanged ignores focus
        // changes while this is set; startDrawThread clears it and replays the focus handling.
        permissionRequested = true;
        if(shouldShowRequestPermissionRationale(permitName)){
            Debug.Logger.info("request permission : shouldShow");

            if(1010 == permitId) {
                ActivityCompat.requestPermissions(this, requestList, 0x1000);
            }
            else{
                showPermissionDialog(requestCode);
            }
        } else {
            // Without a rationale, the first asks (flag) still show the explanation dialog. Its
            // positive button makes the same system request with code 4096.
            if(flag) {
                showPermissionDialog(requestCode);
            } else {
                // パーミッションをリクエスト
                ActivityCompat.requestPermissions(this, requestList, 0x1000);
            }
        }
    }
    /**
     * Bits of answeredPermissions: 1 accounts, 2 fine location, 4 bluetooth, 8 background location,
     * 0x10 notifications. A set bit keeps that permission from being asked again. Each later check
     * overwrites permitId, so only one request goes out per call. The priority runs notifications,
     * bluetooth, fine location, background location, then accounts.
     */
    private void checkAccountAndLocationPermissions() {
        // API23以上の場合は、ダイアログでパーミッション確認を行う。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context baseContext = getBaseContext();
            int permitId = 0;

            // アカウント情報
            String permit = "android.permission.GET_ACCOUNTS";
            if (hasPermission (permit,baseContext)) {
                System.out.println("GET_ACCOUNTS : permission = " + checkSelfPermission(permit) + " / flag = " + shouldShowRequestPermissionRationale(permit) + " / cnt = " + answeredPermissions);
                if (checkSelfPermission(permit) != PackageManager.PERMISSION_GRANTED) {
                    if(0 == (answeredPermissions & 1)) {
                        permitId = 1001;
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permit = "android.permission.ACCESS_BACKGROUND_LOCATION";
                if (hasPermission (permit,baseContext)) {
                    // On API 30 and up, requestPermissionForCode asks for fine location alone, so
                    // background location is asked here as a separate step, and only once fine
                    // location is granted.
                    if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("ACCESS_BACKGROUND_LOCATION : permission = " + checkSelfPermission(permit) + " / flag = " + shouldShowRequestPermissionRationale(permit) + " / cnt = " + answeredPermissions);
                        if (checkSelfPermission(permit) != PackageManager.PERMISSION_GRANTED) {
                            if(0 == (answeredPermissions & 8)) {
                                permitId = 1006;
                            }
                        }
                        if (checkSelfPermission(permit) == PackageManager.PERMISSION_GRANTED) {
                            // A granted permission sets its counter back to 1. If the grant is
                            // later withdrawn, the explanation dialog is shown once more: 1 is
                            // below 2, and that ask raises the counter to 2.
                            backgroundCount = 1;
                        }
                    }
                }
            }
            permit = "android.permission.ACCESS_FINE_LOCATION";
            if (hasPermission (permit,baseContext)) {
                System.out.println("ACCESS_FINE_LOCATION : permission = " + checkSelfPermission(permit) + " / flag = " + shouldShowRequestPermissionRationale(permit) + " / cnt = " + answeredPermissions);
                if (checkSelfPermission(permit) != PackageManager.PERMISSION_GRANTED) {
                    if(0 == (answeredPermissions & 2)) {
                        permitId = 1002;
                    }
                }
                if (checkSelfPermission(permit) == PackageManager.PERMISSION_GRANTED) {
                    // Same reset as for background location, so fine location gets one more
                    // explanation dialog after a withdrawn grant.
                    fineLocationRetryCount = 1;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permit = "android.permission.BLUETOOTH_CONNECT";
                if (hasPermission (permit,baseContext)) {
                    System.out.println("BLUETOOTH : permission = " + checkSelfPermission(permit) + " / flag = " + shouldShowRequestPermissionRationale(permit) + " / cnt = " + answeredPermissions);
                    if (checkSelfPermission(permit) != PackageManager.PERMISSION_GRANTED) {
                        if(0 == (answeredPermissions & 4)) {
                             permitId = 1005;
                        }
                    }
                    if (checkSelfPermission(permit) == PackageManager.PERMISSION_GRANTED) {
                        bluetoothCount = 1;
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permit = "android.permission.POST_NOTIFICATIONS";
                if (hasPermission (permit,baseContext)) {
                    System.out.println("POST_NOTIFICATIONS : permission = " + checkSelfPermission(permit) + " / flag = " + shouldShowRequestPermissionRationale(permit) + " / cnt = " + answeredPermissions);
                    if (checkSelfPermission(permit) != PackageManager.PERMISSION_GRANTED) {
                        if(0 == (answeredPermissions & 0x10)) {
                            permitId = 1010;
                        }
                    }
					if (checkSelfPermission(permit) == PackageManager.PERMISSION_GRANTED) {
                        notificationCount = 1;
                    }
                }
            }
            // Only one request goes out per pass. Its result comes back through
            // onRequestPermissionsResult, which sets the answered bit and calls this method again.
            if(permitId != 0) {
                requestPermissionForCode(permitId);
            }
            else if (!isInitialized) {
                initializeFlow();
                // The system's onStart ran while finishRequested was still set, so nativeOnStart
                // was skipped. initializeFlow has just cleared the flag, so calling onStart by
                // hand now reaches native code.
                onStart();
            }
        }
    }


    /**
     * Link taken from the "custom_link_url" intent extra by getCustomURLString; pushmodal's OK
     * button copies it into currentDialogUrl.
     */
    private String customUrl = "";
    /**
     * Handed out once by geturlOpen, which clears it; only pushmodal's OK button fills it.
     */
    private String currentDialogUrl = "";
    private String pendingMessage = "";
    private String pendingParam = "";

        private final int maxBufferSize = 4 * 1024;
    /**
     * Counters of explanation dialogs shown for background location, fine location, Bluetooth and
     * notifications. requestPermissionForCode clamps the first three at 2, and all four persist in
     * the "savedata" preferences.
     */
    private int backgroundCount = 0;
    private int fineLocationRetryCount = 0;
    private int bluetoothCount = 0;
    private int notificationCount = 0;
    /**
     * Bit set of permissions already answered in the current pass of the second permission step;
     * checkAccountAndLocationPermissions lists the bit values.
     */
    int answeredPermissions = 0;
    /**
     * Empties a file that exists by opening it in overwrite mode and writing nothing; a missing
     * file stays missing. Errors are only printed. The break*Resource methods use it to leave a
     * resource file at zero length.
     */
    private void truncateFile (String path)
    {
        File file = new File (path) ;
        if(file.exists()) {
            FileOutputStream objectFileOutputStream = null;
            OutputStreamWriter objectOutputStreamWriter = null;
            BufferedWriter objectBufferedWriter = null;

            try
            {
                //ファイル書き込み処理
                objectFileOutputStream = new FileOutputStream (file, false);
                objectOutputStreamWriter = new OutputStreamWriter (objectFileOutputStream, "UTF-8");
                objectBufferedWriter = new BufferedWriter (objectOutputStreamWriter);
                objectBufferedWriter.write ("");
                objectBufferedWriter.flush ();
                objectBufferedWriter.close ();
            }
            catch	(Exception e)
            {
                e.printStackTrace ();
            }
            finally  //必ず実行される処理
            {
                try
                {
                    if( objectFileOutputStream != null ) {
                        objectFileOutputStream.close ();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace ();
                }
            }
        }
    }
  // --☆アドフリくんSDK
    private AdfurikunMovieReward movieReward = null;
    /**
     * Maps the ad SDK's callbacks onto adPrepared, adFinished and adState. A failure in either
     * preparing or playing records 2, and onAdClose then keeps it.
     */
    private AdfurikunMovieRewardListener movieRewardListener = new AdfurikunMovieRewardListener() {

            // 動画リワード広告の再生開始
            @Override
            public void onStartPlaying(MovieRewardData movieRewardData) {
                Debug.Logger.info("動画リワード広告の再生を開始しました。" + "(" + movieRewardData.getAdnetworkKey() +":" + movieRewardData.getAdnetworkName() + ")");
                // a new play: an earlier ad's finish does not count for this one
                adFinished = false;
            }

            // 動画リワード広告の再生完了
            @Override
            public void onFinishedPlaying(MovieRewardData movieRewardData) {
                Debug.Logger.info("動画リワード広告の再生が完了しました。" + "(" + movieRewardData.getAdnetworkKey() +":" + movieRewardData.getAdnetworkName() + ")");
                adFinished = true;
            }

            // 動画リワード広告の再生が中断された
            @Override
            public void onFailedPlaying(MovieRewardData movieRewardData) {
                Debug.Logger.info("動画リワード広告の再生が中断しました。" + "(" + movieRewardData.getAdnetworkKey() +":" + movieRewardData.getAdnetworkName() + ")");
                adState = 2;
            }

            // 動画リワード広告を閉じた
            @Override
            public void onAdClose(MovieRewardData movieRewardData) {
                Debug.Logger.info("動画リワード広告を閉じました。" + "(" + movieRewardData.getAdnetworkKey() +":" + movieRewardData.getAdnetworkName() + ")");
                adPrepared = false;
                if (adState == 2) {
                    // a play that failed stays failed
                }
                else if (adFinished) {
                    adState = 1;
                }
                else{
                    adState = 3;
                }

            }


            // 準備完了
            @Override
            public void onPrepareSuccess(boolean b) {
                Debug.Logger.info("動画リワード広告の準備が完了しました。" );
                adPrepared = true;
            }
            // 準備失敗
            @Override
            public void onPrepareFailure(AdfurikunMovieError adfurikunMovieError) {
                Debug.Logger.info("動画リワード広告の準備が失敗しました。" );
                adState = 2;
            }

        };

    /**
     * Parent of the web views; onWindowFocusChanged sizes and places it on the 9:16 game area.
     */
    private WebViewLayout webViewContainer;
    private MainLayout rootLayout;
    private long nativeHeapSize;
    private  GameSurfaceView surfaceView;
    private ProgressBar progressBar;
    private TextView connectLabel;
    private InputMethodManager inputMethodManager;
    private ClipboardManager clipboardManager;
    /**
     * Inflated once in initializeFlow. showTextField, hideTextField and the Enter button add it to
     * or remove it from rootLayout.
     */
    private View textFieldView=null;
    private View leftBar=null;
    private View rightBar=null;
    /**
     * Entries for the wait dialog. showWaitDialog adds one only when the list is empty, and
     * hideWaitDialog removes one and tears the view down when the list is empty again, so it holds
     * at most one entry.
     */
    private List<Integer> idList;
    private List<String> pendingUrls;
    private boolean beaconDetected=false;
    private boolean permissionRequested;
    private View animView;
    /**
     * Handler on the main looper, made in initializeFlow; methods that post without a null check
     * expect initializeFlow to have run.
     */
    private Handler mainHandler;
    private boolean isOtherView = false;
    private String budgetBin;
    private List<String> detectedBeacons;

    /**
     * Uses the older NetworkInfo API. Any active network that is not Wi-Fi, Ethernet included, is
     * reported as MOBILEDATA; no active network gives NONE.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private NetworkType getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo nwi = cm.getActiveNetworkInfo();
        if (null != nwi) {
            int type = nwi.getType();
            if (ConnectivityManager.TYPE_WIFI == type) {
                return NetworkType.WIFI;
            }
            return NetworkType.MOBILEDATA;
        }
        return NetworkType.NONE;
    }

    /**
     * Same rule through NetworkCapabilities. A Wi-Fi transport gives WIFI and any other transport
     * gives MOBILEDATA. A missing network or missing capabilities gives NONE.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private NetworkType getNetworkTypeModern() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        if (null != network) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (null != capabilities) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return NetworkType.WIFI;
                }
                return NetworkType.MOBILEDATA;
            }
        }
        return NetworkType.NONE;
    }
    /**
     * Reads the global Wi-Fi switch setting, not whether Wi-Fi is connected; a missing setting
     * counts as off.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isWifiOn() {
        // WiFi設定状態を取得
        return (1 == Settings.Global.getInt(getContentResolver(), Settings.Global.WIFI_ON, 0));
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isAirplaneModeOn() {
        // 機内モード設定を取得できる
        return (1 == Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
    }
    /**
     * For API levels without a public isDataEnabled, looks up a no-argument getDataEnabled on the
     * TelephonyManager's runtime class and calls it. Any reflection failure is printed and
     * reported as disabled.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isMobileDataEnabledReflective() {
        // ※引数無しのgetDataEnabled()はAPIとしては存在するが、hide状態のため、リフレクションで取得する
        boolean isMobileDataEnabled = false;
        try {
            TelephonyManager telephonyService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // リフレクションを行う
            Method method = Class.forName(telephonyService.getClass().getName()).getDeclaredMethod(
                    "getDataEnabled");
            // メソッドの参照範囲の変更
            method.setAccessible(true);
            // 実行
            Object retObj = method.invoke(telephonyService);
            isMobileDataEnabled = (boolean) retObj;
        } catch (ClassNotFoundException cfne) {
            cfne.printStackTrace();
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        }
        return isMobileDataEnabled;
    }
    /**
     * Public API from level 26; a missing TelephonyManager counts as disabled.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private boolean isMobileDataEnabled() {
        // モバイルデータの有効状態を取得できる
        // TelephonyManager#isDataEnabled()/APIレベル２６以上
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (null == tm) ? false : tm.isDataEnabled();
    }
    /**
     * Lock for the surface flags written by surfaceChanged and for clearing paused in the draw
     * thread.
     */
    private Object pauseLock = new Object();
    /**
     * Made in initializeFlow. nativeOnDrawFrame, nativeOnPause and every connectCallBack run while
     * holding it, so a network result never reaches native code in the middle of a frame or a
     * pause.
     */
    private Object callbackLock;

	private enum NetworkType {
		NONE,
		WIFI,
		MOBILEDATA
	};


    private static boolean pauseFlag;
    private static boolean resumeFlag;
    private static long pauseTime;
    /**
     * Id of the dialog last shown by showPermissionDialog. The dialog callbacks read it to choose
     * what a button or a cancel does; onNegativeClick sets it to -1.
     */
    public static int dialogId;
    private int stateCode;
    private boolean pendingFinish;
    SurfaceHolder surfaceHolder;
    private String memoryLogFileName;
    /**
     * A web view request held back while the root view is finished. onFinish replays it on the
     * main thread outside portal mode, and a newer request overwrites an older one.
     */
    private PendingWebView pendingWebView;
    private SevenController controller;
    private SevenManager manager;
    private View waitDialogView;
    private int gameTopMargin = 0;
    private int displayMode = 0;
    private boolean isPaused = false;

    // 指定位置に黒い矩形を描画するView
    static class BlackRectView extends View {
        private Paint paint = new Paint();
        private int rectWidth = 0;
        private int rectHeight = 0;
        private int rectLeft = 0;
        private int rectTop = 0;

        /**
         * The rectangle is drawn in the view's own coordinates, so the left and top given here
         * position it; onWindowFocusChanged adds one such view per side.
         */
        public BlackRectView(Context context, int rectWidth, int rectHeight, int rectLeft, int rectTop) {
            super(context);
            this.rectWidth = rectWidth;
            this.rectHeight = rectHeight;
            this.rectLeft = rectLeft;
            this.rectTop = rectTop;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setColor(Color.BLACK);
            paint.setAlpha(255);
            canvas.drawRect(rectLeft, rectTop, rectLeft + rectWidth, rectTop + rectHeight, paint);
        }
    }

    static class ConnectionRecord {
        public String name;
        public String value;
        public int code;
        public int status;
        public boolean enabled;
    }

    // プロセス情報をタイムスタンプ付きでファイルに追記する
    private void writeProcessMemory(String message) {
        Date date = new Date();
        String timestamp = new SimpleDateFormat("'['yyyy/MM/dd_HH:mm:ss']' ").format(date);
        // memoryLogFileName is only assigned in the Debug branch of initializeFlow, as a
        // "heap_<timestamp>.txt" name, so the log lives under process/ with that name.
        String path = getResourceRootDir() + "process/" + memoryLogFileName;
        File file = new File(path);
        // mkdir makes only the last directory level and returns false when the directory already
        // exists, so the log line also appears on every call after the first.
        if (!file.getParentFile().mkdir()) {
            Debug.Logger.info("writeProcessMemory", "directory not created");
        }
        FileOutputStream stream = null;
        try {
            // Append mode adds one timestamped line per call.
            stream = new FileOutputStream(file, true);
            OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            bufferedWriter.write(timestamp + message + "\n");
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //-----------
    // メイン処理
    //-----------

    private void initializeFlow() {

        // Main setup, run from onCreate below API 23 or from the end of the permission chain on 23
        // and up. It checks storage, hands the activity and assets to native code, and builds the
        // text paint, network queue, input views and view tree. It then reads debug memory data
        // and finally publishes instance and sets isInitialized. The order matters: mainHandler
        // must exist before keepScreen, the display size before initSurfaceView, and instance
        // before createDownloadChannel.
        Debug.Logger.info("sevenActivity","checkFlow_Initialize");

        isInitialized = false;
        if (appContext != null) {
            // Saves the explanation-dialog counters so the clamp at 2 survives a restart; onCreate
            // reads them back.
            SharedPreferences prefs = appContext.getSharedPreferences("savedata", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Persisted only when the static appContext is already set.
            editor.putInt("bluetoothCnt",bluetoothCount);
            editor.putInt("locationCnt",fineLocationRetryCount);
            editor.putInt("backgroundCnt",backgroundCount);
            editor.putInt("postnotificationsCnt",notificationCount);
            editor.apply();
        }

        // Runs the launching intent through onNewIntent, so deep-link data in the first intent is
        // handled the same way as a later one.
        onNewIntent(this.getIntent());

        // 外部ストレージの使用可否チェック
        boolean readOnly;
        String extState = Environment.getExternalStorageState();
        // Only a state equal to MEDIA_MOUNTED lets setup go on; every other state, an unknown one
        // included, ends in the error dialog.
        if (extState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            readOnly = false;
        } else if (extState.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY) ||
                extState.equalsIgnoreCase(Environment.MEDIA_REMOVED) ||
                extState.equalsIgnoreCase(Environment.MEDIA_SHARED) ||
                extState.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL) ||
                extState.equalsIgnoreCase(Environment.MEDIA_CHECKING) ||
                extState.equalsIgnoreCase(Environment.MEDIA_NOFS) ||
                extState.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
            readOnly = true;
        } else if (extState.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
            readOnly = true;
        } else {
            readOnly = true;
        }

        // 外部ストレージがみつからない場合、Javaアプリの強制終了
        if (readOnly) {
            Debug.Logger.log("ExtraStrage None");
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
            alertDlg.setTitle("アプリ内部エラー");
            alertDlg.setMessage("データインストールされている\n外部記憶メディア(SDカードなど)を\n正しくマウントしてください。");
            alertDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Debug.Logger.debug("AlertDialog", "push out side");
                    finishRequested = true;
                    finish();
                }
            });
            alertDlg.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Debug.Logger.debug("AlertDialog", "push ok");
                            // Buttonをクリックしたときの動作
                            finishRequested = true;
                            finish();
                        }
                    });
            // Set before the dialog appears so the lifecycle callbacks keep skipping native code,
            // which has not been set up. Either button or a cancel then finishes the activity.
            finishRequested = true;
            alertDlg.show();
            return;
        }

        // Native setup starts here. Debug flags come first, then the activity and asset manager
        // are handed over, before any other native call in this method.
        nativeLoadDebugFlag();
        nativeSetActivity(this, getResources().getAssets());
        // From here on, the lifecycle callbacks reach native code.
        finishRequested = false;
        pendingWebView = null;
        redrawEnabled = false;
        lastRedrawNanos = 0;

        // The title layout shows until initSurfaceView replaces the content with rootLayout.
        this.setContentView(jp.sammynet.next.ort.a0001.R.layout.title_layout);

        if (Debug.DEBUG) {
            // set Debug Info
            TextView tv = (TextView) this.findViewById(jp.sammynet.next.ort.a0001.R.id.versionName);
            tv.setText("Ver:" + DebugLoginActivity.getVersionName(this));
            tv.setVisibility(View.VISIBLE);
            tv = (TextView) this.findViewById(jp.sammynet.next.ort.a0001.R.id.portalVersion);
            tv.setText("PortalVer:" + Debug.PORTAL_VERSION);
            tv.setVisibility(View.VISIBLE);

            // get Date
            Date date = new Date();
            // Gives a name of the form heap_yyyyMMdd_HHmmss.txt, used by writeProcessMemory and
            // outputHeapSize; outside debug builds it stays null.
            SimpleDateFormat sdf = new SimpleDateFormat("'heap_'yyyyMMdd_HHmmss'.txt'");
            memoryLogFileName = sdf.format(date);
        }
        // HttpConnection gets the connectivity manager, and its cookie manager becomes the
        // process-wide default CookieHandler for java.net connections.
        HttpConnection.setConnectivityManager((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        CookieHandler.setDefault(HttpConnection.cookieManager);
        // Handler for the main looper; keepScreen on the next line already posts to it.
        mainHandler = new Handler(getMainLooper());
        keepScreen(true);

        idList = new ArrayList<Integer>();

        waitDialogView = null;
        loadingAnimation = null;
        indicatorLayout = null;
        progressBar = null;

        // Paintインスタンス生成
        paint = new Paint();
        // Tries three system font files in order and uses the first that exists. A file that
        // exists but yields no typeface leaves the default typeface without trying the next file.
        // If none exists, only an error is logged.
        File fontFile = new File("/system/fonts/MTLc3m.ttf");
        if (fontFile.exists()) {
            Typeface font = Typeface.createFromFile(fontFile);
            if (font != null) {
                paint.setTypeface(font);
            }
        } else {
            fontFile = new File("/system/fonts/MTLmr3m.ttf");
            if (fontFile.exists()) {
                Typeface font = Typeface.createFromFile(fontFile);
                if (font != null) {
                    paint.setTypeface(font);
                }
            } else {

                fontFile = new File("/system/fonts/Roboto-Regular.ttf");
                if (fontFile.exists()) {
                    Typeface font = Typeface.createFromFile(fontFile);
                    if (font != null) {
                        paint.setTypeface(font);
                    }
                } else {
                    Debug.Logger.error("sevenActivity", "font setting error.");
                }

            }
        }

        // pending request一覧をクリア
        pendingRequests = new ArrayList<PendingRequest>();
        // The queue has just been replaced, dropping anything queued earlier, so no request counts
        // as in flight.
        connecting = false;

        javaHeapSize = 0;
        nativeHeapSize = 0;
        totalHeapSize = 0;
        loadingTips = new Vector<String>();
        if (Debug.DEBUG) {
            // 接続状態を示すlabel
            connectLabel = new TextView(this.getApplicationContext());
            connectLabel.setTextColor(Color.RED);
            connectLabel.setText("Connect");
        }
        setJNI();
        nativeClearScene();

        // 音量調整ボタンで、端末側のメディア音量を調整する
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // inputMethodManager, editTextView生成
        inputMethodManager = (InputMethodManager) this.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; showTextField adds it to rootLayout when needed.
        textFieldView = inflater.inflate(jp.sammynet.next.ort.a0001.R.layout.edittext_layout, null);
        String deviceId = "";
        // The extras for the debug login id, the no-login flag and memory checks are read only in
        // debug or forced builds; otherwise deviceId stays empty.
        if (Debug.DEBUG || Debug.FORCE_APP_CONNECT) {
            Intent intent = this.getIntent();
            if (intent.hasExtra("id")) {
                deviceId = intent.getStringExtra("id");
            }
            if (intent.hasExtra("flag")) {
                boolean userflag = intent.getBooleanExtra("flag", false);
                nativeDebugNoPFLoginFlag(userflag);

            }

            if (intent.hasExtra("memory")) {
                Debug.memoryCheck = intent.getBooleanExtra("memory", false);
            }
        }

        //画面の大きさ取得
        Point  outSize = new Point();
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        // surfaceChanged passes this stored display size to native code through getDrawScaleX and
        // getDrawScaleY, not the size the surface holder reports.
        wm.getDefaultDisplay().getSize(outSize);
        this.setDisplayWidth(outSize.x);
        this.setDisplayHeight(outSize.y);

        initSurfaceView(deviceId);
        // JNIonCreate gets the surface view that initSurfaceView just made.
        JNIonCreate(this.getPackageName(), null, this, this.surfaceView);

        // デバッグ環境では物理メモリ(/proc/meminfo)の値を取得
        if (Debug.DEBUG && Debug.memoryCheck) {
            byte[] buffer = new byte[1024];

            try {
                Debug.memTotal = 0;

                // Scan the lines for the "MemTotal" entry
                FileInputStream is = new FileInputStream("/proc/meminfo");
                // A single read of at most 1024 bytes, so MemTotal is looked for only in that
                // chunk. A read that returns -1 leaves the loop unrun and memTotal at 0.
                int len = is.read(buffer);
                is.close();
                long memTotal = 0;

                final String MEMTOTAL_TOKEN = "MemTotal";
                for (int i = 0; i < len && memTotal == 0; i++) {
                    if (matchesAt(buffer, i, MEMTOTAL_TOKEN)) {
                        i += MEMTOTAL_TOKEN.length();
                        memTotal = parseKilobytes(buffer, i);
                    }
                    // Skips to the end of the current line so the loop's i++ starts the next one;
                    // the search stops once memTotal is non-zero.
                    while (i < 1024 && buffer[i] != '\n') {
                        i++;
                    }
                }
                Debug.memTotal = memTotal;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 複数スレッドで共有する変数初期化
        callbackLock = new Object();

        // 画面封じ込めViewを生成
        View view = inflater.inflate(jp.sammynet.next.ort.a0001.R.layout.screen_cover, null);
        if (view != null) {
            // Kept for screenCoverON and screenCoverOFF; the inflated parent view itself is not
            // added anywhere here.
            coverImage = (ImageView)view.findViewById(jp.sammynet.next.ort.a0001.R.id.screen_cover);
        }

        // callbackLock was created just above, before instance is published and isInitialized set,
        // so connectUpdate and the draw thread find it in place. Publishing instance lets connect
        // schedule background jobs.
        instance = this;
        // Create a download notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createDownloadChannel();
        }

        pendingUrls = new ArrayList<String>();
        detectedBeacons = new ArrayList<String>();
        isInitialized = true;
    }

    /**
     * Shifts a screen point into game-area coordinates by the margins from onWindowFocusChanged.
     * With a left margin of 80 and a top margin of 0, (500, 300) becomes (420, 300). isOutOfBounds
     * tests points in these coordinates.
     */
    Point toViewPoint(int x, int y) {
        Point point = new Point(0,0);
        point.x = x - gameLeftMargin;
        point.y = y - gameTopMargin;
        return point;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createDownloadChannel()
    {
        // Creating a channel whose id already exists does not add a second one. getInstance
        // depends on instance, which initializeFlow sets just before calling this.
        channelId = "download_notification";

        String description = "ダウンロード通知";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId,
                description, importance);

        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.enableVibration(true);
        channel.enableLights(true);
        channel.setShowBadge(false);

        NotificationManager notificationManager = getInstance().getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Enqueues a one-time WorkManager request for MyWorker. Nothing is enqueued before onCreate
     * has stored appContext.
     */
    public static void scheduleBackgroundJob()
    {
        Debug.Logger.log("CreateBackGroundJub");
        OneTimeWorkRequest backgroundWork = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        if(appContext != null) {
            WorkManager.getInstance(appContext).enqueue(backgroundWork);
        }
    }

    /**
     * Dismisses the fragment tagged "APP_DIALOG", if one is attached and is a SnwDialogFragment.
     */
    public void dismissAppDialog() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("APP_DIALOG");
        if (fragment != null && fragment.isAdded() && (fragment instanceof SnwDialogFragment)) {
            SnwDialogFragment snwFragment = (SnwDialogFragment)fragment;
            snwFragment.dismiss();
        }
    }

    /**
     * Asks before leaving. With inGame true, the message depends on the native mode: simulation,
     * tutorial, or otherwise leaving the game. OK then moves to the title scene, moves to the
     * portal scene, or finishes through finishRequest. With inGame false, a plain confirm finishes
     * the app on yes. Native code is told the dialog is showing right after show and told it has
     * gone from either button. The dialog cannot be cancelled, so a button always ends it.
     */
    public void showExitConfirm(boolean inGame) {

        if(inGame) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("確認");
            if(nativeisSimulationMode()){
                builder.setMessage("遊技を終了してタイトルへ戻ります\nよろしいですか？");
            }
            else if(nativeisTutorialMode()){
                builder.setMessage("スペシャルモードを終了して、\n次へ進みます。\nよろしいですか？");
            }
            else {
                builder.setMessage("離席してアプリを終了しますか？\n※長時間放置すると強制的に精算状態となります。");
            }
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    nativeShowingEndDialog(false);
                    if(nativeisSimulationMode()) {
                        nativeCallMoveTitleScene();

                    }else if(nativeisTutorialMode()){
                        nativeCallMovePortalScene();

                    }//アプリの終了処理
                    else{
                        finishRequest();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    nativeShowingEndDialog(false);
                }
            });

            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            nativeShowingEndDialog(true);
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("確認");
            builder.setMessage("アプリを終了します\nよろしいですか？");
            builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Buttonをクリックしたときの動作
                    nativeShowingEndDialog(false);
                    finishRequest();
                }
            });
            builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    nativeShowingEndDialog(false);
                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            nativeShowingEndDialog(true);
        }
    }

    /**
     * Returns the display width stored in initializeFlow, which surfaceChanged uses as the surface
     * width for native code.
     */
    public int getDrawScaleX() {
        return this.displayWidth;
    }

    public int getDrawScaleY() {
        return this.displayHeight;
    }

    /**
     * Permissions declared in the manifest, or null if the package cannot be found; the array is
     * also null when the manifest declares none.
     */
    public String[] getRequestedPermissions(Context context)
    {
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try
        {
            info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }

        return info.requestedPermissions;
    }

    /**
     * True when the manifest declares the permission, whether or not it has been granted. Null
     * arguments or no declared permissions give false.
     */
    public boolean hasPermission(String permission, Context context)
    {
        if (permission == null || context == null)
        {
            return false;
        }

        String[] permissions = getRequestedPermissions(context);
        if (permissions == null)
        {
            return false;
        }

        for (String p : permissions)
        {
            if (p.equals(permission))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Edges count as inside: with gameWidth 1080, x = 1080 is in bounds and x = 1081 is out.
     */
    boolean isOutOfBounds(int x, int y) {
        if (x < 0 || x > gameWidth || y < 0 || y > gameHeight ) {
            return true;
        }
        return false;
    }

    /**
     * A cancel of the app dialog finishes the activity for 999 and for every listed id; any other
     * id only lets the dialog go away.
     */
    @Override
    public void onDialogCancel(String tag) {
        if (tag.equals("APP_DIALOG")) {
            if(dialogId == 999){
                dismissAppDialog();
                finish();
            }else {
                switch (dialogId) {
                case 100:
                case 101:
                case 102:
                {
                    // CANCEL (アプリ終了)
                    dismissAppDialog();
                    finish();
                    break;
                }
                case 200:
                case 201:
                case 202:
                {
                    // CANCEL (アプリ終了)
                    dismissAppDialog();
                    finish();
                    break;
                }
                case 300:
                case 301:
                case 302:
                {
                    // CANCEL (アプリ終了)
                    dismissAppDialog();
                    finish();
                    break;
                }
                case 400:
                case 401:
                case 402:
                case 403:
                case 404:
                case 405:
                case 406:
                case 407:
                case 408:
                case 409:
                case 410:
                case 411:
                case 412:
                case 413:
                case 414:
                {
                    // CANCEL (アプリ終了)
                    dismissAppDialog();
                    finish();
                    break;
                }
                case 500:
                case 501:
                case 502:
                {
                    // CANCEL (アプリ終了)
                    dismissAppDialog();
                    finish();
                    break;
                }
                case 600:
                case 601:
                case 602:
                {
                    // CANCEL (アプリ終了)
                    dismissAppDialog();
                    finish();
                    break;
                }
                }
            }
        }
    }

    /**
     * Schedules an exact wake-up alarm delay seconds from now, broadcasting to LocalPushReceiver
     * with the app name as title. action is both the PendingIntent request code and the "id"
     * extra. A second call with the same action therefore replaces the first
     * (FLAG_UPDATE_CURRENT), and cancelLocalPush with that id removes it. A delay of 3600 fires
     * one hour later.
     */
    public void addLocalPush(int action, int delay, String text)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, delay);

        String message = getResources().getString(R.string.app_name);
        Context context = getBaseContext();
        Intent intent = new Intent(context, LocalPushReceiver.class);
        intent.putExtra("id", action);
        intent.putExtra("title", message);
        intent.putExtra("text", text);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, action, intent,
                                                                 PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarm.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    /**
     * Works only when Debug.addSurfaceEnabled is set. It posts initSurfaceView, which reuses
     * rootLayout and the container and adds a fresh surface, starting a new round of surface
     * callbacks.
     */
    public void addSurfaceView() {
        Debug.Logger.info("sevenActivity","checkFlow_addSurfaceView");
        if(Debug.addSurfaceEnabled) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    initSurfaceView("");
                }
            });
        }
    }

    /**
     * loadingTips is the list LoadingScreenView receives, so tips added here go into that list;
     * removeLoadingScreen clears it.
     */
    public void addTipsMessage(String tips) {
        loadingTips.add(tips);
    }

    /**
     * Starts Adjust tracking with the given token, logging verbosely. The environment is
     * production when isProduction is true and the sandbox otherwise.
     */
    public void adjustStart(String APP_TOKEN, boolean isProduction) {
        Debug.Logger.log("adjustStart appToken:" + APP_TOKEN);
        String environment = isProduction ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        AdjustConfig config = new AdjustConfig(this, APP_TOKEN, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
    }

    public void adjustTrackEvent(String event_token, String pf_id) {
        Debug.Logger.log("adjustTrackEvent eventToken:" + event_token);
        AdjustEvent event = new AdjustEvent(event_token);
        // The pfid partner parameter is attached only when pf_id is neither null nor empty.
        if (pf_id != null && !pf_id.isEmpty()) {
            event.addPartnerParameter("pfid", pf_id);
        }
        Adjust.trackEvent(event);
    }

    public void adjustTrackPurchaseEvent(String event_token, int revenue, String pf_id) {
        Debug.Logger.log("adjustTrackPurchaseEvent eventToken:" + event_token + ", amount:" + revenue);
        AdjustEvent event = new AdjustEvent(event_token);
        // Revenue is sent as given, in JPY, so 500 means 500 yen.
        event.setRevenue(revenue, "JPY");
        if (pf_id != null && !pf_id.isEmpty()) {
            event.addPartnerParameter("pfid", pf_id);
        }
        Adjust.trackEvent(event);
    }

    @Override
    public void onNegativeClick(String dialogId) {
        // The parameter shadows the static dialogId field, which is why the field is qualified
        // with the class name. The x01 dialogs (the ones with a negative button) finish the activity.
        if (dialogId.equals("APP_DIALOG")) {
            if ((sevenActivity.dialogId == 101) || (sevenActivity.dialogId == 301) || (sevenActivity.dialogId == 401)
                    || (sevenActivity.dialogId == 404) || (sevenActivity.dialogId == 407) || (sevenActivity.dialogId == 410)) {
                // NEGATIVE (アプリ終了)
                dismissAppDialog();
                finish();
            }
            // Cleared after any negative press on the app dialog, whichever id it had.
            sevenActivity.dialogId = -1;
        }
    }

    @Override
    public void onDialogDismiss(String tag) {
    }

    /**
     * Empties the stored icon resource file, leaving the file in place at zero length.
     */
    public void breakItemIconResource(){

        String targetUrl = this.getResourceRootDir() + "data100/snfs00.pb";
        truncateFile(targetUrl);
    }

    public void breakPortalResource(){

        String targetUrl = this.getResourceRootDir() + "common/snfs00.pb";
        truncateFile(targetUrl);
    }

    public void breakSimulatorResource(int prmId){
        // The folder name is "a" plus the id padded to four digits: 12 gives "a0012", so the file
        // is the root plus a0012/sn000.nx.
        String folderString = String.format("a%04d",prmId);
        String resourceName = "/sn000.nx";
        String targetUrl = this.getResourceRootDir() + folderString + resourceName;

        truncateFile(targetUrl);
    }

    public void breakSoundResource(){
        String targetUrl = this.getResourceRootDir() + "data01/sn000.nx";
        truncateFile(targetUrl);
    }


    private static boolean sharedFlag;
    private static boolean sharedState;

    private boolean localFlag = false;
    private CustomRootWebView secondaryWebView;

    private List<String> pendingStrings;

    public void setDisplayWidth(int width) {
        displayWidth = width;
    }

    public void setDisplayHeight(int height) {
        displayHeight = height;
    }

    /**
     * Positive button of the app dialog. OK-only dialogs (100, 300, 400, 403, 406, 409) finish the
     * activity. Dialogs with a settings button open this app's details page and then finish.
     * Explanation dialogs repeat the system request with code 4096, so the answer comes back
     * through onRequestPermissionsResult. Other ids, 999 among them, do nothing here.
     */
    @Override
    public void onPositiveClick(String tag) {
        if (tag.equals("APP_DIALOG")) {
            switch (dialogId) {
                case 100:
                case 300:
                case 400:
                case 403:
                case 406:
                case 409:
                    dismissAppDialog();
                    finish();
                    break;
                case 101:
                case 301:
                case 401:
                case 404:
                case 407:
                case 410:
                    dismissAppDialog();
                    // to app setting
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    this.finish();
                    break;
                case 102:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 4096);
                    }
                    break;
                case 202:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                                ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}
                                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4096);
                    }
                    break;
                case 302:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 4096);
                    }
                    break;
                case 402:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4096);
                    }
                    break;
                case 405:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 4096);
                    }
                    break;
                case 408:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_VIDEO}, 4096);
                    }
                    break;
                case 411:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_AUDIO}, 4096);
                    }
                    break;
                case 414:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.POST_NOTIFICATIONS}, 4096);
                    }
                    break;
                case 502:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 4096);
                    }
                    break;
                case 602:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 4096);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing while no root web view exists.
     */
    public void callJavaScript(final String s){//call javascript method in webview
        if(rootWebView != null){
            rootWebView.evaluateJs(s);
        }
    }

    /**
     * Posts showExitConfirm(true) to the main thread; nothing happens before mainHandler exists.
     */
    public void callShowEndDialog(){
        Debug.Logger.debug("sevenActivity","callShowEndDialog");
        if(mainHandler != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showExitConfirm(true);
                }
            });
        }
    }

    /**
     * Returns 1 when the text was placed on the clipboard and 0 otherwise. The manager is only
     * obtained on the first focus gain in onWindowFocusChanged, so earlier calls return 0.
     */
    public int copyToClipboard(final String text){
        try{
            if(clipboardManager == null){
                return 0;
            }
            clipboardManager.setPrimaryClip(ClipData.newPlainText("",text));
            return 1;
        }catch(Exception e){
            return 0;
        }
    }

    /**
     * Starts a fresh rewarded-video unit. The state is reset and the SDK test mode follows debug.
     * Any earlier instance is destroyed before the new one is made, so only one instance reports
     * to movieRewardListener. onResume is called on the new instance at once.
     */
    public void createMovieReward(final String unitId, final int debug) {

        movieRewardId = unitId;
        adPrepared = false;
        adState = 0;
        adFinished = false;

        if(debug != 0){//test mode
            AdfurikunSdk.setAdNetworkTestMode(true);
        }else{
            AdfurikunSdk.setAdNetworkTestMode(false);
        }

        if(movieReward != null){
            movieReward.onDestroy();

            movieReward = null;
        }

        if(movieReward == null){
            movieReward = new AdfurikunMovieReward(movieRewardId, this, true);

            movieReward.setAdfurikunMovieRewardListener(movieRewardListener);
            movieReward.onResume();
        }

    }

    // color components are given in 0.0-1.0 and converted to 0-255
    public Bitmap createStringTexture(String text, float red, float green, float blue, float alpha, int size) {
        // Each component from 0.0 to 1.0 is scaled and truncated: 0.5 becomes 127 and 1.0 becomes
        // 255. The int overload, which takes alpha first, clamps values outside the range.
        return createStringTexture(text, (int) (alpha * 255.0F), (int) (red * 255.0F), (int) (green * 255.0F),
                (int) (blue * 255.0F), size);
    }

    /**
     * Builds an intent with the same receiver and request code as addLocalPush. Extras do not take
     * part in PendingIntent matching, so this finds the alarm scheduled with that id.
     */
    public void cancelLocalPush(final int id){
        Context context = getBaseContext();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context, LocalPushReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Debug.Logger.print("cancelLocalPush id:"+id);
    }

    public void clearCustomURL(){
        customUrl = "";
    }

    public void clearDetectedBeacon(){
        detectedBeacons.clear();
    }
    public void clearGabuID(){
        setGabuIDString("");
    }
    public void clearPlaybitTID(){
        setPlaybitTIDString("");
    }

    /**
     * Portal mode acts on secondaryWebView and otherwise on rootWebView. A view showing an HTML
     * dialog closes just the dialog; otherwise the whole web view is closed. A view that has
     * stopped loading is then taken out of the container.
     */
    public void closeHtmlDialogView(){
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // In portal mode the view is only detached, neither destroyed nor cleared here, so
                // setHtmlDialogView can add it back.
                if (SevenApplication.portalEnabled) {
                    if(secondaryWebView != null){
                        if(secondaryWebView.hasHtmlDialog()){
                            secondaryWebView.closeHtmlDialogView();
                        }else{
                            secondaryWebView.closeWebView();
                        }
                        if(!secondaryWebView.isLoading()){
                            if (!SevenApplication.portalEnabled) {
                                secondaryWebView.onDestroy();
                            }
                            webViewContainer.removeView(secondaryWebView);
                            if (!SevenApplication.portalEnabled) {
                                secondaryWebView = null;
                            }
                        }
                    }
                } else {
                    // Outside portal mode, a view done loading is destroyed and dropped; a view
                    // still loading stays attached and referenced.
                    if(rootWebView != null) {
                        if(rootWebView.hasHtmlDialog()){
                            rootWebView.closeHtmlDialogView();
                            if(rootWebView.isLoading()) {//still loading: restore the web view frame and show it
                                rootWebView.initWebViewFrame(rootWebView.getViewType());
                                rootWebView.getWebView().setVisibility(View.VISIBLE);
                            }
                        }else{
                            rootWebView.closeWebView();
                        }
                        if(!rootWebView.isLoading()){
                            rootWebView.onDestroy();
                            webViewContainer.removeView(rootWebView);
                            rootWebView = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Ends the running request and hands the queue on to the next job while requests are waiting.
     */
    private static void endConnect() {
        synchronized (lock) {
            connecting = false;
            if (!pendingRequests.isEmpty()) {
                scheduleBackgroundJob();
            }
        }
    }

    @Override
    public void closeHtmlDialog(){
        nativeClearWebView();
    }

    /**
     * Starts the head of the queue when no request is in flight. The request is taken out under
     * lock and connecting is set before the thread starts, so two calls cannot start two requests.
     * The worker parses the JSON in name, sends the request and reports through connectCallBack
     * while holding callbackLock. It ends with endConnect, which frees the queue and schedules the
     * next job while requests remain.
     */
    public void connectUpdate(){
        synchronized (lock){
            if(pendingRequests != null && !pendingRequests.isEmpty()){
                if(connecting == false) {
                    if(Debug.DEBUG){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(rootLayout != null){rootLayout.addView(connectLabel);}
                            }
                        });
                    }

                    final PendingRequest pending = pendingRequests.get(0);
                    pendingRequests.remove(0);

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            HttpConnection.HttpResult result = null;

                            try {
                                String url = null;

                                HashMap<String, String> target = new HashMap<>();

                                // For a name of {"url":"…","k":"v"}, url gets the "url" value and
                                // target becomes {k=v}; every value is read as a string.
                                JSONObject json = new JSONObject(pending.name);
                                Iterator<String> listIterator = json.keys();

                                while (listIterator.hasNext()) {
                                    String key = listIterator.next();
                                    if (key.equals("url")) {
                                        url = json.getString(key);
                                    } else {
                                        target.put(key, json.getString(key));
                                    }
                                }
                                try {
                                    // Debug logging only: the body is printed raw and URL-decoded.
                                    Debug.Logger.debug("HttpConnection", "rawPostBody:" + new String(pending.body, "UTF-8"));
                                    Debug.Logger.debug("HttpConnection", "postBody:" + URLDecoder.decode(new String(pending.body, "UTF-8"), "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                if(url != null) Debug.Logger.info("sevenActivity","connection:"+url);

                                // When offline, the error result code is reported straight back
                                // for this request, the queue is freed, and no request is sent.
                                if (!HttpConnection.isConnected()) {
                                    if(Debug.DEBUG) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(rootLayout != null){rootLayout.removeView(connectLabel);}
                                            }
                                        });
                                    }
                                    HttpConnection.HttpResult errorResult = new HttpConnection.HttpResult();
                                    errorResult.setResultCode(HttpConnection.errorCode);
                                    synchronized (callbackLock) {
                                        connectCallBack(pending.name, errorResult.getHeaders(), errorResult.getBody(), pending.offset);
                                    }
                                    endConnect();
                                    return;
                                }
                                // With no "url" key, result stays null, so the callback below is
                                // skipped for this request while endConnect still runs.
                                if (url != null) {
                                    result = HttpConnection.sendRequest(url, target, pending.body, "application/x-www-form-urlencoded", pending.timeout, pending.fileSize);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A name that is not valid JSON is reported back with the error
                                // result code.
                                result = new HttpConnection.HttpResult();
                                result.setResultCode(HttpConnection.errorCode);

                            }

                            if(Debug.DEBUG) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(rootLayout != null){rootLayout.removeView(connectLabel);}
                                    }
                                });
                            }

                            synchronized (callbackLock) {
                                if (result != null) {
                                    connectCallBack(pending.name, result.getHeaders(), result.getBody(), pending.offset);
                                }
                            }
                            endConnect();
                        }
                    };

                    Debug.Logger.info("connectUpdate","connectingThread_setup");
                    connecting = true;
                    connectThread = new Thread(runnable);
                    connectThread.start();
                    Debug.Logger.info("connectUpdate","connectingThread_start");
                }
            }
        }
    }


    private static boolean flag;

    // Shows the permission / error dialog for the given request code, unless one is already showing.
    public void showPermissionDialog(int reqCode) {
        // Only one app dialog exists at a time: a request made while one is attached is dropped,
        // not queued.
        Fragment f = getSupportFragmentManager().findFragmentByTag("APP_DIALOG");
        if (f != null) {
            return;
        }

        // Codes come in groups of three per permission. x00 shows an OK button only, x01 adds an
        // open-settings button and a cancel button, and x02 is the explanation shown before the
        // system request. The media and notification codes follow the same pattern in steps of
        // three from 403. Every dialog can be cancelled, which reaches onDialogCancel.
        SnwDialogFragment dialog = SnwDialogFragment.newInstance();
        switch (reqCode) {
            case 999:
                dialogId = reqCode;
                dialog.setMessage("\u4e88\u671f\u305b\u306c\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;

            // contacts
            case 100:
                dialogId = reqCode;
                dialog.setMessage("\u9023\u7d61\u5148\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 101:
                dialogId = reqCode;
                dialog.setMessage("\u9023\u7d61\u5148\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u9023\u7d61\u5148\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 102:
                dialogId = reqCode;
                dialog.setMessage("\u3053\u306e\u30a2\u30d7\u30ea\u3067\u30d7\u30c3\u30b7\u30e5\u901a\u77e5\u3092\u53d7\u3051\u53d6\u308b\u305f\u3081\u306b\u306f\u9023\u7d61\u5148\u3078\u306e\u30a2\u30af\u30bb\u30b9\u3092\u8a31\u53ef\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;

            // location
            case 200:
                dialogId = reqCode;
                dialog.setMessage("\u4f4d\u7f6e\u60c5\u5831\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 201:
                dialogId = reqCode;
                dialog.setMessage("\u4f4d\u7f6e\u60c5\u5831\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u4f4d\u7f6e\u60c5\u5831\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 202:
                dialogId = reqCode;
                dialog.setMessage("\u4f4d\u7f6e\u60c5\u5831\n\u5e97\u8217\u9023\u643a\u306b\u5229\u7528\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;

            // phone
            case 300:
                dialogId = reqCode;
                dialog.setMessage("\u96fb\u8a71\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 301:
                dialogId = reqCode;
                dialog.setMessage("\u96fb\u8a71\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u96fb\u8a71\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 302:
                dialogId = reqCode;
                dialog.setMessage("\u3053\u306e\u30a2\u30d7\u30ea\u3067\u306f\u30e6\u30fc\u30b6\u30fc\u60c5\u5831\u8b58\u5225\u306e\u305f\u3081\u306b\u96fb\u8a71\u3078\u306e\u30a2\u30af\u30bb\u30b9\u8a31\u53ef\u304c\u5fc5\u8981\u3067\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;

            // storage
            case 400:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 401:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 402:
                dialogId = reqCode;
                dialog.setMessage("\u3053\u306e\u30a2\u30d7\u30ea\u3067\u306f\u30c7\u30fc\u30bf\u3092\u8aad\u307f\u8fbc\u3080\u305f\u3081\u306b\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u8a31\u53ef\u304c\u5fc5\u8981\u3067\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 403:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 404:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 405:
                dialogId = reqCode;
                dialog.setMessage("\u3053\u306e\u30a2\u30d7\u30ea\u3067\u306f\u30c7\u30fc\u30bf\u3092\u8aad\u307f\u8fbc\u3080\u305f\u3081\u306b\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u8a31\u53ef\u304c\u5fc5\u8981\u3067\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 406:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 407:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 408:
                dialogId = reqCode;
                dialog.setMessage("\u3053\u306e\u30a2\u30d7\u30ea\u3067\u306f\u30c7\u30fc\u30bf\u3092\u8aad\u307f\u8fbc\u3080\u305f\u3081\u306b\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u8a31\u53ef\u304c\u5fc5\u8981\u3067\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 409:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 410:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 411:
                dialogId = reqCode;
                dialog.setMessage("\u3053\u306e\u30a2\u30d7\u30ea\u3067\u306f\u30c7\u30fc\u30bf\u3092\u8aad\u307f\u8fbc\u3080\u305f\u3081\u306b\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u8a31\u53ef\u304c\u5fc5\u8981\u3067\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;

            // notifications
            case 412:
                dialogId = reqCode;
                dialog.setMessage("\u30a2\u30d7\u30ea\u3078\u306e\u901a\u77e5\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 413:
                dialogId = reqCode;
                dialog.setMessage("\u30a2\u30d7\u30ea\u3078\u306e\u901a\u77e5\u304c\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u901a\u77e5\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 414:
                dialogId = reqCode;
                dialog.setMessage("\u30a2\u30d7\u30ea\u3078\u306e\u901a\u77e5\u8a31\u53ef\n\u69d8\u3005\u60c5\u5831\u3092\u901a\u77e5\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;

            // bluetooth
            case 500:
                dialogId = reqCode;
                dialog.setMessage("Bluetooth\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 501:
                dialogId = reqCode;
                dialog.setMessage("Bluetooth\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u4f4d\u7f6e\u60c5\u5831\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 502:
                dialogId = reqCode;
                dialog.setMessage("Bluetooth\u3078\u306e\u30a2\u30af\u30bb\u30b9\u8a31\u53ef\n\u5e97\u8217\u9023\u643a\u306b\u5229\u7528\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;

            // background location
            case 600:
                dialogId = reqCode;
                dialog.setMessage("\u30d0\u30c3\u30af\u30b0\u30e9\u30a6\u30f3\u30c9\u4f4d\u7f6e\u60c5\u5831\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 601:
                dialogId = reqCode;
                dialog.setMessage("\u30d0\u30c3\u30af\u30b0\u30e9\u30a6\u30f3\u30c9\u4f4d\u7f6e\u60c5\u5831\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u4f4d\u7f6e\u60c5\u5831\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 602:
                dialogId = reqCode;
                dialog.setMessage("\u30d0\u30c3\u30af\u30b0\u30e9\u30a6\u30f3\u30c9\u4f4d\u7f6e\u60c5\u5831\n\u5e97\u8217\u9023\u643a\u306b\u5229\u7528\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            default:
                break;
        }

        // The activity title becomes the dialog title. The fragment is tagged "APP_DIALOG", the
        // tag the lookup above and the button callbacks depend on.
        if (dialogId >= 0) {
            dialog.setTitle(getTitle().toString());
            dialog.show(getSupportFragmentManager(), "APP_DIALOG");
        }
    }

    @Override
    public void showMyPlayData() {
        nativeInitMyPlayData();
    }


    /**
     * Read by the draw thread on every pass; while true, the thread spins in place instead of
     * drawing.
     */
    private static volatile boolean paused;
    /**
     * False from surfaceCreated until the first surfaceChanged; the draw thread draws only while
     * it is true.
     */
    private static boolean surfaceSized;

    private boolean textFieldShown = false;

    /**
     * Set by surfaceChanged once a new size is stored, and cleared by the draw thread after it
     * passes that size to native code.
     */
    private boolean surfaceChangePending = false;

    /**
     * Values taken from deep links in onNewIntent; getPlaybitTIDString and getGabuIDString hand
     * them out.
     */
    private String playbitTid = "";
    private String gabuId = "";

    /** One button of showDialog: its label and what a press does (null only closes the dialog). */
    public static class DialogButton {
        public String title;
        public DialogInterface.OnClickListener listener;

        public DialogButton(String title, DialogInterface.OnClickListener listener) {
            this.title = title;
            this.listener = listener;
        }
    }

    /**
     * Runs the render loop on a new thread. stopDrawThread joins any earlier thread first, so at
     * most one loop runs. The loop draws only while a sized surface is present and nothing is
     * paused, and idles in long sleeps otherwise. On exit it finishes the activity when
     * finishRequested is set, or else pauses the scene and releases the EGL context.
     */
    public void startDrawThread() {
        Debug.Logger.error("=============", "=============================");
        Debug.Logger.error("sevenActivity", "checkFlow_startDrawableThread");
        stopDrawThread();

        // Set before the thread starts, so the loop condition already holds on its first check.
        drawRunning = true;

        final Context activity = this;
        drawThread = new Thread(new Runnable() {

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public synchronized void run() {
                Debug.Logger.error("sevenActivity", "checkFlow_startDrawableThread:run()_start");
                // surfaceCreated becomes true once native code has been given a size, and frames
                // are drawn only after that. eglContextLocked records that the idle branch already
                // released the EGL context, so it is not released twice.
                boolean surfaceCreated = false;
                boolean eglContextLocked = false;
                long now;
                long lastDrawNanos = System.nanoTime();
                long drawNanos;
                long lastMemoryInfoNanos = lastDrawNanos;
                long lastMemoryLogNanos = lastDrawNanos;

                // Paired with nativeSceneOnPause or nativeFinish after the loop.
                nativeSceneOnResume();

                while (drawRunning) {
                    // Frames are drawn only while surfaceSized is true and paused is false. Paused
                    // spins in place; anything else idles in long sleeps.
                    if (surfaceSized && !paused) {
                        // A new surface size is handed to native code from this thread. The EGL
                        // current context is released first, unless the idle branch already did
                        // so.
                        if (surfaceChangePending) {
                            if (!eglContextLocked) {
                                nativeReleaseEglCurrentContext();
                            }

                            nativeSceneNotifySurfaceChanged(surfaceWidth, surfaceHeight, activity);
                            surfaceChangePending = false;

                            surfaceCreated = true;
                            eglContextLocked = false;
                        }

                        // The integer interval is 1000000000 / 60 = 16666666 ns. A frame is drawn
                        // once more time than that has passed since the last one, giving at most
                        // about 60 frames a second.
                        now = System.nanoTime();

                        // about 60 frames per second
                        if (now > lastDrawNanos + 1000 * 1000 * 1000 / 60) {
                            drawNanos = now;

                            if (surfaceCreated) {
                                // Held while drawing, so connectCallBack and nativeOnPause cannot
                                // run during a frame.
                                synchronized (callbackLock) {
                                    nativeOnDrawFrame(activity);
                                }
                            }
                            lastDrawNanos = drawNanos;
                        }

                        // Debug only. Memory figures refresh every 5 s on API 16 and up and every
                        // 20 s below, and are posted to debugTextView. They are also appended to
                        // the memory log, at the slower Debug.memoryLogInterval.
                        if (Debug.DEBUG && Debug.showMemoryInfo) {
                            long now2 = System.nanoTime();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                if (now2 > (lastMemoryInfoNanos + 5000L * 1000 * 1000)) {
                                    System.gc();

                                    ActivityManager actManager = (ActivityManager) activity
                                            .getSystemService(Context.ACTIVITY_SERVICE);

                                    android.os.Debug.MemoryInfo memInfo[];
                                    // pid stays 0 when this package's process is not in the
                                    // running list.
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
                                        // The last entry wins; only one pid was asked for.
                                        for (android.os.Debug.MemoryInfo item : memInfo) {
                                            pssSize = item.getTotalPss();
                                        }
                                    }

                                    // 残りメモリ
                                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                                    actManager.getMemoryInfo(mi);
                                    builder.append("[use:");
                                    // PSS is in KB. Dividing by 1024 gives MB, kept to two
                                    // decimals, so 204800 KB prints 200.0.
                                    builder.append(Math.floor(pssSize / 1024f * 100f) / 100d);
                                    builder.append("] [free:");
                                    // availMem is in bytes: 1610612736 bytes prints 1536.0.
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
                                    if (now2 > (lastMemoryLogNanos + Debug.memoryLogInterval)) {
                                        writeProcessMemory(memText);
                                        lastMemoryLogNanos = now2;
                                    }

                                    lastMemoryInfoNanos = now2;
                                }
                            } else {
                                // Older APIs: sums the PSS of every running process and derives
                                // free memory from Debug.totalMemorySize.
                                if (now2 > (lastMemoryInfoNanos + 20000L * 1000 * 1000)) {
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
                                                if (index == myPidIndex) {
                                                    pssSize = item.getTotalPss();
                                                }
                                                index++;
                                            }
                                        }
                                    }

                                    // The process list is read again and the total recomputed over
                                    // it, replacing the sum above.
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
                                            // summed anew: the sum above covers the same processes
                                            totalPssSize = 0;
                                            for (android.os.Debug.MemoryInfo item : memInfo) {
                                                totalPssSize += item.getTotalPss();
                                            }
                                        }
                                    }

                                    // 残りメモリ
                                    long availMem = Debug.totalMemorySize / 1024L - totalPssSize;
                                    // availMem is in KB: totalMemorySize in bytes divided by 1024,
                                    // less the total PSS in KB. With 3 GB total and 2 GB in use,
                                    // that is 1048576 KB, printed as 1024.0.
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
                                    if (now2 > (lastMemoryLogNanos + Debug.memoryLogInterval)) {
                                        writeProcessMemory(memText);
                                        lastMemoryLogNanos = now2;
                                    }

                                    lastMemoryInfoNanos = now2;
                                }
                            }
                        }

                        // While redrawEnabled, the web views are invalidated at most once a second
                        // on the main thread; the secondary view is included only in portal mode.
                        if (redrawEnabled) {
                            now = System.nanoTime();
                            if (now > lastRedrawNanos + 1000 * 1000 * 1000) {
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

                                lastRedrawNanos = now;
                            }
                        }

                        try {
                            // Thread.sleep(0) does not wait for a time slice to pass, so the loop
                            // keeps polling rather than sleeping until the next frame time.
                            Thread.sleep(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else if (paused) {
                        // Pause loop: it keeps polling until paused is cleared. An
                        // InterruptedException from the sleep clears paused under pauseLock and
                        // resets the interrupt flag, so an interrupt that reaches the sleep ends
                        // the pause.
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
                            // No sized surface yet, so it waits up to 60 s. surfaceChanged and
                            // onResume interrupt the thread, which ends the wait early.
                            Thread.sleep(60000);
                        } catch (InterruptedException e) {
                        }
                        // If a size change arrived while idling, the EGL context is released now,
                        // and eglContextLocked keeps the drawing branch from releasing it again.
                        if (surfaceChangePending) {
                            if (!eglContextLocked) {
                                nativeReleaseEglCurrentContext();

                                eglContextLocked = true;
                            }
                        }

                    }
                }

                // This is where finishRequest completes: the thread itself calls nativeFinish and
                // finish. Otherwise the scene is paused and the EGL context released.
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

        // After a permission prompt, the focus handling that onWindowFocusChanged skipped is
        // replayed now.
        if (permissionRequested) {
            permissionRequested = false;
            onWindowFocusChanged(true);
        }
    }

    /**
     * Holds lock while telling the root web view to finish.
     */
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
        // redrawEnabled is true only for URLs containing redraw=1, which turns the periodic
        // invalidation in the draw thread on or off.
        if (url.contains("redraw=1")) {
            redrawEnabled = true;
        } else {
            redrawEnabled = false;
        }

        nativeShouldStartLoadWithRequest(url);

    }

    public String getAdjustAppToken() {
        return this.getString(R.string.adjust_app_token);
    }

    /**
     * Returns the primary external files directory when storage is mounted and the internal files
     * directory otherwise, with a trailing slash. Returns "" if no directory is available.
     */
    public String getCommonResourceRootDir() {
        File commonDir = null;
        String externalStorageState = Environment.getExternalStorageState();
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            commonDir = getExternalFilesDirs(null)[0];
        } else {
            commonDir = getFilesDir();
        }
        if (commonDir != null) {
            return commonDir.getAbsolutePath() + "/";
        }
        return "";
    }

    /**
     * Reads the "custom_link_url" extra once. After reading, the extra is blanked, so later calls
     * return "" until a new intent brings a link. A non-empty link is also kept in customUrl for
     * pushmodal.
     */
    public String getCustomURLString() {
        Intent myIntent = getIntent();
        String url = "";
        if (myIntent.hasExtra("custom_link_url")) {
            url = myIntent.getStringExtra("custom_link_url");
            if (!url.isEmpty()) {
                customUrl = url;
            }
            myIntent.putExtra("custom_link_url", "");
        }
        return url;
    }

    /**
     * Returns the number of detected beacons, not a beacon.
     */
    public int getDetectedBeacon() {
        return detectedBeacons.size();
    }

    /**
     * Only emptiness is checked; an index past the end throws IndexOutOfBoundsException.
     */
    public String getDetectedBeaconInfo(int index) {
        String ret = "";
        if (detectedBeacons.size() != 0) {
            ret = detectedBeacons.get(index);
        }
        return ret;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Unlike getResourceRootDir, no trailing slash is added, and "" is returned when storage is
     * not mounted.
     */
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

    /**
     * Returns free bytes of external storage when it is mounted read-write or read-only, and of
     * the data partition otherwise. External is block size times available blocks of the first
     * external files directory, or 0 below API 19. Internal starts from getFreeSpace and switches
     * to the available-block figure when free bytes exceed it and do not exceed getFreeSpace. Free
     * space and free bytes both 5 GB with 4.5 GB available gives 4.5 GB. Errors are logged and
     * keep the earlier value.
     */
    public long getInternalMemoryAvailableSize() {

        Debug.Logger.debug("sevenActivity", "getInternalMemoryAvailableSize");

        StatFs sf;
        long size = 0;
        boolean isExternal = false;

        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state) || "mounted_ro".equals(state)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String path = Environment.getDataDirectory().getAbsolutePath();
                    if (path != null) {
                        sf = new StatFs(path);
                        long blockSize = sf.getBlockSizeLong() * sf.getAvailableBlocksLong();
                        long getFreeBytes = sf.getFreeBytes();
                        Debug.Logger.debug("inner", "getFreeSpace:" + size);
                        Debug.Logger.debug("inner", "getFreeBytes:" + getFreeBytes);
                        Debug.Logger.debug("inner", "block*size:" + blockSize);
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
     * Hashes ANDROID_ID with MD5 and returns 32 lowercase hex digits, each byte zero-padded: 0x0a
     * gives "0a" and 0xff gives "ff". The id's bytes use the platform default charset. Returns ""
     * if MD5 is unavailable.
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
     * Returns 1 when the requested permission is granted and 0 otherwise. Type 0 is fine location.
     * Type 1 is background location, counted as granted below API 29. Type 2 is Bluetooth connect,
     * counted as granted below API 31. Any other type gives 0.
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

    /**
     * Returns the primary external files directory when mounted and the internal files directory
     * otherwise, always with a trailing slash. The break*Resource, heap and process paths append
     * to it.
     */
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

    /**
     * Always the internal files directory, whatever the storage state.
     */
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

    /**
     * Line height for a text size: descent minus ascent, since ascent is negative, so ascent -28
     * and descent 7 give 35. It sets the size on the shared paint, which createStringTexture also
     * changes.
     */
    public float getStringHeight(int textSize) {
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
     * Returns the URL the user allowed in pushmodal and clears it, so each allowed URL is handed
     * out once.
     */
    public String geturlOpen() {
        String url = currentDialogUrl;
        currentDialogUrl = "";
        return url;
    }

    /**
     * Hides the root web view and starts the native animation; visibleWebView reverses both.
     */
    public void goneWebView() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (rootWebView != null) {
                    rootWebView.setVisibility(View.GONE);

                    nativeStartAnimation();
                }
            }
        });
    }

    @Override
    public boolean isSimuMode() {
        return nativeGetSimulatorSceneSevenActivity();
    }

    /**
     * Clears the loop flag, interrupts any sleep and waits for the thread to end, so on return the
     * thread has already paused or finished the scene. An interrupt while waiting leaves
     * drawThread set.
     */
    public void stopDrawThread() {
        Debug.Logger.error("sevenActivity", "checkFlow_stopDrawableThread");
        if (drawThread != null) {
            try {
                drawRunning = false;
                drawThread.interrupt();
                drawThread.join();
                drawThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is cleared at once and the view removed on the main thread; nothing happens when
     * the field is not showing.
     */
    public void hideTextField() {
        if (textFieldShowing) {

            if (textFieldView == null) {
                return;
            }

            textFieldShowing = false;

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    inputMethodManager.hideSoftInputFromWindow(textFieldView.getWindowToken(), 0);
                    rootLayout.requestFocus();
                    rootLayout.removeView(textFieldView);
                }
            });
        }
    }

    /**
     * id is ignored and one entry is removed. Once the list is empty, the animation is stopped,
     * its callback and the image background are cleared so nothing refers to it, and the view is
     * removed.
     */
    @Override
    public void hideWaitDialog(int id) {
        if (idList != null && !idList.isEmpty()) {
            idList.remove(0);
            if (idList.isEmpty()) {
                mainHandler.post(new Runnable() {

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void run() {
                        if (waitDialogView != null) {
                            if (loadingAnimation != null) {
                                loadingAnimation.setCallback(null);
                                loadingAnimation.stop();
                                ImageView indicatorImageView = (ImageView) waitDialogView.findViewById(R.id.indicatorImageView);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    indicatorImageView.setBackground(null);
                                }
                                loadingAnimation = null;
                            }
                            rootLayout.removeView(waitDialogView);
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

    /**
     * Reports whether a lost connection follows a switched-off radio. While connected, it records
     * the current network kind. The first time it finds the connection gone, it returns true if
     * airplane mode is on, the last kind was Wi-Fi with the Wi-Fi switch off, or it was mobile
     * with mobile data off. It then forgets the kind, so later calls return false until a
     * connection is seen again. Airplane mode and Wi-Fi are read from API 19 and mobile data from
     * API 21; below those they count as on.
     */
    public boolean isDisconnectedBySwitch() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        connectivityManager.getActiveNetworkInfo();

        boolean isFailed = false;
        if (HttpConnection.isConnected()) {
            NetworkType networkType = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                networkType = getNetworkTypeModern();
            } else {
                networkType = getNetworkType();
            }
            if (networkType != NetworkType.NONE) {
                lastNetworkType = networkType;
            }
        } else if (lastNetworkType != NetworkType.NONE) {
            // 機内モードかどうか.
            boolean airplaneOn = false;
            // wifi接続かどうか.
            boolean wifiOn = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // AndroidSDK 19(バージョンKitKat) 未満は接続状況を判断しない.（Wifi と 3G の切り替えを考慮しない）
                airplaneOn = isAirplaneModeOn();
                wifiOn = isWifiOn();
            }
            // モバイルデータ通信がONかどうか.
            boolean mobileDataOn = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mobileDataOn = isMobileDataEnabled();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
            lastNetworkType = NetworkType.NONE;
        }

        return isFailed;
    }

    /**
     * Linear search of the installed applications for an exact package name; a null or empty name
     * gives false.
     */
    public boolean isInstalledApplication(String packageName) {

        //アプリの一覧情報を所得
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> applicationList = pm.getInstalledApplications(0);

        boolean ret = false;
        if (packageName != null && !packageName.equals("")) {
            Iterator<ApplicationInfo> it = applicationList.iterator();
            while (it.hasNext()) {
                ApplicationInfo ai = it.next();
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


    private int rootHeight = 0;
    private static boolean isForeground;
    private List<String> stringList;
    private int postNotificationCount;

    /**
     * The change is posted to the main thread, so this can be called from any thread once
     * mainHandler exists.
     */
    public void keepScreen(final boolean keep) {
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

    /**
     * Finds a launcher activity of packageName and starts it in a new task with a SEND intent
     * carrying json as a text/plain extra. Returns whether the package has a launcher activity.
     * Debug builds also forward their debug flags.
     */
    public boolean launchApplication(String packageName, String json) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Iterator<ResolveInfo> it = getPackageManager().queryIntentActivities(intent, 0).iterator();
        String launchPackage = "";
        String activityName = "";
        boolean found = false;
        while (it.hasNext()) {
            ResolveInfo resolveInfo = it.next();
            // If several launcher activities share the package, the last one found is used. found is
            // true only when the package has a launcher entry.
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals(packageName)) {
                launchPackage = resolveInfo.activityInfo.applicationInfo.packageName;
                activityName = resolveInfo.activityInfo.name;
                found = true;
            }
        }
        if (found && launchPackage != null && !launchPackage.equals("") && activityName != null && !activityName.equals("")) {
            ComponentName componentName = new ComponentName(launchPackage, activityName);
            Intent intent2 = new Intent("android.intent.action.SEND");
            intent2.setComponent(componentName);
            intent2.setAction("android.intent.action.SEND");
            intent2.setType("text/plain");
            intent2.putExtra("json", json);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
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
        return found;
    }

    /**
     * A URL that no app handles makes startActivity throw ActivityNotFoundException to the caller.
     */
    public void launchPachiGabu(String url) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    /**
     * Resets the result state before asking the SDK to load, so an old result is not read for the
     * new ad; nothing happens before createMovieReward.
     */
    public void loadMovieReward() {
        if (this.movieReward != null) {
            adPrepared = false;
            adState = 0;
            adFinished = false;
            movieReward.load();
        }
    }

    public void loadWebView(String url, String html) {
        if (this.rootWebView != null) {
            this.rootWebView.loadUrl(url, html);
        }
    }

    @Override
    public void onPageLoaded(String url) {
        nativeSetNowUrl(url);
        nativeWebViewDidFinishLoad();
    }

    /**
     * Per-app memory class, in MB, for a large heap.
     */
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

    /**
     * Restores the explanation-dialog counters. On API 23 and up the permission chain takes over:
     * finishRequested is set so onStart, onResume and onPause skip native calls until
     * initializeFlow runs at the chain's end. Below 23, setup runs directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.Logger.e("sevenActivity", "checkFlow_onCreate");
        appContext = getApplicationContext();
        if (appContext != null) {
            SharedPreferences data = appContext.getSharedPreferences("savedata", MODE_PRIVATE);
            this.bluetoothCount = data.getInt("bluetoothCnt", 0);
            this.fineLocationRetryCount = data.getInt("locationCnt", 0);
            this.backgroundCount = data.getInt("backgroundCnt", 0);
            this.notificationCount = data.getInt("postnotificationsCnt", 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.finishRequested = true;
            checkStoragePermissions();
            return;
        }
        initializeFlow();
    }

    /**
     * Tears down in order: the ad instance before super, then the web views, then native code, and
     * last the view tree.
     */
    @Override
    protected void onDestroy() {
        Debug.Logger.e("sevenActivity", "checkFlow_onDestroy isFinishing:" + (isFinishing() ? "true" : "false"));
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
        if (rootLayout != null) {
            CustomRootWebView.recycleView(rootLayout);
            rootLayout.removeAllViews();
            rootLayout = null;
        }
    }

    /**
     * Back key: outside the simulator scene, it asks to quit the app. Inside it, an open web view
     * gets a hint toast, and a waiting slot gets the in-game confirm and ends auto play. Otherwise
     * a toast explains when the dialog will appear. Toasts are throttled to one per 3 s, and the
     * method always returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
            StringBuilder percentage = new StringBuilder(Double.toString((((double) (jva_heap_alloc + native_heap)) / ((double) jva_heap_max)) * 100.0d));
            // Percentage of the Java heap limit used by Java plus native allocations, cut to four
            // decimals: "12.3456789" becomes "12.3456%".
            String per = percentage.subSequence(0, Math.min(percentage.indexOf(".") + 5, percentage.length())) + "%";
            Toast.makeText(this, "native:" + (native_heap / 1024) + "[KB]\n" + "java:" + (jva_heap_total / 1024) + "[KB]\n" + per, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Extras of the new intent are merged into the stored intent, so later getIntent readers such
     * as getCustomURLString see them. The data URI is read from the new intent only. A URI
     * containing "playbit" stores its whole query. One containing "registidfromgabu" stores the
     * query without "gabu_id=", so "gabu_id=abc" gives "abc", and native code is then told.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extra = intent.getExtras();
        if (extra != null) {
            getIntent().putExtras(extra);
        }
        Debug.Logger.e("sevenActivity", "onNewIntent");
        Uri uri = intent.getData();
        if (uri != null) {
            if (uri.toString().indexOf("playbit") != -1) {
                playbitTid = Objects.toString(uri.getQuery(), "");
                Debug.Logger.e("sevenActivity", "getIntent " + getIntent() + " / uri = " + uri + " / tid = " + playbitTid);
            }
            if (uri.toString().indexOf("registidfromgabu") != -1) {
                gabuId = Objects.toString(uri.getQuery(), "").replace("gabu_id=", "");
                Debug.Logger.e("sevenActivity", "getIntent " + getIntent() + " / uri = " + uri + " / gabuid = " + gabuId);
                nativeConnectGabu();
            }
            // platform SDK deep links, <snw_app_scheme>://execute/...: the SDK continues its register or authlink
            // sequence, or keeps the link until it is initialized
            if (getString(R.string.snw_app_scheme).equals(uri.getScheme())) {
                SnwNdkNativeConnector.getInstance().continueSdkSequence(this, uri);
            }
        }
    }

    /**
     * The ad SDK pauses before super. A playbit value containing "tid=" is dropped, so it does not
     * outlive a pause. The native pause holds callbackLock, so it never overlaps a frame or a
     * network callback.
     */
    @Override
    protected void onPause() {
        if (this.movieReward != null) {
            this.movieReward.onPause();
        }
        super.onPause();
        Debug.Logger.e("sevenActivity", "checkFlow_onPause");
        if (playbitTid.indexOf("tid=") != -1) {
            playbitTid = "";
        }
        Debug.Logger.e("sevenActivity", "getIntent " + getIntent() + " / tid = " + playbitTid);
        if (!this.finishRequested) {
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

    /**
     * Handles only code 4096 with results, branching on the first permission. For phone and
     * storage, a grant reruns the storage step for the next permission. A denial shows the x01
     * dialog when no rationale is wanted and x00 otherwise, and both end the app. For accounts,
     * location, Bluetooth and notifications, the answered bit is set whatever the result and the
     * second step runs again. An empty result is ignored, and an unknown first permission shows
     * 999.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4096 && grantResults.length > 0) {
            if (permissions[0].equals(Manifest.permission.GET_ACCOUNTS)) {
                this.permissionRequested = true;
                this.answeredPermissions |= 1;
                checkAccountAndLocationPermissions();
            } else if (permissions[0].equals(Manifest.permission.READ_PHONE_STATE)) {
                this.permissionRequested = true;
                // PERMISSION_GRANTED moves the storage check on to its next step.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermissions();
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    showPermissionDialog(301);
                } else {
                    showPermissionDialog(300);
                }
            } else if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.permissionRequested = true;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermissions();
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionDialog(401);
                } else {
                    showPermissionDialog(400);
                }
            } else if (permissions[0].equals(Manifest.permission.READ_MEDIA_IMAGES)) {
                this.permissionRequested = true;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermissions();
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
                    showPermissionDialog(404);
                } else {
                    showPermissionDialog(403);
                }
            } else if (permissions[0].equals(Manifest.permission.READ_MEDIA_VIDEO)) {
                this.permissionRequested = true;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermissions();
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO)) {
                    showPermissionDialog(407);
                } else {
                    showPermissionDialog(406);
                }
            } else if (permissions[0].equals(Manifest.permission.READ_MEDIA_AUDIO)) {
                this.permissionRequested = true;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermissions();
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO)) {
                    showPermissionDialog(410);
                } else {
                    showPermissionDialog(409);
                }
            } else if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                this.permissionRequested = true;
                this.answeredPermissions |= 2;
                checkAccountAndLocationPermissions();
            } else if (permissions[0].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                this.permissionRequested = true;
                this.answeredPermissions |= 8;
                checkAccountAndLocationPermissions();
            } else if (permissions[0].equals(Manifest.permission.BLUETOOTH_CONNECT)) {
                this.permissionRequested = true;
                this.answeredPermissions |= 4;
                checkAccountAndLocationPermissions();
            } else if (permissions[0].equals(Manifest.permission.POST_NOTIFICATIONS)) {
                this.permissionRequested = true;
                this.answeredPermissions |= 16;
                checkAccountAndLocationPermissions();
            } else {
                showPermissionDialog(999);
            }
        }
    }

    /**
     * The ad SDK resumes before super, and the draw thread is interrupted to end an idle wait.
     * Outside the permission chain, saved login cookies are written again and the root web view is
     * resumed. When BootActivity asks for a reset, the root view is released and dropped instead.
     * Native code then resumes.
     */
    @Override
    protected void onResume() {
        if (this.movieReward != null) {
            this.movieReward.onResume();
        }
        super.onResume();
        boolean resetWebView = BootActivity.shouldResetWebView(this);
        isForeground = true;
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
                // The view is detached, released and dropped, so the next web view request builds
                // a new one.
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

    /**
     * Ignored while a permission prompt is pending. On focus, it fits a 9:16 game area into the
     * root layout, centres it with black bars on the sides, and places the web view container
     * there. It then tells native code the size and records the margins used for coordinate
     * mapping.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Debug.Logger.e("sevenActivity", "checkFlow_onWindowFocusChanged " + this.permissionRequested);
        if (!this.permissionRequested) {
            super.onWindowFocusChanged(hasFocus);
            // Without rootLayout the views were never built, as when setup stopped early, so the
            // activity finishes.
            if (rootLayout == null) {
                finish();
                return;
            } else if (hasFocus) {
                // The first measured root size is cached in rootWidth/rootHeight. Later focus
                // changes reuse it, so a later change in the root layout's size is not picked up
                // here.
                if (this.rootWidth == 0 || this.rootHeight == 0) {
                    this.rootWidth = rootLayout.getWidth();
                    this.rootHeight = rootLayout.getHeight();
                }
                int screenWidth = this.rootWidth;
                int screenHeight = this.rootHeight;
                Debug.Logger.d("ScreenSize : " + screenWidth + ", " + screenHeight);
                // fit a 9:16 area into the screen
                float fitWidth = (float) (((float) screenHeight / 16.0f) * 9.0f + 0.9d);
                int width = fitWidth < screenWidth ? (int) fitWidth : screenWidth;
                // Worked example for a 1080x2400 screen. fitWidth = 2400/16*9 + 0.9 = 1350.9,
                // which is not below 1080, so width = 1080. Then fitHeight = 1080/9*16 + 0.9 = 1920.9,
                // so height = 1920. The +0.9 pushes a fractional result up before the int cast
                // truncates it.
                float fitHeight = (float) (((float) width / 9.0f) * 16.0f + 0.9d);
                int height = fitHeight < screenHeight ? (int) fitHeight : screenHeight;
                Debug.Logger.d(" ->  " + width + ", " + height);
                this.sideMargin = (this.rootWidth - width) / 2;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                // A root narrower than the fitted width would give a negative margin, so it is
                // clamped to 0.
                if (this.sideMargin <= 0) {
                    this.sideMargin = 0;
                }
                int leftMargin = this.sideMargin;
                // When the side margins cannot split evenly, the game area takes the spare pixel.
                // For example, screen width 1601 with width = 1440 gives margins of 80, and 80*2 + 1440 =
                // 1600, so width becomes 1441 and the margins plus the area fill the screen exactly.
                if (screenWidth != (leftMargin * 2) + width) {
                    width = screenWidth - (leftMargin * 2);
                }
                // The same centring vertically: for a root 2400 high and a height of 1920, the top
                // margin is 240.
                params.topMargin = (this.rootHeight - height) / 2;
                if (params.topMargin <= 0) {
                    params.topMargin = 0;
                }
                int topMargin = params.topMargin;
                if (screenHeight != (topMargin * 2) + height) {
                    height = screenHeight - (topMargin * 2);
                }
                params.leftMargin = leftMargin;
                params.height = height;
                params.width = width;
                // webViewContainer takes exactly the game area, so the web views line up with the
                // native drawing.
                this.webViewContainer.setLayoutParams(params);
                // activeWidth and activeHeight hold the size passed to nativeOnWindowFocusActive.
                this.activeWidth = width;
                this.activeHeight = height;
                nativeOnWindowFocusActive(width, height);
                this.gameTopMargin = params.topMargin;
                this.gameLeftMargin = params.leftMargin;
                this.gameHeight = params.height;
                this.gameWidth = params.width;
                // black bars on both sides of the game area
                if (this.sideMargin > 0) {
                    this.sideMargin++;
                    this.leftBar = new BlackRectView(getApplicationContext(), this.sideMargin, height, 0, 0);
                    rootLayout.addView(this.leftBar);
                    this.rightBar = new BlackRectView(getApplicationContext(), this.sideMargin, height, this.sideMargin + width, 0);
                    rootLayout.addView(this.rightBar);
                }
                this.clipboardManager = (ClipboardManager) getSystemService("clipboard");
                Debug.Logger.d("get ClipboardManager : " + this.clipboardManager);
            }
        }
    }

    /**
     * Tries the Twitter app's user URI first; if starting it throws, opens the web profile in a
     * new task.
     */
    public void openTwitterUser(String screenName) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?screen_name=" + Uri.encode(screenName)));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/" + Uri.encode(screenName)));
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        }
    }

    /**
     * Appends one line with the three heap counters to heap/ plus the log file name under the
     * resource root, then zeroes the counters so the next line starts from 0.
     */
    public void outputHeapSize(int id) {
        File heapFile = new File(getResourceRootDir() + "heap/" + this.memoryLogFileName);
        if (!heapFile.getParentFile().mkdir()) {
            Debug.Logger.e("outputHeapSize", "directory not created");
        }
        FileOutputStream fileOutputStream = null;
        try {
            // The file is opened in append mode, so each call adds one line to the log file.
            fileOutputStream = new FileOutputStream(heapFile, true);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
            String heapInfo = "id:" + id + " NativeHeapSize:" + (this.nativeHeapSize / 1024) + "[KB] JavaHeapSize:" + (this.javaHeapSize / 1024) + "[KB] TotalHeapSize:" + (this.totalHeapSize / 1024) + "[KB]\n";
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
        this.javaHeapSize = 0;
        this.nativeHeapSize = 0;
        this.totalHeapSize = 0;
    }

    @Override
    public void onLoadStart() {
        nativeConnectedInWebView();
    }

    /**
     * Tries the Twitter app's post URI; if starting it throws, opens the app's store page instead.
     */
    public void postTweet(String message) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("twitter://post?message=" + Uri.encode(message)));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.twitter.android"));
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        }
    }



	private boolean								eventFlag				= false;
	private boolean								readyFlag				= false;
	private static Object						syncLock;
	private static List<PendingRequest>			pendingAudioList;
	public static int							currentState;

	private boolean								adfurikunPrepared;

	/**
	 * Expects rootWebView to exist.
	 */
	public void setResumedLoadUrl(String url) {
		rootWebView.setResumedLoadUrl(url);

	}

	/**
	 * Confirms before going to an external site. OK copies customUrl into currentDialogUrl for
	 * geturlOpen to hand out, and Cancel clears it. Native code is told a dialog is showing once
	 * the dialog is up.
	 */
	public void pushmodal(){
		Debug.Logger.log("log_custom_1");
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(sevenActivity.this);
					alertDialogBuilder.setTitle("確認");
					alertDialogBuilder.setMessage("標準ブラウザを起動して\n外部サイトへアクセスします。\nよろしいですか？");
					Debug.Logger.log("log_custom_2:"+currentDialogUrl);

					alertDialogBuilder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								nativeShowingEndDialog(true);
								currentDialogUrl = customUrl;
								Debug.Logger.log("log_custom_yes:"+currentDialogUrl);
							}
						});
					alertDialogBuilder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								currentDialogUrl = "";
								Debug.Logger.log("log_custom_no:"+currentDialogUrl);
							}
						});

					alertDialogBuilder.setCancelable(false);
					AlertDialog alertDialog = alertDialogBuilder.create();
					// ダイアログの表示
					alertDialog.show();
					nativeShowingEndDialog(true);
					Debug.Logger.log("log_custom_3:"+currentDialogUrl);

				}
			});

		}
	}

	// Basic auth credentials are given only to the login domain (or a host under it) that the cookies are set for.
	public boolean isLoginHost(String host) {
		// The leading dot keeps matches on label boundaries. With login domain b.c, hosts b.c and
		// a.b.c match, while xb.c does not, because ".xb.c" does not end with ".b.c". A domain
		// given as ".b.c" is used as is.
		return host != null && loginDomain != null && ("." + host).endsWith(loginDomain.startsWith(".") ? loginDomain : "." + loginDomain);
	}

	/**
	 * Stores the login values for onResume, sets the base URL, and writes four cookies (next_uid,
	 * next_sid, next_app_type and cid) to the WebView cookie store for url. Each has path /, the
	 * given domain, HttpOnly and an expiry 72 hours ahead in GMT. API 24 and up commits with
	 * flush; older versions go through CookieSyncManager. Any exception is logged and the
	 * remaining steps are skipped.
	 */
	public void setWebViewLoginInfo(String url, String domain, String uid, String sid) {

		Debug.Logger.error("sevenActivity", "url:" + url);
		Debug.Logger.error("sevenActivity", "domain:" + domain);
		Debug.Logger.error("sevenActivity", "uid:" + uid);
		Debug.Logger.error("sevenActivity", "sid:" + (sid != null ? "***" : null));
		loginUrl = url;
		loginDomain = domain;
		baseUrl = "https://" + domain;
		loginToken = uid;
		loginSession = sid;
		appType = SevenApplication.portalMode;
		try {
			Debug.Logger.error("sevenActivity", "set cookie WebView");
			CookieManager cookieManager = CookieManager.getInstance();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// For Android N, use HttpCookie
				HttpCookie cookieUid = new HttpCookie("next_uid", uid);
				cookieUid.setMaxAge(60 * 60 * 72L);
				cookieUid.setDomain(domain);
				cookieUid.setPath("/");
				cookieUid.setHttpOnly(true);

				Debug.Logger.error("sevenActivity", "set cookieSid");
				HttpCookie cookieSid = new HttpCookie("next_sid", sid);
				cookieSid.setMaxAge(60 * 60 * 72L);
				cookieSid.setDomain(domain);
				cookieSid.setPath("/");
				cookieSid.setHttpOnly(true);

				Debug.Logger.error("sevenActivity", "set cookieAppType");
				HttpCookie cookieApptype = new HttpCookie("next_app_type", appType);
				cookieApptype.setMaxAge(60 * 60 * 72L);
				cookieApptype.setDomain(domain);
				cookieApptype.setPath("/");
				cookieApptype.setHttpOnly(true);

				Debug.Logger.error("sevenActivity", "set cookieCid");
				HttpCookie cookieCid = new HttpCookie("cid", "cid");
				cookieCid.setMaxAge(60 * 60 * 72L);
				cookieCid.setDomain(domain);
				cookieCid.setPath("/");
				cookieCid.setHttpOnly(true);

				Debug.Logger.error("sevenActivity", "set CookieManager");
				cookieManager.setAcceptCookie(true);
				Debug.Logger.error("sevenActivity", cookieUid.toString());
				Debug.Logger.error("sevenActivity", cookieSid.getName());
				Debug.Logger.error("sevenActivity", cookieApptype.toString());
				SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				// 60 * 60 * 1000 * 72L is 259200000 ms, or 72 hours, matching the 259200-second
				// max age above.
				cookieManager.setCookie(url,
										"next_uid=" + uid + "; expires=" + sdf.format(new Date(System.currentTimeMillis() + 60 * 60 * 1000 * 72L)) + " GMT; path=/; domain="
																													+ domain + "; HttpOnly;");
				cookieManager.setCookie(url,
										"next_sid=" + sid + "; expires=" + sdf.format(new Date(System.currentTimeMillis() + 60 * 60 * 1000 * 72L)) + " GMT; path=/; domain="
																													+ domain + "; HttpOnly;");
				cookieManager.setCookie(url,
										"next_app_type=" + appType + "; expires=" + sdf.format(new Date(System.currentTimeMillis() + 60 * 60 * 1000 * 72L)) + " GMT; path=/; domain="
																													+ domain + "; HttpOnly;");
				cookieManager.setCookie(url,
										"cid=cid" + "; expires=" + sdf.format(new Date(System.currentTimeMillis() + 60 * 60 * 1000 * 72L)) + " GMT; path=/; domain="
																													+ domain + "; HttpOnly;");
				Debug.Logger.error("sevenActivity", "complete setWebViewLoginInfo");
				cookieManager.flush();
			} else {
				BasicClientCookie2 cookieUid = new BasicClientCookie2("next_uid", uid);
				cookieUid.setExpiryDate(new Date(System.currentTimeMillis() + 60 * 60 * 1000 * 72L));
				cookieUid.setDomain(domain);
				cookieUid.setPath("/");
				cookieUid.setAttribute("HttpOnly", "");

				Debug.Logger.error("sevenActivity", "set cookieSid");
				BasicClientCookie2 cookieSid = new BasicClientCookie2("next_sid", sid);
				cookieSid.setExpiryDate(new Date(System.currentTimeMillis() + 60 * 60 * 1000 * 72L));
				cookieSid.setDomain(domain);
				cookieSid.setPath("/");
				cookieSid.setAttribute("HttpOnly", "");

				Debug.Logger.error("sevenActivity", "set cookieAppType");
				BasicClientCookie2 cookieApptype = new BasicClientCookie2("next_app_type", appType);
				cookieApptype.setExpiryDate(new Date(System.currentTimeMillis() + 60 * 60 * 1000 * 72L));
				cookieApptype.setDomain(domain);
				cookieApptype.setPath("/");
				cookieApptype.setAttribute("HttpOnly", "");

				Debug.Logger.error("sevenActivity", "set cookieCid");
				BasicClientCookie2 cookieCid = new BasicClientCookie2("cid", "cid");
				cookieCid.setExpiryDate(new Date(System.currentTimeMillis() + 60 * 60 * 1000 * 72L));
				cookieCid.setDomain(domain);
				cookieCid.setPath("/");
				cookieCid.setAttribute("HttpOnly", "");

				Debug.Logger.error("sevenActivity", "set CookieManager");
				CookieSyncManager cookieSync = CookieSyncManager.createInstance(this);
				cookieSync.startSync();
				cookieManager.setAcceptCookie(true);
				Debug.Logger.error("sevenActivity", cookieUid.toString());
				Debug.Logger.error("sevenActivity", cookieSid.getName());
				Debug.Logger.error("sevenActivity", cookieApptype.toString());
				SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				cookieManager.setCookie(url,
										"next_uid=" + uid + "; expires=" + sdf.format(new Date(System.currentTimeMillis() + 60 * 60 * 1000 * 72L)) + " GMT; path=/; domain="
																													+ domain + "; HttpOnly;");
				cookieManager.setCookie(url,
										"next_sid=" + sid + "; expires=" + sdf.format(new Date(System.currentTimeMillis() + 60 * 60 * 1000 * 72L)) + " GMT; path=/; domain="
																													+ domain + "; HttpOnly;");
				cookieManager.setCookie(url,
										"next_app_type=" + appType + "; expires=" + sdf.format(new Date(System.currentTimeMillis() + 60 * 60 * 1000 * 72L)) + " GMT; path=/; domain="
																													+ domain + "; HttpOnly;");
				cookieManager.setCookie(url,
										"cid=cid" + "; expires=" + sdf.format(new Date(System.currentTimeMillis() + 60 * 60 * 1000 * 72L)) + " GMT; path=/; domain="
																													+ domain + "; HttpOnly;");
				Debug.Logger.error("sevenActivity", "complete setWebViewLoginInfo");
				cookieSync.sync();
			}
		} catch (Exception e) {
			Debug.Logger.error("sevenActivity", "not found httpOnly");
			e.printStackTrace();
		}
	}

	public void setMyPlayData(final String jsonData) {
		if (rootWebView != null) {
			rootWebView.setMyPlayDataHtml(jsonData);
		}
	}

	public void retryWebView(String url) {
		if (rootWebView != null) {
			rootWebView.retryWebView(url);
		}
	}

	public void reloadWebView() {
		if (rootWebView != null) {
			rootWebView.reloadWebView();
		}
	}

	/**
	 * Returns 1 only when both this listener and the SDK report the ad as prepared.
	 */
	public int readyMovieReward() {
		if (movieReward != null && adPrepared && movieReward.isPrepared()) {
			return 1;
		}
		return 0;
	}

	/**
	 * Moves the root web view only when it is the banner type; the offset is stored in
	 * CustomRootWebView either way.
	 */
	public void setPosX_WebView(final int gabPosX) {
		if (this.mainHandler != null) {
			this.mainHandler.post(new Runnable() {
				public void run() {

					if (rootWebView != null) {
						if (rootWebView.getViewType() == CustomRootWebView.WebType.WEB_TYPE_PACHI_GAB_BANNER.ordinal()) {
							rootWebView.setX(gabPosX);
						} else {
							Debug.Logger.log("seven:Activity::setPosX_WebView() rootWebView is not GAB");
						}
					} else {
						Debug.Logger.log("seven:Activity::setPosX_WebView() rootWebView is null");
					}

					CustomRootWebView.pachiGabOffsetX = gabPosX;
				}
			});
		}
	}

	/**
	 * Portal mode drives secondaryWebView; otherwise rootWebView is used. There are three cases:
	 * no view yet creates one, a finished view only queues the content in pendingWebView, and a
	 * live view loads the content directly. onFinish replays the queued content only when portal
	 * mode is off.
	 */
	public void setHtmlDialogView(final String data, final int type) {
		Debug.Logger.debug("sevenActivity", "setHtmlDialogView viewType:" + type);
		if (this.mainHandler != null) {
			this.mainHandler.post(new Runnable() {
				public void run() {
					if (SevenApplication.portalEnabled) {
						if (secondaryWebView == null) {
							Debug.Logger.debug("sevenActivity", "setHtmlDialogView == null");
							// portalモードかつ、secondaryWebView未生成なので、secondaryWebView新規生成

							secondaryWebView = new CustomRootWebView(sevenActivity.this, type, 0, false, data, null, false);
							secondaryWebView.setDelegate(sevenActivity.this);

							secondaryWebView.setDisplaySize(webViewContainer.getWidth(),
														webViewContainer.getHeight(),
														getResources().getDisplayMetrics().density);
							secondaryWebView.initView();

							webViewContainer.addView(secondaryWebView);

							secondaryWebView.initFrameOnce();
						} else if (secondaryWebView.isFinished()) {
							Debug.Logger.debug("sevenActivity", "setHtmlDialogView isFinishFlg");
							pendingWebView = new PendingWebView();
							pendingWebView.url = null;
							pendingWebView.html = data;
							pendingWebView.viewType = type;
							pendingWebView.animeType = 0;
							pendingWebView.myPlayData = false;
						} else {
							Debug.Logger.debug("sevenActivity", "setHtmlDialogView no isFinishFlg");
							// portalモードかつ、secondaryWebView生成済み & secondarytype == CLOSED状態以外なので、
							// 既存のsecondaryWebViewを流用し、setHtmlDialogView実行
							// (it is added again only when closeHtmlDialogView took it out of the container)
							if (secondaryWebView.getParent() == null) {
								webViewContainer.addView(secondaryWebView);
							}

							secondaryWebView.setHtmlDialogView(data, type);

						}
					} else {
						// portalモード以外かつ、rootWebView未生成なので、rootWebView新規生成
						if (rootWebView == null) {
							Debug.Logger.debug("sevenActivity", "setHtmlDialogView rootWebView is null");

							rootWebView = new CustomRootWebView(sevenActivity.this, type, 0, false, data, null, false);
							rootWebView.setDelegate(sevenActivity.this);

							rootWebView.setDisplaySize(webViewContainer.getWidth(),
		 										webViewContainer.getHeight(),
													getResources().getDisplayMetrics().density);
							rootWebView.initView();

							webViewContainer.addView(rootWebView);

							rootWebView.initFrameOnce();

						} else if (rootWebView.isFinished()) {
							Debug.Logger.debug("sevenActivity", "setHtmlDialogView rootWebView is Finish");
							pendingWebView = new PendingWebView();
							pendingWebView.url = null;
							pendingWebView.html = data;
							pendingWebView.viewType = type;
							pendingWebView.animeType = 0;
							pendingWebView.myPlayData = false;

						} else {
							Debug.Logger.debug("sevenActivity", "setHtmlDialogView rootWebView setHtmldialog");
							rootWebView.setHtmlDialogView(data, type);
						}

					}

				}
			});
		}
	}

	/**
	 * Replaces any existing spinner. The spinner is 32 dp, rounded, so at density 3 it is 96 px.
	 * It is placed at the offsets plus half its size, so (100, 200) puts its corner at (148, 248).
	 */
	public void setIndicator(final int offset_x, final int offset_y) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (indicatorLayout != null) {
					rootLayout.removeView(indicatorLayout);
				}

				indicatorLayout = new RelativeLayout(getApplicationContext());
				progressBar = new ProgressBar(sevenActivity.this, null, android.R.attr.progressBarStyle);

				RelativeLayout.LayoutParams params;

				float density = getResources().getDisplayMetrics().density;
				int size = (int) (32 * density + 0.5f);
				params = new RelativeLayout.LayoutParams(size, size);
				params.setMargins(offset_x + (size / 2), offset_y + (size / 2), 0, 0);

				indicatorLayout.addView(progressBar, params);
				rootLayout.addView(indicatorLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			}
		});
	}

	/**
	 * Type 0 sets the ad sound and type 1 the ad network test mode. A non-zero onoff means on, and
	 * other types do nothing.
	 */
	public void setMovieRewardOption(final int type, int onoff) {
		switch (type) {
			case 0: // 動画の音声設定
				if (onoff != 0) {
					AdfurikunSdk.setAdfurikunMovieSoundState(true);
				} else {
					AdfurikunSdk.setAdfurikunMovieSoundState(false);
				}

				break;
			case 1: // 広告ネットワークのテストモード設定
				if (onoff != 0) {
					AdfurikunSdk.setAdNetworkTestMode(true);
				} else {
					AdfurikunSdk.setAdNetworkTestMode(false);
				}
			default:
				break;
		}
	}

	/**
	 * Does nothing when no indicator is shown.
	 */
	public void removeIndicator() {
		mainHandler.post(new Runnable() {
			public void run() {
				if (indicatorLayout != null) {
					if (progressBar != null) {
						rootLayout.removeView(progressBar);
						progressBar = null;
					}

					rootLayout.removeView(indicatorLayout);
					indicatorLayout = null;
				}
			}
		});
	}

	/**
	 * The loading screen's timers are stopped before it is detached. The tips list is
	 * cleared in the same step, and only when a screen was present.
	 */
	public void removeLoadingScreen() {
		Debug.Logger.log("sevenActivity#removeLodingScreen()");
		mainHandler.post(new Runnable() {
			public void run() {
				if (loadingScreen != null) {
					loadingScreen.stopTimers();
					rootLayout.removeView(loadingScreen);
					loadingScreen = null;
					loadingTips.clear();
				}
			}
		});
	}

	/**
	 * Works only with Debug.supportRemoveSurfaceView. Removing the surface brings
	 * surfaceDestroyed, which stops the draw thread unless Debug.debugEnabled is set;
	 * addSurfaceView can add a new surface.
	 */
	public void removeSurfaceView() {
		Debug.Logger.error("sevenActivity", "checkFlow_removeSurfaceView");
		if (Debug.supportRemoveSurfaceView) {
			mainHandler.post(new Runnable() {
				public void run() {
					surfaceView.setOnTouchListener(null);
					rootLayout.removeView(surfaceView);
					surfaceView = null;
					System.gc();
				}
			});
		}
	}

	/**
	 * The shown flag is checked now, but the cover is removed, and native code told, a second
	 * later.
	 */
	public void screenCoverOFF() {
		if (screenCoverShown) {
				mainHandler.postDelayed(new Runnable() {
				public void run() {
					rootLayout.removeView(coverImage);
					screenCoverShown = false;
					nativeSetScreenCoverFlag(false);
				}
			}, 1000);
		}
	}

	/**
	 * The flag guard keeps coverImage from being added twice, since adding a view that already has
	 * a parent throws IllegalStateException. On the main thread this runs inline; otherwise it is
	 * posted.
	 */
	public void screenCoverON() {
		if (isOnMainThread()) {
			if (!screenCoverShown) {
				rootLayout.addView(coverImage);
			}
			screenCoverShown = true;
			nativeSetScreenCoverFlag(true);
		} else {
			mainHandler.post(new Runnable() {
				public void run() {
					if (!screenCoverShown) {
						rootLayout.addView(coverImage);
					}
					screenCoverShown = true;
					nativeSetScreenCoverFlag(true);
				}
			});
		}
	}

	/**
	 * Shares text, and optionally one PNG, only with activities whose class name contains
	 * "twitter". With no image count or no bytes, plain text is shared. Otherwise the bytes go to
	 * cache/images/tmpImage.png, overwritten each call, and are shared through the package's
	 * ".fileprovider" authority. Matching activities are offered in a chooser; with none, the
	 * Twitter store page opens. Any exception is logged.
	 */
	public void postTweetWithImage(String text, byte[] imageData, int imgcount) {
		try {
			Intent share = new Intent(android.content.Intent.ACTION_SEND);

			String tmpFileName = "tmpImage.png";
			File file = null;

			// タグをシェアテキストにアタッチ
			share.putExtra(android.content.Intent.EXTRA_TEXT, text);

			// do { } while (false) lets the two text-only cases break out to the shared chooser
			// code.
			do {
				// アタッチするイメージデータ数が取得できない場合
				if (imgcount == 0) {
					// テキスト投稿
					share.setType("text/plain");
					break;
				}
				// アタッチするイメージデータがない場合
				if (imageData == null || imageData.length == 0) {
					// テキスト投稿
					share.setType("text/plain");
					break;
				}

				// キャッシュディレクトリを取得
				File cacheDir = new File(getCacheDir(), "images");
				if (cacheDir != null) {
					// ディレクトリが存在しないなら作成する
					cacheDir.mkdirs();
				}
				// ファイルオブジェクト取得
				file = new File(cacheDir, tmpFileName);
				// ファイルOutputStream取得
				FileOutputStream outputStream = new FileOutputStream(file);
				try {
					// byte配列からファイルに書き込み
					outputStream.write(imageData);
					// flush
					outputStream.flush();
				} finally {
					// ファイルClose
					outputStream.close();
				}

				// file urlをアクティビティに渡す
				Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
				share.putExtra(android.content.Intent.EXTRA_STREAM, uri);
				share.setType("image/png");
			} while (false);

			PackageManager pm = getPackageManager();

			// リストを取得
			List<ResolveInfo> tempList = pm.queryIntentActivities(share, PackageManager.MATCH_ALL);
			List<LabeledIntent> intentList = new ArrayList<>();

			for (int i = 0; i < tempList.size(); i++) {
				ResolveInfo info = tempList.get(i);
				Debug.Logger.log("postTweetWithImage : packName=" + info.activityInfo.packageName + ", name=" + info.activityInfo.name);

				// アクティビティ名でフィルター
				String appName = info.activityInfo.name;
				if (!appName.contains("twitter"))
					continue;

				// クラス名を呼べるようにIntentを作成
				Intent target = new Intent(share);

				target.setClassName(info.activityInfo.packageName, info.activityInfo.name);

				intentList.add(new LabeledIntent(target, info.activityInfo.packageName, info.loadLabel(pm), info.icon));
			}
			if (intentList.size() > 0) {
				// 画面を表示
				Intent chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), "共有先を選択");
				// The last match becomes the chooser's main intent and the rest become initial
				// intents, so each match is offered once.
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
				startActivity(chooserIntent);
			} else {
				Uri twitterUri = Uri.parse("market://details?id=com.twitter.android");
				Intent twitterIntent = new Intent(Intent.ACTION_VIEW, twitterUri);
				twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(twitterIntent);
			}
		} catch (Exception e) {
			Debug.Logger.log("sevenActivity#postTweetWithImage failed : " + e.getMessage());
		}
	}

	public void setGabuIDString(String IDString) {
		gabuId = IDString;
	}

	public void setPlaybitTIDString(String TIDString) {
		playbitTid = TIDString;
	}

	/**
	 * Closes whichever mode the root view is in. A view that is still loading stays attached and
	 * referenced. In portal mode the view is detached but neither destroyed nor cleared, so it can
	 * be reused. Outside portal mode it is destroyed and cleared, and any request queued in
	 * pendingWebView is replayed on the main thread.
	 */
	@Override
	public void onFinish() {
		if (rootWebView != null) {
			if (rootWebView.isWebViewMode()) {
				rootWebView.closeWebView();
			} else {
				rootWebView.closeHtmlDialogView();
			}

			// vIewがloading中かのチェックを行い、終了動作を分岐する
			if (!rootWebView.isLoading()) {
				if (!SevenApplication.portalEnabled) {
					rootWebView.onDestroy();
				}
				webViewContainer.removeView(rootWebView);
				if (!SevenApplication.portalEnabled) {
					rootWebView = null;
				}
			}
		}

		if (!SevenApplication.portalEnabled) {

			if (pendingWebView != null) {
				// Loadingscreen削除直後にWebviewを再表示
				if (mainHandler != null) {
					mainHandler.post(new Runnable() {
						public void run() {
							if (rootWebView == null) {

								rootWebView = new CustomRootWebView(sevenActivity.this, pendingWebView.viewType, pendingWebView.animeType, pendingWebView.myPlayData, pendingWebView.html, pendingWebView.url, false);
								rootWebView.setDelegate(sevenActivity.this);

								rootWebView.setDisplaySize(webViewContainer.getWidth(),
															webViewContainer.getHeight(),
															getResources().getDisplayMetrics().density);
								rootWebView.initView();

								webViewContainer.addView(rootWebView);

								rootWebView.initFrameOnce();
								pendingWebView = null;

							} else {

								// An existing view is rebuilt in place; the request is then done, as above.
								rootWebView.createWebView(pendingWebView.viewType, pendingWebView.animeType, pendingWebView.myPlayData, pendingWebView.html, pendingWebView.url, false);
								rootWebView.initFrameOnce();
								pendingWebView = null;
							}

						}
					});
				}
			}

		}
	}

	/**
	 * One held-back web view request, replayed by onFinish: either url or html, plus the view
	 * type, the animation and the my-play-data flag.
	 */
	static class PendingWebView {
		public String	url;
		public String	html;
		public int		viewType;
		public int		animeType;
		public boolean	myPlayData;
	}

	
	private static List<PendingRequest> pendingAudios;
	
	private boolean textFieldShowing = false;
	private static boolean surfaceChanging;
	
	private boolean surfaceReady = false;
	
	private long eventTime;
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

		// Uses the display size stored in initializeFlow rather than the size the holder reports.
		int height = getDrawScaleY();
		int width = getDrawScaleX();

		// A draw thread started by surfaceCreated idles until this first size arrives.
		boolean drawIdle = !surfaceSized;
		// surfaceChanging stays true while native code takes the new size.
		synchronized (pauseLock)
		{
			surfaceSized = true;
			surfaceChanging = true;
		}
		
		nativeOnSurfaceChanged(width, height, this);
		surfaceWidth = width;
		surfaceHeight = height; 
		
		// The draw thread sends the stored size to native code and clears surfaceChangePending.
		synchronized (pauseLock)
		{
			surfaceChanging = false;
			surfaceChangePending = true;
		}
		// The interrupt ends its idle wait, so drawing starts now.
		if (drawIdle && drawThread != null) {
			drawThread.interrupt();
		}
        
	}

	/**
	 * Resets surfaceSized so the new draw thread idles until the size arrives. It then tells
	 * native code about the surface and starts the draw thread, which replaces any earlier one.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		
		callbackSurfaceHolder = surfaceholder;
		Debug.Logger.e("sevenActivity","checkFlow_surfaceCreated");
		surfaceHolder = surfaceholder;
		surfaceSized = false;
		nativeOnSurfaceCreated(surfaceholder.getSurface());
		
		startDrawThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Debug.Logger.e("sevenActivity","checkFlow_surfaceDestroyed");
		// The draw thread is stopped before native code is told, so no frame is drawn on a
		// destroyed surface; with Debug.debugEnabled it keeps running. The holder saved in
		// surfaceCreated supplies the surface.
		if(!Debug.debugEnabled) stopDrawThread();
		
		nativeOnSurfaceDestroyed(surfaceHolder.getSurface());
	}

	public void vibrate() {
		Debug.Logger.log("Vibrate#vibrate()");
		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates once for 500 ms with no initial delay; -1 means no repeat.
		long[] pattern = {0, 500};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
		} else {
			vibrator.vibrate(pattern, -1);
		}
	}
	
	/**
	 * Renders text into an ARGB bitmap. Each channel is clamped to 0..255, so 300 becomes 255 and
	 * -5 becomes 0. Lines are split on newlines. The bitmap is as wide as the widest line, at
	 * least 2 px, and one line height tall per line. With ascent -28 and descent 7, each line is
	 * 35 px, so two lines give a bitmap 70 px high. The shared paint keeps the colour and size set
	 * here.
	 */
	public Bitmap createStringTexture(String s, int alpha, int red, int green, int blue, int pointSize) {
		
		paint.setAntiAlias(true);

		if (alpha > 255) {
			alpha = 255;
		}  else
		if (alpha < 0) {
			alpha = 0;
		}
		if (red > 255) {
			red = 255;
		}  else
		if (red < 0) {
			red = 0;
		}
		if (green > 255) {
			green = 255;
		}  else
		if (green < 0) {
			green = 0;
		}
		if (blue > 255) {
			blue = 255;
		}  else
		if (blue < 0) {
			blue = 0;
		}
		
		String[] strings = s.split("\n");
		
		// split drops trailing empty strings, so "a\n" is one line, while "" still gives one empty
		// line and a bitmap 2 px wide.
		int lines = (strings.length > 0) ? strings.length : 1;
		paint.setColor(Color.argb(alpha, red, green, blue));
		paint.setTextSize(pointSize);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int h = (int) (metrics.descent - metrics.ascent);
		int w = 2;
		
		for (String string : strings) {
			int sw = (int) paint.measureText(string);
			w = (sw > w) ? sw : w;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(w, h * lines, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		for (int i = 0; i < strings.length; i++) {
			// The y expression reduces to -ascent + i * h, so each baseline sits one ascent below
			// the top of its line: 28 and 63 in the example above.
			canvas.drawText(strings[i],
					0.0f, // x 座標 (ここでは 0)
					- ((metrics.ascent + metrics.descent) / 2.0f) // y 座標
							+ ((metrics.descent - metrics.ascent) / 2.0f)
							+ (i * h), paint);  // y 座標
		}
		
		return bitmap;
		
	}
	
	/**
	 * A URL that no app handles is printed and ignored.
	 */
	public void startExternalBrowser(String url) {
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        try {
	            startActivity(intent);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }     
	}
	
	/**
	 * play is posted to the main thread, and only when the SDK reports the ad as prepared.
	 */
	public void startMovieReward() {
		if(movieReward != null && movieReward.isPrepared()) {
			mainHandler.post(new Runnable() {
				public void run() {
					movieReward.play();
				}
			});
		}
	}
	
	//ネイティブのSnwSDKを生成
	public void snwSdkInitFromJNI() {
		// Posted so the native SDK set-up runs on the main thread.
		mainHandler.post(new Runnable() {
			public void run() {
				nativeSnwSdkInit(sevenActivity.this);
			}
		});
	}

	// FcmRegistrationHandler: the SDK, once set up, registers for push with this activity
	// (new FcmRegister(activity).registration()) and gets the result here, maybe on a worker thread.
	@Override
	public Activity getCurrentActivity() {
		return this;
	}

	// A new registration id is kept with the app version it was got for, and goes to the engine; "" is nothing new.
	@Override
	public void onSuccess(String registrationId) {
		if (!registrationId.isEmpty()) {
			SnwNdkValue.getInstance().storeRegistrationId(registrationId);
			SnwNdkValue.getInstance().storeAppVersion();
			SnwNdkNativeConnector.getInstance().callEnablePushNotification(this, registrationId);
		}
	}

	// Push is off: the kept id and version are dropped, so a later registration gets and hands on a token again.
	@Override
	public void disablePushNotification() {
		SnwNdkValue.getInstance().storeRegistrationId("");
		SnwNdkValue.getInstance().storeAppVersion(-1);
	}

	/**
	 * Calls the static closeAll of SnwNdkViewActivity by name on the main thread. If the class or
	 * method is missing, the error is printed and nothing else happens.
	 */
	public void snwNdkWebViewActivityClose() {
		if(mainHandler != null) {
			mainHandler.post(new Runnable() {
				public void run() {
					try {
						Class.forName("jp.renlarix.ndk.webview.SnwNdkViewActivity")
								.getDeclaredMethod("closeAll", (Class<?>[]) null).invoke(null);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Builds a non-cancelable alert on the main thread, leaving out an empty title or message.
	 * Buttons 0, 1 and 2 become positive, negative and neutral, and any further buttons are
	 * ignored. A null listener only closes the dialog.
	 */
	public void showDialog(String title, String message, DialogButton[] buttons) {
		mainHandler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(sevenActivity.this);

				if (title != null && !title.equals("")) {
					builder.setTitle(title);
				}
				if (message != null && !message.equals("")) {
					builder.setMessage(message);
				}
				
				// The first three buttons become the positive, negative and neutral buttons.
				for (int i = 0; i < buttons.length; i++) {
					if( i==0 ){
						final DialogButton _button = buttons[i];
						builder.setPositiveButton(_button.title, _button.listener);
					}
					if( i==1 ){
						final DialogButton _button = buttons[i];
						builder.setNegativeButton(_button.title, _button.listener);
					}
					if( i==2 ){
						final DialogButton _button = buttons[i];
						builder.setNeutralButton(_button.title, _button.listener);
					}
				}
				 
				builder.setCancelable(false);

				// Alertを表示
				builder.create().show();
			}

		});
	}

	public void showLoadingScreen(float tipsTextSize, float loadingTextSize) {
		Debug.Logger.log("sevenActivity#showLodingScreen()");
		mainHandler.post(new Runnable() {
			public void run() {
				// Builds a loading screen showing loadingTips, sized to the game area from
				// onWindowFocusChanged, and keeps the debug text view on top of it.
				loadingScreen = new LoadingScreenView(getApplicationContext(), loadingTips, gameLeftMargin, gameWidth, gameHeight, tipsTextSize, loadingTextSize);
				rootLayout.addView(loadingScreen);
				if(debugTextView != null) {
					rootLayout.bringChildToFront(debugTextView);
				}
			}
		});
	}

	public void showTextField() {
		// Set before posting so callers see true at once. The Enter button and hideTextField clear it.
		textFieldShowing = true;
		mainHandler.post(new Runnable() {
			public void run() {
				// The Enter listener is set anew on each show. Pressing it hides the keyboard,
				// hands the text to native textFieldCallback, empties the field and removes the
				// view.
				final EditText textField = (EditText) textFieldView.findViewById(jp.sammynet.next.ort.a0001.R.id.TextField);
				((Button) textFieldView.findViewById(jp.sammynet.next.ort.a0001.R.id.EnterBtn))
						.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						inputMethodManager.hideSoftInputFromWindow(textFieldView.getWindowToken(), 0);
						rootLayout.requestFocus();
						sevenActivity.textFieldCallback(textField.getText().toString());
						textField.setText("");
						rootLayout.removeView(textFieldView);
						textFieldShowing = false;
					}
				});
				rootLayout.addView(textFieldView);
				textField.requestFocus();
				// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which Enter and
				// hideTextField do.
				inputMethodManager.showSoftInput(textField, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	/**
	 * Shows at most one wait dialog. The entry is added at once, so a second call made before the
	 * post runs is refused. Always returns 0.
	 */
	public int showWaitDialog() {
		if(idList != null && rootLayout != null && waitDialogView == null && idList.isEmpty()) {
			idList.add(0);
			mainHandler.post(new Runnable() {
				public void run() {
					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					waitDialogView = inflater.inflate(jp.sammynet.next.ort.a0001.R.layout.indicator_waitdialog, null);
					if(waitDialogView != null) {
						ImageView indicator = (ImageView) waitDialogView.findViewById(jp.sammynet.next.ort.a0001.R.id.indicatorImageView);
						if(indicator != null) {
							indicator.setBackgroundResource(jp.sammynet.next.ort.a0001.R.drawable.indicator_anim);
							loadingAnimation = (AnimationDrawable) indicator.getBackground();
						}
						loadingAnimation.start();
						rootLayout.addView(waitDialogView);
					}
				}
			});
		}
		return 0;
	}
	
	/**
	 * The first call builds the web view. After that, a finished view only stores the request in
	 * pendingWebView, and a live one leaves the reset to native code.
	 */
	public void startMyPlayData(int type) {
		if(mainHandler != null) {
			mainHandler.post(new Runnable() {
				public void run() {
					if(rootWebView == null) {
						
						rootWebView = new CustomRootWebView(sevenActivity.this, type, 0, true, null, null, false);
						rootWebView.setDelegate(sevenActivity.this);
						rootWebView.setDisplaySize(webViewContainer.getWidth(), webViewContainer.getHeight(), getResources().getDisplayMetrics().density);
						rootWebView.initView();
						webViewContainer.addView(rootWebView);
						rootWebView.initFrameOnce();
						pendingWebView = null;
						
					} else {
						
						if(rootWebView.isFinished()) {
							pendingWebView = new PendingWebView();
							pendingWebView.url = null;
							pendingWebView.html = null;
							pendingWebView.viewType = type;
							pendingWebView.animeType = 0;
							pendingWebView.myPlayData = true;
						} else {
							nativeInitMyPlayData();
						}
						
					}
				}
			});
		}
	}
	 
	 /**
	  * postBody is appended to the URL as a query: "a?x=1" with "y=2" gives "a?x=1&y=2", and "a"
	  * gives "a?y=2". Then a new root view is made, a finished one holds the request, or a live
	  * one is closed and rebuilt for the new URL.
	  */
	 public void startWebView(String url, String postBody, final int type, final int animeType) {

	        Debug.Logger.e("sevenActivity", "startWebView:url[" + url + "] / postBody:[" + postBody + "]");

	        if(postBody != null) {
	            if(url.indexOf("?") != -1)	url = url + "&" + postBody;
	            else 						url = url + "?" + postBody;
	        }

	        if(mainHandler != null) {
	            final String finalUrl = url;
	            mainHandler.post(new Runnable() {
	                public void run() {
	                    if(rootWebView == null) {
	                        Debug.Logger.debug("sevenActivity","rootWebView\u3000new create");
	                        rootWebView = new CustomRootWebView(sevenActivity.this, type, animeType, false, null, finalUrl, false);
	                        rootWebView.setDelegate(sevenActivity.this);
	                        rootWebView.setDisplaySize(webViewContainer.getWidth(), webViewContainer.getHeight(), getResources().getDisplayMetrics().density);
	                        rootWebView.initView();
	                        webViewContainer.addView(rootWebView);
	                        rootWebView.initFrameOnce();
	                        pendingWebView = null;
	                    } else {
	                        // A finished view keeps the request in pendingWebView. With the portal
	                        // enabled, it is also reattached and re-pointed at finalUrl.
	                        if(rootWebView.isFinished()) {
	                            Debug.Logger.debug("sevenActivity", "rootWebView\u3000finishFlg");
	                            pendingWebView = new PendingWebView();
	                            pendingWebView.url = finalUrl;
	                            pendingWebView.html = null;
	                            pendingWebView.viewType = type;
	                            pendingWebView.animeType = animeType;
	                            pendingWebView.myPlayData = false;
	                            if(SevenApplication.portalEnabled)
	                            {
	                            	rootWebView.setDelegate(sevenActivity.this);
	                            	if(rootWebView.getParent() == null){
	                					webViewContainer.addView(rootWebView);
	                					if(CustomRootWebView.AnimeType.fromIndex(animeType) == CustomRootWebView.AnimeType.WEB_ANIME_TYPE_NODE) {
	                						WebViewHolder.getInstance().setAnimeType(CustomRootWebView.AnimeType.WEB_ANIME_TYPE_STOP);
	                					}
	                					
	                				}
	                            	if(rootWebView != null){
	                            		WebViewHolder.getInstance().setUrl(finalUrl);
	                					WebViewHolder.getInstance().setAnimeType(CustomRootWebView.AnimeType.fromIndex(animeType));
	                					WebViewHolder.getInstance().setWebType(CustomRootWebView.WebType.fromIndex(type));
	                					WebViewHolder.getInstance().setPending(false);
	                					rootWebView.onResumeLite();
	                				}
	                            }

	                        } else {
	                            Debug.Logger.debug("sevenActivity", "rootWebView\u3000no finishd");
	                            // The native dialog stack is cleared before the live view is
	                            // closed and rebuilt.
	                            nativeClearDialogStack();
	                            rootWebView.closeWebView();
	                            rootWebView.setDelegate(sevenActivity.this);
	                            rootWebView.createWebView(type, animeType, false, null, finalUrl, false);
	                            rootWebView.initFrameOnce();
	                        }
	                    }
	                }
	            });
	        }
	    }

	/**
	 * The checks run on the calling thread before posting. The view keeps its content while its
	 * type, page and animation change, and its frame set-up runs again.
	 */
	public void startWebViewAnimation(final int index, final int type, final int animeType) {

	        if(rootWebView == null) return;
	        if(rootWebView.isFinished()) return;

	        if(mainHandler != null) {
	            mainHandler.post(new Runnable() {
	                public void run() {
	                    Debug.Logger.e("sevenActivity", "startWebViewAnimation start");
	                    Debug.Logger.e("sevenActivity", "startWebViewAnimation type:" + type);
	                    Debug.Logger.e("sevenActivity", "startWebViewAnimation animeType:" + animeType);
	                    rootWebView.setViewType(type);
	                    rootWebView.setViewPage(index);
	                    rootWebView.setAnimeType(animeType);
	                    rootWebView.toggleFrameInitialized();
	                    rootWebView.initFrameOnce();
	                }
	            });
	        }

	    }
		
	/**
	 * Shows the root web view and stops the native animation started by goneWebView.
	 */
	public void visibleWebView() {

		mainHandler.post(new Runnable() {
			public void run() {
				if(rootWebView != null) {
					rootWebView.setVisibility(View.VISIBLE);
					sevenActivity.nativeStopAnimation();
				}
			}
		});

	}
	
	/**
	 * Native entry points, bound when the class's native library is loaded.
	 */
	public static native void nativeShowingEndDialog(boolean b);
	public static native byte nativeGetActivityGpuAccelerationFlag();
	/**
	 * Delivers an HTTP result to native code: the request's JSON name, the headers, the body and
	 * the request's offset. Callers in this class hold callbackLock.
	 */
	public static native void connectCallBack(String name, String headers, byte[] body, long offset);
	public static native void JNIonCreate(String packageName, String[] classnames, Context context, SurfaceView view);

	public static native void nativeLoadError();
	public static native void nativeLoadWithError(int error);

	public static native void nativeDebugNoPFLoginFlag(boolean b);
	public static native void nativeSetScreenCoverFlag(boolean b);
	public static native void nativeSetNowUrl(String back_url);
	public static native void nativeEventCustomScheme(String scheme);
	public static native void nativeInitMyPlayData();
	public static native void setJNI();
	public static native void nativeCancelAutoPlay();
	public static native void nativeClearDialogStack();
	public static native boolean nativeisSimulationMode();
	public static native boolean nativeisTutorialMode();
	public static native void nativeWebViewDidFinishLoad();
	public static native void nativeShouldStartLoadWithRequest(String url);
	public static native void nativeClearScene();
	public static native void nativeClearWebView();
	public static native void nativeCallMovePortalScene();
	public static native void nativeCallMoveTitleScene();
	public static native boolean nativeGetSimulatorSceneSevenActivity();
	public static native boolean nativeIsIgnoreTouchArea(int x, int y);
	public static native void nativeSnwSdkInit(Context context);
	public static native void nativeSetActivity(Activity activity, AssetManager assets);
	public static native void nativeOnStart();
	public static native void nativeOnResume();
	public static native void nativeOnPause();
	public static native void nativeSceneOnResume();
	public static native void nativeSceneOnPause();
	public static native void nativeOnStop();
	public static native void nativeOnDestroy();
	public static native void nativeOnSurfaceCreated(Surface surface);
	public static native void nativeOnSurfaceDestroyed(Surface surface);
	public static native void nativeOnSurfaceChanged(int width, int height, Context context);
	public static native void nativeSceneNotifySurfaceChanged(int width, int height, Context context);
	public static native void nativeOnDrawFrame(Context context);
	public static native void nativeOnTouchEvent(int x, int y, int event);
	public static native void nativeFinish();
	public static native void nativeReleaseEglCurrentContext();
	public static native void nativeSetUrlScheme(Activity activity, String scheme);
	public static native void nativeSetDebugLoginId(String snwid);
	public static native void nativeOnWindowFocusActive(int x, int y);
	public static native void nativeConnectGabu();
	public static native void nativeConnectedInWebView();
	public static native void nativeLoadDebugFlag();
	public static native boolean nativeIsSlot();
	public static native boolean nativeIsWaitSlot();
	public static native boolean nativeIsShowingPlatformWebView();
	/**
	 * Receives the text entered in the field shown by showTextField.
	 */
	public static native void textFieldCallback(String text);

	public static native void nativeStartAnimation();
	public static native void nativeStopAnimation();

	/**
	 * Rethrows any Throwable, checked ones included, without declaring it. The cast to T is
	 * erased, so the compiler accepts it and nothing checks it at run time.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	  throw (T) t;
	}

}
