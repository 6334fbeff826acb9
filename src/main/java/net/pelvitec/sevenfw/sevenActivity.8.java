package net.pelvitec.sevenfw;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;

/**
 * Hosts the native-drawn SurfaceView and the Android views layered over it. View work is posted to
 * mainHandler so it runs on that handler's looper thread, whichever thread makes the call.
 */
public class sevenActivity extends FragmentActivity implements SurfaceHolder.Callback ,  CustomRootWebView.Delegate ,SnwDialogFragment.DialogListener
{
	private static sevenActivity instance;
	
	private RelativeLayout rootLayout;
	private MainLayout rootLayout2;
	private LoadingScreenView loadingScreen;
	
	private AnimationDrawable loadingAnimation;
	private static Context appContext;
	private boolean finishRequested;
	private static Object lock;
	private static List<PendingAudio> pendingAudios;
	
	public static int dialogId;
	private static boolean connecting2;
	private boolean textFieldShowing = false;
	private View textFieldView = null;
	private static boolean surfaceChanging;
	
	private static long lastFrameTime;
	private Paint paint;
	
	private Vector<String> loadingImagePaths;
	private int frameIndex;
	private int frameWidth;
	private int frameHeight;
	private View waitDialogView;
	private ImageView coverImage;
	private InputMethodManager inputMethodManager;
	private ClipboardManager clipboardManager;
	private TextView connectLabel;
	private TextView debugTextView;
	
	private SurfaceHolder surfaceHolder = null;
	private WebViewLayout webViewContainer;
	SurfaceHolder callbackSurfaceHolder;
	private boolean surfaceReady = false;
	private int surfaceWidth;
	private int surfaceHeight;
	private Object pauseLock = new Object();
	private Thread connectThread = null;
	
	private Handler mainHandler;
	
	private AdfurikunMovieReward movieReward;
	private int movieLoadState;
	private AdfurikunMovieRewardListener movieRewardListener;
	private ConnectionInfo connectionInfo; 
	private List<Integer> idList;
	private long eventTime;
	
	private CustomRootWebView rootWebView;

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

		int height = getDrawScaleY();
		int width = getDrawScaleX();

		// Both flags change under pauseLock so other threads holding the lock see them together.
		// surfaceChanging stays true for the whole native resize call.
		synchronized (pauseLock)
		{
			surfaceReady = true;
			surfaceChanging = true;
		}
		
		nativeOnSurfaceChanged(height, width, this);
		surfaceWidth = height;
		surfaceHeight = width; 
		
		synchronized (pauseLock)
		{
			surfaceChanging = false;
		}
        
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		
		callbackSurfaceHolder = surfaceholder;
		Debug.Logger.e("sevenActivity","checkFlow_surfaceCreated");
		surfaceHolder = surfaceholder;
		// Not ready until surfaceChanged reports a size. Android calls surfaceChanged at least
		// once after surfaceCreated.
		surfaceReady = false;
		// The native side receives the surface before the draw thread starts.
		nativeOnSurfaceCreated(surfaceholder.getSurface());
		
		startDrawThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Debug.Logger.e("sevenActivity","checkFlow_surfaceDestroyed");
		// With debugging enabled the draw thread is left running after the surface goes away.
		if(!Debug.debugEnabled) stopDrawThread();
		
		nativeOnSurfaceDestroyed(surfaceHolder.getSurface());
	}

	/**
	 * Plain holder; the body array is kept as passed.
	 */
	static class PendingAudio {
		public String name;
		public byte[] body;
		public long offset;
		public int kind;
		public int flags;
		/**
		 * Stores the arguments unchanged.
		 */
		public PendingAudio(String name, byte[] body, long offset, int kind, int flags) {
			this.name = name;
			this.body = body;
			this.offset = offset;
			this.kind = kind;
			this.flags = flags;
		}
	}

	public static class DialogButton {}

	private enum NetworkType {
		NONE,
		WIFI,
		MOBILEDATA
	}

	public void vibrate() {
		Debug.Logger.log("Vibrate#vibrate()");
		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// No initial delay, then 500 ms on. A repeat index of -1 plays the pattern once.
		long[] pattern = {0, 500};
		// VibrationEffect exists from API 26; older releases use the long[] overload.
		if (Build.VERSION.SDK_INT >= 26) {
		    vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
		} else {
			vibrator.vibrate(pattern, -1);
		}
	}
	

	public Bitmap createStringTexture(String s, int alpha, int red, int green, int blue, int pointSize) {
		
		paint.setAntiAlias(true);

		// Each channel is clamped to 0..255 because Color.argb packs each into 8 bits. For
		// example, red 300 becomes 255 and -5 becomes 0.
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
		
		// String.split drops trailing empty pieces, so "a\n\n" gives one line and "\n" gives none.
		// The guard below keeps lines at least 1, and "" splits to one empty line.
		String[] strings = s.split("\n");
		
		int lines = (strings.length > 0) ? strings.length : 1;
		paint.setColor(Color.argb(alpha, red, green, blue));
		paint.setTextSize(pointSize);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Ascent is negative, so this is the full line height. For example, ascent -28 and descent
		// 7 give h = 35.
		int h = (int) (metrics.descent - metrics.ascent);
		// Starting at 2 keeps the bitmap width above zero when every line measures 0 wide, since
		// createBitmap rejects a zero width.
		int w = 2;
		
		for (String string : strings) {
			int sw = (int) paint.measureText(string);
			w = (sw > w) ? sw : w;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(w, h * lines, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		for (int i = 0; i < strings.length; i++) {
			// The baseline is -(ascent+descent)/2 + (descent-ascent)/2, which reduces to -ascent,
			// plus i*h per line. With ascent -28 and descent 7 that gives 10.5 + 17.5 = 28, then
			// 63, 98 and so on.
			canvas.drawText(strings[i],
					0.0f, // x 座標 (ここでは 0)
					- ((metrics.ascent + metrics.descent) / 2.0f) // y 座標
							+ ((metrics.descent - metrics.ascent) / 2.0f)
							+ (i * h), paint);  // y 座標
		}
		
		return bitmap;
		
	}
	
	public void startExternalBrowser(String url) {
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        // When no activity can handle the URL, startActivity throws. That is logged and the
	        // call returns normally.
	        try {
	            startActivity(intent);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }     
	}
	
	public void startMovieReward() {
		// When no ad is prepared the call does nothing. play itself runs on the main handler.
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
		mainHandler.post(new Runnable() {
			public void run() {
				nativeSnwSdkInit(sevenActivity.this);
			}
		});
	}

	/**
	 * The class is looked up by name at run time, so any failure to find or call closeAll is only
	 * logged.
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
	 * An empty or null title or message is left off. The dialog cannot be dismissed with back or
	 * an outside tap.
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
				
				// DialogButton carries no handler; any button aborts with a NullPointerException
				for (int i = 0; i < buttons.length; i++) {
					if( i==0 ){
						final DialogButton _button = buttons[i];
						throw null;
					}
					if( i==1 ){
						final DialogButton _button = buttons[i];
						throw null;
					}
					if( i==2 ){
						final DialogButton _button = buttons[i];
						throw null;
					}
				}
				 
				builder.setCancelable(false);

				// Alertを表示
				builder.create().show();
			}

		});
	}

	public void showLoadingScreen(float x, float y) {
		Debug.Logger.log("sevenActivity#showLodingScreen()");
		mainHandler.post(new Runnable() {
			public void run() {
				loadingScreen = new LoadingScreenView(getApplicationContext(), loadingImagePaths, frameIndex, frameWidth, frameHeight, x, y);
				rootLayout2.addView(loadingScreen);
				// Keeps the debug overlay above the newly added loading screen.
				if(debugTextView != null) {
					rootLayout2.bringChildToFront(debugTextView);
				}
			}
		});
	}

	public void showTextField() {
		// Set before posting so callers see true at once. Only the Enter button clears it.
		textFieldShowing = true;
		mainHandler.post(new Runnable() {
			public void run() {
				final EditText textField = (EditText) textFieldView.findViewById(jp.sammynet.next.ort.a0001.R.id.TextField);
				((Button) textFieldView.findViewById(jp.sammynet.next.ort.a0001.R.id.EnterBtn))
						.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						inputMethodManager.hideSoftInputFromWindow(textFieldView.getWindowToken(), 0);
						rootLayout2.requestFocus();
						// The text goes to native code before the field is emptied and removed.
						sevenActivity.textFieldCallback(((SpannableStringBuilder) textField.getText()).toString());
						textField.setText("");
						rootLayout2.removeView(textFieldView);
						textFieldShowing = false;
					}
				});
				rootLayout2.addView(textFieldView);
				textField.requestFocus();
				// 2 is InputMethodManager.SHOW_FORCED.
				inputMethodManager.showSoftInput(textField, 2);
			}
		});
	}

	public int showWaitDialog() {
		// Only one wait dialog at a time. The 0 goes into idList before posting, so a second call
		// made before the post runs finds the list non-empty and does nothing. The result is
		// always 0.
		if(idList != null && rootLayout2 != null && waitDialogView == null && idList.isEmpty()) {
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
						ImageView cover = coverImage;
						loadingAnimation.start();
					}
				}
			});
		}
		return 0;
	}
	
	/**
	 * The first call builds the web view. After that, a finished view only stores the request in
	 * connectionInfo, and a live one leaves the reset to native code.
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
						connectionInfo = null;
						
					} else {
						
						if(rootWebView.isFinished()) {
							connectionInfo = new ConnectionInfo();
							connectionInfo.url = null;
							connectionInfo.html = null;
							connectionInfo.viewType = type;
							connectionInfo.animeType = 0;
							connectionInfo.finishFlag = true;
						} else {
							nativeInitMyPlayData();
						}
						
					}
				}
			});
		}
	}
	 
	 public void startWebView(String url, String postBody, final int type, final int animeType) {

	        Debug.Logger.e("sevenActivity", "startWebView:url[" + url + "] / postBody:[" + postBody + "]");

	        if(postBody != null) {
	            // postBody becomes a query string: "a?x=1" plus "y=2" gives "a?x=1&y=2", and "a"
	            // gives "a?y=2". url must not be null when postBody is given.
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
	                        connectionInfo = null;
	                    } else {
	                        // A finished view keeps the request in connectionInfo. With the portal
	                        // enabled, it is also reattached and re-pointed at finalUrl.
	                        if(rootWebView.isFinished()) {
	                            Debug.Logger.debug("sevenActivity", "rootWebView\u3000finishFlg");
	                            connectionInfo = new ConnectionInfo();
	                            connectionInfo.url = finalUrl;
	                            connectionInfo.html = null;
	                            connectionInfo.viewType = type;
	                            connectionInfo.animeType = animeType;
	                            connectionInfo.finishFlag = false;
	                            if(SevenApplication.portalEnabled)
	                            {
	                            	rootWebView.setDelegate(sevenActivity.this);
	                            	// Added back to the container only when it has been detached.
	                            	if(rootWebView.getParent() == null){
	                					webViewContainer.addView(rootWebView);
	                					if(CustomRootWebView.AnimeType.fromIndex(animeType) == CustomRootWebView.AnimeType.WEB_ANIME_TYPE_NODE) {
	                						WebViewHolder.getInstance().setErrorListener(CustomRootWebView.AnimeType.WEB_ANIME_TYPE_STOP);
	                					}
	                					
	                				}
	                            	if(rootWebView != null){
	                            		WebViewHolder.getInstance().setUrl(finalUrl);
	                					WebViewHolder.getInstance().setErrorListener(CustomRootWebView.AnimeType.fromIndex(animeType));
	                					WebViewHolder.getInstance().setLoadListener(CustomRootWebView.WebType.fromIndex(type));
	                					WebViewHolder.getInstance().setPending(false);
	                					rootWebView.onResumeLite();
	                				}
	                            }

	                        } else {
	                            // An unfinished view is reused. The native dialog stack is cleared
	                            // and the old page closed before new content is created.
	                            Debug.Logger.debug("sevenActivity", "rootWebView\u3000no finishd");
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

	public void startWebViewAnimation(final int index, final int type, final int animeType) {

	        // Both checks run on the calling thread, before posting. No view, or a finished one,
	        // means no animation.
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
	
	public static native void nativeShowingEndDialog(boolean b);
	public static native byte nativeGetActivityGpuAccelerationFlag();
	public static native void connectCallBack(String httpProtocol, String host, byte[] BODY, long RESPONSE_CODE);
	public static native void JNIonCreate(String xml_file_name, String[] classnames, Context context, SurfaceView view);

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
	public static native void nativeSetUrlScheme(Activity activity, String seralnumberCR);
	public static native void nativeSetDebugLoginId(String snwid);
	public static native void nativeOnWindowFocusActive(int x, int y);
	public static native void nativeConnectGabu();
	public static native void nativeConnectedInWebView();
	public static native void nativeLoadDebugFlag();
	public static native boolean nativeIsSlot();
	public static native boolean nativeIsWaitSlot();
	public static native boolean nativeIsShowingPlatformWebView();
	public static native void textFieldCallback(String text);

	/**
	 * Paired with nativeStopAnimation, which visibleWebView calls once the web view is shown.
	 */
	public static native void nativeStartAnimation();
	public static native void nativeStopAnimation();

	/**
	 * The unchecked cast lets a checked exception escape without a throws clause, because T is
	 * erased. The return type lets callers write "throw sneakyThrow(t)".
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	  throw (T) t;
	}

	/**
	 * Fills an opaque black rectangle in view coordinates. For example, l=10, t=20, w=100, h=50
	 * covers 10,20 to 110,70.
	 */
	static class BlackRectView extends View {
		private Paint paint = new Paint();

		private int width = 0;
		private int height = 0;
		private int left = 0;
		private int top = 0;

		public BlackRectView(Context arg0, int w, int h, int l, int t) {
			super(arg0);

			width = w;
			height = h;
			left = l;
			top = t;

		}


		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			paint.setColor(Color.BLACK);
			paint.setAlpha(255);
			canvas.drawRect(
					left,
					top,
					left + width,
					top + height,
					paint);

		}

	}

	/**
	 * A request held while the web view is finished. finishFlag is true from startMyPlayData,
	 * whose url is null, and false from startWebView.
	 */
	static class ConnectionInfo {
		public String url;
		public String html;
		public int viewType;
		public int animeType;
		public boolean finishFlag;
	}

}
