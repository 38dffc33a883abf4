// Stand-in for Google Mobile Ads' InterstitialAd: loadAd reports a load on the main Looper; show opens a full-screen "Ad" placeholder.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public final class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Every load succeeds without a request, where Google's may call onAdFailedToLoad.
	 */
	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener != null) adListener.onAdLoaded();
			}
		});
	}

	/**
	 * Shows even unloaded, where Google's shows nothing until loaded.
	 */
	public void show() {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView ad = new TextView(context);
		ad.setText("Ad");
		dialog.setContentView(ad);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (adListener != null) adListener.onAdClosed();
			}
		});
		dialog.show();
	}
}
