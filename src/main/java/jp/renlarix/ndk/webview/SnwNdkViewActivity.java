package jp.renlarix.ndk.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import jp.renlarix.ndk.SnwNdkNativeConnector;
import jp.renlarix.ndk.common.SnwNdkLog;
import jp.renlarix.ndk.common.SnwNdkProgressDialogFragment;

/**
 * SDK web page (register, authlink confirm...). Opened by load; the page's url is the intent extra
 * "url". A trusted page gets SnwNdkWebViewClient, any other page untrustedClient. While the page
 * loads, a progress dialog (bar style) shows how far it is.
 */
public class SnwNdkViewActivity extends FragmentActivity implements SnwNdkProgressDialogFragment.OnClickListener {

    private static final String KEY_URL = "url";
    private static final String TAG_PROGRESS_DIALOG = "SNWNDK_PROGRESS_DIALOG";

    /** Set when the page opened is the authlink confirm page. */
    public static boolean isAuthlink = false;

    /** The open SDK web pages, on a trusted and on an untrusted domain; closeAll finishes both. */
    protected static Activity trustedActivity = null;
    protected static Activity untrustedActivity = null;

    protected WebView webView;

    protected WebViewClient untrustedClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgressDialog();
        }
    };

    private SnwNdkProgressDialogFragment progressDialog = null;

    /**
     * Opens url with params added to its query, in a new SnwNdkViewActivity. Runs on the UI thread.
     */
    public static void load(Activity activity, String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        Intent intent = new Intent(activity, SnwNdkViewActivity.class);
        intent.putExtra(KEY_URL, builder.build().toString());
        activity.startActivity(intent);
    }

    /**
     * Closes every open SDK web page, each on its own UI thread. Any thread may call it.
     */
    public static void closeAll() {
        for (final Activity activity : new Activity[]{ trustedActivity, untrustedActivity }) {
            if (activity instanceof SnwNdkViewActivity) {
                activity.runOnUiThread(new Runnable() {
                    public void run() { ((SnwNdkViewActivity) activity).finishWebView(); }
                });
            }
        }
    }

    public static boolean isTrustedDomain(String url) {
        return SnwNdkNativeConnector.getInstance().isTrustedDomain(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWebView();

        progressDialog = SnwNdkProgressDialogFragment.newInstance(SnwNdkProgressDialogFragment.STYLE.BAR);
        progressDialog.setCancelButtonEnable(true);
        progressDialog.show(getSupportFragmentManager(), TAG_PROGRESS_DIALOG);

        String url = getIntent().getStringExtra(KEY_URL);
        SnwNdkLog.d("SnwNdkViewActivity load : " + url);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (trustedActivity == this) {
            trustedActivity = null;
        }
        if (untrustedActivity == this) {
            untrustedActivity = null;
        }
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView() {
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setWebViewChromeClient(webView);
        setContentView(webView);

        if (isTrustedDomain(getIntent().getStringExtra(KEY_URL))) {
            webView.setWebViewClient(new SnwNdkWebViewClient());
            trustedActivity = this;
        } else {
            webView.setWebViewClient(untrustedClient);
            untrustedActivity = this;
        }
    }

    /** Shows the page's load progress in the progress dialog. */
    protected void setWebViewChromeClient(WebView view) {
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressDialog != null) {
                    progressDialog.setCurrentProgress(newProgress);
                }
            }
        });
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    @Override
    public void onProgressDialogCancel(String tag) {
        finishWebView();
    }

    /**
     * Closes the page and tells the native side, once. Returns true (the url was handled).
     */
    protected boolean finishWebView() {
        if (!isFinishing()) {
            dismissProgressDialog();
            callWebViewCloseCallback();
            finish();
        }
        return true;
    }

    protected void callWebViewCloseCallback() {
        SnwNdkNativeConnector.getInstance().callWebViewCloseCallback();
    }

    /**
     * Client of a trusted SDK page: the page's load error goes to the native side and closes it.
     */
    public class SnwNdkWebViewClient extends WebViewClient {

        public SnwNdkWebViewClient() {
            super();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                SnwNdkNativeConnector.getInstance().callWebViewErrorCallback(error.getErrorCode(), error.getDescription().toString());
                finish();
            }
        }
    }
}
