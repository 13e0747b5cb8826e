package com.dalnorio.lib.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** The fan appears, then turns. */
final class ShowAnimatorListener extends AnimatorListenerAdapter {
    private final ClearBoostView view;

    ShowAnimatorListener(ClearBoostView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.fanView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ClearBoostView.startRotateAnimation(view);
    }
}
