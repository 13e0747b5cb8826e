/*
 * Robolectric tests of the wallpaper store's two tabs. The online grid is filled from the saved
 * config JSON, and the local grid from image files in WallpaperStoreHelper.rootDir. Before each
 * test the store folder is emptied, a config listing two wallpapers and one local PNG are written,
 * and the activity is started and idled. The tests send the broadcasts that refresh the grids,
 * switch tabs, tap and long-press cells, and import an image. They check what is shown and what is
 * started.
 */
package com.s10.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.s10.launcher.WallpaperPickerActivity;
import com.s10.launcher.theme.store.data.WallpaperData;
import com.s10.launcher.theme.store.util.WallpaperStoreHelper;
import com.s10launcher.galaxy.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTabActivityTest {
    /**
     * Set fresh before every test by start().
     */
    private WallpaperTabActivity activity;

    /**
     * Deletes the direct entries of rootDir; listFiles returns null when the folder does not
     * exist, which the check allows for.
     */
    static void clearStore() {
        File[] files = new File(WallpaperStoreHelper.rootDir).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Writes a 30x20 PNG at path, creating parent folders, and returns the same path.
     */
    static String storeImage(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    @Before
    public void start() throws Exception {
        clearStore();
        // Two online wallpapers, each with a preview URL and a full URL.
        WallpaperStoreHelper.saveConfig("{\"config_version\":3,\"wallpapers\":["
                + "{\"wallpaper_preview_url\":\"http://h/p/sky.jpg\",\"wallpaper_url\":\"http://h/sky.jpg\"},"
                + "{\"wallpaper_preview_url\":\"http://h/p/sand.jpg\",\"wallpaper_url\":\"http://h/sand.jpg\"}]}");
        // The one local wallpaper, "sea".
        storeImage(WallpaperStoreHelper.rootDir + "sea.png");
        activity = Robolectric.buildActivity(WallpaperTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the photo grid on the pager page of the given tab class; only pages the pager has as
     * children are searched.
     */
    private GridView grid(Class<? extends TabView> tab) {
        ViewPager pager = activity.findViewById(R.id.viewpage);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (tab.isInstance(pager.getChildAt(i))) {
                return pager.getChildAt(i).findViewById(R.id.photo_grid);
            }
        }
        throw new AssertionError(tab);
    }

    @Test
    public void showsOnlineAndLocalCellsAndSwitchesByTab() {
        GridView online = grid(WallpaperOnLineView.class);
        // One cell for each wallpaper in the config.
        assertEquals(2, online.getAdapter().getCount());
        View cell = online.getAdapter().getView(1, null, online);
        // The name is the file name of the wallpaper's URL without its extension: "sand".
        assertEquals("sand", ((WallpaperData) cell.getTag()).name);
        // Two local cells for the one stored image. Taps below show that position 0 opens the
        // picker and "sea" is at position 1.
        assertEquals(2, grid(WallpaperLocalView.class).getAdapter().getCount());
        // The config service's word of a newer list refreshes the online grid.
        WallpaperStoreHelper.saveConfig("{\"wallpapers\":[{\"wallpaper_preview_url\":\"http://h/p/ice.jpg\"}]}");
        // The action the online tab listens for.
        activity.sendBroadcast(new Intent("s10_launcher_WALLPAPER_ONLINE_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        // The grid now shows the single wallpaper of the new config.
        assertEquals(1, online.getAdapter().getCount());
        cell = online.getAdapter().getView(0, null, online);
        assertEquals("ice", ((WallpaperData) cell.getTag()).name);

        ViewGroup tabs = activity.findViewById(R.id.indicator_layout);
        ViewPager pager = activity.findViewById(R.id.viewpage);
        // A tab tap changes the pager's page and marks only that tab selected.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        // A page change moves the selection back to tab 0.
        pager.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected());

        // A tapped online cell opens the viewer on it; its order "finish" closes the store.
        online.performItemClick(cell, 0, 0);
        // The viewer is started for a result and is given the tapped cell's WallpaperData.
        ShadowActivity.IntentForResult viewer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperViewPagerActivity.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals("ice", ((WallpaperData) viewer.intent.getSerializableExtra("wallpaper_data")).name);
        // The viewer's "finish" order closes the store as well.
        shadowOf(activity).receiveResult(viewer.intent, Activity.RESULT_OK, new Intent().putExtra("order", "finish"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void importsAWallpaperOnceAndRefreshesTheLocalGrid() throws Exception {
        // An image saved under the store's Cache folder as Blue.jpg.
        Uri theme = Uri.fromFile(new File(storeImage(WallpaperStoreHelper.rootDir + "Cache/Blue.jpg")));
        // The first import of a URI succeeds; a second import of the same URI returns false.
        assertTrue(WallpaperCropperActivity.importWallpaper(activity, theme, true));
        assertFalse(WallpaperCropperActivity.importWallpaper(activity, theme, true));
        // This broadcast makes the local grid reload.
        activity.sendBroadcast(new Intent("action_theme_install_update"));
        shadowOf(Looper.getMainLooper()).idle();
        GridView local = grid(WallpaperLocalView.class);
        // The picker entry, the imported "Blue" at position 1, and "sea".
        assertEquals(3, local.getAdapter().getCount());
        assertEquals("Blue", local.getAdapter().getItem(1));
    }

    @Test
    public void localCellsOpenThePickerTheViewerAndDeleteOnLongPress() {
        GridView local = grid(WallpaperLocalView.class);
        // Position 0 opens the picker with startActivity, not for a result.
        local.performItemClick(null, 0, 0);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(Intent.ACTION_SET_WALLPAPER, picker.getAction());
        // Position 1 opens the viewer for a result, naming the file by its base name.
        local.performItemClick(null, 1, 1);
        assertEquals("sea", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("fileName"));

        // A long press on the picker entry is not handled; one on a wallpaper is, and opens a
        // confirm dialog.
        assertFalse(local.getOnItemLongClickListener().onItemLongClick(local, null, 0, 0));
        assertTrue(local.getOnItemLongClickListener().onItemLongClick(local, null, 1, 1));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(WallpaperStoreHelper.rootDir + "sea.png").exists());
        assertEquals(1, local.getAdapter().getCount());
    }
}
