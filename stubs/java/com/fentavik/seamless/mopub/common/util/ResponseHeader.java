// Stand-in for MoPub's ResponseHeader: the ad server's response header names.
package com.fentavik.seamless.mopub.common.util;

public enum ResponseHeader {
	AD_TYPE("X-Adtype"),
	CLICKTHROUGH_URL("X-Clickthrough"),
	IMPRESSION_URL("X-Imptracker"),
	REDIRECT_URL("X-Launchpage"),
	SCROLLABLE("X-Scrollable"),
	WARMUP("X-Warmup");

	private final String key;

	ResponseHeader(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
