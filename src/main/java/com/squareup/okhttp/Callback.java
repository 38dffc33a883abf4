package com.squareup.okhttp;

import java.io.IOException;

/**
 * Each call ends in exactly one of the two methods: failure with the request, or success with the
 * response.
 */
public interface Callback {

	/**
	 * Called when the request could not be executed.
	 */
	void onFailure(Request request, IOException e);

	/**
	 * Called when the HTTP response was returned by the remote server.
	 */
	void onResponse(Response response) throws IOException;
}
