package net.pelvitec.sevenfw;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;

public class sevenActivity extends FragmentActivity implements SurfaceHolder.Callback, CustomRootWebView.ViewCallback, SnwDialogFragment.DialogListener {
    private static Context appContext;
    private static Object lock;
    private static List<PendingAudio> pendingRequests;
    private static boolean pauseFlag;
    private static boolean resumeFlag;
    private static long pauseTime;
    private static sevenActivity instance;
    public static int dialogId;
    private static String channelId;
    private AnimationDrawable loadingAnimation;
    private Paint paint;
    private RelativeLayout rootLayout;
    private int stateCode;
    private ProgressBar progressBar;
    private boolean pendingFinish;
    private InputMethodManager inputMethodManager;
    private List<String> pendingUrls;
    private boolean connecting;
    private List<String> detectedBeacons;
    private boolean finishRequested;
    SurfaceHolder surfaceHolder;
    private int bufferSize;
    private int dialogCode;
    private long lastTouchTime;
    private long javaHeapSize;
    private long resumeTime;
    private String currentUrl;
    private boolean isLoaded;
    private ConnectionInfo connectionInfo;
    private TextView connectLabel;
    private Vector<String> loadingImagePaths;
    private long lastEventTime;
    private Object callbackLock;
    private SevenController controller;
    private SevenManager manager;
    private SevenSurfaceView surfaceView;
    private ImageView coverImage;
    private Handler mainHandler;
    private List<Integer> idList;
    private View waitDialogView;
    private boolean isInitialized;
    private int gameTopMargin = 0;
    private int gameLeftMargin = 0;
    private int gameWidth = 0;
    private int gameHeight = 0;
    private int displayMode = 0;
    private View textFieldView = null;
    private boolean isPaused = false;
    private int bluetoothCount;
    private int fineLocationRetryCount;
    private int backgroundCount;
    private int movieLoadState;
    private AdfurikunMovieRewardListener movieRewardListener;

    static class PendingAudio {
        public String name;
        public byte[] data;
        public long position;
        public int offset;
        public int size;

        public PendingAudio(String name, byte[] data, long position, int offset, int size) {
            this.name = name;
            this.data = data;
            this.position = position;
            this.offset = offset;
            this.size = size;
        }
    }

    // 指定位置に黒い矩形を描画するView
    static class BlackRectView extends View {
        private Paint paint = new Paint();
        private int rectWidth = 0;
        private int rectHeight = 0;
        private int rectLeft = 0;
        private int rectTop = 0;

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

    static class ConnectionInfo {
        public String name;
        public String value;
        public int code;
        public int status;
        public boolean enabled;
    }

    // プロセス情報をタイムスタンプ付きでファイルに追記する
    private void writeProcessMemory(String message) {
        Date date = new Date();
        // Each entry is prefixed with the bracketed local time and a space, and is appended to the
        // file rather than overwriting it.
        String timestamp = new SimpleDateFormat("'['yyyy/MM/dd_HH:mm:ss']' ").format(date);
        // currentUrl is only assigned in the Debug branch of initializeFlow, as a
        // "heap_<timestamp>.txt" name, so the log lives under process/ with that name.
        String path = getResourceRootDir() + "process/" + currentUrl;
        File file = new File(path);
        // File.mkdir returns false when the directory already exists, so this message is also
        // logged on every call after the first. It creates only one level, and the write is
        // attempted either way.
        if (!file.getParentFile().mkdir()) {
            Debug.Logger.info("writeProcessMemory", "directory not created");
        }
        FileOutputStream stream = null;
        try {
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

        Debug.Logger.info("sevenActivity","checkFlow_Initialize");

        // Stays false if the storage check below returns early, and becomes true only after every
        // step of this method has run.
        isInitialized = false;
        if (appContext != null) {
            SharedPreferences prefs = appContext.getSharedPreferences("savedata", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Persisted only when the static appContext is already set. Note that movieLoadState
            // is stored under the "postnotificationsCnt" key.
            editor.putInt("bluetoothCnt",bluetoothCount);
            editor.putInt("locationCnt",fineLocationRetryCount);
            editor.putInt("backgroundCnt",backgroundCount);
            editor.putInt("postnotificationsCnt",movieLoadState);
            editor.apply();
        }

        // The launch intent goes through the same onNewIntent handling as later intents, and this
        // happens before the storage check.
        onNewIntent(this.getIntent());

        // 外部ストレージの使用可否チェック
        boolean readOnly;
        String extState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable. Every other state, including unknown ones, falls
        // through to readOnly.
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
            // Set before the dialog shows, so the finish path is already marked while the dialog
            // is up. Both OK and cancel call finish(), and the return skips all native and view
            // setup.
            finishRequested = true;
            alertDlg.show();
            return;
        }

        nativeLoadDebugFlag();
        // The native side gets the activity and asset manager before any JNI setup or scene calls
        // below.
        nativeSetActivity(this, getResources().getAssets());
        finishRequested = false;
        connectionInfo = null;
        isLoaded = false;
        lastEventTime = 0;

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
            SimpleDateFormat sdf = new SimpleDateFormat("'heap_'yyyyMMdd_HHmmss'.txt'");
            currentUrl = sdf.format(date);
        }
        HttpConnection.setConnectivityManager((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        // Installs the cookie manager as the process-wide default, so every URL connection in the
        // process shares it.
        CookieHandler.setDefault(HttpConnection.cookieManager);
        mainHandler = new Handler(getMainLooper());
        keepScreen(true);

        idList = new ArrayList<Integer>();

        waitDialogView = null;
        loadingAnimation = null;
        rootLayout = null;
        progressBar = null;

        // Paintインスタンス生成
        paint = new Paint();
        // Typeface fallback order is MTLc3m, then MTLmr3m, then Roboto-Regular. Only the first
        // file that exists is tried, and if none exists the Paint keeps its default typeface.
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
        pendingRequests = new ArrayList<PendingAudio>();
        connecting = false;
        lock = new Object();

        javaHeapSize = 0;
        lastTouchTime = 0;
        resumeTime = 0;
        loadingImagePaths = new Vector<String>();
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
        textFieldView = inflater.inflate(jp.sammynet.next.ort.a0001.R.layout.edittext_layout, null);
        String deviceId = "";
        // Launch extras are honoured only in debug or forced-connect builds. Otherwise deviceId
        // stays empty.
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
        wm.getDefaultDisplay().getSize(outSize);
        this.setDisplayCode(outSize.x);
        this.setDialogCode(outSize.y);

        // The surface view must exist first, because JNIonCreate receives it.
        initSurfaceView(deviceId);
        JNIonCreate(this.getPackageName(), null, this, this.surfaceView);

        // デバッグ環境では物理メモリ(/proc/meminfo)の値を取得
        if (Debug.DEBUG && Debug.memoryCheck) {
            byte[] buffer = new byte[1024];

            try {
                Debug.memTotal = 0;

                // Scan the lines for the "MemTotal" entry
                FileInputStream is = new FileInputStream("/proc/meminfo");
                // A single read of at most 1024 bytes is parsed, so only the lines within that
                // first chunk are scanned. Debug.memTotal was reset to 0 above, so a failed read
                // or a missing entry leaves it at 0.
                int len = is.read(buffer);
                is.close();
                long memTotal = 0;

                final String MEMTOTAL_TOKEN = "MemTotal";
                // Each pass starts at the beginning of a line. The inner while moves i onto the
                // newline and the loop's i++ steps past it. The scan stops as soon as a nonzero
                // MemTotal has been parsed.
                for (int i = 0; i < len && memTotal == 0; i++) {
                    if (matchesAt(buffer, i, MEMTOTAL_TOKEN)) {
                        i += MEMTOTAL_TOKEN.length();
                        memTotal = parseKilobytes(buffer, i);
                    }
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
            coverImage = (ImageView)view.findViewById(jp.sammynet.next.ort.a0001.R.id.screen_cover);
        }

        // instance is assigned before the channel is created, because createDownloadChannel
        // reaches NotificationManager through getInstance().
        instance = this;
        // Create a download notification channel
        if (Build.VERSION.SDK_INT >= 26)
        {
            createDownloadChannel();
        }

        pendingUrls = new ArrayList<String>();
        detectedBeacons = new ArrayList<String>();
        isInitialized = true;
    }

    /**
     * Converts screen coordinates into game-area coordinates. For example, with gameLeftMargin 40
     * and gameTopMargin 0, the point (100, 50) becomes (60, 50).
     */
    Point toViewPoint(int x, int y) {
        Point point = new Point(0,0);
        point.x = x - gameLeftMargin;
        point.y = y - gameTopMargin;
        return point;
    }

    @TargetApi(26)
    private void createDownloadChannel()
    {
        // The channel id is fixed. Once a channel exists on a device, re-creating it does not
        // change its importance, vibration or lights, so edits below only reach fresh installs.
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
     * Does nothing while appContext is null. Every call enqueues a new one-time request with no
     * unique name, so repeated calls queue duplicate work.
     */
    public static void scheduleBackgroundJob()
    {
        Debug.Logger.log("CreateBackGroundJub");
        OneTimeWorkRequest backgroundWork = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        if(appContext != null) {
            WorkManager.getInstance(appContext).enqueue(backgroundWork);
        }
    }

    public void dismissAppDialog() {
        // "APP_DIALOG" is the tag that onDialogCancel and onNegativeClick also match on. Nothing
        // is dismissed unless the fragment is attached and is a SnwDialogFragment.
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("APP_DIALOG");
        if (fragment != null && fragment.isAdded() && (fragment instanceof SnwDialogFragment)) {
            SnwDialogFragment snwFragment = (SnwDialogFragment)fragment;
            snwFragment.dismiss();
        }
    }

    public void showExitConfirm(boolean inGame) {

        if(inGame) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("確認");
            // The mode is checked again inside the OK handler, so the action taken matches the
            // mode at click time, not at show time.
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

            // Back and outside taps cannot dismiss the dialog, so in this branch the native
            // end-dialog flag is cleared only through one of the two buttons.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The native side is told the dialog is showing only after show() has been called.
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
                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            nativeShowingEndDialog(true);
        }
    }

    public int getDrawScaleX() {
        return this.dialogCode;
    }

    public int getDrawScaleY() {
        return this.bufferSize;
    }

    /**
     * Returns null when the package cannot be found. requestedPermissions can itself be null when
     * the manifest declares no permissions.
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
     * This checks only that the permission is declared in the manifest. It says nothing about
     * whether the permission has been granted at runtime.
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

    boolean isOutOfBounds(int x, int y) {
        // The bounds are inclusive. With gameWidth 720, x = 720 counts as inside and x = 721 is
        // out.
        if (x < 0 || x > gameWidth || y < 0 || y > gameHeight ) {
            return true;
        }
        return false;
    }

    @Override
    public void onDialogCancel(String tag) {
        // tag must not be null. Ids 999, 100–102, 200–202, 300–302, 400–414 and 500–602 all close
        // the dialog and finish the activity, while any other id leaves the dialog open.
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

    public void addLocalPush(int action, int delay, String text)
    {
        // The alarm fires delay seconds from now in wall-clock time; for example, delay 3600 means
        // one hour ahead. A negative delay gives a time in the past, and such an alarm fires at
        // once.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, delay);

        String message = getResources().getString(com.bytedance.R.string.app_name);
        Context context = getBaseContext();
        Intent intent = new Intent(context, LocalPushReceiver.class);
        intent.putExtra("id", action);
        intent.putExtra("title", message);
        intent.putExtra("text", text);
        // action is both the request code and the "id" extra. Scheduling the same action again
        // replaces the earlier pending alarm and updates its extras rather than adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, action, intent,
                                                                 PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the exact time.
        alarm.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    public void addSurfaceView() {
        Debug.Logger.info("sevenActivity","checkFlow_addSurfaceView");
        if(Debug.addSurfaceEnabled) {
            // initSurfaceView runs on the main looper, so mainHandler must already have been set
            // by initializeFlow. An empty deviceId is passed here.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    initSurfaceView("");
                }
            });
        }
    }

    public void addTipsMessage(String tips) {
        loadingImagePaths.add(tips);
    }

    public void adjustStart(String APP_TOKEN, boolean isProduction) {
        Debug.Logger.log("adjustStart appToken:" + APP_TOKEN);
        // Verbose logging is enabled for both production and sandbox.
        String environment = isProduction ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        AdjustConfig config = new AdjustConfig(this, APP_TOKEN, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
    }

    public void adjustTrackEvent(String event_token, String pf_id) {
        Debug.Logger.log("adjustTrackEvent eventToken:" + event_token);
        AdjustEvent event = new AdjustEvent(event_token);
        if (pf_id != null && !pf_id.isEmpty()) {
            event.addPartnerParameter("pfid", pf_id);
        }
        Adjust.trackEvent(event);
    }

    public void adjustTrackPurchaseEvent(String event_token, int revenue, String pf_id) {
        Debug.Logger.log("adjustTrackPurchaseEvent eventToken:" + event_token + ", amount:" + revenue);
        AdjustEvent event = new AdjustEvent(event_token);
        // revenue is a whole number of yen. The pfid partner parameter is sent only when it is
        // non-empty.
        event.setRevenue(revenue, "JPY");
        if (pf_id != null && !pf_id.isEmpty()) {
            event.addPartnerParameter("pfid", pf_id);
        }
        Adjust.trackEvent(event);
    }

    @Override
    public void onNegativeClick(String dialogId) {
        // The parameter shadows the static dialogId field, which is why the field is qualified
        // with the class name. Only ids 101, 301 and 401 finish the activity on a negative click.
        if (dialogId.equals("APP_DIALOG")) {
            if ((sevenActivity.dialogId == 101) || (sevenActivity.dialogId == 301) || (sevenActivity.dialogId == 401)) {
                // NEGATIVE (アプリ終了)
                dismissAppDialog();
                finish();
            }
        }
    }

    public void breakItemIconResource(){

        String targetUrl = this.getResourceRootDir() + "data100/snfs00.pb";
        truncateFile(targetUrl);
    }

    public void breakPortalResource(){

        String targetUrl = this.getResourceRootDir() + "common/snfs00.pb";
        truncateFile(targetUrl);
    }

    public void breakSimulatorResource(int prmId){
        // The folder is "a" plus the id zero-padded to at least four digits. For example, 7 gives
        // "a0007/sn000.nx", and 12345 gives "a12345" because nothing is cut off.
        String folderString = String.format("a%04d",prmId);
        String resourceName = "/sn000.nx";
        String targetUrl = this.getResourceRootDir() + folderString + resourceName;

        truncateFile(targetUrl);
    }

    public void breakSoundResource(){
        String targetUrl = this.getResourceRootDir() + "data01/sn000.nx";
        truncateFile(targetUrl);
    }
}
