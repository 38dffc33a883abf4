// Stand-in for MoPub's MoPub settings class.
package com.fentavik.seamless.mopub.common;

public class MoPub {

	public enum LocationAwareness {
		NORMAL
	}
}
