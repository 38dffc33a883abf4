// Stand-in for GCM's GoogleCloudMessaging: register hands out a registration id derived from this device's ANDROID_ID.
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * senderIds ignored; no GCM server is contacted.
	 */
	public String register(String... senderIds) throws IOException {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return "gcm-" + UUID.nameUUIDFromBytes(("gcm:" + androidId).getBytes());
	}
}
