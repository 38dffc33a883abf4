/*
 * Holds string helpers. convertToTokenName rewrites bracketed placeholders such as "[u]" into
 * single non-ASCII letters, replaceAll performs in-place literal substitution on a StringBuffer,
 * and capitalize uppercases the first character.
 */
package com.fentavik.seamless.util;

import android.text.TextUtils;

public class StringHelper {

	public static String convertToTokenName(final String aInput) {
		final StringBuffer out;
		if (!TextUtils.isEmpty(aInput)) {
			out = new StringBuffer(aInput);
			replaceAll(out, "[u]", "\u00FC");
			replaceAll(out, "[c]", "\u00E7");
			replaceAll(out, "[s]", "\u015F");
			replaceAll(out, "[g]", "\u011F");
			replaceAll(out, "[o]", "\u00F6");
		} else {
			out = new StringBuffer();
		}

		return out.toString();
	}

	public static void replaceAll(final StringBuffer aBuffer, final String aFrom, final String aTo) {
		final int tSourceLength = aFrom.length();
		int i = aBuffer.indexOf(aFrom);
		while (i != -1) {
			aBuffer.replace(i, i + tSourceLength, aTo);
			// Searching again after the inserted text, rather than at i, stops a replacement that
			// contains aFrom from being matched again.
			i += aTo.length();
			i = aBuffer.indexOf(aFrom, i);
		}
	}

	public String capitalize(final String aString) {
		// return the empty string if any
		final String out;
		// Both null and "" give "". For example, "abc" becomes "Abc", and a string that already
		// starts uppercase is returned as is.
		if (aString == null || aString.length() == 0) {
			out = "";
		} else {
			final char c = aString.charAt(0);
			out = Character.isUpperCase(c) ? aString : Character.toUpperCase(c) + aString.substring(1);
		}

		return out;
	}
}
