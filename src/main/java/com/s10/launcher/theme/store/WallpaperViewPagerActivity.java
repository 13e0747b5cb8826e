/*
 * Full-screen pager of wallpapers, opened either with a "fileName" extra that names a saved
 * wallpaper or with a serialized WallpaperData. onCreate sets list, wallpaperData and
 * fromWallpaperData, chooses the start page, and only then builds a WallpaperPagerAdapter from
 * this activity. The set, back and crop buttons and the waiting overlay are wired to listener
 * classes that receive this activity. onActivityResult passes a "finish" order back to the caller.
 */
package com.s10.launcher.theme.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.s10.launcher.theme.store.data.WallpaperData;
import com.s10.launcher.theme.store.util.WallpaperStoreHelper;
import com.s10launcher.galaxy.launcher.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @ClassName WallpaperViewPagerActivity
 * 独立的壁纸详情界面
 */
public class WallpaperViewPagerActivity extends Activity {
    private ImageView cropButton;
    private ImageView backButton;
    private Button setButton;
    WallpaperData wallpaperData;
    /**
     * True only when the screen was opened with WallpaperData instead of a file name.
     */
    boolean fromWallpaperData = false;
    List<String> list;
    ViewPager viewPager;
    private View.OnClickListener setClickListener = new SetClickListener(this);
    private View.OnClickListener backClickListener =
            new BackClickListener(this);
    private View.OnClickListener cropClickListener =
            new CropClickListener(this);
    WallpaperPagerAdapter adapter;

    final void showWaiting(boolean visible) {
        // Shows or hides the "watting" overlay.
        this.findViewById(R.id.watting).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void showNetworkError() {
        Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent recvData) {
        // On RESULT_OK with order "finish", this passes the same order up with RESULT_OK and
        // closes. The tab activity forwards it to the local tab, which then finishes as well.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (recvData == null) {
                return;
            }

            if (recvData.getStringExtra("order") != null && recvData.getStringExtra("order").equals("finish")) {
                Intent result = new Intent();
                result.putExtra("order", "finish");
                this.setResult(RESULT_OK, result);
                this.finish();
            }

            super.onActivityResult(requestCode, resultCode, recvData);
            return;
        }

        super.onActivityResult(requestCode, resultCode, recvData);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.play_wallpaper_viewpager_activity);
        // A non-null file name takes priority; the WallpaperData extra is read only when it is
        // absent.
        String extra = this.getIntent().getStringExtra("fileName");
        int pick = Integer.MAX_VALUE;
        int i;
        if (extra != null) {
            list = WallpaperStoreHelper.getWallpaperPaths();
            // Each path is cut down to its base name and compared with the extra, so "a/b/sky.jpg"
            // becomes "sky". Paths lacking "/" or "." are skipped, and when several paths match,
            // the last one wins because the loop does not stop.
            for (i = 0; i < this.list.size(); i++) {
                String temp = this.list.get(i);
                //过滤掉不合格路径
                if (temp.contains("/")) {
                    if (temp.contains(".")) {
                        temp = temp.substring(temp.lastIndexOf("/") + 1, temp.lastIndexOf("."));
                        if (TextUtils.equals(temp, extra)) {
                            pick = i;
                        }
                    }
                }
            }
            fromWallpaperData = false;
        } else {
            wallpaperData = (WallpaperData) this.getIntent().getSerializableExtra("wallpaper_data");
            if (wallpaperData != null) {
                fromWallpaperData = true;
                showWaiting(true);
                // A WallpaperData launch always starts at page index 1, with the waiting overlay
                // shown.
                pick = 1;
            }
        }

        // Still at the sentinel means no path matched, or neither extra was given, so a toast is
        // shown and the pager falls back to page 0.
        if (pick == Integer.MAX_VALUE) {
            Toast.makeText(this, "wallpaper is no found", Toast.LENGTH_LONG).show();
            pick = 0;
        }
        backButton = (ImageView) findViewById(R.id.back);
        cropButton = (ImageView) findViewById(R.id.cropper);
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        setButton = (Button) findViewById(R.id.wallpaperset);
        adapter = new WallpaperPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pick);
        setButton.setOnClickListener(this.setClickListener);
        backButton.setOnClickListener(this.backClickListener);
        cropButton.setOnClickListener(this.cropClickListener);
        // Gives the waiting overlay its own click handler.
        findViewById(R.id.watting).setOnClickListener(new WaitingClickListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
