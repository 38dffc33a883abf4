/*
 * Tells page views that implement UserVisibleHintListener when they become or stop being the
 * primary page. getView delegates to getItem and reports false for any view that is not the
 * current primary one, so recycled views start out hidden. setPrimaryItem, on a change of
 * position, sends false to the old primary view and then true to the new one. The last primary
 * view and its position are kept between calls.
 */
package com.fentavik.seamless.instream.backbone;

import android.view.View;
import android.view.ViewGroup;

import com.fentavik.seamless.adapter.RecyclingPagerAdapter;
import com.fentavik.seamless.listener.UserVisibleHintListener;
import com.fentavik.seamless.model.RecycleBin;

public abstract class UserVisibleHintPagerAdapter extends RecyclingPagerAdapter {
	
	private View currentPrimaryItem = null;
	/**
	 * MIN_VALUE stands for no position yet, so the first setPrimaryItem call with any real
	 * position counts as a change.
	 */
	private int currentPrimaryItemPosition = Integer.MIN_VALUE;
	
	public UserVisibleHintPagerAdapter(RecycleBin recycleBin) {
		super(recycleBin);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup container) {
		View item = getItem(position, convertView, container);

        // Compared by identity, so if getItem returns the current primary view itself, no false is
        // sent.
        if (item != currentPrimaryItem && item instanceof UserVisibleHintListener) {
            ((UserVisibleHintListener) item).onUserVisibleHintChanged(item, false);
        }

		return item;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);

		// Repeated calls for the same position send nothing, so listeners get one notification per
		// change.
		if (position != currentPrimaryItemPosition) {
            // notify previous view
            if (currentPrimaryItem instanceof UserVisibleHintListener) {
                ((UserVisibleHintListener) currentPrimaryItem).onUserVisibleHintChanged(currentPrimaryItem, false);
            }

            // initialize current primary item
            this.currentPrimaryItem = (View) object;
            this.currentPrimaryItemPosition = position;

            // default value is false, so send true for current primary item
            if (currentPrimaryItem instanceof UserVisibleHintListener) {
                ((UserVisibleHintListener) currentPrimaryItem).onUserVisibleHintChanged(currentPrimaryItem, true);
            }
        }
	}

    /**
     * Creates the view for the given position, optionally reusing convertView.
     */
    public abstract View getItem(int position, View convertView, ViewGroup container);
}
