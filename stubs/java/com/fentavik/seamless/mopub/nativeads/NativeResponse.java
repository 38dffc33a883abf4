// Stand-in for MoPub's NativeResponse: a plain native ad titled "Ad", with no images, extras or trackers.
package com.fentavik.seamless.mopub.nativeads;

import android.content.Context;
import android.view.View;

import com.fentavik.seamless.model.ImpressionObservable;
import com.fentavik.seamless.mopub.common.DownloadResponse;

import java.util.Collections;
import java.util.Set;

public class NativeResponse implements ImpressionObservable {
	private long impressionStartTimestamp = Long.MAX_VALUE;
	private boolean impressionObserved = false;

	public NativeResponse(Context context, DownloadResponse downloadResponse, String adUnitId, NativeAdInterface nativeAd, MoPubNative.MoPubNativeListener moPubNativeListener) {
	}

	public String getTitle() {
		return "Ad";
	}

	public String getText() {
		return null;
	}

	public String getCallToAction() {
		return null;
	}

	public String getIconImageUrl() {
		return null;
	}

	public String getMainImageUrl() {
		return null;
	}

	public Object getExtra(String key) {
		return null;
	}

	public Set<String> getImpressionTrackers() {
		return Collections.emptySet();
	}

	/**
	 * Empty here; MoPub's sets up impression and click tracking on the view.
	 */
	public void prepare(View view) {
	}

	/**
	 * Empty here; MoPub's records the click and opens the click-through.
	 */
	public void handleClick(View view) {
	}

	public void destroy() {
	}

	public void setImpressionStartTimestamp(long timestamp) {
		impressionStartTimestamp = timestamp;
	}

	public long getImpressionStartTimestamp() {
		return impressionStartTimestamp;
	}

	public void setImpressionObserved(boolean impressionObserved) {
		this.impressionObserved = impressionObserved;
	}

	public boolean isImpressionObserved() {
		return impressionObserved;
	}
}
