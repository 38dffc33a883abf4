// Stand-in for MoPub's HtmlInterstitialWebView.
package com.fentavik.seamless.mopub.mobileads;

import android.content.Context;
import android.webkit.WebView;

public class HtmlInterstitialWebView extends WebView {

	public HtmlInterstitialWebView(Context context) {
		super(context);
	}
}
