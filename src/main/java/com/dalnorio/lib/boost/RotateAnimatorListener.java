package com.dalnorio.lib.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** When the fan has turned, it hides. */
final class RotateAnimatorListener extends AnimatorListenerAdapter {
    private final ClearBoostView view;

    RotateAnimatorListener(ClearBoostView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ClearBoostView.startHideAnimation(view);
    }
}
