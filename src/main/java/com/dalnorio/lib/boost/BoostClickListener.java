package com.dalnorio.lib.boost;

import android.view.View;

/** A tap on the boost circle, unless it is animating, starts a boost. */
final class BoostClickListener implements View.OnClickListener {
    private final ClearBoostView view;

    BoostClickListener(ClearBoostView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (!view.animating) {
            view.animating = true;
            view.new BoostTask().execute();
        }
    }
}
