// Stand-in for MoPub's MoPubInterstitial: load GETs the ad unit from ads.mopub.com; show opens a full-screen "Ad" placeholder.
package com.fentavik.seamless.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.fentavik.seamless.mopub.common.HttpClient;

public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final Activity activity;
	private final String adUnitId;
	private String keywords;
	private InterstitialAdListener listener;
	private boolean ready = false;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		HttpClient.requestAd(adUnitId, keywords, new HttpClient.AdResponseListener() {
			public void onAdResponse(String adType) {
				ready = adType != null && !adType.equals("clear");
				if (listener == null) return;
				if (ready) listener.onInterstitialLoaded(MoPubInterstitial.this);
				else listener.onInterstitialFailed(MoPubInterstitial.this, adType == null ? MoPubErrorCode.SERVER_ERROR : MoPubErrorCode.NO_FILL);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Nothing here ever calls onInterstitialClicked, so a tap on the placeholder goes unreported,
	 * whereas MoPub reports clicks on its interstitial through that callback.
	 */
	public boolean show() {
		if (!ready) return false;
		ready = false;
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView ad = new TextView(activity);
		ad.setText("Ad");
		dialog.setContentView(ad);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (listener != null) listener.onInterstitialDismissed(MoPubInterstitial.this);
			}
		});
		dialog.show();
		if (listener != null) listener.onInterstitialShown(this);
		return true;
	}

	public void destroy() {
		listener = null;
		ready = false;
	}
}
