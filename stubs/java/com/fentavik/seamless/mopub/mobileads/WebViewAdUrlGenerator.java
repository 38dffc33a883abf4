// Stand-in for MoPub's WebViewAdUrlGenerator: builds http://<host>/m/ad?id=<adUnitId>[&q=<keywords>].
package com.fentavik.seamless.mopub.mobileads;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

public class WebViewAdUrlGenerator {
	private String adUnitId;
	private String keywords;

	public WebViewAdUrlGenerator(Context context) {
	}

	public WebViewAdUrlGenerator withAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
		return this;
	}

	public WebViewAdUrlGenerator withKeywords(String keywords) {
		this.keywords = keywords;
		return this;
	}

	public WebViewAdUrlGenerator withFacebookSupported(boolean facebookSupported) {
		return this;
	}

	/**
	 * Location is ignored here, whereas MoPub adds it to the ad request's query.
	 */
	public WebViewAdUrlGenerator withLocation(Location location) {
		return this;
	}

	public String generateUrlString(String serverHostname) {
		return "http://" + serverHostname + "/m/ad?id=" + Uri.encode(adUnitId) + (keywords == null ? "" : "&q=" + Uri.encode(keywords));
	}
}
