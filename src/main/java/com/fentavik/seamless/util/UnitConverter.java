/*
 * Converts a length in density-independent pixels into whole pixels using the display metrics the
 * given device supplies.
 */
package com.fentavik.seamless.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.fentavik.seamless.model.Device;

public class UnitConverter {
	public int dpToPixel(int dp, Device device) {
		DisplayMetrics displayMetrics = device.getDisplayMetrics();
		// The cast truncates, so 3 dp at density 1.5 gives 4.5 and returns 4.
		int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
		return pixel;
	}
}
