package net.pelvitec.sevenfw;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * One web-view animation: the animation loaded from an anim resource, the listener it reports to,
 * and the mode that tells the listener what to do when it ends.
 */
public class AnimationObject {

    public enum Mode {
        SHOW_START,
        STOP,
        DIS_START
    }

    private Animation animation;
    private Mode mode;

    public AnimationObject setup(Context context, int animRes, Mode mode, Animation.AnimationListener listener) {
        this.animation = AnimationUtils.loadAnimation(context, animRes);
        this.animation.setAnimationListener(listener);
        this.mode = mode;
        return this;
    }

    public Animation getAnimation() {
        return animation;
    }

    public Mode getMode() {
        return mode;
    }
}
