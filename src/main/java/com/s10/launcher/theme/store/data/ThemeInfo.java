package com.s10.launcher.theme.store.data;

/**
 * An installed launcher theme package and where its wallpaper is extracted to.
 */
public class ThemeInfo {
    public String packageName;
    public String name;
    /**
     * Plain fields without checks; each is null until set.
     */
    public String cachePath;
}
