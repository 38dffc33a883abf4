package com.fentavik.seamless.listener;

import android.view.View;

/**
 * Told when a pager page becomes, or stops being, the page the user sees.
 */
public interface UserVisibleHintListener
{
	public void onUserVisibleHintChanged(View view, boolean isVisibleToUser);
}
