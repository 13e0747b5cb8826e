/*
 * Feeds a grid whose first cell is a fixed add entry and whose other cells each show one stored
 * wallpaper. The cell count and captions come from the owning view's cachedNames. The thumbnails
 * are decoded from the adapter's own paths list, read from WallpaperStoreHelper.
 * notifyDataSetChanged rereads paths, so the two lists line up only while both reflect the same
 * folder listing.
 */
package com.s10.launcher.theme.store;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.s10.launcher.theme.store.util.WallpaperStoreHelper;
import com.s10launcher.galaxy.launcher.R;

import java.util.List;

/**
 * The local cells: the add cell, then a thumbnail of each stored wallpaper.
 */
final class WallpaperLocalAdapter extends BaseAdapter {
    private final WallpaperLocalView view;
    private List<String> paths = WallpaperStoreHelper.getWallpaperPaths();

    WallpaperLocalAdapter(WallpaperLocalView view) {
        this.view = view;
    }

    @Override
    public void notifyDataSetChanged() {
        paths = WallpaperStoreHelper.getWallpaperPaths();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the names: position 0 is the add cell, and position n shows name n-1.
        return view.cachedNames.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item, so callers get null for position 0.
        return position == 0 ? null : view.cachedNames.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(view.activity).inflate(R.layout.play_wallpaper_item, parent, false);
        ImageView image = cell.findViewById(R.id.wallpaper_image);
        TextView name = cell.findViewById(R.id.wallpaper_name);
        // Each branch resets the scale type and image, since a recycled convertView may come from
        // the other kind of cell.
        image.setBackground(view.colorDrawable);
        if (position == 0) {
            image.setImageResource(R.drawable.play_wallpaper_add);
            image.setScaleType(ImageView.ScaleType.CENTER);
            name.setText(R.string.play_wallpaper_add);
        } else {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of width and height, a sixteenth of the pixels, e.g. 1080x1920
            // becomes 270x480.
            options.inSampleSize = 4;
            // When paths is shorter than the names, the cell gets no image instead of an index
            // error.
            image.setImageBitmap(position - 1 < paths.size() ? BitmapFactory.decodeFile(paths.get(position - 1), options) : null);
            name.setText(view.cachedNames.get(position - 1));
        }
        return cell;
    }
}
