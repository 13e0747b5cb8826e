package com.dalnorio.lib.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** When the fan is hidden, the circle shows the new angle and the boost ends. */
final class HideAnimatorListener extends AnimatorListenerAdapter {
    private final ClearBoostView view;

    HideAnimatorListener(ClearBoostView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.fanView.setVisibility(View.GONE);
        view.loadingCircle.setProgress(view.sweepAngle);
        ClearBoostView.finishBoost(view);
    }
}
