package com.garnolia.ad;

import android.content.Context;
import android.text.TextUtils;

import com.garnolia.ad.service.MixAdIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    /** Requests again even within the request interval. */
    public static boolean forceRequest;
    private static AdManager sInstance;
    private final Context mContext;

    private AdManager(Context context) {
        mContext = context;
    }

    public static synchronized AdManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new AdManager(app);
        }
        return sInstance;
    }

    /** The stored ad mix config, or null when none is stored. */
    public AppConfig getConfig() {
        String mix = MixAdIntentService.getAdMixConfig(mContext);
        if (TextUtils.isEmpty(mix)) {
            return null;
        }
        try {
            AppConfig config = new AppConfig();
            config.maxCount = new JSONObject(mix).optInt("max_count", 1);
            return config;
        } catch (JSONException e) {
            return null;
        }
    }
}
