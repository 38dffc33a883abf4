package com.squareup.okhttp.internal;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.http.CacheStrategy;

import java.io.IOException;
import java.net.CacheRequest;

/**
 * Cache hook used by the HTTP engine; put returns a CacheRequest that the response body is written
 * into.
 */
public interface InternalCache {
	Response get(Request request) throws IOException;

	CacheRequest put(Response response) throws IOException;

	/**
	 * Remove any cache entries for the supplied {@code request}.
	 */
	void remove(Request request) throws IOException;

	/**
	 * Handles a conditional request hit by updating the stored cache response
	 * with the headers from {@code network}.
	 */
	void update(Response cached, Response network) throws IOException;

	/**
	 * Records whether a strategy was served from network, cache or both, for cache statistics.
	 */
	void trackResponse(CacheStrategy cacheStrategy);

	void trackConditionalCacheHit();
}
