// Stand-in for MoPub's NativeAdInterface.
package com.fentavik.seamless.mopub.nativeads;

public interface NativeAdInterface {
}
