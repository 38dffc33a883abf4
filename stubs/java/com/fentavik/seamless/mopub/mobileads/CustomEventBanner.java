// Stand-in for MoPub's CustomEventBanner (only its listener is used).
package com.fentavik.seamless.mopub.mobileads;

import android.view.View;

public abstract class CustomEventBanner {

	public interface CustomEventBannerListener {
		void onBannerLoaded(View bannerView);

		void onBannerFailed(MoPubErrorCode errorCode);

		void onBannerExpanded();

		void onBannerCollapsed();

		void onBannerClicked();

		void onLeaveApplication();
	}
}
