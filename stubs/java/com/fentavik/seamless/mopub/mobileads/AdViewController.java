// Stand-in for MoPub's AdViewController: the stand-in views take the size they are given.
package com.fentavik.seamless.mopub.mobileads;

import android.view.View;

public class AdViewController {

	public static void setShouldHonorServerDimensions(View view) {
	}
}
