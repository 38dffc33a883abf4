package com.fentavik.seamless.util;

import android.os.Build;

import com.fentavik.seamless.model.Device;

public class HttpUtilities {

	private static final HttpUtilities sharedInstance = new HttpUtilities();

	public static HttpUtilities sharedInstance() {
		return sharedInstance;
	}

	/**
	 * The platform's HTTP agent, or one made of the Android version and the device name.
	 */
	public String getUserAgent(Device device) {
		String userAgent = System.getProperty("http.agent");
		// Fallback, for example "Android 8.0 (name)". device is read only in that case.
		return userAgent != null ? userAgent : "Android " + Build.VERSION.RELEASE + " (" + device.getName() + ")";
	}
}
