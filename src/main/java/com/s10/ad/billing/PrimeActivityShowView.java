/*
 * Shows a full-screen upgrade panel. The constructor picks a small or large layout based on screen
 * size and wires the go_to_gp and close buttons to their listener classes. When hosted in an
 * Activity, it pads the content above the bottom inset and switches the window to fullscreen
 * layout flags, saving the previous flags in originalUiVisibility. setSource is called afterwards:
 * it stores the opening source and the BillingManager callback, logs an analytics event for the
 * two known sources, and caches the prime status.
 */
package com.s10.ad.billing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.s10.analytics.EventLogger;
import com.s10.launcher.DragLayer;
import com.s10.launcher.LauncherFlags;
import com.s10.launcher.setting.pref.SettingsActivity;
import com.s10.launcher.util.LauncherUtils;
import com.s10launcher.galaxy.launcher.R;

public class PrimeActivityShowView extends FrameLayout {

    Context context;

    boolean primeUser;

    String source = "";

    /**
     * Stays -1 when the context is not an Activity or reading the decor view flags throws;
     * otherwise it holds the flags that were in force before fullscreen was applied.
     */
    int originalUiVisibility = -1;

    private View loadingView;

    BillingManager callback;

    public PrimeActivityShowView(Context context) {
        this(context, null);
    }

    public PrimeActivityShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrimeActivityShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The large layout needs both width > 480 and height >= 1920. For example, 1080x1920 gets
        // the large layout, while 1080x1800 and 480x2000 get the small one.
        if (!(dm.widthPixels > 480 && dm.heightPixels >= 1920)) {
            LayoutInflater.from(context).inflate(R.layout.activity_prime_show_small, this, true);
        } else {
            LayoutInflater.from(this.context).inflate(R.layout.activity_prime_show, this, true);
        }
        loadingView = findViewById(R.id.prime_tip_loading);
        View gotoGp = findViewById(R.id.go_to_gp);
        gotoGp.setOnClickListener(new GoToGpClickListener(this));

        findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));
        if (this.context instanceof Activity) {
            Rect insets = DragLayer.getInsetsRect();
            View contentView = findViewById(R.id.ll_main_content);
            int bottom = insets.bottom;
            // An insets rect with zero width and height is treated as not yet known, so the
            // navigation bar height is used instead.
            if (insets.width() == 0 && insets.height() == 0) {
                bottom = LauncherFlags.getNavigationBarHeight(getResources());
            }

            // When a bottom gap exists, the padding lifts the content above it and the button's
            // own bottom margin is dropped so the two do not add up.
            if (bottom > 0) {
                contentView.setPadding(0, 0, 0, bottom);
                MarginLayoutParams mlp = (MarginLayoutParams) gotoGp.getLayoutParams();
                mlp.bottomMargin = 0;
            }

            // 全屏布局，隐藏状态栏
            try {
                // SettingsActivity gets the same fullscreen flags but without
                // SYSTEM_UI_FLAG_LAYOUT_STABLE. Any exception here is swallowed, leaving the
                // window flags unchanged.
                if (this.context instanceof SettingsActivity) {
                    Window window = ((Activity) this.context).getWindow();
                    originalUiVisibility = window.getDecorView().getSystemUiVisibility();
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                } else {
                    Window window = ((Activity) this.context).getWindow();
                    originalUiVisibility = window.getDecorView().getSystemUiVisibility();
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            } catch (Exception ignored) {
            }
        }
        setId(R.id.prime_tips_container);
    }

    public final void setSource(String source, BillingManager callback) {
        this.source = source;
        this.callback = callback;
        // Only "launcher" and "setting" log an event; any other source, including null or empty,
        // is stored without logging.
        if (TextUtils.equals(this.source, "launcher")) {
            EventLogger.logEvent(context, "iab_new_popup_p", "enter_pop");
        } else if (TextUtils.equals(this.source, "setting")) {
            EventLogger.logEvent(context, "iab_new_popup_p", "setting_pop");
        }
        primeUser = LauncherUtils.isPrime(context);
    }
}
