/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each page view is added to the container
 * when shown and removed when dropped, and the view itself is the page's key object.
 */
package com.s10.launcher.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * A pager over fixed pages.
 */
public class TabPagerAdapter extends PagerAdapter {
    /**
     * The list is kept by reference, so the count follows later changes to it.
     */
    private final ArrayList<View> pages;

    public TabPagerAdapter(ArrayList<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares by identity, since instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
