/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.norrorex.ls;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.norrorex.mkkv2.permission.C2D_MESSAGE";
	}
}
