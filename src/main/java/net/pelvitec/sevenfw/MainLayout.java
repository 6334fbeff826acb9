package net.pelvitec.sevenfw;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * メイン表示用のLayoutコントロール.
 */
class MainLayout extends FrameLayout {

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public MainLayout(final Context context) {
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
        Debug.logger.debug("MainLayout", "dispatchTouchEvent()");
        // Children are offered the event from the last added down, using raw coordinates and no
        // bounds check. The first child that consumes it ends the loop.
        for (int num = getChildCount() - 1; num >= 0; num--) {
            Debug.logger.debug("MainLayout", "dispatchTouchEvent() num = " + (num + 1));
            final View child = getChildAt(num);
            if (child.dispatchTouchEvent(motionEvent)) {
                return true;
            }
        }
        // An unconsumed event passes through super once; the log line shows its result.
        boolean handled = super.dispatchTouchEvent(motionEvent);
        Debug.logger.debug("MainLayout", "dispatchTouchEvent() return = " + handled);
        return handled;
    }

    /**
     * インターセプトタッチ用のコントロール.
     *
     * @param motionEvent タッチ内容
     * @return タッチの成否
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        Debug.logger.debug("MainLayout", "onInterceptTouchEvent()");
        // Always intercepts, so super routes events to this layout's own onTouchEvent instead of
        // to the children, which were already offered them above.
        return true;
    }

}
