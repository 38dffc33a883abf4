package com.fentavik.seamless.listener;

/**
 * Receives the text a background request returned (null when it failed).
 */
public interface AsyncResponse
{
	public void processFinish(String output);
}
