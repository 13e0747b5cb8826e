package com.s10.slidingmenu;

import android.view.View;

/** A tap on the clean part starts a clean, unless one is running. */
final class CleanupClickListener implements View.OnClickListener {
    private final CleanupToolView view;

    CleanupClickListener(CleanupToolView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // A tap while cleaning is set does nothing, so a second task isn't started on top.
        if (!view.cleaning) {
            view.new MemoryCleanTask().execute();
        }
    }
}
