package com.s10.launcher.theme.store.data;

import java.io.Serializable;

/**
 * One wallpaper of the online config.
 */
public class WallpaperData implements Serializable {
    /** The preview file's name without its extension, as the preview is saved in the store. */
    public String name;
    public String previewUrl;
    /**
     * May be empty: loadThemes reads it with optString, unlike previewUrl.
     */
    public String imageUrl;
}
