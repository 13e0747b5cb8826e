package com.s10.launcher.theme.store;

/**
 * Finds the installed launcher themes and imports their wallpapers.
 */
final class LoadThemesTask implements Runnable {
    private final WallpaperLocalView view;

    LoadThemesTask(WallpaperLocalView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // The reload runs before the import, both on whatever thread runs this task.
        WallpaperLocalView.reloadThemes(view);
        WallpaperLocalView.importThemeWallpapers(view);
    }
}
