package com.dalnorio.lib.boost;

import android.animation.ValueAnimator;

/** Each frame of the circle's animator sets its progress. */
final class CircleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final LoadingCircle circle;

    CircleUpdateListener(LoadingCircle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        circle.setProgress((Float) animation.getAnimatedValue());
    }
}
