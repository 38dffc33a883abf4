/*
 * Wraps a native ad response and adds impression-tracking state: a start timestamp and an observed
 * flag, read and written through the ImpressionObservable methods. The timestamp starts at
 * Long.MAX_VALUE and the flag starts at false, and both stay that way until a caller sets them.
 * The constructor passes everything else to the superclass.
 */
package com.fentavik.seamless.model;

import android.content.Context;

import com.fentavik.seamless.mopub.common.DownloadResponse;
import com.fentavik.seamless.mopub.nativeads.MoPubNative;
import com.fentavik.seamless.mopub.nativeads.NativeAdInterface;
import com.fentavik.seamless.mopub.nativeads.NativeResponse;

public class Native extends NativeResponse implements ImpressionObservable
{
	private long impressionStartTimestamp = Long.MAX_VALUE;
	private boolean impressionObserved = false;

	public Native(Context context, DownloadResponse downloadResponse, NativeAdInterface nativeAd, MoPubNative.MoPubNativeListener moPubNativeListener)
	{
		super(context, downloadResponse, "TODO: add unit id here", nativeAd, moPubNativeListener);
	}

	@Override
	public void setImpressionStartTimestamp(long timestamp)
	{
		impressionStartTimestamp = timestamp;
	}

	@Override
	public long getImpressionStartTimestamp()
	{
		return impressionStartTimestamp;
	}

	@Override
	public void setImpressionObserved(boolean impressionObserved)
	{
		this.impressionObserved = impressionObserved;
	}

	@Override
	public boolean isImpressionObserved()
	{
		return impressionObserved;
	}
}
