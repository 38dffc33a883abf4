package com.fentavik.seamless.listener;

/**
 * Told the feed position of each ad once it is in the list.
 */
public interface FeedAdPlacementListener
{
	public void onAdInjected(int index);
}
