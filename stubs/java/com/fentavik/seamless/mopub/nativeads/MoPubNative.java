// Stand-in for MoPub's MoPubNative: makeRequest GETs the ad unit from ads.mopub.com and, on fill, hands out a plain NativeResponse.
package com.fentavik.seamless.mopub.nativeads;

import android.content.Context;

import com.fentavik.seamless.mopub.common.HttpClient;

public class MoPubNative {

	public interface MoPubNativeNetworkListener {
		void onNativeLoad(NativeResponse nativeResponse);

		void onNativeFail(NativeErrorCode errorCode);
	}

	public interface MoPubNativeListener {
	}

	private final Context context;
	private final String adUnitId;
	private final MoPubNativeNetworkListener listener;

	public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
		this.context = context;
		this.adUnitId = adUnitId;
		this.listener = listener;
	}

	public void makeRequest() {
		makeRequest(null);
	}

	public void makeRequest(RequestParameters requestParameters) {
		HttpClient.requestAd(adUnitId, requestParameters == null ? null : requestParameters.getKeywords(), new HttpClient.AdResponseListener() {
			// The body is never read: a fill gives a NativeResponse with no ad data, where MoPub
			// builds one from the server's JSON.
			public void onAdResponse(String adType) {
				if (adType == null) listener.onNativeFail(NativeErrorCode.CONNECTION_ERROR);
				else if (adType.equals("clear")) listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
				else listener.onNativeLoad(new NativeResponse(context, null, adUnitId, null, null));
			}
		});
	}
}
