// Stand-in for JockeyJS's Jockey, the bridge between native handlers and a WebView's script events.
package com.jockeyjs;

import android.webkit.WebView;

public interface Jockey {

	void on(String type, JockeyHandler handler);

	void send(String type, WebView toWebView, Object withPayload);
}
