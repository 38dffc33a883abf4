// Stand-in for MoPub's HtmlBannerWebViewFactory.
package com.fentavik.seamless.mopub.mobileads.factories;

import android.content.Context;

import com.fentavik.seamless.mopub.mobileads.CustomEventBanner;
import com.fentavik.seamless.mopub.mobileads.HtmlBannerWebView;

public class HtmlBannerWebViewFactory {

	/**
	 * Ignores scrolling and the click urls, which MoPub's factory applies.
	 */
	public static HtmlBannerWebView create(Context context, CustomEventBanner.CustomEventBannerListener customEventBannerListener, boolean isScrollable, String redirectUrl, String clickthroughUrl, String dspCreativeId) {
		return new HtmlBannerWebView(context, customEventBannerListener);
	}
}
