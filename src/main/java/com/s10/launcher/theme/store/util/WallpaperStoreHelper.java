/*
 * Keeps the wallpaper store's files under one root on external storage. Stored wallpapers sit
 * directly in rootDir, while its Cache/ folder holds the online config, the previews and saved
 * bitmaps. The online flow saves the fetched config text, reads it back later and parses it into
 * WallpaperData items named after their preview urls. The local flow lists the files in rootDir,
 * sorted, either as paths or as bare names. saveConfig and saveBitmap call prepare first, so the
 * folders exist before writing.
 */
package com.s10.launcher.theme.store.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import com.s10.launcher.theme.store.data.WallpaperData;
import com.s10.launcher.util.IoUtils;
import com.s10.launcher.util.StoragePaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The wallpaper store on storage: the stored wallpapers in rootDir, and in its Cache/ folder the
 * saved online config, the online previews and the wallpapers taken from theme packages.
 */
public class WallpaperStoreHelper {
    /**
     * Ends in a slash, so callers append names directly, as in rootDir + "Cache/".
     */
    public static String rootDir = StoragePaths.getStorageRoot() + "/S10Launcher/wallpaper/";
    private static final String CONFIG_FILE = "Cache/wallpaper_config.txt";

    public static void prepare() {
        // mkdirs also creates rootDir itself and does nothing when both folders exist. Its result
        // is ignored.
        new File(rootDir + "Cache/").mkdirs();
    }

    public static void saveConfig(String config) {
        prepare();
        try {
            // Overwrites any earlier config; a write error is only logged.
            Files.write(new File(rootDir + CONFIG_FILE).toPath(), config.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The saved config text, or null when none is saved. */
    public static String getSavedConfig(Context context) {
        // A missing file throws an IOException, so when no config is saved this returns null.
        try {
            return new String(Files.readAllBytes(new File(rootDir + CONFIG_FILE).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static int getConfigVersion(String config) {
        try {
            // optInt gives 0 when config_version is absent or not a number, and text that does not
            // parse also gives 0.
            return new JSONObject(config).optInt("config_version");
        } catch (JSONException e) {
            return 0;
        }
    }

    public static List<WallpaperData> loadThemes(String config) {
        List<WallpaperData> list = new ArrayList<>();
        try {
            // A config without the wallpapers array, or an entry missing wallpaper_preview_url,
            // throws and ends the loop. Entries parsed before the failure are kept and returned.
            JSONArray wallpapers = new JSONObject(config).getJSONArray("wallpapers");
            for (int i = 0; i < wallpapers.length(); i++) {
                JSONObject wallpaper = wallpapers.getJSONObject(i);
                WallpaperData data = new WallpaperData();
                data.previewUrl = wallpaper.getString("wallpaper_preview_url");
                data.imageUrl = wallpaper.optString("wallpaper_url");
                // The name is the preview file's base name, e.g. a preview path /p/sea.jpg gives
                // sea, the same name the preview is cached under.
                data.name = baseName(Uri.parse(data.previewUrl).getPath());
                list.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** The file's name without folder and extension. */
    public static String baseName(String path) {
        // lastIndexOf gives -1 when there is no slash, so the whole string is kept.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole, e.g. .nomedia stays .nomedia, while a.b.png
        // becomes a.b.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Writes the bitmap as a PNG into the Cache/ folder; its path, or null when it failed. */
    public static String saveBitmap(Bitmap bitmap, String name) {
        prepare();
        File file = new File(rootDir + "Cache/" + name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static Pair<InputStream, HttpURLConnection> openStream(Context context, Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        // 15 s each for connecting and for reading.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // The caller closes the stream and disconnects the connection, so both are returned
        // together.
        return new Pair<>(connection.getInputStream(), connection);
    }

    /** The stored wallpapers' names without extension, in the order of getWallpaperPaths. */
    public static List<String> getCachedNames() {
        List<String> names = new ArrayList<>();
        // Same order as getWallpaperPaths, so name i matches path i while the folder is unchanged.
        for (String path : getWallpaperPaths()) {
            names.add(baseName(path));
        }
        return names;
    }

    public static List<String> getWallpaperPaths() {
        List<String> paths = new ArrayList<>();
        // listFiles returns null when rootDir is missing or unreadable; the list is then empty.
        File[] files = new File(rootDir).listFiles();
        if (files != null) {
            // Files sort by path name, which keeps the order stable between calls.
            Arrays.sort(files);
            for (File file : files) {
                // Skips folders such as Cache/.
                if (file.isFile()) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }
}
