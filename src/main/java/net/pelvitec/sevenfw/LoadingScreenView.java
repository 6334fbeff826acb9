/*
 * Builds a loading overlay from an inflated layout: an animated indicator, a tip line that cycles
 * through the given strings, and a "Now Loading" label whose trailing dots cycle from one to
 * three. Two daemon timers drive the cycling, and each tick is posted through a main-looper
 * Handler, so the views are only changed on the UI thread. Touching the tips area jumps to the
 * next tip and restarts the tip timer. The owner calls stopTimers to end the ticking.
 */
package net.pelvitec.sevenfw;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import jp.sammynet.next.ort.a0001.R;

public class LoadingScreenView extends FrameLayout {
    private View rootView;
    private TextView loadingText;
    private TextView tipsText;
    private Vector<String> tips;
    private int tipIndex;
    private Timer dotTimer;
    private Timer tipsTimer;
    private int dotCount;
    /**
     * Bound to the main looper, so runnables posted from the timer threads run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public LoadingScreenView(Context context, Vector<String> tips, final int leftMargin,
                             final int width, final int height, float tipsTextSize, float loadingTextSize) {
        super(context);

        // The overlay takes its size and left offset from the caller as FrameLayout parameters.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = leftMargin;
        this.setLayoutParams(params);
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(R.layout.loading_screen_layout, null);
        if (this.rootView != null) {
            ImageView indicator = (ImageView) this.rootView.findViewById(R.id.load_indicator);
            if (indicator != null) {
                indicator.setBackgroundResource(R.drawable.indicator_anim);
                // The cast assumes the drawable resource is an AnimationDrawable; starting it runs
                // the indicator frames.
                AnimationDrawable anime = (AnimationDrawable) indicator.getBackground();
                anime.start();
            }

            this.addView(rootView);
        }

        this.tips = tips;
        tipIndex = 0;
        dotCount = 1;

        // Besides showing the first tip and the one-dot label, these two calls look up and store
        // the tipsText and loadingText fields. The typeface and size lines below use those fields,
        // so these calls must stay ahead of them.
        showTip();
        updateLoadingText();

        // Use the first system font that exists
        Typeface roundedFont = null;
        // Tries three font files in turn and keeps the first one that exists; if none does, an
        // error is logged and both texts keep their default typeface.
        File fontFile = new File("/system/fonts/MTLc3m.ttf");
        if (fontFile.exists()) {
            roundedFont = Typeface.createFromFile(fontFile);
        } else {
            fontFile = new File("/system/fonts/MTLmr3m.ttf");
            if (fontFile.exists()) {
                roundedFont = Typeface.createFromFile(fontFile);
            } else {
                fontFile = new File("/system/fonts/Roboto-Regular.ttf");
                if (fontFile.exists()) {
                    roundedFont = Typeface.createFromFile(fontFile);
                } else {
                    Debug.logger.error("LoadingScreen", "font setting error.");
                }
            }
        }
        if (roundedFont != null) {
            tipsText.setTypeface(roundedFont);
            loadingText.setTypeface(roundedFont);
        }
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipsTextSize);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);

        LinearLayout tipsLayout = (LinearLayout) rootView.findViewById(R.id.tips_layout);
        tipsLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Debug.logger.log("tipsLayout onTouch action:" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Advances with wrap-around: with three tips, index 2 becomes 3, which is
                        // reset to 0. With no tips the index stays 0 and showTip leaves the text
                        // unchanged.
                        tipIndex++;
                        if (tipIndex >= LoadingScreenView.this.tips.size()) {
                            tipIndex = 0;
                        }
                        showTip();
                        // Restarting the timer gives the newly shown tip a full five seconds
                        // before the automatic advance.
                        startTipsTimer();
                        // Only a press is consumed; every other action returns false.
                        return true;
                }
                return false;
            }
        });

        // Daemon timer whose first tick comes after one second, then every second. dotCount runs
        // 1, 2, 3, 1, giving "Now Loading.", "Now Loading..", "Now Loading...", then one dot
        // again.
        dotTimer = new Timer(true);
        dotTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dotCount++;
                        if (dotCount > 3) {
                            dotCount = 1;
                        }
                        updateLoadingText();
                    }
                });
            }
        }, 1000, 1000);

        startTipsTimer();
    }

    // Restarts the timer that rotates the tips every 5 seconds
    private void startTipsTimer() {
        // Any running tip timer is cancelled first, so only one keeps advancing the tip.
        if (tipsTimer != null) {
            tipsTimer.cancel();
            tipsTimer = null;
        }
        tipsTimer = new Timer(true);
        // The first advance comes five seconds after the start, then every five seconds, wrapping
        // the same way as a touch does.
        tipsTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tipIndex++;
                        if (tipIndex >= tips.size()) {
                            tipIndex = 0;
                        }
                        showTip();
                    }
                });
            }
        }, 5000, 5000);
    }

    private void updateLoadingText() {
        if (rootView != null) {
            loadingText = (TextView) rootView.findViewById(R.id.loading_text);
            if (loadingText != null) {
                // The label is rebuilt from scratch each time, with one dot per dotCount.
                StringBuilder sb = new StringBuilder("Now Loading");
                for (int i = 0; i < dotCount; i++) {
                    sb.append(".");
                }
                loadingText.setText(sb.toString());
            }
        }
    }

    private void showTip() {
        if (rootView != null) {
            tipsText = (TextView) rootView.findViewById(R.id.tips_text);
            // The size check keeps get from being called on an empty list.
            if (tipsText != null && tips.size() > 0) {
                tipsText.setText(tips.get(tipIndex));
            }
        }
    }

    /**
     * Cancels both timers and clears the fields; a tick already posted to the handler may still
     * run once afterwards.
     */
    public void stopTimers() {
        if (dotTimer != null) {
            dotTimer.cancel();
            dotTimer = null;
        }
        if (tipsTimer != null) {
            tipsTimer.cancel();
            tipsTimer = null;
        }
    }
}
