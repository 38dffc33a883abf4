// Stand-in for MoPub's MoPubView: loadAd GETs the ad unit from ads.mopub.com and, on fill, shows a plain "Ad" placeholder.
package com.fentavik.seamless.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentavik.seamless.model.ImpressionObservable;
import com.fentavik.seamless.mopub.common.HttpClient;

public class MoPubView extends FrameLayout implements ImpressionObservable {

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private String adUnitId;
	private String keywords;
	private BannerAdListener listener;
	private long impressionStartTimestamp = Long.MAX_VALUE;
	private boolean impressionObserved = false;

	public MoPubView(Context context) {
		super(context);
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored here: the view loads only when loadAd is called, while MoPub's view reloads on the
	 * server's refresh interval when autorefresh is on.
	 */
	public void setAutorefreshEnabled(boolean enabled) {
	}

	/**
	 * No click, expand or collapse is ever reported here, unlike MoPub's banner, which reports
	 * taps through onBannerClicked.
	 */
	public void loadAd() {
		HttpClient.requestAd(adUnitId, keywords, new HttpClient.AdResponseListener() {
			public void onAdResponse(String adType) {
				if (adType == null || adType.equals("clear")) {
					if (listener != null) listener.onBannerFailed(MoPubView.this, adType == null ? MoPubErrorCode.SERVER_ERROR : MoPubErrorCode.NO_FILL);
					return;
				}
				removeAllViews();
				TextView ad = new TextView(getContext());
				ad.setText("Ad");
				addView(ad);
				if (listener != null) listener.onBannerLoaded(MoPubView.this);
			}
		});
	}

	public void trackNativeImpression() {
	}

	public void destroy() {
		listener = null;
		removeAllViews();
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
