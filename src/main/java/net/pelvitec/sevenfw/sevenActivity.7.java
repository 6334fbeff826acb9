package net.pelvitec.sevenfw;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpCookie;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

import org.apache.http.impl.cookie.BasicClientCookie2;

/**
 * Activity that hosts the game surface, the HTML and web views, and the loading, indicator and
 * cover overlays. Most methods that touch views post their work to mainHandler so the views are
 * only changed on the UI thread.
 */
public class sevenActivity extends FragmentActivity implements SurfaceHolder.Callback,
		CustomRootWebView.Delegate, DialogManager.DialogListener {

	private Object								pauseLock				= new Object();

	private RelativeLayout						rootLayout				= null;
	private ProgressBar							progressBar				= null;
	private MainLayout							rootLayout2				= null;

	private Handler								mainHandler;
	private GameSurfaceView						surfaceView				= null;
	private InputMethodManager					inputMethodManager;
	private ClipboardManager					clipboardManager;
	private ConnectionInfo						connectionInfo;
	private Vector<String>						loadingImagePaths;
	private LoadingScreenView					loadingScreen;
	private ImageView							coverImage;

	private WebViewLayout						webViewContainer;

	private int									surfaceHeight;
	private int									frameWidth, frameHeight;
	private int									frameIndex;
	private int									counter					= 0;
	private boolean								eventFlag				= false;
	private boolean								readyFlag				= false;
	private boolean								finishRequested;
	private static Context						appContext;
	private static Object						syncLock;
	private static List<PendingAudio>			pendingAudioList;
	private static boolean						isInitialized;
	private static String						baseUrl;
	public static int							currentState;
	private CustomRootWebView					rootWebView;
	private CustomRootWebView					secondaryWebView;

	private String								loginUrl				= null;
	private String								loginDomain				= null;
	private String								loginToken				= null;
	private String								loginSession			= null;
	private String								appType					= null;

	private String								playbitTid				= "";
	private String								gabuId					= "";
	private String								customUrl				= "";
	private String								currentDialogUrl		= "";

	private AdfurikunMovieReward				movieReward;
	private boolean								adfurikunPrepared;

	private boolean								screenCoverShown;

	public void setResumedLoadUrl(String url) {
		rootWebView.setResumedLoadUrl(url);

	}

	/**
	 * Shows a non-cancelable confirmation dialog on the UI thread. OK copies customUrl into
	 * currentDialogUrl, and Cancel clears it. Nothing happens when mainHandler is null.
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
					// This runs right after show() returns, before the user has answered.
					nativeShowingEndDialog(true);
					Debug.Logger.log("log_custom_3:"+currentDialogUrl);

				}
			});

		}
	}

	public void setWebViewLoginInfo(String url, String domain, String uid, String sid) {

		Debug.Logger.error("sevenActivity", "url:" + url);
		Debug.Logger.error("sevenActivity", "domain:" + domain);
		Debug.Logger.error("sevenActivity", "uid:" + uid);
		Debug.Logger.error("sevenActivity", "sid:" + (sid != null ? "***" : null));
		loginUrl = url;
		loginDomain = domain;
		// baseUrl always uses https, whatever scheme the url argument has.
		baseUrl = "https://" + domain;
		loginToken = uid;
		loginSession = sid;
		appType = SevenApplication.portalMode;
		try {
			Debug.Logger.error("sevenActivity", "set cookie WebView");
			CookieManager cookieManager = CookieManager.getInstance();
			// From API 24 the cookies are committed with CookieManager.flush(); older releases
			// need CookieSyncManager. The HttpCookie objects are only built and logged. The
			// cookies actually stored come from the setCookie strings below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// For Android N, use HttpCookie
				HttpCookie cookieUid = new HttpCookie("next_uid", uid);
				// 60 * 60 * 72 = 259,200 seconds, i.e. 72 hours. The setCookie strings use the
				// same lifetime in milliseconds.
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
				// Locale.US keeps day and month names in English on any device. The zone must be
				// GMT because the literal " GMT" suffix is appended after formatting.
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
				// On older releases CookieSyncManager must exist before cookies are synced.
				// startSync begins background syncing, and sync() at the end requests the write.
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
	 * Returns 1 only when the reward object exists, the prepared flag is set and the SDK reports
	 * it is prepared; otherwise returns 0.
	 */
	public int readyMovieReward() {
		if (movieReward != null && adfurikunPrepared && movieReward.isPrepared()) {
			return 1;
		}
		return 0;
	}

	/**
	 * The position is applied only to a GAB-banner root view. The static pachiGabOffsetX is still
	 * updated when the view is null or of another type.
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
	 * no view yet creates one, a finished view only queues the content in connectionInfo, and a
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

							// The size is read from the container's current width and height,
							// which are 0 until the container has been laid out.
							secondaryWebView.setDisplaySize(webViewContainer.getWidth(),
														webViewContainer.getHeight(),
														getResources().getDisplayMetrics().density);
							secondaryWebView.initView();

							webViewContainer.addView(secondaryWebView);

							// initFrameOnce runs only after the view has been added to the
							// container.
							secondaryWebView.initFrameOnce();
						} else if (secondaryWebView.isFinished()) {
							Debug.Logger.debug("sevenActivity", "setHtmlDialogView isFinishFlg");
							connectionInfo = new ConnectionInfo();
							connectionInfo.url = null;
							connectionInfo.html = data;
							connectionInfo.viewType = type;
							connectionInfo.animeType = 0;
							connectionInfo.finishFlag = false;
						} else {
							Debug.Logger.debug("sevenActivity", "setHtmlDialogView no isFinishFlg");
							// portalモードかつ、secondaryWebView生成済み & secondarytype == CLOSED状態以外なので、
							// 既存のsecondaryWebViewを流用し、setHtmlDialogView実行

							webViewContainer.addView(secondaryWebView);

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
							connectionInfo = new ConnectionInfo();
							connectionInfo.url = null;
							connectionInfo.html = data;
							connectionInfo.viewType = type;
							connectionInfo.animeType = 0;
							connectionInfo.finishFlag = false;

						} else {
							Debug.Logger.debug("sevenActivity", "setHtmlDialogView rootWebView setHtmldialog");
							rootWebView.setHtmlDialogView(data, type);
						}

					}

				}
			});
		}
	}

	public void setIndicator(final int offset_x, final int offset_y) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (rootLayout != null) {
					removeIndicator();
				}

				// Any previous indicator is removed before a new layout is built.
				rootLayout = new RelativeLayout(getApplicationContext());
				progressBar = new ProgressBar(sevenActivity.this, null, android.R.attr.progressBarStyle);

				RelativeLayout.LayoutParams params;

				float dicegn = getResources().getDisplayMetrics().density;
				// Spinner size is 32 dp rounded to the nearest pixel. At density 2.0 this gives 64
				// px. An offset of (100, 50) then gives margins of (132, 82).
				int size = (int) (32 * dicegn + 0.5f);
				params = new RelativeLayout.LayoutParams(size, size);
				params.setMargins(offset_x + (size / 2), offset_y + (size / 2), 0, 0);

				rootLayout.addView(progressBar, params);
				rootLayout2.addView(rootLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			}
		});
	}

	/**
	 * Type 0 sets movie sound and type 1 sets ad-network test mode. Any non-zero onoff means true,
	 * and other types are ignored.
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
	 * Both references are cleared so a later setIndicator starts from scratch.
	 */
	public void removeIndicator() {
		mainHandler.post(new Runnable() {
			public void run() {
				if (rootLayout != null) {
					if (progressBar != null) {
						rootLayout2.removeView(progressBar);
						progressBar = null;
					}

					rootLayout2.removeView(rootLayout);
					rootLayout = null;
				}
			}
		});
	}

	/**
	 * The loading screen's timers are stopped before it is detached. The image path list is
	 * cleared in the same step, and only when a screen was present.
	 */
	public void removeLoadingScreen() {
		Debug.Logger.log("sevenActivity#removeLodingScreen()");
		mainHandler.post(new Runnable() {
			public void run() {
				if (loadingScreen != null) {
					loadingScreen.stopTimers();
					rootLayout2.removeView(loadingScreen);
					loadingScreen = null;
					loadingImagePaths.clear();
				}
			}
		});
	}

	/**
	 * Does nothing unless Debug.supportRemoveSurfaceView is set. The touch listener is dropped
	 * before the view is detached.
	 */
	public void removeSurfaceView() {
		Debug.Logger.error("sevenActivity", "checkFlow_removeSurfaceView");
		if (Debug.supportRemoveSurfaceView) {
			mainHandler.post(new Runnable() {
				public void run() {
					surfaceView.setOnTouchListener(null);
					rootLayout2.removeView(surfaceView);
					surfaceView = null;
					System.gc();
				}
			});
		}
	}

	/**
	 * The cover is removed after 1000 ms. screenCoverShown stays true until then, so screenCoverON
	 * in that window does not add the image a second time.
	 */
	public void screenCoverOFF() {
		if (screenCoverShown) {
				mainHandler.postDelayed(new Runnable() {
				public void run() {
					rootLayout2.removeView(coverImage);
					screenCoverShown = false;
					nativeSetScreenCoverFlag(false);
				}
			}, 1000);
		}
	}

	/**
	 * Runs directly on the main thread and posts itself otherwise. The flag check keeps coverImage
	 * from being added twice.
	 */
	public void screenCoverON() {
		if (isOnMainThread()) {
			if (!screenCoverShown) {
				rootLayout2.addView(coverImage);
			}
			screenCoverShown = true;
			nativeSetScreenCoverFlag(true);
		} else {
			mainHandler.post(new Runnable() {
				public void run() {
					if (!screenCoverShown) {
						rootLayout2.addView(coverImage);
					}
					screenCoverShown = true;
					nativeSetScreenCoverFlag(true);
				}
			});
		}
	}

	/**
	 * Shares text alone when imgcount is 0 or imageData is empty. Otherwise the bytes are written
	 * to cache/images/tmpImage.png, replacing any earlier file. The file is then shared as a
	 * FileProvider URI with the authority package name + ".fileprovider".
	 */
	public void postTweetWithImage(String text, byte[] imageData, int imgcount) {
		try {
			Intent share = new Intent(android.content.Intent.ACTION_SEND);

			String tmpFileName = "tmpImage.png";
			File file = null;

			// タグをシェアテキストにアタッチ
			share.putExtra(android.content.Intent.EXTRA_TEXT, text);

			// do/while(false) lets each break skip the image steps.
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
				// byte配列からファイルに書き込み
				outputStream.write(imageData);
				// flush
				outputStream.flush();
				// ファイルClose
				outputStream.close();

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
				// Only activities whose class name contains "twitter" are offered.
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
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
				startActivity(chooserIntent);
			} else {
				// With no match, the store page for the app is opened in a new task.
				Uri twllterUri = Uri.parse("market://details?id=com.twitter.android");
				Intent twitterIntent = new Intent(Intent.ACTION_VIEW, twllterUri);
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
	 * connectionInfo is replayed on the main thread.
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

			if (connectionInfo != null) {
				// Loadingscreen削除直後にWebviewを再表示
				if (mainHandler != null) {
					mainHandler.post(new Runnable() {
						public void run() {
							if (rootWebView == null) {

								rootWebView = new CustomRootWebView(sevenActivity.this, connectionInfo.viewType, connectionInfo.animeType, connectionInfo.finishFlag, connectionInfo.html, connectionInfo.url, false);
								rootWebView.setDelegate(sevenActivity.this);

								rootWebView.setDisplaySize(webViewContainer.getWidth(),
															webViewContainer.getHeight(),
															getResources().getDisplayMetrics().density);
								rootWebView.initView();

								webViewContainer.addView(rootWebView);

								rootWebView.initFrameOnce();
								connectionInfo = null;

							} else {

								// An existing view is rebuilt in place. Only the creation branch
								// above clears connectionInfo.
								rootWebView.createWebView(connectionInfo.viewType, connectionInfo.animeType, connectionInfo.finishFlag, connectionInfo.html, connectionInfo.url, false);
								rootWebView.initFrameOnce();
							}

						}
					});
				}
			}

		}
	}

	/**
	 * A deferred web-view request; url is null when html carries the content.
	 */
	static class ConnectionInfo {
		public String	url;
		public String	html;
		public int		viewType;
		public int		animeType;
		public boolean	finishFlag;
	}
}
