/*
 * Fetches the wallpaper-store configuration in the background. onHandleIntent picks a config URL
 * in this order: a cached one younger than 48 hours, then one fetched through ThemeConfigService,
 * then a built-in default. It downloads the zip into the cache directory and extracts the config
 * text with readConfigFromZip. When the config version is higher than the version the caller
 * passed in, it stores that version, saves the config and fetches every listed preview with
 * loadWallpaperPreview. requestWallpaperConfig starts the service with the version read from the
 * same default preferences, so a config is only reprocessed after the server version rises.
 */
package com.s10.launcher.theme.store.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.liblauncher.prefs.PreferenceHelper;
import com.s10.launcher.theme.store.util.StoreFileUtils;
import com.s10.launcher.theme.store.util.WallpaperStoreHelper;
import com.s10.launcher.util.IoUtils;
import com.s10launcher.galaxy.launcher.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class WpaperConfigService extends IntentService {
	private static final String ACTION_GET = "com.s10.launcher.ACTION_GET_THEME_CONFIG";
	private static final String EXTRA_VERSION = "extra_wallpaper_version";
	private static final String DEFAULT_CONFIG_FILE = "wallpaper_cfg_cn.txt";
	private static final String FOREIGN_CONFIG_FILE = "wallpaper_cfg_foreign.txt";
	private static final String DEFAULT_CONFIG_URL = 
			"https://nati.oss-cn-hangzhou.aliyuncs.com/theme_wallpaper/wallpaper_cfg_cn.zip";
	private static final String LAUNCHER_PKGNAME = "com.s10launcher.galaxy.launcher";

	public WpaperConfigService() {
		super("WpaperConfigService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (!ACTION_GET.equals(action)) {
			return;
		}
		// Multi-process mode makes the preferences reread from disk, so URLs and times committed
		// by another process are seen here.
		SharedPreferences sharedPreferences = getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS);
		String url = sharedPreferences.getString("wallpaper_cfg_url", "");
		if (!TextUtils.isEmpty(url)) {
			long lastReqServiceConfigTime = sharedPreferences.getLong("last_req_service_cfg", -1);
			// 1000*60*60*48 is 172,800,000 ms; when no time was ever stored, the default of -1
			// makes the difference far larger than that, so the URL is fetched again.
			if ((System.currentTimeMillis() - lastReqServiceConfigTime) >= 1000 * 60 * 60 * 48) {
				// the cached url is refreshed every 48 hours
				url = null;
			}
		}
		if (TextUtils.isEmpty(url)) {
			// Index 1 is used as the wallpaper config URL and index 0 is stored as the theme
			// config URL; both are committed together with the request time, so calls within the
			// next 48 hours reuse them.
			final String[] configUrl = ThemeConfigService.fetchConfigUrls(getApplicationContext());
			url = configUrl[1];
            PreferenceHelper.getInstance(this).putString("store_pref_file", "theme_cfg_url", configUrl[0])
                    .putString("store_pref_file", "wallpaper_cfg_url", url).putLong(
                            "store_pref_file", "last_req_service_cfg",
                            System.currentTimeMillis()).commit("store_pref_file");
		}
		// An empty fetched URL falls back to the built-in default, so a download is always
		// attempted.
		String wallpaperConfigUrl = TextUtils.isEmpty(url) ? DEFAULT_CONFIG_URL : url;

		try {
			int currentVersion = intent.getIntExtra(EXTRA_VERSION, 0);
			
			String wallpaperConfig = "";
			URL wpaperConfigUrl = new URL(wallpaperConfigUrl);
			try {
				URLConnection con = wpaperConfigUrl.openConnection();
				// The same cache file is reused on every call, so a previously downloaded zip can
				// be read without fetching it again.
				File file = new File(getCacheDir() + File.separator + "wallpaper.zip");
				if (con != null) {
					int length = con.getContentLength();
					if (!file.exists()) {
						file.createNewFile();
					}
					// The zip is downloaded only when the cached file's size differs from the
					// reported content length; when they match, the existing file is read as is.
					if (!file.exists() || StoreFileUtils.getFileSize(file) != length) {
						final FileOutputStream fileOutput = new FileOutputStream(file);
						InputStream inputStream = con.getInputStream();
						ThemeConfigService.copyStream(inputStream, fileOutput);
						if (0 != length && -1 != length) {
							Log.e("WpaperConfigService", "Download incomplete bytesCopied=0, length" + length);
						}
						fileOutput.close();
					}
				}
				// read the config out of the downloaded zip file
				wallpaperConfig = readConfigFromZip(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty result ends the request before the broadcast, whether it came from a bad
			// zip, no matching entry or any exception above.
			if (wallpaperConfig == null || wallpaperConfig.length() == 0) {
				return;
			}
			int version = WallpaperStoreHelper.getConfigVersion(wallpaperConfig);
			// The comparison is strict, so a server version equal to the stored one leaves the
			// saved config and previews untouched.
			if (currentVersion < version) {
				// if get new version of wallpaper config, save it.
				PreferenceHelper.getInstance(this).commitInt(
						PreferenceHelper.getDefaultPrefsName(this), EXTRA_VERSION, version);
				WallpaperStoreHelper.saveConfig(wallpaperConfig);
				
				// download wallpaper preview images.
				JSONObject cfgObject = new JSONObject(wallpaperConfig);
				JSONArray wallpapers = cfgObject.getJSONArray("wallpapers");
				// Each preview is fetched one after another on the service's worker thread, and
				// the returned bitmaps are discarded; only the saved files matter here.
				for (int i = 0; i < wallpapers.length(); i++) {
					JSONObject wallpaper = (JSONObject) wallpapers.get(i);
					String thumbUrl = wallpaper.getString("wallpaper_preview_url");
					loadWallpaperPreview(this, Uri.parse(thumbUrl));
				}
			}
			
            // The broadcast goes out whenever a non-empty config was read, even when its version
            // was not newer.
            final Intent onlineIntent = new Intent();
            onlineIntent.setAction("s10_launcher_WALLPAPER_ONLINE_ACTION");
            getApplication().sendBroadcast(onlineIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// get network wallpaper preview
	public static Bitmap loadWallpaperPreview(Context context, Uri uri) {
		Bitmap bitmap = null;
		if (uri.getScheme().equals("http")) {
			String path = uri.getPath();
			String name = WallpaperStoreHelper.baseName(path);

            HttpURLConnection connection = null;
            InputStream inputStream = null;
			try {
				Pair<InputStream, HttpURLConnection> pair = WallpaperStoreHelper.openStream(context, uri);
				inputStream = pair.first;
				connection = pair.second;
				bitmap = BitmapFactory.decodeStream(inputStream);
				WallpaperStoreHelper.saveBitmap(bitmap, name + ".png");
			} catch (Exception e) {
				// Any failure shows a network toast and the method returns whatever bitmap was
				// decoded before the failure, or null.
				Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} finally {
                IoUtils.closeQuietly(inputStream);
                if (connection != null) {
                    connection.disconnect();
                }
			}
		}

		return bitmap;
	}
	
	/**
	 * Every entry of the archive is scanned, and any non-directory entry whose name ends with
	 * either config file name is read. If several entries match, the last one read wins. An empty
	 * string is returned when nothing matches or the zip cannot be read.
	 */
	private static String readConfigFromZip(final File zipFile) {
        String content = "";
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipFile);
			Enumeration<? extends ZipEntry> entrys = zip.entries();
			ZipEntry entry = null;
			while (entrys.hasMoreElements()) {
				entry = entrys.nextElement();
				if (!entry.isDirectory()) {
					String entryName = entry.getName();
					if (entryName.endsWith(DEFAULT_CONFIG_FILE) 
							|| entryName.endsWith(FOREIGN_CONFIG_FILE)) {
						InputStream input = zip.getInputStream(entry);
						if (null != input) {
							BufferedReader  reader = new BufferedReader (new InputStreamReader(  
									input, "UTF-8")); 
							StringBuffer sb = new StringBuffer(); 
							String line; 
							while ((line = reader.readLine()) != null) {  
								// readLine strips line terminators, so the lines are joined with
								// nothing between them.
								sb.append(line); 
							} 
							content = sb.toString(); 
						}
					}
				}
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        return content;
	}
	
	/**
	 * The version sent is the one stored after the last accepted config, or 0 the first time,
	 * which makes any positive server version count as new.
	 */
	public static void requestWallpaperConfig(Context context) {
		int version = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(EXTRA_VERSION, 0);
		Intent intent = new Intent(context, WpaperConfigService.class);
		intent.setAction(ACTION_GET);
		// Setting the package limits the intent to the launcher's own package.
		intent.setPackage(LAUNCHER_PKGNAME);
		intent.putExtra(EXTRA_VERSION, version);
		context.startService(intent);
	}
}
