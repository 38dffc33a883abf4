/*
 * Turns targeting rules into keyword strings of the form type_value:result by checking each rule
 * against the device: an installed app, battery level, free external storage in gigabytes or
 * percent, and carrier name. The list method joins the per-target keywords with commas. The
 * single-target method picks the check by type and passes its outcome to two private formatters,
 * which write booleans as "1" or "0".
 */
package com.fentavik.seamless.util;

import android.content.Context;
import android.text.TextUtils;

import com.fentavik.seamless.model.Device;
import com.fentavik.seamless.model.Storage;
import com.fentavik.seamless.model.Target;

import java.util.List;

public class KeywordGenerator {
	/**
	 * Generate keyword string from given target list
	 */
	public String generate(Context context, List<Target> targetList, Device device) {
		// An empty list returns null, and a single target returns its keyword unchanged. For
		// example, targets giving "appexists_a:1" and "isp_x:y" yield "appexists_a:1,isp_x:y". A
		// target of unknown type yields null, which StringBuffer appends as the text "null".
		String output = null;
		final int size = targetList.size();
		if (size == 1) {
			output = generate(context, targetList.get(0), device);
		} else if (size > 1) { // multiple items
			int postfixIndex = size - 1;
			StringBuffer keywords = new StringBuffer();
			String keyword;

			for (int i = 0; i < postfixIndex; i++) { // all but the last item, comma separated
				keyword = generate(context, targetList.get(i), device);
				keywords.append(keyword).append(',');
			}

			keyword = generate(context, targetList.get(postfixIndex), device);
			keywords.append(keyword);
			output = keywords.toString();
		}

		return output;
	}

	/**
	 * Generate keyword string from given target element
	 */
	public String generate(Context applicationContext, Target target, Device device) {
		// Unrecognised types return null. Numeric targets are parsed from the target value, so a
		// non-numeric value throws NumberFormatException.
		String keyword = null;
		if ("appexists".equals(target.getType())) {
			boolean value = device
					.isAppInstalled(applicationContext, target.getValue());
			keyword = generate(target.getType(), target.getValue(), value);

		} else if ("btrypcgt".equals(target
				.getType())) {
			// The level is scaled by 100 before a strict greater-than test. If getCurrentLevel
			// returns 0.42, the level becomes 42.0; against target "50" that gives
			// "btrypcgt_50:0".
			final float currentBatteryLevel = device.getBattery()
					.getCurrentLevel(applicationContext) * 100.0f;
			final float targetBatteryLevel = Float.parseFloat(target.getValue());
			boolean isEligible = currentBatteryLevel > targetBatteryLevel;
			keyword = generate(target.getType(), target.getValue(), isEligible);
		} else if ("strgfreegt".equals(target.getType())) {
			final long freeSpace = device.getExternalStorage().getAvailableBytes();
			// Bytes are converted to binary gigabytes. For example, 3221225472 / 1073741824 = 3.0,
			// which is above target "2.5" and gives "strgfreegt_2.5:1". The divisor 1073741824
			// still fits in an int.
			final double freeStorageInGIGABYTE =  (double)freeSpace /(1024 * 1024 * 1024);
			final double targetStorageInGIGABYTE = Double.parseDouble(target	.getValue());
			boolean isEligible = freeStorageInGIGABYTE > targetStorageInGIGABYTE;
			keyword = generate(target.getType(), target.getValue(), isEligible);
		} else if ("strgfreepcgt".equals(target
				.getType())) {

			final Storage storage = device.getExternalStorage();
			final double freeSpace = storage.getAvailableBytes();
			final double totalSpace = storage.getTotalBytes();

			// Doubles are used so the division does not truncate. With zero total bytes the result
			// is NaN or Infinity rather than an exception, and NaN fails the comparison.
			final double currentFreePercentage = freeSpace / totalSpace * 100.0;
			final double targetFreePercentage = Double.parseDouble(target
					.getValue());
			final boolean isEligible = currentFreePercentage > targetFreePercentage;

			keyword = generate(target.getType(), target.getValue(), isEligible);
		} else if ("isp".equals(target.getType()) ) {
			
			// The carrier name becomes the value after the colon as is, with no true/false
			// conversion.
			String carrierName = device.getCarrierName(applicationContext);
			keyword = generate(target.getType(), target.getValue(), carrierName);
		}

		return keyword;
	}

	/**
	 * Generate keyword string from result
	 * @param property property name
	 * @param subtype property's subtype value
	 * @param state result
	 * @return generated keyword
	 */
	private String generate(String property, String subtype, boolean state) {
		return generate(property, subtype, state ? "1" : "0");
	}

	/**
	 * Generate keyword string from parameters
	 * @param property property name
	 * @param subtype property's subtype value
	 * @param value result value
	 * @return generated keyword
	 */
	private String generate(String property, String subtype, String value) {
		// When subtype is null or empty, both the underscore and the subtype are dropped, so
		// ("isp", "", "a") gives "isp:a".
		StringBuffer keywordBuffer = new StringBuffer(property);
		if (!TextUtils.isEmpty(subtype)) {
			keywordBuffer.append('_').append(subtype);
		}

		keywordBuffer.append(':').append(value);

		return keywordBuffer.toString();
	}
}
