// Stand-in for MoPub's MoPubErrorCode.
package com.fentavik.seamless.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL,
	SERVER_ERROR
}
