package com.norrorex.ls;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
