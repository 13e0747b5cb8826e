package com.s10.launcher.theme.store;

import android.view.View;

/**
 * The waiting cover takes the taps, so none reaches the buttons beneath it.
 */
final class WaitingClickListener implements View.OnClickListener {
    WaitingClickListener(WallpaperViewPagerActivity activity) {
    }

    /**
     * Does nothing; setting it makes the cover clickable, so it consumes the taps.
     */
    @Override
    public void onClick(View v) {
    }
}
