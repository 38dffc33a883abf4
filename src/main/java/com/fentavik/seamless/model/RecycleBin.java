package com.fentavik.seamless.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Views taken off a pager, kept per view type for reuse.
 */
public class RecycleBin {

	/**
	 * Empty until setViewTypeCount runs; before that, getScrapView and addScrapView throw
	 * IndexOutOfBoundsException.
	 */
	private List<List<View>> scrapViews = new ArrayList<List<View>>();

	public void setViewTypeCount(int viewTypeCount) {
		// This replaces the lists, so every kept view is dropped.
		scrapViews = new ArrayList<List<View>>(viewTypeCount);
		for (int i = 0; i < viewTypeCount; i++) {
			scrapViews.add(new ArrayList<View>());
		}
	}

	/**
	 * Takes a kept view of the type out of the bin; null when there is none.
	 */
	public View getScrapView(int viewType) {
		List<View> views = scrapViews.get(viewType);
		// Views are taken from the end, so the view added last is reused first.
		return views.isEmpty() ? null : views.remove(views.size() - 1);
	}

	public void addScrapView(View view, int viewType) {
		scrapViews.get(viewType).add(view);
	}
}
