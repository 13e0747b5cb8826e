package com.s10.slidingmenu;

import android.view.View;

/** A tap on the cleaner's bar counts as a tap on its clean part. */
final class ProgressClickListener implements View.OnClickListener {
    private final View cleanPart;

    ProgressClickListener(View cleanPart) {
        this.cleanPart = cleanPart;
    }

    @Override
    public void onClick(View v) {
        // Forwards the tap, so only the clean part's listener decides what happens.
        cleanPart.performClick();
    }
}
