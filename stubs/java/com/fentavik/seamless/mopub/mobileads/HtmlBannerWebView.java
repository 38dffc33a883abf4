// Stand-in for MoPub's HtmlBannerWebView: a WebView that loads the banner's HTML and reports the load to its listener.
package com.fentavik.seamless.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class HtmlBannerWebView extends WebView {
	private final CustomEventBanner.CustomEventBannerListener listener;

	public HtmlBannerWebView(Context context, CustomEventBanner.CustomEventBannerListener listener) {
		super(context);
		this.listener = listener;
	}

	public void loadHtmlResponse(String htmlResponse) {
		loadDataWithBaseURL("http://ads.mopub.com/", htmlResponse, "text/html", "utf-8", null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBannerLoaded(HtmlBannerWebView.this);
			}
		});
	}
}
