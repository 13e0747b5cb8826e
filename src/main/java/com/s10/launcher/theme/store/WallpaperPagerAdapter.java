/*
 * Supplies the viewer's ViewPager with one ImageView per page, in two modes chosen by the
 * activity's fromWallpaperData flag. In the local mode, each page decodes a stored file from the
 * activity's list at half size. In the online mode there is a single page. The constructor starts
 * a thread that downloads imageUrl and saves it as a PNG in Cache/. On the main thread it then
 * hides the waiting cover and either fills the page or shows the network error. The activity's
 * flag, wallpaperData or list must be set before the adapter is built.
 */
package com.s10.launcher.theme.store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.s10.launcher.theme.store.util.WallpaperStoreHelper;
import com.s10.launcher.util.IoUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The viewer's pages: the stored wallpapers, or the one online wallpaper, downloaded into the
 * store's Cache/ folder while the waiting cover shows.
 */
final class WallpaperPagerAdapter extends PagerAdapter {
    private final WallpaperViewPagerActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * These three fields are written only on the main thread: the download posts there and
     * instantiateItem runs there. If the page exists before the download ends, the post fills
     * onlineView; if it is created later, it reads onlineBitmap. Either order ends with the image
     * shown.
     */
    private Bitmap onlineBitmap;
    private String onlinePath;
    private ImageView onlineView;

    WallpaperPagerAdapter(WallpaperViewPagerActivity activity) {
        this.activity = activity;
        if (activity.fromWallpaperData) {
            new Thread(this::download).start();
        }
    }

    private void download() {
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        Bitmap bitmap = null;
        String path = null;
        try {
            Pair<InputStream, HttpURLConnection> pair = WallpaperStoreHelper.openStream(activity,
                    Uri.parse(activity.wallpaperData.imageUrl));
            inputStream = pair.first;
            connection = pair.second;
            bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap != null) {
                // Saved as the name plus _wallpaper.png, e.g. sea gives Cache/sea_wallpaper.png,
                // kept apart from the preview sea.png. A failed save leaves path null while the
                // bitmap still shows.
                path = WallpaperStoreHelper.saveBitmap(bitmap, activity.wallpaperData.name + "_wallpaper.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Final copies so the main-thread lambda can capture them.
        final Bitmap loaded = bitmap;
        final String loadedPath = path;
        handler.post(() -> {
            activity.showWaiting(false);
            if (loaded == null) {
                activity.showNetworkError();
                return;
            }
            onlineBitmap = loaded;
            onlinePath = loadedPath;
            if (onlineView != null) {
                onlineView.setImageBitmap(loaded);
            }
        });
    }

    /** The file of the image shown, or null while the online one is not downloaded. */
    String getShownPath() {
        if (activity.fromWallpaperData) {
            return onlinePath;
        }
        int item = activity.viewPager.getCurrentItem();
        // A current item past the list's end returns null instead of throwing.
        return item < activity.list.size() ? activity.list.get(item) : null;
    }

    @Override
    public int getCount() {
        // The online mode always has one page; a null list gives no pages.
        return activity.fromWallpaperData ? 1 : activity.list == null ? 0 : activity.list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the ImageViews themselves, since instantiateItem returns the view it adds.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (activity.fromWallpaperData) {
            onlineView = image;
            image.setImageBitmap(onlineBitmap);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Half width and height, a quarter of the pixels, for a full-screen page.
            options.inSampleSize = 2;
            image.setImageBitmap(BitmapFactory.decodeFile(activity.list.get(position), options));
        }
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
