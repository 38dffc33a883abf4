package com.fentavik.seamless.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class Battery {

	/**
	 * The charge from the last battery broadcast, 0 to 1; 0 when none was sent yet.
	 */
	public float getCurrentLevel(Context context) {
		// With a null receiver this only reads the sticky broadcast; nothing is registered, so
		// nothing has to be unregistered.
		Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (status == null) {
			return 0;
		}
		// Level over scale: 45 / 100 gives 0.45. A missing level gives 0; a missing scale counts
		// as 100.
		return status.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / (float) status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	}
}
