/*
 * Fetches a list of recommended apps from a remote endpoint at most once every twelve hours unless
 * a force flag is set. It stores the raw JSON reply in the "mix_ad_pref" preferences and
 * pre-downloads each uninstalled app's icon and large resource into a per-package folder under the
 * external cache. The preference keys "last_req_times" and "recommend_data" are the state shared
 * by startRecommendService, onHandleIntent and loadRecommendApps, which rebuilds app entries from
 * the stored JSON. getLogoFile and findBigResourceFile read the same cache layout that
 * downloadResource writes, and every path built from a package name is checked to stay inside the
 * "zmob_cache" folder.
 */
package com.garnolia.ad.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.charging.AdIdProvider;

import com.garnolia.ad.AdManager;
import com.garnolia.ad.AppConfig;
import com.garnolia.ad.util.DebugLog;
import com.garnolia.ad.util.ResponseDecoder;
import com.s10.launcher.util.HttpUtils;
import com.s10.launcher.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService, onHandleIntent runs on one worker thread and handles queued intents one at
 * a time, so the network and file work below never runs on the main thread.
 */
public class AppRecommendIntentService extends IntentService {

    private static final String TAG = "RecommonIntent";

    /**
     * The system creates the service through this public no-argument constructor, which passes TAG
     * as the worker thread's name.
     */
    public AppRecommendIntentService() {
        this(TAG);
    }

    private AppRecommendIntentService(String name) {
        super(name);
    }

    /**
     * Returns the number of bytes copied, or -1 if any read or write throws. Both streams are
     * closed in every case, so the caller's streams are closed afterwards. For example, a
     * 20,000-byte body is typically read as 8192, 8192 and 3616 bytes and returns 20000.
     */
    private static int copyStream(InputStream inputStream, OutputStream outputStream) {
        final int IO_BUFFER_SIZE = 8 * 1024;

        int totalBytes = 0;

        BufferedInputStream inputBuffer = new BufferedInputStream(inputStream, IO_BUFFER_SIZE);
        BufferedOutputStream outputBuffer = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);

        try {
            byte[] buffer = new byte[IO_BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = inputBuffer.read(buffer, 0, buffer.length)) != -1) {
                outputBuffer.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
            }
            outputBuffer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            totalBytes = -1;
        } finally {
            try {
                outputBuffer.close();
                inputBuffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return totalBytes;
    }

    /**
     * The separator is appended so that a sibling such as "zmob_cache2" fails the prefix test.
     * Canonical paths resolve ".." segments: a package name of "../x" resolves outside zmob_cache/
     * and yields false. A path that cannot be resolved also yields false.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the expected path whether or not the file exists, or null when external storage is
     * unavailable or the name escapes the cache folder. The name is fixed to "logo.png", so a logo
     * that downloadResource saved as ".gif" or with no extension is not found here.
     */
    public static File getLogoFile(Context context, String pkgname) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            String fileName =  cacheDir + File.separator + "zmob_cache" + File.separator + pkgname + File.separator + "logo" + ".png";
            File logoFile = new File(fileName);
            if (!isInsideDir(new File(cacheDir + File.separator + "zmob_cache"), logoFile)) {
                return null;
            }
            return logoFile;
        }
        return null;
    }

    /**
     * 强制请求、无缓存数据或超过请求间隔时启动请求广告service
     *
     */
    public static void startRecommendService(Context context) {
        // Same preferences and keys that onHandleIntent writes after a successful request.
        SharedPreferences preferences = context.getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE);
        long lastRequestTime = preferences.getLong("last_req_times", -1);
        // 12*60*60*1000 is 43,200,000 ms. The default of -1 makes the gap huge on first run, so
        // the service starts when no request has been recorded.
        if (AdManager.forceRequest || !preferences.contains("recommend_data") || System.currentTimeMillis() - lastRequestTime > 12 * 60 * 60 * 1000) { //设置发送间隔时长
            Intent intent = new Intent(context, AppRecommendIntentService.class);
            try {
                // On Android 8 and later, starting a service from the background can throw
                // IllegalStateException, which is caught here so callers are not affected.
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the resource at uri as cache/zmob_cache/pkgName/fileName plus an extension. Only http
     * and https URIs are fetched; any other scheme, including a null one, does nothing.
     */
    public static void downloadResource(Context context, String pkgName, Uri uri, String fileName) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            return;
        }

        File cachePath = new File(cacheDir.getPath() + File.separator + "zmob_cache" + File.separator + pkgName);
        if (!isInsideDir(new File(cacheDir.getPath() + File.separator + "zmob_cache"), cachePath)) {
            return;
        }
        cachePath.mkdirs();
        String path = cachePath.getPath();

        File file;
        String extName;

        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            String urlPath = uri.getPath();
            // The extension comes from the URL path suffix, compared without the dot. For example,
            // "/img/a.gif" gives "logo.gif", while "/img/a.jpg" gives plain "logo".
            if (urlPath.endsWith("png")) {
                extName = ".png";
            } else if (urlPath.endsWith("gif")) {
                extName = ".gif";
            } else if (urlPath.endsWith("mp4")) {
                extName = ".mp4";
            } else {
                extName = "";
            }
            String fullName = fileName + extName;
            file = new File(path + File.separator + fullName);

            //判断并储存对应文件
            if (file.exists()) {
                return;
            }

            //存储开始
            HttpURLConnection connection = null;
            InputStream in = null;
            // 未取得长度时保持-1
            long fileLength = -1L;
            try {
                try {
                    URL url = new URL(uri.toString());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setConnectTimeout(6000);
                    connection.connect();
                    // getContentLength returns -1 when the server sends no length, which keeps the
                    // sentinel above.
                    fileLength = connection.getContentLength();

                    in = connection.getInputStream();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning here still runs the outer finally, which closes the stream and
                    // disconnects; no file has been created yet.
                    return;
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    int downloadedLength = copyStream(in, fos);
                    // && binds tighter than ||, so the file is deleted when the copy failed or
                    // when a known length differs. For example, length 5000 with 4000 copied
                    // deletes it, while length -1 with 4000 copied keeps it.
                    if (downloadedLength < 0 || downloadedLength != fileLength && fileLength != -1) {
                        Log.e(TAG, "Download incomplete bytesCopied=" + downloadedLength + ", length" + fileLength);
                        file.delete();
                    }
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(fos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(in);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

    }

    /**
     * Walks the fetched JSON and downloads resources for uninstalled apps. The number of top-level
     * entries processed is capped by the config's maxCount, or 1 when there is no config.
     */
    private void parseRecommendJson(String apps) {
        ArrayList<RecommendApp> dataList = new ArrayList<>();
        //按配置限制处理数量
        AppConfig appConfig = AdManager.getInstance(this).getConfig();
        int maxAppCount = 1;

        if (appConfig != null) {
            maxAppCount = appConfig.maxCount;
        }

        try {
            if (!TextUtils.isEmpty(apps)) {
                JSONArray jsonArray = new JSONArray(apps);
                // With maxCount 2 and three array entries, only the first two entries are
                // processed, though each may hold several apps.
                for (int i = 0; i < jsonArray.length() && i < maxAppCount; i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    if (object != null) {
                        Iterator<String> keys = object.keys();
                        while (keys.hasNext()) {
                            // Each entry maps arbitrary keys to app objects; the key names are not
                            // used.
                            JSONObject appObject = object.optJSONObject(keys.next());
                            String appName = appObject.optString("appname");
                            String pkgName = appObject.optString("pkgname");
                            String desc = appObject.optString("app_description");

                            String iconUrl = appObject.optString("icon");
                            String bigUrl = appObject.optString("big_resource");
                            String link = appObject.optString("tracklink");

                            try {
                                PackageManager pm = getPackageManager();
                                // A non-null launch intent means the package is installed with a
                                // launchable activity, so it is skipped. Lookup errors are ignored
                                // and the app is treated as not installed.
                                Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
                                if (launchIntent != null) {
                                    //已安装应用
                                    continue;
                                }
                            } catch (Exception e) {
                            }

                            // The names "logo" and "big_resource" are what getLogoFile and
                            // findBigResourceFile look for. Both downloads run synchronously on
                            // the worker thread, one app after another.
                            downloadResource(this, pkgName, Uri.parse(iconUrl), "logo"); //logo
                            downloadResource(this, pkgName, Uri.parse(bigUrl), "big_resource"); //big_resource

                            dataList.add(new RecommendApp(appName, iconUrl, pkgName, link, desc, bigUrl));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by name prefix because the stored extension varies (".png", ".gif", ".mp4" or none).
     * "First" means first in the order the file listing returns.
     */
    public static File findBigResourceFile(Context context, String pkgname) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            String fullPath = (cacheDir + File.separator + "zmob_cache" + File.separator + pkgname);
            File folder = new File(fullPath);
            if (!isInsideDir(new File(cacheDir + File.separator + "zmob_cache"), folder)) {
                return null;
            }
            if (folder.exists()) {
                File[] files = folder.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.getName().startsWith("big_resource")) {
                        return file; //返回找到的第一个符合名字的file
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike parseRecommendJson, it has no count cap and does no downloads. It still drops
     * installed packages. Missing or empty data gives an empty list, and stored text that is not a
     * JSON array throws JSONException.
     */
    public static ArrayList<RecommendApp> loadRecommendApps(Context context) throws JSONException {
        SharedPreferences preferences = context.getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE);
        String appsJson = preferences.getString("recommend_data", "");

        ArrayList<RecommendApp> apps = new ArrayList<>();
        if (!TextUtils.isEmpty(appsJson)) {
            JSONArray jsonArray = new JSONArray(appsJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (object != null) {
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        JSONObject appObject = object.optJSONObject(keys.next());
                        String appName = appObject.optString("appname");
                        String pkgName = appObject.optString("pkgname");
                        String desc = appObject.optString("app_description");
                        String iconUrl = appObject.optString("icon");
                        String bigUrl = appObject.optString("big_resource");
                        String link = appObject.optString("tracklink");

                        try {
                            PackageManager pm = context.getPackageManager();
                            Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
                            if (launchIntent != null) {
                                //已安装应用
                                continue;
                            }
                        } catch (Exception e) {
                        }

                        apps.add(new RecommendApp(appName, iconUrl, pkgName, link, desc, bigUrl));
                    }
                }
            }
        }
        return apps;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.trace();

        String requestUrl = "https://203.0.113.10:8002/personal/config.php";
        if (TextUtils.isEmpty(requestUrl)) {
            return;
        }

        SharedPreferences preferences = getSharedPreferences("mix_ad_pref", Context.MODE_PRIVATE);
        long requestTimeStamp = System.currentTimeMillis();
        long lastRequestTime = preferences.getLong("last_req_times", -1);
        // Rechecks the interval on the worker thread. Unlike startRecommendService, missing cached
        // data does not bypass this check; only the force flag does.
        if (    !AdManager.forceRequest &&
                requestTimeStamp - lastRequestTime < 12 * 60 * 60 * 1000 ) { //设置发送间隔时长
            return;
        }

        try {
            Bundle params = new Bundle();
            String gaid = AdIdProvider.getAdvertisingId(this.getApplicationContext());
            String applicationName = "appName";
            String placementID = "recommend";

            params.putString("application", applicationName);
            params.putString("placement_id", placementID);
            params.putString("gaid", gaid);

            String responseData;
            // A null reply is treated as no data, leaving the saved timestamp and data unchanged.
            byte[] bytes = HttpUtils.post(requestUrl, params);
            if (bytes != null) {
                responseData = ResponseDecoder.decode(bytes);
            } else {
                responseData = null;
            }

            DebugLog.trace();
            // The timestamp and data are saved only for a non-empty reply other than "[]", so an
            // empty or failed fetch is retried on the next start. commit writes synchronously
            // before parsing, so loadRecommendApps can read the new data while downloads are still
            // running.
            if (!TextUtils.isEmpty(responseData) && !TextUtils.equals("[]", responseData)) {
                preferences.edit().putLong("last_req_times", requestTimeStamp).putString("recommend_data", responseData).commit();
                parseRecommendJson(responseData);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
