package com.fentavik.seamless.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fentavik.seamless.model.RecycleBin;

/**
 * A PagerAdapter that builds its pages like a list adapter, reusing pages that left the pager.
 * Every page is of one view type (0).
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final RecycleBin recycleBin;

    /**
     * The bin needs at least one view type (setViewTypeCount(1) or more); type 0 is indexed
     * directly and throws on an empty bin.
     */
    public RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // convertView is null when the bin is empty, so getView must then create the page.
        View view = getView(position, recycleBin.getScrapView(0), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The view is removed before it is binned, so a reused page has no parent when it is added
        // again.
        recycleBin.addScrapView(view, 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public abstract View getView(int position, View convertView, ViewGroup container);
}
