/*
 * Returns a file's length in bytes; File.length gives 0 for a missing file.
 */
package com.s10.launcher.theme.store.util;

import java.io.File;

public class StoreFileUtils {
    public static long getFileSize(File file) {
        return file.length();
    }
}
