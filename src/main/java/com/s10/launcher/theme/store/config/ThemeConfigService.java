/*
 * Downloads and caches the launcher's online theme catalog. requestThemeConfig starts this
 * IntentService, whose handler runs on the service's worker thread. The handler picks a config URL
 * (kept in store_pref_file for two days, otherwise fetched by fetchConfigUrls), downloads a zip
 * into the cache dir, extracts the JSON text and writes it under the theme dir as
 * theme_config_new. It then stores the config version, raises the THEME_NEW flag, fetches one
 * preview icon per theme and broadcasts that the catalog changed. readCachedConfig and isThemeNew
 * let other code read the stored text and the flag.
 */
package com.s10.launcher.theme.store.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.charging.AdIdProvider;
import com.garnolia.ad.service.MixAdIntentService;
import com.liblauncher.prefs.PreferenceHelper;
import com.s10.launcher.theme.store.util.StoreFileUtils;
import com.s10.launcher.util.HttpUtils;
import com.s10.launcher.util.IoUtils;
import com.s10.launcher.util.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeConfigService extends IntentService {

	public ThemeConfigService() {
		super("ThemeConfigService");
	}

	/**
	 * Returns only the first line of the stored config. That is enough because readConfigFromZip
	 * strips line breaks, so the handler writes the whole JSON as one line. An empty file gives
	 * null, and a missing file throws.
	 */
	public static String readCachedConfig() throws IOException {
		String path = getConfigFilePath();
        File readfile = new File(path);
        BufferedReader bw = null;
		try {
			bw = new BufferedReader(new FileReader(readfile));
			return bw.readLine();
		} finally {
			if(bw!=null){
				IoUtils.closeQuietly(bw);
			}
		}
	}

	/**
	 * Scans every file entry and keeps the text of one whose name ends with either config name.
	 * Lines are joined with no separator, and if several entries match, the last one read wins.
	 * Any failure, including a file that is not a zip, is logged and gives the empty string.
	 */
	private static String readConfigFromZip(File localFile) {
		String resultTxt = "";
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(localFile);
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				} else {
					String name = entry.getName();
					if(name.endsWith("theme_cfg_foreign.txt") ||name.endsWith("theme_cfg_cn.txt")){
						
						InputStream in = zipFile.getInputStream(entry);
						if (in != null) {
							BufferedReader br = new BufferedReader(new InputStreamReader(in,	"UTF-8"));
							StringBuffer sb = new StringBuffer();
							String line;
							while ((line = br.readLine()) != null) {
								sb.append(line);
							}
							resultTxt = sb.toString();
						}
					} else {
						continue;
					}
				}
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultTxt;
	}

    /**
     * Starts the service with the action that onHandleIntent requires. Any other action is ignored
     * there, so the action string must stay in step with that check.
     */
    public static void requestThemeConfig(Context context) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	int currVersion = sp.getInt("extra_theme_version", 0);
    	Intent intentService = new Intent(context, ThemeConfigService.class);
		intentService.setAction("com.s10.launcher.ACTION_GET_THEME_CONFIG");
		intentService.setPackage("com.s10launcher.galaxy.launcher");
		intentService.putExtra("extra_theme_version", currVersion);
		context.startService(intentService);
    }
    
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService can deliver a null intent, for example when the service is restarted, so
		// this returns early.
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if(!"com.s10.launcher.ACTION_GET_THEME_CONFIG".equals(action)){
			return;
		}
		try {
			// 清空测试用的
			String testTempPath = getThemeDir() + "theme_config_test";
			File testTemp = new File(testTempPath);
			if (testTemp.exists()) {
				testTemp.delete();
			}

			// MODE_MULTI_PROCESS lets this read values that another process wrote to
			// store_pref_file.
			SharedPreferences sp = getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS);
			String themeConfigUrl = sp.getString("theme_cfg_url", "");
			
			
			if(!TextUtils.isEmpty(themeConfigUrl)){
				// The -1 default makes the gap larger than two days, so a URL with no saved
				// timestamp is fetched again.
				long lastRequestApiTime = sp.getLong("last_req_service_cfg", -1l);
				long currentTime = System.currentTimeMillis();
				// The limit is 2*24*60*60*1000 = 172,800,000 ms, which still fits in an int before
				// it is widened for the comparison.
				if(currentTime - lastRequestApiTime >= 2*24*60*60*1000){
					// 超过两天则重新获取配置地址
					themeConfigUrl = null;
				}
			}
			
			if(TextUtils.isEmpty(themeConfigUrl)){
				// Both returned entries may be empty or null if every endpoint fails. They are
				// still saved with a fresh timestamp, and the default below covers the theme URL
				// for this run.
				String[] urlArr = fetchConfigUrls(getApplicationContext());
				themeConfigUrl = urlArr[0];
				String wallpaperConfigUrl = urlArr[1];
				PreferenceHelper.getInstance(ThemeConfigService.this).putString("store_pref_file", 
						"theme_cfg_url", themeConfigUrl).putString("store_pref_file", 
						"wallpaper_cfg_url", wallpaperConfigUrl)
				.putLong("store_pref_file", "last_req_service_cfg", System.currentTimeMillis())
				.commit("store_pref_file");
			}
			
			if(TextUtils.isEmpty(themeConfigUrl)){
				// 使用默认的配置地址
				themeConfigUrl = "https://themes.example/theme_wallpaper/theme_cfg_cn.zip";
			}
			
			URL url = new URL(themeConfigUrl);
			String configStr = "";
			try {
				URLConnection connection = url.openConnection();
				// The zip has a fixed name in the cache dir and is reused across runs as a crude
				// cache.
				File download = new File(getCacheDir() + File.separator + "theme.zip");
				if (connection != null) {
					int fileSize = connection.getContentLength();
					if (!download.exists()) {
						download.createNewFile();
					}
					// The download is skipped when the cached file's size equals Content-Length.
					// For example, 4096 bytes cached against a header of 4096 reuses the file. An
					// unknown length (-1) never equals a real size, so that case always downloads
					// again.
					if (!download.exists() || StoreFileUtils.getFileSize(download) != fileSize) {
						InputStream in = connection.getInputStream();
						FileOutputStream fos = new FileOutputStream(download);
						copyStream(in, fos);
						long bytesCopied = StoreFileUtils.getFileSize(download);
						if (bytesCopied != fileSize && fileSize != -1) {
							Log.e("ThemeConfigService", "Download incomplete bytesCopied=" + bytesCopied
									+ ", length" + fileSize);
						}
						fos.close();
					}
				}
				configStr = readConfigFromZip(download);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If nothing was extracted, configStr is empty, this constructor throws, and the outer
			// catch ends the run without writing or broadcasting.
			JSONObject json = new JSONObject(configStr);
			// optInt gives 0 when config_version is missing, so such a config counts as a normal
			// update.
			int configVersion = json.optInt("config_version");
			String filePath = getConfigFilePath();
			File newFile = new File(filePath);
			boolean hasCurrentTheme = true;
			if(!newFile.exists()){
				hasCurrentTheme = false;
				newFile.getParentFile().mkdirs();
				newFile.createNewFile();
			}
			// 版本号为负数且已有配置文件时，不更新配置
			if(configVersion >= 0 || !hasCurrentTheme){
				PreferenceHelper.getInstance(ThemeConfigService.this).putInt(PreferenceHelper.getDefaultPrefsName(this), "extra_theme_version", configVersion);

	            setThemeNew(this, true);

				BufferedWriter bw = null;
				try {
					bw = new BufferedWriter(new FileWriter(newFile));
					bw.write(configStr);
					bw.flush();
				} finally {
					bw.close();
				}
				// Icons are fetched one after another on this worker thread, and already cached
				// ones are skipped inside downloadIcon.
				JSONArray jsonArray = json.getJSONArray("themes");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject avalibleFile = jsonArray.getJSONObject(i);
					String icon = avalibleFile.optString("theme_preview");
					downloadIcon(icon, avalibleFile.optString("package_name"));
				}
			}
			Intent intent2 = new Intent();
			intent2.setAction("s10_launcheraction_uninstalled_theme"); // ThemeOnlineView.onlineAction
			getApplication().sendBroadcast(intent2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Stores the flag and then broadcasts, so receivers that call isThemeNew see the new value.
     */
    public static void setThemeNew(Context context, boolean change) {
        PreferenceHelper.getInstance(context).putBoolean("store_pref_file", "THEME_NEW", change);
        context.sendBroadcast(new Intent("com.s10.launcher.ACTION_KK_THEME_ICON_CHANGE"));
    }
    
	 /**
	  * Both streams are closed here, even on failure, and errors are only logged. A caller cannot
	  * tell a partial copy from a full one except by checking the size afterward.
	  */
	 public static void copyStream(InputStream input, OutputStream output) {
     	byte[] buffer = new byte[8192];
         BufferedInputStream in = new BufferedInputStream(input, 8192);
         BufferedOutputStream out = new BufferedOutputStream(output, 8192);
 		try {
 			 int n;
 	         while ((n = in.read(buffer, 0, 8192)) != -1) {
 	            out.write(buffer, 0, n);
 	         }
 	         out.flush();
 		} catch (Exception e) {
 			e.printStackTrace();
 		}finally {
 			try {
 				out.close();
 				in.close();
 			} catch (Exception e) {
 				e.printStackTrace();
 			}
       }
     }
     
     /**
      * The path is derived from getThemeDir, so the reader and the writer always agree on it.
      */
     private static String getConfigFilePath() {
     	return getThemeDir() + "theme_config_new";
     }
	
     /**
      * Defaults to false until setThemeNew has stored a value.
      */
     public static boolean isThemeNew(Context context) {
	        return context.getSharedPreferences(
	                "store_pref_file", Context.MODE_MULTI_PROCESS)
	                .getBoolean("THEME_NEW", false);
	 }
     
     /**
      * The trailing slash lets callers append file names directly.
      */
     private static String getThemeDir() {
         return StoragePaths.getStorageRoot() + "/.theme/";
     }
     /**
      * The file is named after the theme's package name and saved as PNG. The return value is null
      * when the icon is skipped or cannot be decoded.
      */
     private static Bitmap downloadIcon(String url, String name) {
     	
         HttpURLConnection urlConnection = null;
         InputStream in= null;
         OutputStream out = null;
         Bitmap bitmap = null;
         try {
        	 String iconPath = getThemeDir() + "icon/" + name;
         	 File target = new File(iconPath);
             // This rejects a package name that resolves outside the icon dir, such as one
             // containing "../". An empty name is also rejected, because it resolves to the dir
             // itself.
             if (!isInsideDir(new File(getThemeDir() + "icon/"), target)) {
                 return null;
             }
             // A non-empty file counts as already downloaded. A failed decode leaves an empty
             // file, so the next run tries it again.
             if (target.length() > 0) {
                 return null;
             }
             target.getParentFile().mkdirs();
             target.createNewFile();
             URL reqUrl = new URL(url);
             urlConnection = (HttpURLConnection) reqUrl.openConnection();
             urlConnection.setDoInput(true);
             urlConnection.connect();
             in = urlConnection.getInputStream();
             out = new FileOutputStream(target);
             bitmap = BitmapFactory.decodeStream(in);
             if(bitmap != null) {
            	 // PNG is lossless, so the quality argument of 100 has no effect on the output.
            	 bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
             }
          } catch (Exception e) {
             e.printStackTrace();
          }finally {
        	  try {
            	  in.close();
              } catch (Exception e) {
             }
         	  try {
            	  out.close();
              } catch (Exception e) {
              }
              if(urlConnection != null) {
            	  urlConnection.disconnect();
              }
          }
         return bitmap;
     }

     private static boolean isInsideDir(File dir, File file) throws IOException {
         // The appended separator stops a sibling such as "icon2/x" from matching the prefix
         // "icon".
         String base = dir.getCanonicalPath() + File.separator;
         return file.getCanonicalPath().startsWith(base);
     }
     
     /**
      * Sends the advertising ID and country code, then tries the primary endpoint and two fallback
      * hosts in order. It stops at the first reply with a non-empty theme_cfg.
      */
     public static String[] fetchConfigUrls(Context context) {
 		Bundle params = new Bundle();
    	final String gaid = AdIdProvider.getAdvertisingId(context);
    	params.putString("gaid", gaid);
    	final String country = MixAdIntentService.getCountryCode(context);
		params.putString("country", country);
     	String themeConfigUrl = null;
		String wallpaperConfigUrl = null;
 		try {
 			String nativeData = HttpUtils.request("https://config.example/cfg/get_cfg_zip.php", params);
 			JSONObject root = new JSONObject(nativeData);
 			// optString returns "" for a missing key, which counts as a failure in the checks
 			// below.
 			themeConfigUrl = root.optString("theme_cfg");
 			wallpaperConfigUrl = root.optString("wallpaper_cfg");
 		} catch (IOException e) {
 			e.printStackTrace();
 		} catch (JSONException e) {
 			e.printStackTrace();
 		}
 		if(TextUtils.isEmpty(themeConfigUrl)) {
 			try {
 				String nativeData = HttpUtils.request("https://203.0.113.10/cfg/get_cfg_zip.php", params);
 				JSONObject root = new JSONObject(nativeData);
 				themeConfigUrl = root.optString("theme_cfg");
 				wallpaperConfigUrl = root.optString("wallpaper_cfg");
 			} catch (IOException e) {
 				e.printStackTrace();
 			} catch (JSONException e) {
 				e.printStackTrace();
 			}
 		}
 		if(TextUtils.isEmpty(themeConfigUrl)) {
 			try {
 				String nativeData = HttpUtils.request("https://203.0.113.20/cfg/get_cfg_zip.php", params);
 				JSONObject root = new JSONObject(nativeData);
 				themeConfigUrl = root.optString("theme_cfg");
 				wallpaperConfigUrl = root.optString("wallpaper_cfg");
 			} catch (IOException e) {
 				e.printStackTrace();
 			} catch (JSONException e) {
 				e.printStackTrace();
 			}
 		}
 		// The wallpaper URL comes from the last endpoint that answered with valid JSON. Both
 		// entries stay null only if every request or parse threw.
 		return new String[]{themeConfigUrl, wallpaperConfigUrl};
 	}
}
