package com.squareup.okhttp.internal.spdy;

import com.squareup.okhttp.Protocol;

import okio.BufferedSink;
import okio.BufferedSource;

/**
 * A framing protocol variant; the client flag selects which side's framing rules apply.
 */
public interface Variant {
	Protocol getProtocol();

	FrameReader newReader(BufferedSource source, boolean client);

	FrameWriter newWriter(BufferedSink sink, boolean client);

	/** Returns the largest frame size allowed by peers. */
	int maxFrameSize();
}
