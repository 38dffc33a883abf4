// Stand-in for MoPub's LocationService: no location is known.
package com.fentavik.seamless.mopub.common;

import android.content.Context;
import android.location.Location;

public class LocationService {

	/**
	 * Always null, unlike MoPub's, which reads the device's last known location.
	 */
	public static Location getLastKnownLocation(Context context, int locationPrecision, MoPub.LocationAwareness locationAwareness) {
		return null;
	}
}
