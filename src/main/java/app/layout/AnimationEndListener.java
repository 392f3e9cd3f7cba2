package app.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Runs the given action when the animation ends. A cancelled animation also ends, so the action
 * runs then too.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final Runnable action;

    public AnimationEndListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        action.run();
    }
}
