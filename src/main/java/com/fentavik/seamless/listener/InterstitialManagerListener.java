/*
 * Two callbacks for an interstitial: success passes the loaded interstitial and a boolean flag,
 * and failure passes an error string.
 */
package com.fentavik.seamless.listener;

import com.fentavik.seamless.mopub.mobileads.MoPubInterstitial;

public interface InterstitialManagerListener
{
	public void onInterstitialLoad(MoPubInterstitial MoPubInterstitial, boolean inStreamOrniterstitial);
	public void onInterstitialFailed(String error);
}
