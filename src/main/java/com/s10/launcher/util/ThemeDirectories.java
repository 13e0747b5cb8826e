package com.s10.launcher.util;

import java.io.File;

/** The two folders on storage that hold downloaded themes, each ending in "/". */
public class ThemeDirectories {

    public static String getPrimaryDir() {
        return StoragePaths.getStorageRoot() + "/.theme/";
    }

    public static String getSecondaryDir() {
        return StoragePaths.getStorageRoot() + "/S10Launcher/.theme/";
    }

    public static boolean exists(String path) {
        // True for a file as well as a folder.
        return new File(path).exists();
    }
}
