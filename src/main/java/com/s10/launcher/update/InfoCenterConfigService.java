/*
 * Downloads the information-center message config from a host given by AdVersionService, writes
 * the raw JSON to a file under the storage root, and fetches its image at most once.
 * requestInfoConfig starts onHandleIntent with the caller's version, and readCachedConfig reads
 * the file back. hasNewInfo and clearNewInfoFlag read and reset a flag in UpdatePrefs. The config
 * and image paths share the .info directory built by getInfoDirPath.
 */
package com.s10.launcher.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.lib.ch.AdVersionService;
import com.s10.launcher.util.HttpUtils;
import com.s10.launcher.util.StoragePaths;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

@Deprecated
public class InfoCenterConfigService extends IntentService {
	private static final String ACTION_GET = "com.s10.launcher.ACTION_GET_INFORMATION_CONFIG";
	private static final String EXTRA_VERSION = "extra_information_version";

	public InfoCenterConfigService() {
		super("InfoCenterConfigService");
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
		String icUrl = AdVersionService.getServiceIP(getApplicationContext());

		try {
			int currentVersion = intent.getIntExtra(EXTRA_VERSION, 0);
			String icConfigUrl = "https://" + icUrl
					+ "/kklauncher/message_notify/message_config.txt";
			// Any failure here, such as network or JSON errors, falls to the empty catch at the
			// end, so no file is written and nothing is reported.
			String content = HttpUtils.request(icConfigUrl, new Bundle());
			JSONObject json = new JSONObject(content);
			int version = json.getInt("message_version");
			// Because the comparison is <=, an equal server version still rewrites the file; only
			// a lower one skips it.
			if (currentVersion <= version) {
				File configFile = new File(getConfigFilePath());
				if (!configFile.exists()) {
					configFile.getParentFile().mkdirs();
					configFile.createNewFile();
				}
				BufferedWriter writer = null;
				try {
					// FileWriter without append truncates the file, so it always holds only the
					// latest response.
					writer = new BufferedWriter(new FileWriter(configFile));
					writer.write(content);
					writer.flush();
				} finally {
					writer.close();
				}
				// optString yields "" when the key is absent, which skips the image download.
				String iconUrl = json.optString("content_image");
				if (!iconUrl.equals("")) {
					downloadIcon(iconUrl);
				}
			}
		} catch (Exception e) {}

	}

	/**
	 * The image has a fixed path, so once a non-empty file exists the download is skipped and null
	 * is returned. Otherwise the file is created, the image is decoded and recompressed as PNG,
	 * and a failed download leaves a zero-length file that the next call retries.
	 */
	private static Bitmap downloadIcon(String path) {
		Bitmap bitmap = null;
		try {
			String iconPath = getIconImagePath();
			File picFile = new File(iconPath);
			// an icon that is already stored is not downloaded again
			if (picFile.length() > 0) {
				return null;
			}
			picFile.getParentFile().mkdirs();
			picFile.createNewFile();

			if (!path.equals("")) {
				HttpURLConnection conn = null;
				InputStream input = null;
				OutputStream fileOutput = null;
				try {
					conn = (HttpURLConnection) new URL(path).openConnection();
					conn.setDoInput(true);
					conn.connect();

					input = conn.getInputStream();
					fileOutput = new FileOutputStream(picFile);
					bitmap = BitmapFactory.decodeStream(input);
					if (bitmap != null) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutput);

					}
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					try {
						input.close();
					} catch (Exception e) {
					}
					try {
						fileOutput.close();
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static void requestInfoConfig(Context context, int version) {
		Intent intent = new Intent(context, InfoCenterConfigService.class);
		intent.setAction(ACTION_GET);
		intent.setPackage("com.s10launcher.galaxy.launcher");
		intent.putExtra(EXTRA_VERSION, version);
		context.startService(intent);
	}

	public static boolean hasNewInfo(Context context) {
		return UpdatePrefs.getInstance(context).getPreferences().getBoolean("pref_information_center_new", false);
	}

	public static void clearNewInfoFlag(Context context) {
		UpdatePrefs.getInstance(context).getPreferences()
		.edit().putBoolean("pref_information_center_new", false).commit();
	}

	public static String getConfigFilePath() {
		return getInfoDirPath() + "information_center_config";
	}

	public static String getIconImagePath() {
		return getInfoDirPath() + "icon/contain_image";
	}

	public static String readCachedConfig() throws IOException{
		String path = getConfigFilePath();
		File configFile = new File(path);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(configFile));
			// Only the first line is returned; the config is written verbatim, so a single-line
			// response is read back whole.
			return reader.readLine();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * The trailing slash lets callers append file names such as "information_center_config"
	 * directly.
	 */
	private static String getInfoDirPath() {
		return StoragePaths.getStorageRoot() + "/.info/";
	}
}
