package com.fentavik.seamless.model;

/**
 * An ad whose on-screen impression is timed and reported once.
 */
public interface ImpressionObservable {

	void setImpressionStartTimestamp(long timestamp);

	long getImpressionStartTimestamp();

	void setImpressionObserved(boolean impressionObserved);

	boolean isImpressionObserved();
}
