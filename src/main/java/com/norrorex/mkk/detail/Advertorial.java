package com.norrorex.mkk.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MkkSystem;

import org.json.JSONObject;

/**
 * The detail's "ad", "video" and "page" tabs: a WebView showing the block's "url", or
 * MkkSystem.detadvurl for the "ad" block, which names none.
 */
public class Advertorial extends Fragment {

	public JSONObject data;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.advertorial, container, false);
		WebView web = (WebView) view.findViewById(R.id.detadv);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView.
		web.setWebViewClient(new WebViewClient());
		// data must be set before the view is created. The fallback is used only when the block
		// has no "url" key.
		String url = data.optString("url", MkkSystem.detadvurl);
		// null only when the key is missing and detadvurl is null.
		if (url != null)
			web.loadUrl(url);
		return view;
	}
}
