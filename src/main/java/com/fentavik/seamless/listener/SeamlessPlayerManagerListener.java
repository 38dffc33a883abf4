/*
 * Two callbacks for a player ad: success passes the ad view and a string-keyed data map, and
 * failure passes an error.
 */
package com.fentavik.seamless.listener;

import com.liverail.library.AdView;

import java.util.Map;

public interface SeamlessPlayerManagerListener
{
	public void onAdPrepared(AdView view, Map<String, Object> data);
	public void onAdFailed(String error);
}
