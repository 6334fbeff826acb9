/*
 * Forwards single-pointer touches on this surface to native code as a coordinate pair plus an
 * event code. Each event is first mapped to view coordinates by the activity, then dropped if it
 * is out of bounds (when the native flag says so) or falls in a native ignore area. touchDown
 * carries a press across events, so moves without a down are dropped, and a press that leaves the
 * bounds is closed with 0x202 at (0,0). setActivity must run before the first touch, because
 * onTouchEvent calls get() on the reference.
 */
package net.pelvitec.sevenfw;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

class GameSurfaceView extends SurfaceView {

    private WeakReference<sevenActivity> activityRef;
    /**
     * True from a forwarded down until its up or an out-of-bounds close; gates moves and lets the
     * closing up pass the ignore-area check.
     */
    private boolean touchDown = false;
    public GameSurfaceView(Context context) {
        super(context);
    }

    public void setActivity(WeakReference<sevenActivity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        Debug.Logger.logWithTag("GLView", "dispatchTouchEvent()");
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Debug.Logger.traceWithTag("GLView", "onTouchEvent()");

        // Multi-pointer events are consumed but not forwarded, and touchDown is left as it was.
        if (event.getPointerCount() > 1) {
            Debug.Logger.traceWithTag("GLView", "onTouchEvent() / Multitouch detected!");
            return true;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Raw coordinates are truncated to int before mapping; every later check and the native
        // call use the mapped point.
        Point p = activityRef.get().toViewPoint(x, y);
        x = p.x;
        y = p.y;

        // Out-of-bounds events are dropped only while nativeGetSimulatorSceneSevenActivity() is
        // true; otherwise they go on to the normal handling below.
        if (activityRef.get().isOutOfBounds(x, y)) {
            if (sevenActivity.nativeGetSimulatorSceneSevenActivity()) {
                if (touchDown) {
                    sevenActivity.nativeOnTouchEvent(0, 0, 0x202);
                    touchDown = false;
                }
                Debug.Logger.traceWithTag("GLView", "onTouchEvent() / OutOfTouchableRange");
                return false;
            }
        }

        // Actions the switch does not list, such as ACTION_CANCEL, keep type 0 and are still
        // forwarded with it.
        int type = 0;

        // Checked before the action switch, so a down in this area does not set touchDown. The up
        // of a press that began elsewhere still goes through, so the press ends.
        if (sevenActivity.nativeIsIgnoreTouchArea(x, y) && !(touchDown && event.getAction() == MotionEvent.ACTION_UP)) {
            Debug.Logger.traceWithTag("GLView", "onTouchEvent() / IgnoreTouchArea");
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                type = 0x201;
                Debug.Logger.traceWithTag("GLView", "onTouchEvent() / down");
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touchDown) return true; // ignore moves without a preceding down
                type = 0x200;
                Debug.Logger.traceWithTag("GLView", "onTouchEvent() / move");
                break;
            case MotionEvent.ACTION_UP:
                touchDown = false;
                type = 0x202;
                Debug.Logger.traceWithTag("GLView", "onTouchEvent() / up");
                break;
        }
        sevenActivity.nativeOnTouchEvent(x, y, type);
        Debug.Logger.traceWithTag("GLView", "onTouchEvent() / end");
        return true;
    }
}
