/*
 * Feeds a grid of online wallpapers from a fixed list; each cell shows the wallpaper's name and a
 * preview read from the store's Cache/ folder. Previews are decoded one at a time on a single
 * background thread and handed back to the main thread through the handler. The image view is
 * tagged with its WallpaperData, so a result that arrives after the cell was recycled for another
 * position is dropped. After stop shuts the executor, getView only sets names and tags.
 */
package com.s10.launcher.theme.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.s10.launcher.theme.store.data.WallpaperData;
import com.s10.launcher.theme.store.util.WallpaperStoreHelper;
import com.s10launcher.galaxy.launcher.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The online cells: each wallpaper's saved preview and name, the cell tagged with its data.
 */
final class WallpaperOnlineAdapter extends BaseAdapter {
    private final Context context;
    private final List<WallpaperData> wallpapers;
    /**
     * One worker, so previews decode in the order their cells were bound.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    WallpaperOnlineAdapter(Context context, List<WallpaperData> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
    }

    /** Ends the pending preview loads. */
    void stop() {
        // shutdownNow interrupts the running decode and drops the queued ones. Later getView calls
        // skip loading, since isShutdown is then true.
        loader.shutdownNow();
    }

    @Override
    public int getCount() {
        return wallpapers.size();
    }

    @Override
    public Object getItem(int position) {
        return wallpapers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.play_wallpaper_item, parent, false);
        final WallpaperData data = wallpapers.get(position);
        // The cell's tag lets code holding the cell read the wallpaper behind it.
        cell.setTag(data);
        ((TextView) cell.findViewById(R.id.wallpaper_name)).setText(data.name);
        final ImageView image = cell.findViewById(R.id.wallpaper_image);
        // Clears a recycled cell's old preview until the new one is decoded.
        image.setImageBitmap(null);
        image.setTag(data);
        // A shut executor would reject execute with RejectedExecutionException, so loading is
        // skipped after stop.
        if (!loader.isShutdown()) {
            loader.execute(() -> {
                // The preview file is data.name plus .png, e.g. name sea reads rootDir +
                // Cache/sea.png. A missing file decodes to null and leaves the image empty.
                final Bitmap preview = BitmapFactory.decodeFile(WallpaperStoreHelper.rootDir + "Cache/" + data.name + ".png");
                handler.post(() -> {
                    // The cell may show another wallpaper by now.
                    if (image.getTag() == data) {
                        image.setImageBitmap(preview);
                    }
                });
            });
        }
        return cell;
    }
}
