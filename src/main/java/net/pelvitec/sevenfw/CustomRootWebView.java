/*
 * Hosts a WebView inside a RelativeLayout, sizes and animates it by an integer web type and
 * animation type, and loads either a remote URL or inline HTML into it. initView inflates or
 * reuses the root layout, configures the WebView through initWebView with PageWebViewClient or
 * HtmlWebViewClient, and starts loading; initFrameOnce then sizes it from setDisplaySize values
 * and plays the entry animation. Both clients intercept navigation, track pageFinished and report
 * to the Delegate, while current and retry URLs live in the WebViewHolder singleton so onResume
 * can relaunch or rebuild. finishWebView's exit animation ends in finishView, which clears those
 * URLs and drops the delegate; SevenApplication.portalEnabled decides whether views are destroyed
 * or kept for reuse.
 */
package net.pelvitec.sevenfw;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import jp.sammynet.next.ort.a0001.R;

/**
 * WebView管理カスタムビュー
 *
 */
@SuppressLint("NewApi")
public class CustomRootWebView extends RelativeLayout implements Animation.AnimationListener{

	/**
	 * アニメーションタイプ
	 */
	public enum AnimeType {
		/**
		 * Ordinal positions matter: fromIndex, WebViewHolder and onResume convert these values to
		 * and from ints by ordinal, so reordering or inserting a constant changes which animation
		 * a stored integer selects.
		 */
		WEB_ANIME_TYPE_NODE,
		WEB_ANIME_TYPE_LEFT,
		WEB_ANIME_TYPE_RIGHT,
		WEB_ANIME_TYPE_TOP,
		WEB_ANIME_TYPE_DOWN,
		WEB_ANIME_TYPE_STOP,
		WEB_ANIME_TYPE_IN_OUT,
		;
		/**
		 * Linear scan over all constants by ordinal; any index outside 0..6, negatives included,
		 * falls back to WEB_ANIME_TYPE_NODE, which setFinishAnimationWebView treats as finishing
		 * at once without an animation.
		 */
		public static AnimeType fromIndex(int index) {
		    for (AnimeType e : EnumSet.allOf(AnimeType.class)) {
		        if (e.ordinal() ==  index) { return e; }
		    }
		    return WEB_ANIME_TYPE_NODE;
		}
	};
	
	/**
	 * WEB画面サイズタイプ
	 */
	public enum WebType {
		/**
		 * Mapped from ints by ordinal in initWebViewFrame and round-tripped through ordinal() in
		 * onResume; for example 2 selects WEB_TYPE_POPUP, so the order of these constants is part
		 * of the contract with callers.
		 */
		WEB_TYPE_NONE,
		WEB_TYPE_FULL,
		WEB_TYPE_POPUP,
		WEB_TYPE_POPUP_SMALL,
		WEB_TYPE_POPUP_SKILL,
		WEB_TYPE_ALIGN_UNDER,
		WEB_TYPE_ALIGN_UNDER_SMALL,
		WEB_TYPE_ALIGN_RIGHT_HALF,
		WEB_TYPE_ALIGN_EXCHANGE,
		WEB_TYPE_ALIGN_HALF_HEIGHT,
		WEB_TYPE_FRONT_LARGE,
		WEB_TYPE_FRONT_MODEL,
		WEB_TYPE_FRONT_SMALL,
		WEB_TYPE_MYPAGE_FROM_BBS,
		WEB_TYPE_ALIGN_UNDER_SMALL_FROM_AUTO,
		WEB_TYPE_PACHI_GAB_BANNER,
		WEB_TYPE_HIDDEN_VIEW,
		WEB_TYPE_HOME_FROM_DAKYU,
		WEB_TYPE_ACTURIAL,
		WEB_TYPE_OFFER_WALL;
		/**
		 * Unknown indices fall back to WEB_TYPE_FULL; FULL, NONE and several other types have no
		 * case in initWebViewFrame and reach its default full-screen layout.
		 */
		public static WebType fromIndex(int index) {
		    for (WebType e : EnumSet.allOf(WebType.class)) {
		        if (e.ordinal() ==  index) { return e; }
		    }
		    return WEB_TYPE_FULL;
		}
	};
	
	static {
		// Runs once when the class is initialised, so the two native methods declared below can be
		// resolved before any instance calls them; if the library cannot be loaded, class
		// initialisation fails with the loader's error.
		System.loadLibrary("SevenPortal");
	}
	/**
	 * Typed as ViewGroup but taken from the inflated layout in initView; every call that loads,
	 * reloads or pauses pages casts it to WebView.
	 */
	private ViewGroup webView = null;
	/**
	 * Second WebView created on demand by setHtmlDialogView or setMyPlayDataHtml and placed in the
	 * wait layout; in portal mode it is reused across calls and survives closeHtmlDialogView,
	 * otherwise that method destroys it and sets this to null.
	 */
	private ViewGroup htmlDialogView  = null;
	private ProgressBar progressBar = null;
	/**
	 * Main-looper handler created in initView before any load starts; timer tasks, launch threads
	 * and client callbacks post their WebView work and delegate notifications through it.
	 */
	private Handler handler;
	/**
	 * Daemon timer armed by onPageStarted for 30 seconds; onPageFinished, onReceivedError,
	 * closeWebView and onDestroy cancel it, and each new page start replaces the previous one, so
	 * only the latest start can time out.
	 */
	private Timer timeoutTimer;
	/**
	 * Static one-shot hook run at the end of the next initWebView call of any instance and then
	 * cleared, so it fires once for whichever WebView is configured next.
	 */
	public static Runnable pendingAction;
	/**
	 * Static horizontal offset applied to this whole view only by the WEB_TYPE_PACHI_GAB_BANNER
	 * layout; it must be set before initWebViewFrame runs to take effect.
	 */
	public static int pachiGabOffsetX;
	
	private View rootView;
	/**
	 * Web and animation types are stored as raw ints and only mapped to enums, by ordinal, when a
	 * layout or animation is chosen.
	 */
	private int viewType;
	private int viewPage;
	private int animeType;
	/**
	 * When set, initView asks the delegate to show play data instead of loading url or tmpHtml,
	 * and setMyPlayDataHtml then writes HTML straight into the main WebView.
	 */
	private boolean isMyPlayData;
	/**
	 * When true, initView ends by calling closeHtmlDialogView, which clears tmpHtml and closes any
	 * dialog.
	 */
	private boolean showHtmlDialog;
	private boolean readyFlg;
	private String url;
	/**
	 * Inline HTML; null or empty means URL mode. It chooses HtmlWebViewClient over
	 * PageWebViewClient in initView and is kept by onResume so the dialog can be reopened after a
	 * rebuild.
	 */
	private String tmpHtml;
	private static boolean initialized = false;
	private Delegate delegate;
	private boolean urlLoading = false;
	/**
	 * Set by reloadWebView; the next PageWebViewClient.onPageFinished clears it and asks the
	 * delegate to hide its wait dialog with type 0.
	 */
	private boolean reloading;
	private HttpsURLConnection connection = null;
	/**
	 * Non-null while an entry or exit animation runs; setAnimationWebView and
	 * setFinishAnimationWebView start nothing while it is set, and onAnimationEnd clears it.
	 */
	private AnimationObject animation;
	/**
	 * Supplied by setDisplaySize; initWebViewFrame computes every explicit size from these, so
	 * framing before they are set yields sizes of 0 except where MATCH_PARENT is used.
	 */
	private int displayWidth;
	private int displayHeight;
	private float density;
	private int loadState = -1;

    /**
     * Declared here and implemented in native code; the first supplies the value that replaces the
     * model_res_type=num placeholder, the second the last segment of the portal_app_ver value
     * built in PageWebViewClient.handleUrl.
     */
    public static native String nativeModelResTypeParam();
    public static native String nativeSnwSdkVersion();

	private static final byte[] keyBytes = null;
	/**
	 * Only records the arguments: nothing is inflated or loaded, so createWebView or initView must
	 * run before a WebView exists. pageFinished starts false, so taps are not consumed yet, and
	 * rootVisible starts true, so initView shows the root view.
	 */
	public CustomRootWebView(Activity context, int view_type, int anime_type, boolean my_play_data, String tmp_html, String urlStr, boolean show_html_dialog) {
		super(context);
		viewType = view_type;
		viewPage = 0;
		animeType = anime_type;
		isMyPlayData = my_play_data;
		showHtmlDialog = false;
		showHtmlDialog = show_html_dialog;
		tmpHtml = tmp_html;
		url = urlStr;
		progressBar = null;
		pageFinished = false;
		rootVisible = true;
		Debug.Logger.debug("CustomRootWebView", "CustomRootWebView url:"+urlStr+" | tmphtml:" + tmpHtml);
	}

	/**
	 * WebViewAddNormal
	 *
	 * @param urlStr URL
	 * URL
	 */
	private String addNormalParam(String urlStr) {
		// Only the two paths recognised by isCustomPageUrl are changed: a trailing slash is forced
		// and is_normal=1 is appended with ? or & as the query requires, so base+/top becomes
		// base+/top/?is_normal=1. A second pass leaves that result alone, because its query stops
		// isCustomPageUrl matching; a null URL is returned unchanged, since isCustomPageUrl
		// catches the failure and returns false.
		if(isCustomPageUrl(urlStr)) {
			try {
				if(urlStr.length() > 1 && (urlStr.substring(urlStr.length() - 1).compareTo("/") != 0))
					urlStr = urlStr + "/";
			} catch (Exception e) {
			}
			if(!urlStr.contains("?"))
				urlStr = urlStr + "?" + "is_normal=" + "1";
			else
				urlStr = urlStr + "&" + "is_normal=" + "1";
		}
		return urlStr;
	}
	private String resumedUrl;
	class WebTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Debug.Logger.debug("CustomRootWebView", "onTouch()");
			if(event.getAction() == MotionEvent.ACTION_UP) {
				if (pageFinished) {
					if(getDelegate() != null && !SevenApplication.nativeIsPortal()) {
						Debug.Logger.debug("CustomRootWebView", "### WebView onTouch");
						getDelegate().onSevenScheme("seven://seven/?p=%7B%22action%22%3A4%7D");
					}
					return true;
				}
			}
			return false;
		}
		
	}
	
	/**
	 * 対象URLがカスタムページか否かを判定判定
	 *
	 * @param urlStr 対象URL
	 * @return カスタムページの場合にtrueを返却
	 */
	private boolean isCustomPageUrl(String urlStr) {
		// Removes as many leading characters as the base URL has, but only when urlStr is longer
		// than it, then forces a trailing slash and compares with two fixed paths; for example
		// base+/top becomes /top/ and matches, while a URL with any query string never matches.
		// Exceptions, such as a null URL, are logged and give false.
		try {
			String baseUrl = sevenActivity.getBaseUrl();
			if(baseUrl != null && urlStr.length() > baseUrl.length())
				urlStr = urlStr.substring(baseUrl.length() );
			if(urlStr.length() > 1 && (urlStr.substring(urlStr.length() - 1).compareTo("/") != 0))
				urlStr = urlStr + "/";
			if(urlStr.compareTo("/top/") == 0)
				return true;
			if(urlStr.compareTo("/nextavatarskill/strengthcomposition/") == 0)
				return true;
		} catch (Exception e) {
			Debug.Logger.trace("!!! Error isCustomPageUrl:" + urlStr);
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * WebViewFrameInc
	 *
	 * @param web_type WEB画面サイズタイプ
	 */
	public void initWebViewFrame(int web_type) {
		// Positions and sizes the main WebView from displayWidth and displayHeight by web type.
		// Most heights add 0.5f before the int cast to round to nearest; for example a 1334 px
		// display in WEB_TYPE_POPUP gives (int)(1067.2 + 0.5) = 1067.
		Debug.Logger.debug("CustomRootWebView", "initWebViewFrame:"+web_type);
		WebType webType = WebType.fromIndex(web_type);
		// Webビューのサイズ指定
		if(rootView != null){
			if(rootView.getHeight() > getDisplayHeight() &&
					rootView.getWidth() > getDisplayWidth()){
				
			} else {
				RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				rootView.setBackgroundColor(Color.BLACK);
				rootView.setLayoutParams(layoutParams3);
			}
			if(rootView.getX() != 0 || rootView.getY() != 0){
				rootView.setX(0);
				rootView.setY(0);
			}
		}
		// Every call resets this view's own horizontal offset; only the banner case moves it
		// again, by pachiGabOffsetX.
		setX(0);
		// Without a WebView, only the root view and this view's offset are adjusted.
		if (webView != null)
		{
			switch(webType) {
				case WEB_TYPE_POPUP:
					// Full width and 80% of the display height, centred vertically by the layout
					// rule alone.
					RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(getDisplayHeight() * 0.8f + 0.5f));
					layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
					webView.setLayoutParams(layoutParams1);
					break;
				case WEB_TYPE_POPUP_SMALL:
					// 60% height, centred by rule but then moved so its bottom meets the display's
					// bottom: with height 1000, hei = 600 and the top lands at 400.
					int hei = (int)(getDisplayHeight() * 0.6f + 0.5f);
					RelativeLayout.LayoutParams layoutParams101 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, hei);
					layoutParams101.addRule(RelativeLayout.CENTER_IN_PARENT);
					webView.setLayoutParams(layoutParams101);
					webView.setY(getDisplayHeight() - hei);
					break;
				case WEB_TYPE_POPUP_SKILL:
					// Same geometry as WEB_TYPE_POPUP_SMALL, but the root background becomes
					// transparent, replacing the black set above so whatever lies behind shows
					// around the view.
					int y = (int)(getDisplayHeight() * 0.6f + 0.5f);
					RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, y);
					layoutParams10.addRule(RelativeLayout.CENTER_IN_PARENT);
					rootView.setBackgroundColor(Color.TRANSPARENT);
					webView.setLayoutParams(layoutParams10);
					webView.setY(getDisplayHeight() - y);
					break;
				case WEB_TYPE_ALIGN_RIGHT_HALF:
					// Half width and full height, pushed right by the remaining width; for an odd
					// width of 1081, x = 540 and the view starts at 541, so it still reaches the
					// right edge.
					int x = getDisplayWidth()/2;
					RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(x, RelativeLayout.LayoutParams.MATCH_PARENT);
					webView.setLayoutParams(layoutParams2);
					int xx = getDisplayWidth() - x;
					webView.setX(xx);
					webView.setY(0);
					rootVisible = true;
					break;
				case WEB_TYPE_ALIGN_UNDER:
					 // Full-width strip of 55% height anchored to the bottom; x equals the whole
					 // width, so the centring offset xx is always 0.
					 y = (int)(getDisplayHeight() * 0.55f + 0.5f);
					 x = (int)(getDisplayWidth() * 1.0);
					RelativeLayout.LayoutParams layoutParams21 = new RelativeLayout.LayoutParams(x, y);
					webView.setLayoutParams(layoutParams21);
					xx = (getDisplayWidth() - x)/2;
					webView.setX(xx);
					webView.setY(getDisplayHeight() - y);
					rootVisible = true;
					break;
				case WEB_TYPE_ALIGN_UNDER_SMALL:
					// Same bottom anchoring with a different height factor; a 1000 px display
					// gives y = (int)(630.2817 + 0.5) = 630, so the top lands at 370.
					y = (int)(getDisplayHeight() * 0.6302817f + 0.5f);
					x = (int)(getDisplayWidth() * 1.0);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(x, y);
					webView.setLayoutParams(layoutParams);
					xx = (getDisplayWidth() - x)/2;
					webView.setX(xx);
					webView.setY(getDisplayHeight() - y);
					rootVisible = true;
					break;
				case WEB_TYPE_ALIGN_EXCHANGE:
					// Same bottom anchoring again; a 1000 px display gives y = (int)(427.3648 +
					// 0.5) = 427 and a top at 573.
					y = (int)(getDisplayHeight() * 0.4273648f + 0.5f);
					x = (int)(getDisplayWidth() * 1.0);
					RelativeLayout.LayoutParams layoutParamsEX = new RelativeLayout.LayoutParams(x, y);
					webView.setLayoutParams(layoutParamsEX);
					xx = (getDisplayWidth() - x)/2;
					webView.setX(xx);
					webView.setY(getDisplayHeight() - y);
					rootVisible = true;
					break;
				case WEB_TYPE_ALIGN_HALF_HEIGHT:
					// Lower half of the display: a 1000 px height gives a 500 px view starting at
					// 500.
					y = (int)(getDisplayHeight() * 0.5f + 0.5f);
					x = (int)(getDisplayWidth() * 1.0);
					RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(x, y);
					webView.setLayoutParams(layoutParams3);
					xx = (getDisplayWidth() - x)/2;
					webView.setX(xx);
					webView.setY(getDisplayHeight() - y);
					rootVisible = true;
					break;
				case WEB_TYPE_FRONT_LARGE:
					// 80% by 75% of the display, truncated without rounding and centred by
					// explicit offsets; a 1080x1920 display gives 864x1440 at (108, 240).
					int wi = (int)(getDisplayWidth() * 0.8f);
					int he = (int)(getDisplayHeight() * 0.75f);
					Debug.Logger.info("snwWebView", ":wi:"+wi);
					Debug.Logger.info("snwWebView", ":he:"+he);
					Debug.Logger.info("snwWebView", ":(getDisplayWidth() - wi) / 2:"+(getDisplayWidth() - wi)/2);
					webView.setX((getDisplayWidth() - wi) / 2);
					webView.setY((getDisplayHeight() - he) / 2);
					RelativeLayout.LayoutParams layoutParams31 = new RelativeLayout.LayoutParams(wi, he);
					webView.setLayoutParams(layoutParams31);
					break;
				case WEB_TYPE_FRONT_MODEL:
					// 90% by 45%, truncated and centred; a 1080x1920 display gives 972x864 at (54,
					// 528).
					wi = (int)(getDisplayWidth() * 0.9f);
					he = (int)(getDisplayHeight() * 0.45f);
					Debug.Logger.info("snwWebView", ":wi:"+wi);
					Debug.Logger.info("snwWebView", ":he:"+he);
					Debug.Logger.info("snwWebView", ":(getDisplayWidth() - wi) / 2:"+(getDisplayWidth() - wi)/2);
					webView.setX((getDisplayWidth() - wi) / 2);
					webView.setY((getDisplayHeight() - he) / 2);
					RelativeLayout.LayoutParams layoutParams32 = new RelativeLayout.LayoutParams(wi, he);
					webView.setLayoutParams(layoutParams32);
					break;
				case WEB_TYPE_FRONT_SMALL:
					// 88% by 22%, truncated and centred; a 1080x1920 display gives 950x422 at (65,
					// 749).
					wi = (int)(getDisplayWidth() * 0.88f);
					he = (int)(getDisplayHeight() * 0.22f);
					Debug.Logger.info("snwWebView", ":wi:"+wi);
					Debug.Logger.info("snwWebView", ":he:"+he);
					Debug.Logger.info("snwWebView", ":(getDisplayWidth() - wi) / 2:"+(getDisplayWidth() - wi)/2);
					webView.setX((getDisplayWidth() - wi) / 2);
					webView.setY((getDisplayHeight() - he) / 2);
					RelativeLayout.LayoutParams layoutParamsskill = new RelativeLayout.LayoutParams(wi, he);
					webView.setLayoutParams(layoutParamsskill);
					break;
				case WEB_TYPE_PACHI_GAB_BANNER:
					Debug.Logger.info("CustomRootWebView", "WEB_TYPE_PACHI_GAB_BANNER");
					getDisplayHeight();
					// Full width with height fixed at width / 320 * 50, so a 1080 px width gives
					// (int)168.75 = 168; the root shrinks to the same size at the top with a
					// transparent background, and the whole view is shifted by pachiGabOffsetX.
					wi = (int)(getDisplayWidth() * 1.0);
					he = (int)( ((float)wi) / 320.0f * 50.0f);
					Debug.Logger.info("CustomRootWebView", ":wi:"+wi);
					Debug.Logger.info("CustomRootWebView", ":he:"+he);
					RelativeLayout.LayoutParams layoutParams33 = new RelativeLayout.LayoutParams(wi, he);
					webView.setLayoutParams(layoutParams33);
					webView.setX(0);
					webView.setY(0);
					rootView.setBackgroundColor(Color.TRANSPARENT);
					rootView.setLayoutParams(layoutParams33);
					rootView.setY(0);
					setX((float) (pachiGabOffsetX));
					break;
				case WEB_TYPE_HIDDEN_VIEW:
					// Both the WebView and the root view stay attached but are sized 0 by 0 at the
					// origin.
					RelativeLayout.LayoutParams layoutParams333 = new RelativeLayout.LayoutParams(0, 0);
					webView.setLayoutParams(layoutParams333);
					webView.setX(0);
					webView.setY(0);
					rootView.setLayoutParams(layoutParams333);
					rootView.setY(0);
					break;
				case WEB_TYPE_HOME_FROM_DAKYU:
					// Adding 0.9f before the cast rounds any fraction of 0.1 or more upward: a
					// 1080x1920 display gives x = (int)(777.6 + 0.9) = 778 and y = (int)(998.4 +
					// 0.9) = 999, centred at (151, 460) over a black root whose alpha is 0x80.
					y = (int)(getDisplayHeight() * 0.52f + 0.9f);
					x = (int)(getDisplayWidth() * 0.72f + 0.9f);
					Debug.Logger.info("snwWebView", ":wi:"+x);
					Debug.Logger.info("snwWebView", ":he:"+y);
					RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(x, y);
					webView.setLayoutParams(layoutParams4);
					xx = (getDisplayWidth() - x)/2;
					webView.setX(xx);
					int yy = (getDisplayHeight() - y)/2;
					webView.setY(yy);
					rootView.setBackgroundColor(Color.parseColor("#80000000"));
					rootVisible = true;
					break;
			case WEB_TYPE_OFFER_WALL:
					// Full width, height reduced by a fixed 300 px and moved down a fixed 120 px,
					// neither scaled by density; a 1920 px display gives a 1620 px view from y =
					// 120, leaving 180 px below it.
					x = (int)(getDisplayWidth() * 1.0f);
					y = (int)(getDisplayHeight() * 1.0f - 300);
					Debug.Logger.info("snwWebView", ":wi:"+x);
					Debug.Logger.info("snwWebView", ":he:"+y);
					webView.setX(0);
					webView.setY(120);
					RelativeLayout.LayoutParams layoutParamsOfferWall = new RelativeLayout.LayoutParams(x, y);
					webView.setLayoutParams(layoutParamsOfferWall);
					break;
			default:
					// Every other type, including NONE, FULL and any out-of-range index that
					// fromIndex maps to FULL, fills the display from the origin.
					x = (int)(getDisplayWidth() * 1.0f);
					y = (int)(getDisplayHeight() * 1.0f);
					Debug.Logger.info("snwWebView", "wv.getWidth():"+getDisplayWidth());
					Debug.Logger.info("snwWebView", "wv.getHeight():"+getDisplayHeight());
					Debug.Logger.info("snwWebView", "wv.getWidth()*0.5f:"+x);
					Debug.Logger.info("snwWebView", "wv.getHeight()*0.5f:"+y);
					webView.setX(0);
					webView.setY(0);
					RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(x, y);
					webView.setLayoutParams(layoutParams5);
					break;
			}
		}
	}
	/**
	 * Guards initFrameOnce so framing and the entry animation run once per createWebView;
	 * createWebView and onDestroy reset it, and toggleFrameInitialized flips it.
	 */
	private boolean frameInitialized = false;
	/**
	 * メモリ解放用
	 *
	 * @param v 対象Viewインスタンス
	 */
	@SuppressLint("NewApi")
	public static void recycleView(View v)
	{
		// Recursively strips a view tree: drops tags and animations, detaches background and image
		// drawables, recycles any Bitmap taken from a BitmapDrawable, clears text, listeners and
		// adapters, and removes children. The first matching instanceof branch wins, so branch
		// order decides which cleanup a subclass gets.
		if (v == null)
			return;

		v.setTag(null);
		v.clearAnimation();
		v.setAnimation(null);

		// The bitmap is captured before the background is cleared, since the drawable reference is
		// gone afterwards; it is recycled only once the view no longer points to it.
		Bitmap bitmap = null;
		if (v.getBackground() != null && v.getBackground() instanceof BitmapDrawable)
			bitmap = ((BitmapDrawable)v.getBackground()).getBitmap();

		if (v.getBackground() != null)
		{
			v.getBackground().setCallback(null);
		}
		// setBackground exists only from API 16; older releases take the deprecated
		// setBackgroundDrawable path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			v.setBackground(null);
		}
		else
		{
			v.setBackgroundDrawable(null);
		}
		if (bitmap != null)
			bitmap.recycle();

		if (v instanceof ImageView)
		{
			ImageView iv = (ImageView)v;
			Bitmap b = null;
			if (iv.getDrawable() != null)
			{
				Drawable dr = iv.getDrawable();
				if (dr instanceof BitmapDrawable)
					b = ((BitmapDrawable)dr).getBitmap();

				iv.getDrawable().setCallback(null);
			}
			iv.setImageDrawable(null);
			iv.setOnClickListener(null);
			if (b != null)
				b.recycle();
		}
		else if (v instanceof ImageButton)
		{
			ImageButton ib = (ImageButton)v;
			Bitmap b = null;
			if (ib.getDrawable() != null)
			{
				Drawable dr = ib.getDrawable();
				if (dr instanceof BitmapDrawable)
					b = ((BitmapDrawable)dr).getBitmap();

				ib.getDrawable().setCallback(null);
			}
			ib.setImageDrawable(null);
			ib.setOnClickListener(null);
			if (b != null)
				b.recycle();
		}
		else if (v instanceof TextView)
		{
			TextView txt = (TextView)v;
			txt.setText(null);
			txt.setOnClickListener(null);
		}
		else if (v instanceof Button)
		{
			Button btn = (Button)v;
			btn.setText(null);
			btn.setOnClickListener(null);
		}
		else if (v instanceof WebView)
		{
			// Children are recycled first, then both clients are replaced with null before
			// destroy, so no further page callbacks reach PageWebViewClient or HtmlWebViewClient
			// during teardown.
			WebView wv = (WebView)v;
			int count = wv.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View vv = wv.getChildAt(i);
				recycleView(vv);
			}
			wv.removeAllViewsInLayout();
			wv.setOnTouchListener(null);
			wv.setWebChromeClient(null);
			wv.setWebViewClient(null);
			wv.destroy();
			wv.destroyDrawingCache();
		}
		else if (v instanceof ViewFlipper)
		{
			ViewFlipper vw = (ViewFlipper)v;
			int count = vw.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View vv = vw.getChildAt(i);
				recycleView(vv);
			}
			vw.setInAnimation(null);
			vw.setOutAnimation(null);
			vw.removeAllViewsInLayout();
			vw.setOnClickListener(null);
			vw.setOnTouchListener(null);
		}
		else if (v instanceof FrameLayout)
		{
			FrameLayout vw = (FrameLayout)v;
			vw.setForeground(null);
			int count = vw.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View vv = vw.getChildAt(i);
				recycleView(vv);
			}
			vw.removeAllViewsInLayout();
			vw.setOnClickListener(null);
			vw.setOnTouchListener(null);
		}
		else if (v instanceof GridView)
		{
			GridView gv = (GridView)v;
			int count = gv.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View vv = gv.getChildAt(i);
				recycleView(vv);
			}
			gv.removeAllViewsInLayout();
			// For adapter views, getChildCount covers only the rows currently laid out; the
			// adapter and item listener are dropped only when present.
			if (gv.getAdapter() != null)
				gv.setAdapter(null);
			
			if (gv.getOnItemClickListener() != null)
				gv.setOnItemClickListener(null);
			
			gv.setOnTouchListener(null);
		}
		else if (v instanceof ListView)
		{
			ListView lv = (ListView)v;
			int count = lv.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View vv = lv.getChildAt(i);
				recycleView(vv);
			}
			lv.removeAllViewsInLayout();
			if (lv.getAdapter() != null)
				lv.setAdapter(null);
			
			if (lv.getOnItemClickListener() != null)
				lv.setOnItemClickListener(null);
			
			lv.setOnTouchListener(null);
		}
		else if (v instanceof ViewGroup)
		{
			// Fallback for any other ViewGroup, recursing into each child before removing them
			// all; the catch passes any failure on unchanged.
			ViewGroup vw = (ViewGroup)v;
			int count = vw.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View vv = vw.getChildAt(i);
				try {
					recycleView(vv);
				} catch (Throwable e) {
					throw e;
				}
			}
			vw.removeAllViewsInLayout();
			vw.setOnTouchListener(null);
		}
	}
	
	/**
	 * メモリ解放用
	 *
	 * @param wv 対象WebViewインスタンス
	 */
	private void destroyWebView(ViewGroup wv) {
		// Detaches the view from its parent, stops loading, drops both clients, clears the cache
		// including disk files (true) and destroys it. The casts assume a WebView; htmlDialogView
		// is the only view passed here, from closeHtmlDialogView and onDestroy.
		if (wv != null) {
			if (wv.getParent() != null) {
				((ViewGroup)wv.getParent()).removeView(wv);
			}
			wv.removeAllViews();
			((WebView)wv).stopLoading();
			((WebView)wv).setWebChromeClient(null);
			((WebView)wv).setWebViewClient(null);
			((WebView)wv).clearCache(true);
			((WebView)wv).destroy();
		}
	}

	/**
	 * メモリ解放用
	 *
	 * @param vw 対象Viewインスタンス
	 */
	private void destroyView(ViewGroup vw) {
		// Removes the view from its parent, recycles its whole tree through recycleView, then
		// removes any children left.
		Debug.Logger.trace("CustomRootView#destroyView");
		if (vw != null) {
			if (vw.getParent() != null) {
				((ViewGroup)vw.getParent()).removeView(vw);
			}
			recycleView(vw);
			vw.removeAllViews();
		}
	}

	/**
	 * タイムアウト検知を実装した画面ロードを開始するクラス
	 */
	/**
	 * WebViewClientホルダー
	 *
	 */
	public static class PageWebViewClient extends WebViewClient {

		
		
		/**
		 * Weak so a client held by the WebView does not keep the custom view alive; each callback
		 * re-reads it with get().
		 */
		WeakReference<CustomRootWebView> viewRef;
		
		/**
		 * コンストラクタ
		 *
		 * @param parentView 親イベントインスタンス
		 */
		public PageWebViewClient(CustomRootWebView parentView) {
			this.viewRef = new WeakReference<CustomRootWebView>(parentView);
		}

		/**
		 * URLロード実装
		 *
		 * @param view 対象WebViewインスタンス
		 * @param url  URL
		 * URL
		 */
		public boolean handleUrl(WebView view, String url) {
			Debug.Logger.debug("snwWebViewClient", "shouldOverrideUrlLoading() / Url:"+url);
			boolean init = this.viewRef.get().urlLoading;
			// Marks the page unfinished, so WebTouchListener stops consuming finger-up events
			// until onPageFinished, a timeout or an error sets it back.
			this.viewRef.get().pageFinished = false;
			boolean simu = false;
			boolean lock = false;
			// Simulation mode is read once; the lock is queried only when simulation is on, and
			// onUrlLoad receives the original URL before any rewriting.
			if (this.viewRef.get().getDelegate() != null) {
				simu = this.viewRef.get().getDelegate().isSimuMode();
				if (simu)
					lock = this.viewRef.get().getDelegate().isSimuLocked();
				
				this.viewRef.get().getDelegate().onUrlLoad(url);
			}

			// Captured before loading so that, on success, the previous holder URL becomes the
			// retry URL; onPageFinished clears the retry URL again once the new page completes.
			String beforeUrl = WebViewHolder.getInstance().getUrl();
			if(url.indexOf("noahweb.noahapps.jp/adredirect") != -1 ||
					url.indexOf("api-dev.noahweb2.pj-noah.com/adredirect") != -1){
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					view.getContext().startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			else if (url.startsWith("seven://")) {
				Debug.Logger.debug("NewSeven", "launch");
				if(this.viewRef.get().getDelegate() != null) {
					this.viewRef.get().getDelegate().onSevenScheme(url);
				}
				return true;
			} else if (url.startsWith("cacheclear://")) {
				WebView wv = (WebView)this.viewRef.get().webView;
				wv.clearCache(true);
				wv.reload();
				return true;
			} else {
				// addNormalParam may add a query, so the ? test looks at runUrl while the
				// already-present test looks at url; for example base+/top in unlocked simulation
				// mode becomes base+/top/?is_normal=1&simu=1.
				String runUrl = this.viewRef.get().addNormalParam(url);
				
				if (!url.contains("?simu=1") && !runUrl.contains("?") && simu && !lock) {
					runUrl += "?simu=1";
				} else if (!url.contains("simu=1") && simu && !lock) {
					runUrl += "&simu=1";
				}

				// Placeholders in the incoming URL are replaced in runUrl: offer=flg becomes
				// offer=0, and model_res_type=num takes the value from nativeModelResTypeParam.
				if(url.contains("offer=flg")){
					runUrl = runUrl.replace("offer=flg","offer=0");
				}

				if(url.contains("model_res_type=num")){
					String model_res_type = nativeModelResTypeParam();
					runUrl = runUrl.replace("model_res_type=num","model_res_type="+model_res_type);
				}
				// Only the exact ?portal_app_ver=0 form is replaced. The value is the version name
				// up to its first underscore, a dot, the portal version with every dot removed, a
				// dot and the native SDK string; a version name V_suffix, portal version P1.P2 and
				// SDK string S give ?portal_app_ver=V.P1P2.S.
				if(url.contains("?portal_app_ver=0")){
					// APKバージョン.ポータルバージョン.SDKバージョン
					String refreshUrl = "?portal_app_ver=";
					String versionName = sevenActivity.getInstance().getVersion();
					int index = versionName.indexOf("_");
					String android_apk_version = "";
					if (index != -1)
						android_apk_version = versionName.substring(0,index);
					else
						android_apk_version = versionName;
					refreshUrl += android_apk_version;
					refreshUrl += ".";
					String portal_app_version = Pattern.compile("\\.").matcher(sevenActivity.getInstance().getPortalVersion()).replaceAll("");
					refreshUrl += portal_app_version;
					refreshUrl += ".";
					String native_version = nativeSnwSdkVersion();
					refreshUrl += native_version;
					runUrl = runUrl.replace("?portal_app_ver=0",refreshUrl);
				}

				String curUrl = view.getUrl();
				// The delegate hears onLoadStart before urlLoading is set and before the rewritten
				// URL is handed to the WebView.
				if(this.viewRef.get().getDelegate() != null) {
					this.viewRef.get().getDelegate().onLoadStart();
				}
				BufferedReader in = null;
				this.viewRef.get().urlLoading = true;
				// The load runs on the thread that called shouldOverrideUrlLoading; if it throws,
				// urlLoading is cleared and onLoadFailed is reported, after the connection's error
				// stream has been logged line by line when a connection is set.
				try {
					Debug.Logger.debug("snwWebViewClient", "RunUrl:"+url);
					((WebView)this.viewRef.get().webView).loadUrl(runUrl);
				} catch (Exception e) {
					e.printStackTrace();
					this.viewRef.get().urlLoading = false;
					if (this.viewRef.get().connection != null) {
						InputStream is = null;
						try {
							is = this.viewRef.get().connection.getErrorStream();
							in = new BufferedReader(new InputStreamReader(is, "utf-8"));
							String line;
							while ((line = in.readLine()) != null) {
								Debug.Logger.error("WebView", line);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
							if(this.viewRef.get().getDelegate() != null) {
								this.viewRef.get().getDelegate().onLoadFailed();
							}
						}
					} else if(this.viewRef.get().getDelegate() != null) {
						this.viewRef.get().getDelegate().onLoadFailed();
					}
				} finally {
					if (in != null)
					{
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (this.viewRef.get().connection != null) {
						this.viewRef.get().connection.disconnect();
					}
				}
				
				// The previous URL becomes the retry URL and the rewritten one the current URL, so
				// onResume relaunches the rewritten form, parameters included.
				WebViewHolder.getInstance().setRetryUrl(beforeUrl);
				WebViewHolder.getInstance().setUrl(runUrl);
				return true;
			}
		}

		/**
		 * The String overload serves devices before API 24 and the request overload newer ones;
		 * both convert to a string and share handleUrl.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleUrl(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl().toString());
		}

		@Override
		public void onPageFinished(WebView view, final String url)
		{
			// The holder URL is replaced with the WebView's current URL only when a URL is already
			// recorded, so HTML loads with an empty holder stay empty; the retry URL is cleared
			// because this load completed.
			Debug.Logger.debug("snwWebViewClient", "onPageFinished() / Url:"+url);
			String nextUrl = view.getUrl();
			if(WebViewHolder.getInstance().getUrl() != null && !WebViewHolder.getInstance().getUrl().isEmpty()){
				Debug.Logger.debug("snwWebViewClient", "onPageFinished() / update:"+WebViewHolder.getInstance().getUrl()+" -> "+nextUrl);
				WebViewHolder.getInstance().setRetryUrl("");
				WebViewHolder.getInstance().setUrl(nextUrl);
			}
			// Cancelling here stops the 30 second timeout armed in onPageStarted from reporting a
			// failure for a page that finished.
			if (this.viewRef.get().timeoutTimer != null) {
				this.viewRef.get().timeoutTimer.cancel();
				this.viewRef.get().timeoutTimer = null;
			}
			// Delegate notification and pageFinished run later on the main looper; the reported
			// URL is view.getUrl() read above, not the callback's url argument, and a pending
			// reload also hides the wait dialog.
			if (this.viewRef.get().handler != null) {
				this.viewRef.get().handler.post(new Runnable() {
					@Override
					public void run() {
						if(PageWebViewClient.this.viewRef.get().getDelegate() != null) {
							PageWebViewClient.this.viewRef.get().getDelegate().onPageLoaded(nextUrl);
						}
						
						if(PageWebViewClient.this.viewRef.get().reloading) {
							PageWebViewClient.this.viewRef.get().reloading = false;
							if(PageWebViewClient.this.viewRef.get().getDelegate() != null) {
								PageWebViewClient.this.viewRef.get().getDelegate().hideWaitDialog(0);
							}
						}
						
						PageWebViewClient.this.viewRef.get().pageFinished = true;
					}
				});
			}
		}

		/**
		 * 画面タイムアウトスタート実装
		 *
		 * @param view 対象WebViewインスタンス
		 * @param url URL
		 * URL
		 * @param favicon アイコン
		 * アイコン
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Each page start replaces any running timer with a new daemon Timer; if neither
			// onPageFinished nor onReceivedError cancels it within 30000 ms, the task posts to the
			// main thread to stop loading, report onLoadFailed and mark the page finished. The
			// post is needed because TimerTask runs on the timer's own thread.
			Debug.Logger.debug("snwWebViewClient", "onPageStarted() / Url:"+url);
			if (this.viewRef.get().timeoutTimer != null) {
				this.viewRef.get().timeoutTimer.cancel();
				this.viewRef.get().timeoutTimer = null;
			}
			this.viewRef.get().timeoutTimer = new Timer(true);
			this.viewRef.get().timeoutTimer.schedule(new TimerTask() {
				@Override
				public void run()
				{
					if (PageWebViewClient.this.viewRef.get().handler != null) {
						PageWebViewClient.this.viewRef.get().handler.post(new Runnable() {
							@Override
							public void run()
							{
								view.stopLoading();
								
								if(PageWebViewClient.this.viewRef.get().getDelegate() != null) {
									PageWebViewClient.this.viewRef.get().getDelegate().onLoadFailed();
								}
								
								PageWebViewClient.this.viewRef.get().pageFinished = true;
							}
						});
					}
				}
 			}, 30000l);
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			Debug.Logger.debug("snwWebViewClient", "onReceivedError()");
			if (this.viewRef.get().timeoutTimer != null) {
				this.viewRef.get().timeoutTimer.cancel();
				this.viewRef.get().timeoutTimer = null;
			}
			if(this.viewRef.get().getDelegate() != null) {
				this.viewRef.get().getDelegate().onLoadFailed();
			}
			this.viewRef.get().pageFinished = true;
			super.onReceivedError(view, request, error);
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// Answers an HTTP auth challenge with HttpConnection.basicId and basicPass only for
			// hosts that sevenActivity.isLoginHost accepts; every other challenge, and any
			// challenge while no sevenActivity instance exists, is cancelled.
			Debug.Logger.debug("snwWebViewClient", "onReceivedHttpAuthRequest()");
			if (sevenActivity.getInstance() != null && sevenActivity.getInstance().isLoginHost(host)) {
				handler.proceed(HttpConnection.basicId, HttpConnection.basicPass);
			} else {
				handler.cancel();
			}
		}
	}
	
	/**
	 * URLイベント通知用デリゲートインターフェース
	 *
	 */
	public interface Delegate {
		/**
		 * Callbacks arrive on several threads: launchUrl and retryWebView call isSimuMode,
		 * onUrlLoad and onLoadFailed from background threads, while onPageLoaded and
		 * hideWaitDialog come through the main-looper handler, so implementations must handle
		 * both.
		 */
		public void onUrlLoad(String url);
		public void onLoadStart();
		public void onLoadFailed();
		public void onLoadError(int errorCode);
		public void onPageLoaded(String url);
		public void onFinish();
		public void onSevenScheme(String url);
		public void showMyPlayData();
		public boolean isSimuMode();
		public boolean isSimuLocked();
		public void hideWaitDialog(int gradDialogType);
		public int getAcceleration();
		public void closeHtmlDialog();
		public void onSevenUrl(String url);
	}
	
	/**
	 * WebChromeClientホルダー
	 *
	 */
	public static final class ConsoleChromeClient extends WebChromeClient {

		@SuppressLint("NewApi")
		@Override
		public boolean onConsoleMessage(ConsoleMessage message)
		{
			// Maps each console level to the matching logger level, with TIP going to verbose, and
			// returns true so the WebView treats the message as handled.
			switch (message.messageLevel()) {
			case DEBUG:
				Debug.Logger.debug("WebView", message.message());
				break;
			case ERROR:
				Debug.Logger.error("WebView", message.message());
				break;
			case LOG:
				Debug.Logger.info("WebView", message.message());
				break;
			case TIP:
				Debug.Logger.verbose("WebView", message.message());
				break;
			case WARNING:
				Debug.Logger.warn("WebView", message.message());
				break;
			default:
				break;
			}
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Shows the alert text as a short toast, then returns the superclass result so the
			// default alert handling still applies.
			Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
	
	/**
     * WebViewClientホルダー
     *
     */
    public static class HtmlWebViewClient extends WebViewClient {
		WeakReference<CustomRootWebView> viewRef;

    	/**
    	 * コンストラクタ
    	 *
    	 * @param parentView 親イベントインスタンス
    	 */
    	public HtmlWebViewClient(CustomRootWebView parentView) {
			this.viewRef = new WeakReference<CustomRootWebView>(parentView);
    	}

        /**
    	 * URLロード実装
    	 *
    	 * @param view 対象WebViewインスタンス
         * @param url  URL
     	 * URL
    	 */
        public boolean handleUrl(WebView view, String url) {
			Debug.Logger.debug("snwHtmlWebViewClient", "Url:"+url);
			this.viewRef.get().pageFinished = false;
            if (url.startsWith("seven://")) {
				Debug.Logger.debug("snwHtmlWebViewClient", "shouldOverrideUrlLoading");
				if(this.viewRef.get().getDelegate() != null) {
					this.viewRef.get().getDelegate().onSevenUrl(url);
				} else {
					Debug.Logger.debug("snwHtmlWebViewClient", "delegate null");
				}
				return true;
			} else if (url.startsWith("cacheclear://")) {
				if (this.viewRef.get().webView != null) {
					WebView wv = (WebView)this.viewRef.get().webView;
					wv.clearCache(true);
					wv.reload();
				}
				return true;
			} else {
				if(this.viewRef.get().getDelegate() != null) {
					this.viewRef.get().getDelegate().onUrlLoad(url);
				}
				return true;
			}
        }
        
        @Override
        public void onPageFinished(WebView view, final String url) {
        	// Posted to the main looper like PageWebViewClient's version, but it reports the
        	// callback's url and touches neither the timeout timer nor the WebViewHolder URLs.
        	if (this.viewRef.get().handler != null) {
	        	this.viewRef.get().handler.post(new Runnable() {
					@Override
					public void run() {
			        	if(HtmlWebViewClient.this.viewRef.get().getDelegate() != null) {
							HtmlWebViewClient.this.viewRef.get().getDelegate().onPageLoaded(url);
						}
						HtmlWebViewClient.this.viewRef.get().pageFinished = true;
					}
	        	});
        	}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Older overload taking a raw error code; it reports that code through onLoadError
			// rather than onLoadFailed and marks the page finished.
			Debug.Logger.debug("", "onReceivedError:("+errorCode+") "+description+" ["+failingUrl+"]");
			if(this.viewRef.get().getDelegate() != null) {
				this.viewRef.get().getDelegate().onLoadError(errorCode);
			}
			this.viewRef.get().pageFinished = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
	    }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

		@TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl().toString());
        }

        @SuppressLint("NewApi")
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// Same host check and credentials as PageWebViewClient.onReceivedHttpAuthRequest.
			Debug.Logger.debug("", "onReceivedHttpAuthRequest");
			if (sevenActivity.getInstance() != null && sevenActivity.getInstance().isLoginHost(host)) {
				handler.proceed(HttpConnection.basicId, HttpConnection.basicPass);
			} else {
				handler.cancel();
			}
		}

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// API 23 overload receiving errors for any resource; it forwards the WebResourceError
			// code to onLoadError, marks the page finished and then passes the error to the
			// superclass.
			Debug.Logger.debug("", "onReceivedError:("+error.getErrorCode()+") "+error.getDescription()+" ["+request.getUrl().toString()+"]");
			if(this.viewRef.get().getDelegate() != null) {
				this.viewRef.get().getDelegate().onLoadError(error.getErrorCode());
			}
			this.viewRef.get().pageFinished = true;
			super.onReceivedError(view, request, error);
	    }
	}

    /**
     * WebView初期化
     *
     * @param wv Webviewインスタンス
     * <Webviewインスタンス>
     * @param isHtml HTML形式フラグ
     * HTML形式フラグ
     */
    private void initWebView(ViewGroup wv, boolean isHtml)
    {
		// Configures the main or dialog WebView: JavaScript on, mixed content always allowed from
		// Lollipop, the client chosen by isHtml, console logging via ConsoleChromeClient, and a
		// session cookie when url is set. It ends by running and clearing the static
		// pendingAction.
		Debug.Logger.debug("CustomRootWebView", "initWebView : ishtml = " + isHtml + " / mUrl = " + this.url);
		
    	// WebViewの設定
        ((WebView)wv).getSettings().setJavaScriptEnabled(true);

		// setWebContentsDebuggingEnabled is static and affects every WebView in the process; it is
		// enabled only for debug builds on KitKat and later.
		if (Debug.DEBUG) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((WebView)wv).getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

    	if (!isHtml)
    		((WebView)wv).setWebViewClient(new PageWebViewClient(this));
    	else
    		((WebView)wv).setWebViewClient(new HtmlWebViewClient(this));

        ((WebView)wv).setWebChromeClient(new ConsoleChromeClient());
        ((WebView)wv).getSettings().setUseWideViewPort(false);
        ((WebView)wv).getSettings().setLoadWithOverviewMode(true);

		// Only when url is non-null and HttpConnection holds a cid cookie: existing cookies are
		// removed, then that cookie is set for url with path=/ appended, so a cookie printing as
		// cid=abc is stored as cid=abc;path=/; and third-party cookies are accepted for this view.
		if(this.url != null){
			HttpCookie session = HttpConnection.getCookie("cid");
			if(session != null){
				String sess = session.toString() + ";";
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				cookieManager.removeAllCookies(null);
				cookieManager.setCookie(this.url, sess + "path=/;");
				cookieManager.setAcceptThirdPartyCookies((WebView) wv, true);
			}
		}

		if(pendingAction != null){
			pendingAction.run();
			pendingAction = null;
		}
    }
    
    /**
     * WebViewへのHTML読み込み
     *
     * @param wv Webviewインスタンス
     * <Webviewインスタンス>
     * @param base URL(baseUrl)
     * URL(baseUrl)
     * @param data HTMLデータ
     * @param history URL(historyUrl)
     * URL(historyUrl)
     * @param isMypage マイページ判定フラグ
     * マイページ判定フラグ
     */
    private void loadHtmlData(ViewGroup wv, String base, String data, String history, boolean isMypage)
    {
		// Does nothing without a delegate. In simulation mode, and only when data is null, simu=1
		// is appended to the base unless already present or locked; the base then passes through
		// addNormalParam before loadDataWithBaseURL, with history used as the history URL.
		if(getDelegate() == null){
			Debug.Logger.debug("WebViewResponseHeader#load", "delegate: null");
			return;
		}
		if(getDelegate().isSimuMode() && data == null){
			if(!base.contains("simu=1") && !getDelegate().isSimuLocked()){
				if(!base.contains("?")) {
					base += "?simu=1";
				}else{
					base += "&simu=1";
					}
			}
		}

		base = addNormalParam(base);
		((WebView)wv).loadDataWithBaseURL(base, data, "text/html", "utf-8", history);
    }
    
    /**
     * Set by setFinishAnimationWebView; while true, initView leaves the stored anime type in
     * WebViewHolder unchanged and ends by calling finishView. Portal mode clears it when initView
     * reuses an existing root view.
     */
    private boolean renewFlg = false;
	/**
	 * Cleared when a client intercepts a navigation and set by page finish, timeout or error;
	 * WebTouchListener consumes finger-up only while it is true.
	 */
	private boolean pageFinished;
	private boolean finishFlg;
	/**
	 * Read by initView to show or hide rootView; the constructor and the right-half,
	 * bottom-aligned and centred-home layouts set it to true.
	 */
	private boolean rootVisible;
	/**
	 * True once initView starts a URL or inline HTML load; closeWebView clears it, as does the
	 * exit-animation path when a dialog is open, and setHtmlDialogView reframes the main view only
	 * while it is true.
	 */
	private boolean webLoaded;
	/**
	 * Set inside setHtmlDialogView's posted work and cleared by closeHtmlDialogView; isLoading
	 * reports it together with webLoaded.
	 */
	private boolean htmlDialogShown;
	/**
	 * Id of the most recently started launchUrl thread; a thread that fails after a newer launch
	 * has started does not report onLoadFailed.
	 */
	private long launchThreadId = 0;

    /**
     * アニメーション制御
     *
     * @param anime_type アニメーションタイプ
     * アニメーションタイプ
     */
	private void setAnimationWebView(int anime_type) {
    	// Makes the WebView visible and, only when no animation is running, starts the entry
    	// animation for the type: DOWN and RIGHT use SHOW_START, STOP uses STOP, and IN_OUT uses
    	// DIS_START, whose end hides the view and may finish it. NODE, LEFT and TOP start nothing.
    	Debug.Logger.debug("snwWebView", "[animeType:"+anime_type+"]");
    	if(webView != null)
    	{
    		webView.setVisibility(VISIBLE);
	    	if(animation == null)
	    	{
				// View作業
				AnimeType at = AnimeType.fromIndex(anime_type);
	    		switch (at)
				{
					case WEB_ANIME_TYPE_DOWN:
						(animation = new AnimationObject()).setup( getContext(), R.anim.view_up_animation, AnimationObject.Mode.SHOW_START, this );
						webView.startAnimation(animation.getAnimation());
						break;
					case WEB_ANIME_TYPE_RIGHT:
						(animation = new AnimationObject()).setup( getContext(), R.anim.view_right_animation, AnimationObject.Mode.SHOW_START, this );
						webView.startAnimation(animation.getAnimation());
						webView.invalidate();
						Debug.Logger.debug("snwWebView", "anim open");
						break;
					case WEB_ANIME_TYPE_STOP:
						(animation = new AnimationObject()).setup( getContext(), R.anim.view_stop_animation, AnimationObject.Mode.STOP, this );
						webView.startAnimation(animation.getAnimation());
						webView.invalidate();
						Debug.Logger.debug("snwWebView", "anim stop");
						break;
					case WEB_ANIME_TYPE_IN_OUT:
						(animation = new AnimationObject()).setup( getContext(), R.anim.view_in_out_animation, AnimationObject.Mode.DIS_START, this );
						webView.startAnimation(animation.getAnimation());
						Debug.Logger.debug("snwWebView", "anim in out");
						break;
					case WEB_ANIME_TYPE_NODE:
						break;
					case WEB_ANIME_TYPE_LEFT:
						break;
				}
	    	}
    	}
    }
    
    private void setFinishAnimationWebView(int anime_type) {
    	Debug.Logger.debug("snwWebView", "[animeType:"+anime_type+"]");
    	// Marks the view as finishing through renewFlg, then starts the exit animation: DOWN and
    	// RIGHT run DIS_START animations whose end reaches finishView through onAnimationEnd, STOP
    	// ends without finishing, NODE calls finishView at once, and IN_OUT, LEFT and TOP do
    	// nothing. While an animation is already running nothing starts.
    	renewFlg = true;
    	if(webView != null)
    	{
    		webView.setVisibility(VISIBLE);
    	}
    	if(animation == null && webView != null)
    	{
			AnimeType at = AnimeType.fromIndex(anime_type);
			switch (at)
			{
				case WEB_ANIME_TYPE_DOWN:
					(animation = new AnimationObject()).setup( getContext(), R.anim.view_up_out_animation, AnimationObject.Mode.DIS_START, this );
					webView.startAnimation(animation.getAnimation());
					break;
				case WEB_ANIME_TYPE_RIGHT:
					(animation = new AnimationObject()).setup( getContext(), R.anim.view_right_out_animation, AnimationObject.Mode.DIS_START, this );
					webView.startAnimation(animation.getAnimation());
					Debug.Logger.debug("snwWebView", "anim close");
					break;
				case WEB_ANIME_TYPE_STOP:
					(animation = new AnimationObject()).setup( getContext(), R.anim.view_stop_animation, AnimationObject.Mode.STOP, this );
					webView.startAnimation(animation.getAnimation());
					Debug.Logger.debug("snwWebView", "anim stop");
					break;
				case WEB_ANIME_TYPE_IN_OUT:
					break;
				case WEB_ANIME_TYPE_NODE:
					finishView();
					break;
				case WEB_ANIME_TYPE_LEFT:
					break;
			}
		}
		else
    	{
    		Debug.Logger.debug("snwWebView", "cancel:"+animation+"/"+webView);
    	}
    }
    
    /**
     * WebView終了通知
     */
    private void finishView()
    {
		// Clearing the holder and retry URLs keeps onResume from relaunching this page; onFinish
		// is then called once and the delegate detached, so a second call only clears the URLs
		// again.
		Debug.Logger.debug("CustomRootWebView", "finishView");
		WebViewHolder.getInstance().setUrl("");
		WebViewHolder.getInstance().setRetryUrl("");
		Debug.Logger.debug("CustomRootWebView", "finishView　url:"+WebViewHolder.getInstance().getUrl()+" retryUrl:"+WebViewHolder.getInstance().getRetryUrl());

		readyFlg = false;
    	if(getDelegate() != null)
    	{
    		getDelegate().onFinish();
    		setDelegate(null);
    	}
		Debug.Logger.debug("snwWebView", "finishWebView_4");
    }
    
	/**
	 * Re-targets an existing instance and rebuilds it through initView; resumedUrl is dropped and
	 * frameInitialized cleared, so the next initFrameOnce frames and animates again.
	 */
	public void createWebView(int view_type, int anime_type, boolean my_play_data, String tmp_html, String urlStr, boolean show_html_dialog) {
		viewType = view_type;
		viewPage = 0;
		animeType = anime_type;
		isMyPlayData = my_play_data;
		showHtmlDialog = false;
		showHtmlDialog = show_html_dialog;
		tmpHtml = tmp_html;
		url = urlStr;
		resumedUrl = null;
		frameInitialized = false;
		initView();
		Debug.Logger.debug("CustomRootWebView", "createWebView url:"+urlStr+" | tmphtml:" + tmpHtml);
	}

	/**
	 * Applies addNormalParam before launching; launchUrl applies it again, which leaves an
	 * already-suffixed URL unchanged. Nothing happens until initView has found a WebView.
	 */
	public void loadUrl(String url, String html){
		if(webView != null)
		{
			Debug.Logger.debug("CustomRootWebView", "WebView" );
			if(webView != null) {
				launchUrl(addNormalParam(url));
			}
		}

	}

	/**
	 * WebView終了アニメーション開始
	 */
	public void finishWebView() {
		// finishFlg is set at once, while the exit animation is posted to the main looper; before
		// initView creates the handler, only the flag changes.
		Debug.Logger.debug("snwWebView", "finishWebView");
		setFinishFlg(true);
		if (handler != null) {
			if (connection != null) {
				connection.disconnect();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					Debug.Logger.debug("snwWebView", "finishWebView_2");
					setFinishAnimationWebView(animeType);
					Debug.Logger.debug("snwWebView", "finishWebView_3");
				}
			});
		}
		Debug.Logger.debug("snwWebView", "finishWebView_");
	}

	public void initView() {
		// Builds or reuses the root layout and starts its content: outside portal mode a new root
		// is inflated and added on every call, in portal mode only while rootView is null. It then
		// configures the WebView, creates the handler, and either shows play data, launches url,
		// or loads tmpHtml.
		Debug.Logger.debug("CustomRootWebView", "init()");
		readyFlg = false;
		urlLoading = false;
		reloading = false;
		finishFlg = false;

		Debug.Logger.info("CustomRootWebView", "webView type:["+viewType+"]");
		Debug.Logger.info("CustomRootWebView", "webView animeType:["+animeType+"]");
		timeoutTimer = null;

		Debug.Logger.info("CustomRootWebView", "activityAcceleration:["+(getDelegate() != null ? getDelegate().getAcceleration() : 0)+"]");

		// isFirst is true whenever a root is about to be inflated and added: always outside portal
		// mode, and in portal mode only the first time.
		boolean isFirst = false;
		if(SevenApplication.portalEnabled) {
			if(rootView == null) {
				isFirst = true;
			}
		}else{
			isFirst = true;
		}
		if(SevenApplication.portalEnabled) {
			if(rootView == null) {
				rootView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.activity_web, null);
			}
		}else{
			rootView= ((Activity) getContext()).getLayoutInflater().inflate(R.layout.activity_web, null);
		}

		if(SevenApplication.portalEnabled){
			if(isFirst){
				addView(rootView);
			}else {
				// Reusing the portal root cancels a pending finish, so the renewFlg check at the
				// end does not close the reused view.
				renewFlg = false;
			}
		}else{
			addView(rootView);
		}

		rootView.setOnTouchListener(new WebTouchListener());
		webView = (ViewGroup) rootView.findViewById(R.id.webView);

		((WebView)webView).setBackgroundColor(Color.TRANSPARENT);
		Debug.Logger.debug("WebView", "GPU Acceleration on");
		loadState = 2;
		// Both views get hardware layers, and resumeTimers undoes an earlier pauseTimers, which
		// the platform applies to every WebView in the process.
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		((WebView)webView).resumeTimers();
		// Null or empty tmpHtml means URL mode with PageWebViewClient; otherwise
		// HtmlWebViewClient, which only reports link clicks.
		if(tmpHtml == null || tmpHtml.equals("")){
			initWebView(webView, false);
		}else {
			initWebView(webView, true);
		}

		if(rootVisible) {
			rootView.setVisibility(VISIBLE);
		}else{
			rootView.setVisibility(View.GONE);
		}

		// Recreated on each initView, before launchUrl below, whose background thread posts the
		// actual loadUrl through it.
		handler = new Handler(Looper.getMainLooper());

		animation = null;
		
		if (isMyPlayData)
		{
			if(getDelegate() != null) {
				getDelegate().showMyPlayData();
			}
			
			Debug.Logger.debug("WebView", "isMyPlayData");
		} else {
			// URL mode records url, web type and, unless finishing, anime type in WebViewHolder
			// before launching, so onResume can rebuild this view from the holder alone.
			if(tmpHtml == null || tmpHtml.equals("")) {
				WebViewHolder.getInstance().setUrl(url);

				WebViewHolder.getInstance().setWebType(CustomRootWebView.WebType.fromIndex(viewType));
				if (!renewFlg)
					WebViewHolder.getInstance().setAnimeType(CustomRootWebView.AnimeType.fromIndex(animeType));
				// In portal mode a NODE type still plays a STOP-mode animation; while it runs,
				// setAnimationWebView starts nothing else, and its end does not finish the view.
				if (SevenApplication.portalEnabled){
					if(CustomRootWebView.AnimeType.fromIndex(animeType) == CustomRootWebView.AnimeType.WEB_ANIME_TYPE_NODE) {
						(animation = new AnimationObject()).setup(getContext(), R.anim.view_up_animation, AnimationObject.Mode.STOP, this);
						webView.startAnimation(animation.getAnimation());
						webView.invalidate();
					}
				}
				launchUrl(url);

				webLoaded = true;
			} else {
				((WebView)webView).setBackgroundColor(Color.TRANSPARENT);
				loadHtmlData ((WebView)webView, "file:///", tmpHtml, null, false);
				readyFlg = true;
				webLoaded = true;

				WebViewHolder.getInstance().setWebType(CustomRootWebView.WebType.fromIndex(viewType));
				if (!renewFlg)
					WebViewHolder.getInstance().setAnimeType(CustomRootWebView.AnimeType.fromIndex(animeType));
			}
		}
		
		// closeHtmlDialogView also clears tmpHtml, and with no dialog view it asks the delegate to
		// close its dialog instead.
		if (showHtmlDialog)
		{
			closeHtmlDialogView();
		}
		// A finish requested earlier, and not cancelled by portal reuse, ends the view right after
		// it is built.
		if(renewFlg){
			Debug.Logger.debug("WebView", "renew cancel");
			finishView();
		}
	}
	
	public void launchUrl(final String url2) {
        Debug.Logger.debug("snwWebView", "snwWebView::launch"+loadState+"  "+url2);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Debug.Logger.debug("snwWebView", "snwWebView::launch#run" + loadState);
					try {
						boolean simu = false;
						boolean lock = false;
						if (getDelegate() != null) {
							simu = getDelegate().isSimuMode();
							if (simu)
								lock = getDelegate().isSimuLocked();

							if (url2.startsWith("seven://")) {
								Debug.Logger.debug("NewSeven", "launch");
								if (getDelegate() != null) {
									getDelegate().onSevenScheme(url2);
								}
								urlLoading = false;
								return;
							} else if (url2.startsWith("cacheclear://")) {
								final WebView wv = (WebView) webView;
								// WebView calls belong on the UI thread; this runs on the launch thread
								handler.post(new Runnable() {
									@Override
									public void run() {
										wv.clearCache(true);
										wv.reload();
									}
								});
								return;
							}
						}

						// Same rewriting as PageWebViewClient.handleUrl for is_normal, simu, offer
						// and model_res_type, but portal_app_ver is not filled in here.
						String url = addNormalParam(url2);
						if (!url2.contains("?simu=1") && !url.contains("?") && simu && !lock) {
							url += "?simu=1";
						} else if (!url2.contains("simu=1") && simu && !lock) {
							url += "&simu=1";
						}

						if(url2.contains("offer=flg")){
							url = url.replace("offer=flg","offer=0");
						}

						if(url2.contains("model_res_type=num")) {
							String model_res_type = nativeModelResTypeParam();
							url = url.replace("model_res_type=num", "model_res_type=" + model_res_type);
						}

						final String finalUrl = url;
						handler.post(new Runnable() {
							@Override
							public void run() {
								((WebView) webView).loadUrl(finalUrl);
							}
						});
						// onUrlLoad runs on this background thread with the rewritten URL,
						// possibly before the posted loadUrl has run.
						if (getDelegate() != null) {
							getDelegate().onUrlLoad(url);
						}
					} catch (Exception e) {
						e.printStackTrace();

						// Only the latest launch reports failure: a thread whose id no longer
						// matches launchThreadId stays silent.
						if (getDelegate() != null && launchThreadId == Thread.currentThread().getId()) {
							getDelegate().onLoadFailed();
						}
					}
				}
			});

			// The id is recorded before start, so the new thread already counts as the latest
			// launch.
			launchThreadId = thread.getId();
			thread.start();
	}

	public void evaluateJs(String js) {
		// Runs script by loading a javascript: URL in the main WebView; it must be called on the
		// WebView's thread, and does nothing while no WebView exists.
		if(webView != null) {
			WebView webView = (WebView)this.webView;
			if(webView != null){
				webView.loadUrl("javascript:"+js);
			}
		}
	}
    
    /**
     * WebView終了
     *
     */
    public void onDestroy() {
		// Clears the holder URL so a later onResume does not rebuild from it, cancels the timeout
		// and forgets the animation. Outside portal mode root, WebView and dialog view are
		// destroyed and nulled; in portal mode they are kept, and the delegate is detached in both
		// cases.
		Debug.Logger.trace("CustomRootWebview#onDestroy");
		Debug.Logger.trace( " close : " + WebViewHolder.getInstance().getUrl());
		WebViewHolder.getInstance().setUrl("");
		// Cancel Timer
        if (timeoutTimer != null)
        {
        	timeoutTimer.cancel();
        	timeoutTimer = null;
        }

        if (animation != null)
        {
        	animation = null;
        }

		frameInitialized = false;
		if(!SevenApplication.portalEnabled) {
			destroyView((ViewGroup) rootView);
			rootView = null;
			destroyView((ViewGroup) webView);
			webView = null;
			destroyWebView((ViewGroup) htmlDialogView);
			htmlDialogView = null;
		}
    	setDelegate(null);

		Debug.Logger.trace("CustomRootWebview#onDestroy__");
	}
    
    public void onPause() {
		Debug.Logger.trace("CustomRootWebView#onPause");
		// pauseTimers affects every WebView in the process, so it is skipped while sevenActivity
		// reports a platform WebView showing, which would otherwise be paused as well.
		if(webView != null){
			if(!sevenActivity.nativeIsShowingPlatformWebView()) {
				((WebView)webView).pauseTimers();
			}
		}
		if(htmlDialogView != null){
			if(!sevenActivity.nativeIsShowingPlatformWebView()) {
				((WebView) htmlDialogView).pauseTimers();
			}
		}
		Debug.Logger.trace("CustomRootWebView#onPause_");
    }
    
    public void onResume() {
		Debug.Logger.trace("CustomRootWebView#onResume");
    	// With a live WebView, relaunches the retry URL if one is set, else the holder URL, or
    	// reloads in place when neither exists and no inline HTML is shown.
    	if(webView != null){
			((WebView)webView).resumeTimers();
			if(WebViewHolder.getInstance().getUrl() != null && !WebViewHolder.getInstance().getUrl().isEmpty()) {
				String retryUrl = WebViewHolder.getInstance().getRetryUrl();
				if(retryUrl != null && retryUrl.length() > 0) {
					launchUrl(WebViewHolder.getInstance().getRetryUrl());
				} else {
					launchUrl(WebViewHolder.getInstance().getUrl());
				}
			}else{
				if(tmpHtml == null || tmpHtml.equals("")) {
					((WebView) webView).reload();
				}
			}
    	}

    	if(htmlDialogView != null){
			((WebView)htmlDialogView).resumeTimers();
		}

		Debug.Logger.trace("CustomRootWebView#onResume : "+WebViewHolder.getInstance().getUrl());
		Debug.Logger.trace("CustomRootWebView#onResume : "+tmpHtml);
		// With no WebView but a holder URL, rebuilds in URL mode; the URL is chosen as resumedUrl,
		// then the retry URL, then the holder URL, so with resumedUrl null and an empty retry the
		// holder URL U is loaded. The saved tmpHtml is put back afterwards and reopened as a
		// dialog.
		if(webView == null && WebViewHolder.getInstance().getUrl() != null && !WebViewHolder.getInstance().getUrl().equals("")) {
			Debug.Logger.debug("CustomRootWebView","createWebView_xwalk");
			String html = tmpHtml;
			String url = WebViewHolder.getInstance().getUrl();
			String retryUrl = WebViewHolder.getInstance().getRetryUrl();
			if(retryUrl == null || retryUrl.length() == 0){
				retryUrl = url;
			}
			String loadUrl = resumedUrl;
			if(resumedUrl == null || resumedUrl.length() == 0){
				loadUrl = retryUrl;
			}
			resumedUrl = null;
			createWebView(WebViewHolder.getInstance().getWebType().ordinal(), WebViewHolder.getInstance().getAnimeType().ordinal(), false, "", loadUrl, false);
			initFrameOnce();
			tmpHtml = html;
			if(tmpHtml != null && !tmpHtml.equals("")) {
				setHtmlDialogView(tmpHtml, 0);
			}
		}else if(webView == null && tmpHtml != null && !tmpHtml.equals("")) {
			Debug.Logger.debug("CustomRootWebView", "createWebView_native");
			createWebView(WebViewHolder.getInstance().getWebType().ordinal(), WebViewHolder.getInstance().getAnimeType().ordinal(), false, tmpHtml, "", false);
			initFrameOnce();
		}else if(SevenApplication.portalEnabled){
			if(webView != null){
				String url = resumedUrl;
				if(resumedUrl == null || resumedUrl.length() == 0){
					url = WebViewHolder.getInstance().getUrl();
				}
				createWebView(WebViewHolder.getInstance().getWebType().ordinal(), WebViewHolder.getInstance().getAnimeType().ordinal(), false, "", url, false);
				initFrameOnce();
			}
		}
		Debug.Logger.trace("CustomRootWebView#onResume_");
    }
	
	public void onResumeLite() {
		// Like onResume, but ignores the retry URL and never rebuilds a destroyed WebView; the
		// portal re-targeting is the same.
		Debug.Logger.trace("CustomRootWebView#onResume");
		if(webView != null){
			((WebView)webView).resumeTimers();
			if(WebViewHolder.getInstance().getUrl() != null && !WebViewHolder.getInstance().getUrl().isEmpty()) {
				launchUrl(WebViewHolder.getInstance().getUrl());
			}else{
				if(tmpHtml == null || tmpHtml.equals("")) {
					((WebView) webView).reload();
				}
			}
		}
		if(htmlDialogView != null){
			((WebView)htmlDialogView).resumeTimers();
		}
		if(SevenApplication.portalEnabled){
			if(webView != null){
				String url = resumedUrl;
				if(resumedUrl == null || resumedUrl.length() == 0){
					url = WebViewHolder.getInstance().getUrl();
				}
				createWebView(WebViewHolder.getInstance().getWebType().ordinal(), WebViewHolder.getInstance().getAnimeType().ordinal(), false, "", url, false);
				initFrameOnce();
			}
		}
	}

    public void onStop() {
		Debug.Logger.trace("CustomRootWebView#onStop");
		Debug.Logger.trace("CustomRootWebView#onStop_");
	}
    
    /**
     * デリゲート追加実装
     *
     * @param d デリゲートインスタンス
     * デリゲートインスタンス
     */
    public void setDelegate(Delegate d) {
		Debug.Logger.trace("webView SetDelegate : "+d);
        delegate = d;
    }
    
    /**
     * デリゲート取得実装
     *
     */
    public Delegate getDelegate() {
        // Returns null after finishView or onDestroy and before setDelegate; each caller has to
        // check the result itself.
        if (delegate == null) {
			Debug.Logger.trace("CustomRootWebViewDelegate getDelegate : null");
		}
        return delegate;
    }

    /**
     * 再ロード実装
     */
    public void reloadWebView()
    {
		// With a holder URL, relaunches it through launchUrl, which rewrites it again; without
		// one, reloads the current page. reloading is set either way, so the next
		// PageWebViewClient.onPageFinished hides the wait dialog.
		if(WebViewHolder.getInstance().getRetryUrl() == null || WebViewHolder.getInstance().getRetryUrl().isEmpty()) {
			Debug.Logger.trace("reloadWebView : " + WebViewHolder.getInstance().getUrl());
		}else{
			Debug.Logger.trace("reloadWebView : " + WebViewHolder.getInstance().getRetryUrl());
		}
    	if(webView != null)
    	{
    		WebView wv = (WebView)webView;
			Debug.Logger.trace("reloadWebView#2");
	    	if (wv != null) {
				if(WebViewHolder.getInstance().getUrl() == null || WebViewHolder.getInstance().getUrl().isEmpty()) {
					wv.reload();
				}else{
					launchUrl(WebViewHolder.getInstance().getUrl());
				}
	    		reloading = true;
	    	}
        }
    }
    
    /**
     * 再ロード実装
     *
     * @param str URL
     * URL
     */
    public void retryWebView(final String str)
    {
		Debug.Logger.trace("retryWebView");
    	if(webView != null)
    	{
			String url = str;
			if (url.startsWith("seven://")) {
				Debug.Logger.debug("NewSeven", "launch : " + url);
				if(getDelegate() != null) {
					getDelegate().onSevenScheme(url);
				}
				return;
			} else if (url.startsWith("cacheclear://")) {
				WebView wv = (WebView)webView;
				wv.clearCache(true);
				wv.reload();
				return;
			}
			
			boolean simu = false;
			boolean lock = false;

			if (getDelegate() != null) {
				simu = getDelegate().isSimuMode();
				if (simu)
					lock = getDelegate().isSimuLocked();
			}
			
			if (!url.contains("?simu=1") && !url.contains("?") && simu && !lock) {
				url += "?simu=1";
			} else if (!url.contains("simu=1") && simu && !lock) {
				url += "&simu=1";
			}

			if(url.contains("offer=flg")){
				url = url.replace("offer=flg","offer=0");
			}

			if(url.contains("model_res_type=num")){
				String model_res_type = nativeModelResTypeParam();
				url = url.replace("model_res_type=num","model_res_type="+model_res_type);
			}
			final String finalUrl = url;
			new Thread( new Runnable() {
				@Override
				public void run()
				{
					BufferedReader in = null;
					try {
						handler.post(new Runnable() {
							@Override
							public void run()
							{
								((WebView)webView).loadUrl(finalUrl);
							}
						});
						
						if (getDelegate() != null) {
							getDelegate().onUrlLoad(finalUrl);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (connection != null) {
							InputStream is = null;
							try {
								is = connection.getErrorStream();
								in = new BufferedReader(new InputStreamReader(is, "utf-8"));
								String line;
								while ((line = in.readLine()) != null) {
									Debug.Logger.error("WebView", line);
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							} finally {
								if (is != null) {
									try {
										is.close();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								}
								if (getDelegate() != null)
									getDelegate().onLoadFailed();
							}
						}
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (connection != null)
							connection.disconnect();
					}
				}
			}).start();
		}
    }
    
    /**
     * WebViewタイプ指定
     *
     * @param view_type ビュータイプ
     * ビュータイプ
     */
    public void setViewType(int view_type) {
        // Changing the type resets the page number to 0.
        viewType = view_type;
        viewPage = 0;
    }
    
    /**
     * WebViewタイプ取得実装
     *
     */
    public int getViewType() {
        return viewType;
    }
    
    /**
     * ページ番号指定
     *
     * @param view_page ページ番号
     * ページ番号
     */
    public void setViewPage(int view_page) {
        viewPage = view_page;
    }
    
    /**
     * ページ番号取得実装
     *
     */
    public int getViewPage() {
        return viewPage;
    }
    
    /**
     * アニメーションタイプ指定
     *
     * @param type アニメーション種別
     * アニメーション種別
     */
    public void setAnimeType(int type) {
        animeType = type;
    }
    
    /**
     * アニメーションタイプ取得実装
     *
     */
    public int getAnimeType() {
        return animeType;
    }
    	
	/**
	 * Webview取得
	 *
	 */
	public View getWebView()
	{
		return (View)webView;
	}

	public void setHtmlDialogView(final String html, final int view_type) {
		// All work is posted to the main looper and nothing happens before initView creates the
		// handler. With a main WebView, a dialog WebView is created or reused in portal mode, the
		// main view is hidden and reframed to view_type if a page was loaded, and the HTML fills
		// the wait layout; without one, the HTML is only kept in tmpHtml for onResume.
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Debug.Logger.debug("CustomRootWebView", "setHtmlDialogView");
					htmlDialogShown = true;
					if (webView != null) {
						if (htmlDialogView == null || !SevenApplication.portalEnabled) {
							htmlDialogView = new WebView(getContext());
							((WebView) htmlDialogView).resumeTimers();
						}
						if (isWebLoaded()) {
							webView.setVisibility(GONE);
							initWebViewFrame(view_type);
						}
						htmlDialogView.setBackgroundColor(Color.TRANSPARENT);
						RelativeLayout waitLayout = (RelativeLayout) rootView.findViewById(R.id.waitLayout);

						RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						Debug.Logger.debug("WebView", dialogParams.toString());
						Debug.Logger.debug("WebView", "width:" + dialogParams.width);
						Debug.Logger.debug("WebView", "height:" + dialogParams.height);
						dialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						// a dialog view kept from before (portal mode) is taken out first, so it is added once
						waitLayout.removeView(htmlDialogView);
						waitLayout.addView(htmlDialogView, dialogParams);
						// initWebView gives the dialog its own HtmlWebViewClient, sets the session
						// cookie when url is set, and runs any pending static action.
						initWebView(htmlDialogView, true);
						tmpHtml = html;
						loadHtmlData((WebView) htmlDialogView, "file:///", html, null, false);
					}else{
						tmpHtml = html;
					}
					Debug.Logger.debug("CustomRootWebView", "setHtmlDialogView html:"+html);
				}
			});
		}
	}

	public void closeHtmlDialogView()
	{
		Debug.Logger.debug("snwWebView", "closeHtmlDialogView");
		// htmlDialogShown and tmpHtml are cleared at once while the view removal is posted;
		// outside portal mode the dialog WebView is destroyed, in portal mode it stays attached.
		// With no dialog view, the delegate's closeHtmlDialog is called instead.
		htmlDialogShown = false;
		tmpHtml = "";
		if (htmlDialogView != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (rootView != null) {
						RelativeLayout waitLayout = (RelativeLayout) rootView.findViewById(R.id.waitLayout);

						if (htmlDialogView != null) {
							if(!SevenApplication.portalEnabled) {
								waitLayout.removeView(htmlDialogView);
								destroyWebView(htmlDialogView);
								htmlDialogView = null;
							}
							readyFlg = false;
						}
					}
				}
			});
		} else {
			if (getDelegate() != null)
				getDelegate().closeHtmlDialog();
		}
	}

	public boolean hasHtmlDialog()
	{
		return htmlDialogView != null;
	}
	
	public boolean isFinished()
	{
		return finishFlg;
	}
	
	public void setFinishFlg(boolean flag)
	{
		finishFlg = flag;
	}

	public boolean isWebLoaded()
	{
		return webLoaded;
	}
	
	public boolean isLoading()
	{
		// True while a page was started or a dialog is shown; onAnimationEnd combines it with
		// hasHtmlDialog to keep the view alive for an open dialog.
		return webLoaded || htmlDialogShown;
	}
	
    /**
     * マイプレイデータHTML表示
     *
     * @param html 表示するHTML
     */
    public void setMyPlayDataHtml(final String html)
    {
		// In play-data mode writes the HTML straight into the main WebView on the calling thread.
		// Otherwise it builds a dialog like setHtmlDialogView but at 80% of the display height,
		// without hiding the main view or resuming timers; a 1920 px display gives 1536 px.
		if (isMyPlayData)
		{
			((WebView)webView).setBackgroundColor(Color.TRANSPARENT);
			loadHtmlData((WebView)webView, "file:///", html, null, false);
			readyFlg = true;
		}
		else
		{
			handler.post(new Runnable() {
				@Override
				public void run() {
					Debug.Logger.debug("WebView", "setHtmlDialogView");
					if (webView != null) {
						if (htmlDialogView == null || !SevenApplication.portalEnabled)
							htmlDialogView = new WebView(getContext());

						htmlDialogView.setBackgroundColor(Color.TRANSPARENT);
						RelativeLayout waitLayout = (RelativeLayout) rootView.findViewById(R.id.waitLayout);
						RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(getDisplayHeight() * 0.8f + 0.5f));
						Debug.Logger.debug("WebView", dialogParams.toString());
						Debug.Logger.debug("WebView", "width:" + dialogParams.width);
						Debug.Logger.debug("WebView", "height:" + dialogParams.height);
						dialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						// a dialog view kept from before (portal mode) is taken out first, so it is added once
						waitLayout.removeView(htmlDialogView);
						waitLayout.addView(htmlDialogView, dialogParams);
						initWebView(htmlDialogView, true);
						loadHtmlData((WebView) htmlDialogView, "file:///", html, null, false);
					} else {
						tmpHtml = html;
					}
				}
			});
		}
    }

	public void setResumedLoadUrl(String url){
		// Overrides the URL used by the next onResume or onResumeLite rebuild; onResume's rebuild
		// branch and createWebView clear it, so it applies once.
		resumedUrl = url;
		Debug.Logger.debug("NewSeven", "setResumedLoadUrl : " + resumedUrl);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Ignored when no animation is recorded. Otherwise the animation is cleared, and for
		// DIS_START the WebView is hidden; if a dialog exists and isLoading is true, only
		// webLoaded is cleared and the view kept, else finishView is posted.
		Debug.Logger.debug("CustomRootWebView", "onAnimationEnd");
		if(this.animation != null)
		{
			AnimationObject.Mode mode = this.animation.getMode();
	
			this.animation = null;
			if(this.webView != null)
			{
				this.webView.setAnimation( null );
				this.webView.invalidate();
	
				if( mode == AnimationObject.Mode.DIS_START )
				{
					this.webView.setVisibility(View.INVISIBLE);
					
					if (hasHtmlDialog() && isLoading())
					{
						webLoaded = false;
						return;
					}

					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								finishView();
							}
						});
					}
				}
			}
		}
	}

	public void initFrameOnce() {
		// Call after createWebView and setDisplaySize; it frames and starts the entry animation
		// once, until createWebView, onDestroy or toggleFrameInitialized resets the flag.
		if(!frameInitialized) {
			initWebViewFrame(viewType);
			setAnimationWebView(animeType);
			frameInitialized = true;
		}
	}
	
	public void closeWebView() {
		// Stops loading and detaches both clients in every mode, but only outside portal mode are
		// the views destroyed and nulled; the holder URLs are logged, not cleared.
		Debug.Logger.trace("CustomRootWebView#closeWebView");
		webLoaded = false;
		Debug.Logger.trace("CustomRootWebView#closeWebView setUrl:"+WebViewHolder.getInstance().getUrl()+" setRetryUrl:"+WebViewHolder.getInstance().getRetryUrl());
		if (timeoutTimer != null)
		{
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		if (webView != null) {
			WebView vw = (WebView)webView;
			vw.stopLoading();
			vw.setWebChromeClient(null);
			vw.setWebViewClient(null);
			if(!SevenApplication.portalEnabled) {
				destroyView(webView);
				webView = null;
				destroyView((ViewGroup) rootView);
				rootView = null;
				vw.destroy();
			}
		}
		Debug.Logger.trace("CustomRootWebView#closeWebView_");
	}

	/** Takes this view out of its container (webViewContainer). */
	public void detachView() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	/** Frees the views, as the activity's other teardowns do with onDestroy. */
	public void releaseView() {
		// Same as onDestroy, so in portal mode the views are kept and only the holder URL, timer,
		// animation and delegate are reset.
		onDestroy();
	}

	/** True when a page is shown, false when an HTML dialog is. */
	public boolean isWebViewMode() {
		// hasHtmlDialog is true whenever htmlDialogView is non-null, which in portal mode remains
		// so after closeHtmlDialogView.
		return !hasHtmlDialog();
	}

	public void toggleFrameInitialized(){
		// Flips rather than sets, so two calls cancel out; while true, initFrameOnce skips framing
		// and animation.
		frameInitialized = !frameInitialized;
	}

	public void setDisplaySize(int width, int height, float density) {
		// Must precede initWebViewFrame; density is only stored for getDensity and plays no part
		// in framing.
		Debug.Logger.debug("CustomRootWebView", "DisplaySize displayWidth:["+width+"]displayHeight:["+height+"]");
		displayWidth = width;
		displayHeight = height;
		this.density = density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Debug.Logger.debug("CustomRootWebView", "onInterceptTouchEvent()");
		// Claims every touch for this view's own onTouchEvent; dispatchTouchEvent below gets
		// around that by offering each event to the children directly first.
		return true;

	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Debug.Logger.debug("CustomRootWebView", "dispatchTouchEvent() / motionEvent = "+event.getX()+","+event.getY());
		View v = (View)getParent();
		Debug.Logger.debug("CustomRootWebView", "dispatchTouchEvent() / parent = "+v.getLeft()+","+v.getTop());
		// Children are asked in index order and the first that consumes the event ends dispatch,
		// so rootView, added in initView, sees events before anything added later; only if none
		// consumes does the normal path run.
		for(int num = 0; num < getChildCount(); num++){
			Debug.Logger.debug("CustomRootWebView", "dispatchTouchEvent() / num = "+(num+1));
			if(getChildAt(num).dispatchTouchEvent(event)){
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public float getDensity() {
		return density;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

}
