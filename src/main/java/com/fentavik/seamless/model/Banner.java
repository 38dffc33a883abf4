/*
 * Holds one banner's fields behind plain setters and getters, together with the impression state
 * that ImpressionObservable asks for. The impression timestamp starts at Long.MAX_VALUE and the
 * observed flag at false. Other code sets and reads both only through the interface methods.
 */
package com.fentavik.seamless.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An HTML banner as the ad server answered it, with its impression trackers.
 */
public class Banner implements ImpressionObservable {

	private String adType = null;
	private String redirectUrl = null;
	private String clickthroughUrl = null;
	private boolean scrollable = false;
	private String body = null;
	/**
	 * Final and returned as is by getImpressionUrls, so a caller that changes the returned list
	 * changes this one.
	 */
	private final List<String> impressionUrls = new ArrayList<String>();
	/**
	 * Starts at Long.MAX_VALUE, larger than any real millisecond timestamp, until
	 * setImpressionStartTimestamp is called.
	 */
	private long impressionStartTimestamp = Long.MAX_VALUE;
	private boolean impressionObserved = false;

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getClickthroughUrl() {
		return clickthroughUrl;
	}

	public void setClickthroughUrl(String clickthroughUrl) {
		this.clickthroughUrl = clickthroughUrl;
	}

	public boolean isScrollable() {
		return scrollable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * A missing tracker (null) is not added.
	 */
	public void addImpressionUrl(String impressionUrl) {
		if (impressionUrl != null) {
			impressionUrls.add(impressionUrl);
		}
	}

	public List<String> getImpressionUrls() {
		return impressionUrls;
	}

	@Override
	public void setImpressionStartTimestamp(long timestamp) {
		impressionStartTimestamp = timestamp;
	}

	@Override
	public long getImpressionStartTimestamp() {
		return impressionStartTimestamp;
	}

	@Override
	public void setImpressionObserved(boolean impressionObserved) {
		this.impressionObserved = impressionObserved;
	}

	@Override
	public boolean isImpressionObserved() {
		return impressionObserved;
	}
}
