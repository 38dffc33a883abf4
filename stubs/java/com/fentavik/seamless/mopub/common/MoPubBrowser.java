// Stand-in for MoPub's in-app browser: hands the url to the system's viewer.
package com.fentavik.seamless.mopub.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MoPubBrowser {

	public static void open(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
