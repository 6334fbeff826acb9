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

public class sevenActivity extends FragmentActivity implements  SurfaceHolder.Callback, CustomRootWebView.Delegate, SnwDialogFragment.DialogListener {
        /**
         * Holds the arguments of one connect call until the background job takes it.
         */
        static class PendingAudio {
            public PendingAudio(String name,byte[] body, long offset, int kind, int flags) {
                this.name = name;
                this.body = body;
                 this.offset = offset;
                 this.kind = kind;
                 this.flags = flags;

            }
            public String name;
            public byte[] body;
            public long offset;
            public int kind;
            public int flags;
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
        // Loaded when the class is initialized, before any native method such as
        // nativeSetDebugLoginId can be called.
        System.loadLibrary("SevenPortal");
    }

    private boolean keyboardVisible = false;
    private boolean adPrepared = false;

    private boolean adFinished = false;


    private String movieRewardId;
    private Entry currentEntry;

    /**
     * The root layout and web container are created once. A new GameSurfaceView is created and
     * added on every call.
     */
    private void initSurfaceView(String debugLoginId) {
        Debug.Logger.error("sevenActivity", "checkFlow_startSurfaceView");


        if (rootLayout2 == null) {
            // The debug login id reaches native code only on the first call, when the root layout
            // does not yet exist.
            nativeSetDebugLoginId(debugLoginId);

            rootLayout2 = new MainLayout(getApplicationContext());
            rootLayout2.setBackgroundColor(Color.argb(0, 0, 0, 0));
            setContentView(rootLayout2);
        }
        if (webViewContainer ==  null) {
            webViewContainer = new WebViewLayout(getApplicationContext());
            rootLayout2.addView(webViewContainer);
        }


        surfaceView =  new GameSurfaceView(getApplicationContext());
        surfaceView.setActivity(new WeakReference<>(this));
        surfaceView.getHolder().addCallback(this);
        // The surface is drawn above the web view. The transparent format lets the web view show
        // through where nothing is drawn.
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder ().setFormat (PixelFormat.TRANSPARENT) ;
        rootLayout2.addView(surfaceView);

        if (Debug.DEBUG && Debug.showInfo) {
            // デバッグモードであればデバッグ用の画面を出す。
            if (debugTextView == null) {
                debugTextView = new TextView(getApplicationContext());
                debugTextView.setTextColor(Color.BLUE);
                debugTextView.setText("N/A");
                debugTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                debugTextView.setGravity(Gravity.RIGHT);
                debugTextView.setBackgroundColor(Color.argb(0x80, 0xff, 0xff, 0xff));

                // Added after the surface view, so it is the last child of the root layout.
                rootLayout2.addView(debugTextView);
            }
        }
    }


    // 行内で最初に現れる数値をKB単位とみなし、バイト数に換算する
    private static long parseKilobytes(byte[] bytes,int start) {
        // Scanning stops at the first '\n', so only the line that begins at start is read. With no
        // digit on that line it returns 0.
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
                // Digits run from start1 up to end. The four-argument String constructor with a
                // high byte of 0 maps each byte to one char. For the line "Total: 2048 kB" this
                // parses 2048 and returns 2048 * 1024 = 2097152. The 1024L keeps the product in
                // long.
                return Integer.parseInt(new String(bytes, 0, start1, end - start1)) * 1024L;
            }
        }
        return 0;
    }

    // 指定位置から文字列が一致するかを判定する（末尾まで達する場合は不一致）
    private static boolean matchesAt(byte[] bytes, int offset, String text) {
        int length = text.length();
        // The test is >=, not >. With bytes.length 10, offset 6 and a 4-char text, 6 + 4 >= 10
        // fails even though the bytes would fit exactly. Each byte is compared with a char, so
        // only single-byte characters can match.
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

    private boolean isInitialized;
    private static boolean created;
    private static boolean connecting;
    private int counter=0;
    private int gameLeftMargin=0;
    private int gameWidth=0;
    private int gameHeight=0;
    private int surfaceWidth;
    private int surfaceHeight;
    private int frameWidth;
    private int frameHeight;



    private int adState;



    private long resumeTime;
    private TextView debugTextView;
    private RelativeLayout rootLayout;
    private ImageView coverImage;
    private CustomRootWebView rootWebView;
    private CustomRootWebView subWebView;
    private boolean isLoaded;
    private long lastEventTime;

    private int pendingCount=0;
    private int retryCount=0;

    private boolean finishRequested;
    private LoadingScreenView loadingScreen;
    private Paint paint;
    private long javaHeapSize;


    private int bufferSize;

    private static Context appContext;
    /**
     * Sets finishRequested in both branches. While drawing runs, clearing drawRunning stops the
     * loop and finish is left to a later call. Otherwise the activity finishes at once.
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
    private int frameIndex;

    private AnimationDrawable loadingAnimation;
    private int dialogCode;



    private Vector<String> loadingImagePaths;


    public static String getDebugLoginId() {
        return baseUrl;
    }

    public static int lastResultId = -1;
    public static int lastResultCode = -1;

    private boolean isOnMainThread() {
        return Thread.currentThread().equals(getMainLooper().getThread());
    }

    private static long lastFrameTime;



    SurfaceHolder callbackSurfaceHolder;
    private boolean drawRunning=false;
    private SurfaceHolder ownerHolder = null;
    private boolean pendingDraw=false;

    private static List<PendingAudio> pendingRequests;
    private static Object lock;

    private boolean screenCoverShown;

    private NetworkType lastNetworkType = NetworkType.NONE;

    private static String baseUrl;
    private static String channelId = "download_notification";
    private static sevenActivity instance = null;

    private Thread connectThread=null;
    private Thread drawThread = null;
    private String loginUrl = null;
    private String loginDomain = null;
    private String loginToken = null;
    private String loginSession = null;
    private String appType = null;
    public static boolean isThrottleIntervalElapsed() {
        long now = System.currentTimeMillis();
        // Returns true at most once per 3000 ms. On the first call lastFrameTime is 0, so it
        // passes. With lastFrameTime 10000, now 12000 gives false and now 13001 gives true.
        if (lastFrameTime + 3000 < now) {
            lastFrameTime = System.currentTimeMillis();
            return true;
        }
        // 変な時間帯になっていないかの確認
        if (now < lastFrameTime) {
            lastFrameTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }
    public static sevenActivity getInstance ()
    {
        // Reads instance under the same lock that connect uses.
        synchronized (lock) {
            return instance;
        }
    }

    /**
     * The request is queued under lock in every case. The job is started only when startNow is
     * set, no connection is running and an instance exists. Otherwise the request waits in
     * pendingRequests.
     */
    public static void connect(String name, byte[] body, long offset, int kind, int flags, boolean startNow) {
        synchronized (lock) {
            pendingRequests.add(new PendingAudio(name, body, offset, kind, flags));
            if (startNow && !connecting && instance != null) {
                scheduleBackgroundJob();
            }
        }
    }

    /**
     * Below API 23 this does nothing. Later checks overwrite permitId, so only the last missing
     * permission is requested per pass. When nothing is missing and init is pending, the bitmask
     * is cleared before the account and location checks.
     */
    private void checkStoragePermissions() {
        // API23以上の場合は、ダイアログでパーミッション確認を行う。
        if (Build.VERSION.SDK_INT >= 23) {
            Context baseContext = getBaseContext();
            int permitId = 0;

            // 電話情報
            String permit = "android.permission.READ_PHONE_STATE";
            if (hasPermission (permit,baseContext)) {
                if (checkSelfPermission(permit) != PackageManager.PERMISSION_GRANTED) {
                    permitId = 1003;
                }
            }
            //ver33以上
            if (Build.VERSION.SDK_INT >= 33){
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


            // Only one request is issued per call. The remaining permissions are picked up when
            // this is run again.
            if(permitId != 0) {
                requestPermissionForCode(permitId);
            }
            else if (!isInitialized) {
                grantedPermissions = 0;
                checkAccountAndLocationPermissions();

            }
        }

    }


    @TargetApi(23)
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
                // The count is checked before it is bumped and is capped at 2, so flag is true
                // only for the first two requests. From 0 it gives flag then 1, flag then 2, then
                // no flag and it stays 2. A grant found in checkAccountAndLocationPermissions
                // resets the count to 1.
                if (fineLocationRetryCount < 2) {
                    flag = true;
                }
                fineLocationRetryCount++;
                if (2 < fineLocationRetryCount) {
                    fineLocationRetryCount = 2;
                }
                permitName = "android.permission.ACCESS_FINE_LOCATION";
                requestCode = 202;
                // Below API 30, background location is asked for together with fine location. From
                // 30 it is asked for alone through permitId 1006, and only once fine location has
                // been granted.
                if (Build.VERSION.SDK_INT < 30) {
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
        // Set before any dialog or system request is started.
        permissionRequested = true;
        // With a rationale due, notifications go straight to the system request and every other
        // permission gets the custom dialog. Without one, the dialog is shown only while flag is
        // set.
        if(shouldShowRequestPermissionRationale(permitName)){
            Debug.Logger.info("request permission : shouldShow");

            if(1010 == permitId) {
                ActivityCompat.requestPermissions(this, requestList, 0x1000);
            }
            else{
                showPermissionDialog(requestCode);
            }
        } else {
            if(flag) {
                showPermissionDialog(requestCode);
            } else {
                // パーミッションをリクエスト
                ActivityCompat.requestPermissions(this, requestList, 0x1000);
            }
        }
    }
    /**
     * Bits of grantedPermissions: 1 accounts, 2 fine location, 4 bluetooth, 8 background location,
     * 0x10 notifications. A set bit keeps that permission from being asked again. Each later check
     * overwrites permitId, so only one request goes out per call. The priority runs notifications,
     * bluetooth, fine location, background location, then accounts.
     */
    private void checkAccountAndLocationPermissions() {
        // API23以上の場合は、ダイアログでパーミッション確認を行う。
        if (Build.VERSION.SDK_INT >= 23) {
            Context baseContext = getBaseContext();
            int permitId = 0;

            // アカウント情報
            String permit = "android.permission.GET_ACCOUNTS";
            if (hasPermission (permit,baseContext)) {
                System.out.println("GET_ACCOUNTS : permission = " + checkSelfPermission(permit) + " / flag = " + shouldShowRequestPermissionRationale(permit) + " / cnt = " + grantedPermissions);
                if (checkSelfPermission(permit) != PackageManager.PERMISSION_GRANTED) {
                    if(0 == (grantedPermissions & 1)) {
                        permitId = 1001;
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= 30) {
                permit = "android.permission.ACCESS_BACKGROUND_LOCATION";
                if (hasPermission (permit,baseContext)) {
                    // Background location is only considered once fine location is already
                    // granted.
                    if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("ACCESS_BACKGROUND_LOCATION : permission = " + checkSelfPermission(permit) + " / flag = " + shouldShowRequestPermissionRationale(permit) + " / cnt = " + grantedPermissions);
                        if (checkSelfPermission(permit) != PackageManager.PERMISSION_GRANTED) {
                            if(0 == (grantedPermissions & 8)) {
                                permitId = 1006;
                            }
                        }
                        if (checkSelfPermission(permit) == PackageManager.PERMISSION_GRANTED) {
                            backgroundCount = 1;
                        }
                    }
                }
            }
            permit = "android.permission.ACCESS_FINE_LOCATION";
            if (hasPermission (permit,baseContext)) {
                System.out.println("ACCESS_FINE_LOCATION : permission = " + checkSelfPermission(permit) + " / flag = " + shouldShowRequestPermissionRationale(permit) + " / cnt = " + grantedPermissions);
                if (checkSelfPermission(permit) != PackageManager.PERMISSION_GRANTED) {
                    if(0 == (grantedPermissions & 2)) {
                        permitId = 1002;
                    }
                }
                if (checkSelfPermission(permit) == PackageManager.PERMISSION_GRANTED) {
                    fineLocationRetryCount = 1;
                }
            }

            if (Build.VERSION.SDK_INT >= 31) {
                permit = "android.permission.BLUETOOTH_CONNECT";
                if (hasPermission (permit,baseContext)) {
                    System.out.println("BLUETOOTH : permission = " + checkSelfPermission(permit) + " / flag = " + shouldShowRequestPermissionRationale(permit) + " / cnt = " + grantedPermissions);
                    if (checkSelfPermission(permit) != PackageManager.PERMISSION_GRANTED) {
                        if(0 == (grantedPermissions & 4)) {
                             permitId = 1005;
                        }
                    }
                    if (checkSelfPermission(permit) == PackageManager.PERMISSION_GRANTED) {
                        bluetoothCount = 1;
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= 33) {
                permit = "android.permission.POST_NOTIFICATIONS";
                if (hasPermission (permit,baseContext)) {
                    System.out.println("POST_NOTIFICATIONS : permission = " + checkSelfPermission(permit) + " / flag = " + shouldShowRequestPermissionRationale(permit) + " / cnt = " + grantedPermissions);
                    if (checkSelfPermission(permit) != PackageManager.PERMISSION_GRANTED) {
                        if(0 == (grantedPermissions & 0x10)) {
                            permitId = 1010;
                        }
                    }
					if (checkSelfPermission(permit) == PackageManager.PERMISSION_GRANTED) {
                        movieLoadState = 1;
                    }
                }
            }
            // Only when nothing is left to ask and the activity is not yet initialized does the
            // flow start. onStart is then invoked directly after initializeFlow.
            if(permitId != 0) {
                requestPermissionForCode(permitId);
            }
            else if (!isInitialized) {
                initializeFlow();
                onStart();
            }
        }
    }


    private String customUrl = "";
    private String currentDialogUrl = "";
    private String pendingMessage = "";
    private String pendingParam = "";

        /**
         * 4 * 1024 = 4096 bytes.
         */
        private final int maxBufferSize = 4 * 1024;
    private int backgroundCount = 0;
    private int fineLocationRetryCount = 0;
    private int bluetoothCount = 0;
    private int movieLoadState = 0;
    int grantedPermissions = 0;
    /**
     * Does nothing when the file does not exist. Opening with append false truncates it to zero
     * length, and writing "" adds no bytes.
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
                // Closes the underlying stream in case the writer could not be created or closed.
                // A second close on the same stream is made after a normal run.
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
     * adState: 1 means closed after playback finished, 3 means closed before it finished, 2 means
     * playback or preparation failed.
     */
    private AdfurikunMovieRewardListener movieRewardListener = new AdfurikunMovieRewardListener() {

            // 動画リワード広告の再生開始
            @Override
            public void onStartPlaying(MovieRewardData movieRewardData) {
                Debug.Logger.info("動画リワード広告の再生を開始しました。" + "(" + movieRewardData.getAdnetworkKey() +":" + movieRewardData.getAdnetworkName() + ")");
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
                // A closed ad is no longer prepared, so another prepare must succeed before the
                // next show.
                adPrepared = false;
                if (adFinished) {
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

    private WebViewLayout webViewContainer;
    private MainLayout rootLayout2;
    private long lastTouchTime;
    private  GameSurfaceView surfaceView;
    private ProgressBar progressBar;
    private TextView connectLabel;
    private InputMethodManager inputMethodManager;
    private ClipboardManager clipboardManager;
    private View textFieldView=null;
    private View leftBar=null;
    private View rightBar=null;
    private List<Integer> idList;
    private List<String> pendingUrls;
    private boolean beaconDetected=false;
    private boolean permissionRequested;
    private View animView;
    private Handler mainHandler;
    private boolean isOtherView = false;
    private String budgetBin;
    private List<String> detectedBeacons;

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

    @TargetApi(Build.VERSION_CODES.O)
    private NetworkType getNetworkTypeModern() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        if (null != network) {
            // Capabilities can be null for a network that just went away. That case falls through
            // to NONE.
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
            // Any reflection failure caught below leaves the result false.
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
    @TargetApi(Build.VERSION_CODES.O)
    private boolean isMobileDataEnabled() {
        // モバイルデータの有効状態を取得できる
        // TelephonyManager#isDataEnabled()/APIレベル２６以上
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // No telephony service reads as data disabled.
        return (null == tm) ? false : tm.isDataEnabled();
    }
    private Object pauseLock = new Object();
    private Object callbackLock;

	private enum NetworkType {
		NONE,
		WIFI,
		MOBILEDATA
	};

}
