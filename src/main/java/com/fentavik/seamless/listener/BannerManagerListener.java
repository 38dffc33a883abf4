/*
 * Two callbacks report whether a banner loaded into a FrameLayout or failed with an error.
 */
package com.fentavik.seamless.listener;

import android.widget.FrameLayout;

public interface BannerManagerListener
{
	public void onBannerLoad(FrameLayout view);
	public void onBannerFailed(FrameLayout view, String error);
}
