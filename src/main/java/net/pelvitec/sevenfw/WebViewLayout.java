/*
 * A FrameLayout that shifts each incoming touch into its own coordinates and offers it to its
 * children in the order they were added, stopping at the first one that consumes it.
 */
package net.pelvitec.sevenfw;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * WebView表示用のLayoutコントロール.
 */
class WebViewLayout extends FrameLayout {

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public WebViewLayout(final Context context) {
        super(context);
    }

    /**
     * タッチ用のコントロール.
     *
     * @param motionEvent タッチ内容
     * @return タッチの成否
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        Debug.logger.debug("WebViewLayout", "dispatchTouchEvent() / motionEvent = "
                + motionEvent.getX() + "," + motionEvent.getY());
        // The event is changed in place: a touch at (150, 300) with left 100 and top 50 becomes
        // (50, 250).
        motionEvent.setLocation(motionEvent.getX() - getLeft(), motionEvent.getY() - getTop());
        for (int num = 0; num < getChildCount(); num++) {
            Debug.logger.debug("WebViewLayout", "dispatchTouchEvent() / num = " + (num + 1));
            final View child = getChildAt(num);
            if (child.dispatchTouchEvent(motionEvent)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * インターセプトタッチ用のコントロール.
     *
     * @param motionEvent タッチ内容
     * @return タッチの成否
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        Debug.logger.debug("WebViewLayout", "onInterceptTouchEvent()");
        // For a press, always intercepting means the super call above sends the event to this
        // layout's own onTouchEvent rather than to its children again.
        return true;
    }

}
