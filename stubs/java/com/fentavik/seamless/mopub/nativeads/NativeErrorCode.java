// Stand-in for MoPub's NativeErrorCode.
package com.fentavik.seamless.mopub.nativeads;

public enum NativeErrorCode {
	NETWORK_NO_FILL,
	CONNECTION_ERROR
}
