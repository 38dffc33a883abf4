// Stand-in for MoPub's HttpClient: plain GETs for trackers and for the stand-ins' ad requests to ads.mopub.com.
package com.fentavik.seamless.mopub.common;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

	/** adType is the answer's X-Adtype ("clear" is no fill), null when the request failed. */
	public interface AdResponseListener {
		void onAdResponse(String adType);
	}

	public static void makeTrackingHttpRequest(String url, Context context) {
		if (url != null) get(url, null);
	}

	public static void requestAd(String adUnitId, String keywords, AdResponseListener listener) {
		get("http://ads.mopub.com/m/ad?id=" + Uri.encode(adUnitId) + (keywords == null ? "" : "&q=" + Uri.encode(keywords)), listener);
	}

	private static void get(final String url, final AdResponseListener listener) {
		new Thread() {
			public void run() {
				String adType = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) adType = connection.getHeaderField("X-Adtype");
					connection.disconnect();
				} catch (IOException e) {
				}
				final String result = adType;
				if (listener != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onAdResponse(result);
					}
				});
			}
		}.start();
	}
}
