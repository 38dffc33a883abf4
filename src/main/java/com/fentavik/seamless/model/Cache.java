package com.fentavik.seamless.model;

/**
 * Minimal key-value cache contract; get yields null when no entry matches the key.
 */
public interface Cache<K, V> {

    /**
     * Gets the cached data that matches the specified key; null if no match.
     *
     * @param key A key that uniquely defines the cached data you want.
     */
    V get(final K key);

    /**
     * Puts data into the cache under the specified key.
     *
     * @param key A unique identifier of the cached data.
     * @param data The data to be cached.
     */
    V put(final K key, final V data);

}
