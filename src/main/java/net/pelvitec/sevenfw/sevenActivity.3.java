package net.pelvitec.sevenfw;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the web views and the rewarded-video ad, answers the app permission dialog,
 * and runs queued HTTP requests one at a time on a worker thread.
 */
public class sevenActivity extends FragmentActivity implements SurfaceHolder.Callback, CustomRootWebView.ViewCallback, SnwDialogFragment.DialogListener {

    private static boolean sharedFlag;
    private static boolean sharedState;

    private boolean localFlag = false;
    private int surfaceWidth;
    private int bufferSize;
    private Object callbackLock;
    // Custom Layout
    private MainLayout rootLayout2;
    // Custom Web View
    private WebViewLayout webViewContainer;
    private CustomRootWebView rootWebView;
    private CustomRootWebView secondaryWebView;

    private boolean drawRunning = false;
    private Object pauseLock = new Object();

    private int adState;
    private boolean adPrepared;
    private boolean adFinished;

    private String movieRewardId;//動画リワード広告：画面に関連付けるID
    private AdfurikunMovieReward movieReward = null;//動画リワード広告：リワード動画表示ビュー
    private AdfurikunMovieRewardListener movieRewardListener;//動画リワード広告：アドフリくんがコールバックするリスナー

    private Thread connectThread = null;

    private String loginToken = null;

    private String customUrl="";
    private boolean beaconDetected;

    private static Object lock;
    private static List<PendingAudio> pendingRequests;

    private ClipboardManager clipboardManager;
    private InputMethodManager inputMethodManager;

    private Handler mainHandler;
    private static Context appContext;
    private List<String> pendingUrls;
    private List<String> pendingStrings;
    private boolean connecting;

    /**
     * One queued HTTP request. The constructor stores handle in offset, playMode in kind and
     * volumeRatio in flags; offset is handed back unchanged to connectCallBack, and kind and flags
     * go to HttpConnection.sendRequest.
     */
    static class PendingAudio {
        public PendingAudio(String name, byte[] body, long handle, int playMode, int volumeRatio) {
            this.name = name;
            this.body = body;
            this.offset = handle;
            this.kind = playMode;
            this.flags = volumeRatio;
        }

        public String name;
        public byte[] body;
        public long offset;
        public int kind;
        public int flags;
    }
    private TextView connectLabel;
    public static int dialogId;

    public void setDialogCode(int code) {
        dialogCode = code;
    }

    private int dialogCode;

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    @Override
    public void onPositiveClick(String tag) {
        // Only the "APP_DIALOG" tag is handled. dialogId chooses the action: one group closes the
        // activity, one opens this app's settings page and closes, and the rest request a
        // permission with request code 4096.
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
                        // Below Android 11 fine and background location are requested together.
                        // From Android 11 on, only fine location is requested here, and background
                        // location is asked for on its own under case 602.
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

    @Override
    public void onNegativeClick(String tag) {
        if (tag.equals("APP_DIALOG")) {
            // Resetting to -1 sends a later positive click to the default branch, so a stale id
            // cannot trigger an action.
            dialogId = -1;
        }
    }

    public void callJavaScript(final String s){//call javascript method in webview
        // Does nothing while no root web view exists.
        if(rootWebView != null){
            rootWebView.evaluateJs(s);
        }
    }

    public void callShowEndDialog(){
        Debug.Logger.debug("sevenActivity","callShowEndDialog");
        // Posts to the main thread because the dialog is a UI call. Does nothing if the handler
        // was never set.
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
     * Returns 1 on success. Returns 0 if the clipboard service is missing or setting the clip
     * throws.
     */
    public int copyToClipboard(final String str){
        try{
            if(clipboardManager == null){
                return 0;
            }
            clipboardManager.setPrimaryClip(ClipData.newPlainText("",str));
            return 1;
        }catch(Exception e){
            return 0;
        }
    }

    public void createMovieReward(final String unitId, final int debug) {

        // Each call resets the ad state, so results from an earlier unit cannot carry over.
        movieRewardId = unitId;
        adPrepared = false;
        adState = 0;
        adFinished = false;

        if(debug != 0){//test mode
            // Test mode is an SDK-wide setting, so it is applied before the new instance is built.
            AdfurikunSdk.setAdNetworkTestMode(true);
        }else{
            AdfurikunSdk.setAdNetworkTestMode(false);
        }

        if(movieReward != null){
            // Only one reward instance is kept. The previous one is destroyed before it is
            // replaced.
            movieReward.onDestroy();

            movieReward = null;
        }

        if(movieReward == null){
            movieReward = new AdfurikunMovieReward(movieRewardId, this, true);

            movieReward.setAdfurikunMovieRewardListener(movieRewardListener);
            // Resumed at once, because the activity may already be in its resumed state.
            movieReward.onResume();
        }

    }

    // color components are given in 0.0-1.0 and converted to 0-255
    public Bitmap createStringTexture(String text, float red, float green, float blue, float alpha, int size) {
        // Casting truncates instead of rounding. 0.5 becomes 127 and 1.0 becomes 255. Values
        // outside 0.0-1.0 are not clamped.
        return createStringTexture(text, (int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F),
                (int) (alpha * 255.0F), size);
    }

    public void cancelLocalPush(final int id){
        Context context = getBaseContext();
        // The alarm is found only if this PendingIntent matches the one used to schedule it. That
        // means the same request code id and an Intent for LocalPushReceiver; extras are not
        // compared.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context, LocalPushReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Debug.Logger.print("cancelLocalPush id:"+id);
    }

    public void clearCustomURL(){
        customUrl = "";
    }

    public void clearDetectedBeacon(){
        beaconDetected = true;
    }
    public void clearGabuID(){
        setGabuIDString("");
    }
    public void clearPlaybitTID(){
        setPlaybitTIDString("");
    }

    public void closeHtmlDialogView(){
        if (mainHandler == null) {
            return;
        }
        // The web views are changed on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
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
                    if(rootWebView != null) {
                        if(rootWebView.hasHtmlDialog()){
                            rootWebView.closeHtmlDialogView();
                            // The dialog is closed but the page is still loading, so the root view
                            // stays attached and is not destroyed.
                            if(rootWebView.isLoading()) {//still loading: restore the web view frame and show it
                                rootWebView.initWebViewFrame(rootWebView.getViewType());
                                rootWebView.getWebView().setVisibility(View.VISIBLE);
                            }
                        }else{
                            rootWebView.closeWebView();
                        }
                        // The root view is destroyed and dropped only when no page is loading.
                        // Otherwise it stays for the load to finish.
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

    @Override
    public void closeHtmlDialog(){
        // Callback from CustomRootWebView, passed on to the native side.
        nativeClearWebView();
    }

    public void connectUpdate(){
        // lock protects the shared pendingRequests queue, which is a static field. Each call takes
        // at most one request, oldest first.
        synchronized (lock){
            if(pendingRequests != null && !pendingRequests.isEmpty()){
                if(connecting == false) {
                    if(Debug.DEBUG){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // In debug builds a connection label stays on screen while the
                                // request is in flight. Both exit paths below remove it again.
                                if(rootLayout2 != null){rootLayout2.addView(connectLabel);}
                            }
                        });
                    }

                    final PendingAudio pending = pendingRequests.get(0);
                    pendingRequests.remove(0);

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            HttpConnection.HttpResult result = null;

                            try {
                                String url = null;

                                HashMap<String, String> target = new HashMap<>();

                                // name holds a JSON object. Its "url" key gives the target, and
                                // every other key goes into the map passed to sendRequest.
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
                                    Debug.Logger.debug("HttpConnection", "rawPostBody:" + new String(pending.body, "UTF-8"));
                                    // For logging only. The body is logged raw and also
                                    // URL-decoded.
                                    Debug.Logger.debug("HttpConnection", "postBody:" + URLDecoder.decode(new String(pending.body, "UTF-8"), "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                if(url != null) Debug.Logger.info("sevenActivity","connection:"+url);

                                // With no connection, the caller still gets a callback with
                                // HttpConnection.errorCode, and no request is sent.
                                if (!HttpConnection.isConnected2()) {
                                    if(Debug.DEBUG) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(rootLayout2 != null){rootLayout2.removeView(connectLabel);}
                                            }
                                        });
                                    }
                                    HttpConnection.HttpResult errorResult = new HttpConnection.HttpResult();
                                    errorResult.setResultCode(HttpConnection.errorCode);
                                    // callbackLock serializes calls into connectCallBack from the
                                    // worker threads.
                                    synchronized (callbackLock) {
                                        connectCallBack(pending.name, errorResult.getHeaders(), errorResult.getBody(), pending.offset);
                                    }
                                    connecting = false;
                                    return;
                                }
                                // When the JSON has no "url" key, result stays null and no
                                // callback is made for this request.
                                if (url != null) {
                                    result = HttpConnection.sendRequest(url, target, pending.body, "application/x-www-form-urlencoded", pending.kind, pending.flags);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed JSON becomes an error result, so the caller is still
                                // called back.
                                result = new HttpConnection.HttpResult();
                                result.setResultCode(HttpConnection.errorCode);

                            }

                            if(Debug.DEBUG) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(rootLayout2 != null){rootLayout2.removeView(connectLabel);}
                                    }
                                });
                            }

                            // offset is passed back so the caller can match this response to its
                            // request.
                            synchronized (callbackLock) {
                                if (result != null) {
                                    connectCallBack(pending.name, result.getHeaders(), result.getBody(), pending.offset);
                                }
                            }
                            connecting = false;
                        }
                    };

                    Debug.Logger.info("connectUpdate","connectingThread_setup");
                    connectThread = new Thread(runnable);
                    connectThread.start();
                    Debug.Logger.info("connectUpdate","connectingThread_start");
                }
            }
        }
    }

}
