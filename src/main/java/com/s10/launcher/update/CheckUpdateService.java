/*
 * Runs the update check on an IntentService worker thread. requestCheck puts the caller's
 * ResultReceiver in the intent and starts the service. onHandleIntent compares the stored latest
 * version with this package's versionName and sends the answer back through that receiver. The
 * change log and download url are only read from the update preferences here.
 */
package com.s10.launcher.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.lib.ch.AdVersionService;

/**
 * Compares the latest version that AdVersionService stored with this app's version and answers the
 * receiver: 0 with is_latest (and, when not latest, the change log and the Play Store and download
 * urls), or 1 when no latest version is known.
 */
public class CheckUpdateService extends IntentService {
    private static final String EXTRA_RECEIVER = "extra_receiver";

    public CheckUpdateService() {
        super("CheckUpdateService");
    }

    /**
     * The receiver must not be null: onHandleIntent sends to it without a check.
     */
    public static void requestCheck(Context context, ResultReceiver receiver) {
        Intent intent = new Intent(context, CheckUpdateService.class);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startService(intent);
    }

    static String getMarketUrl(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        String latest = AdVersionService.getPrefLatestVersion(this);
        // An empty or absent latest version gives result code 1 with no bundle.
        if (TextUtils.isEmpty(latest)) {
            receiver.send(1, null);
            return;
        }
        // Stays null if the package lookup fails; latest.equals(null) is then false, and an update
        // is offered.
        String current = null;
        try {
            current = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        Bundle result = new Bundle();
        // Exact string equality, e.g. 2.1 against 2.1.0 counts as not latest. There is no
        // ordering, so any stored version that differs reads as an update.
        boolean isLatest = latest.equals(current);
        result.putBoolean("is_latest", isLatest);
        if (!isLatest) {
            SharedPreferences sp = UpdatePrefs.getInstance(this).getPreferences();
            result.putString("change_log", sp.getString("pref_update_log", null));
            result.putString("market_url", getMarketUrl(this));
            result.putString("http_url", sp.getString("pref_update_url", null));
        }
        receiver.send(0, result);
    }
}
