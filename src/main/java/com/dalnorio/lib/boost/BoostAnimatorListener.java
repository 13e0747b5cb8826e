package com.dalnorio.lib.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** When the circle has swept down, the fan shows. */
final class BoostAnimatorListener extends AnimatorListenerAdapter {
    private final ClearBoostView view;

    BoostAnimatorListener(ClearBoostView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ClearBoostView.startShowAnimation(view);
    }
}
