package com.fentavik.seamless.model;

import java.io.File;

/**
 * Space on the volume that holds the given path.
 */
public class Storage {

	private final File path;

	public Storage(File path) {
		this.path = path;
	}

	public long getAvailableBytes() {
		// Bytes this process may write; 0 when the path names no volume.
		return path.getUsableSpace();
	}

	public long getTotalBytes() {
		return path.getTotalSpace();
	}
}
