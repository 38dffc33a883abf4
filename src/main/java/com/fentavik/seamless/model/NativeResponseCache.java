/*
 * A size-bounded LRU cache from integer keys to native ad responses. get and put come from
 * LruCache and satisfy Cache, and with no sizeOf override the size counts entries.
 */
package com.fentavik.seamless.model;

import android.support.v4.util.LruCache;

import com.fentavik.seamless.mopub.nativeads.NativeResponse;

public final class NativeResponseCache extends LruCache<Integer, NativeResponse> implements Cache<Integer, NativeResponse>
{
	public NativeResponseCache(int size) {
		super(size);
	}
}
