/*
 * Two callbacks for a feed ad: success passes the list adapter and an item click listener, and
 * failure passes only the adapter.
 */
package com.fentavik.seamless.listener;

import android.widget.AdapterView;
import android.widget.ListAdapter;

public interface FeedListener
{
	public void onAdLoad(ListAdapter feedAdapter, AdapterView.OnItemClickListener listener);
	public void onAdFailed(ListAdapter feedAdapter);
}
