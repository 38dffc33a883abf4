package com.squareup.okhttp;

import java.io.IOException;
import java.net.Proxy;

/**
 * Implementations return a request carrying credentials for a challenge, covering both origin
 * servers and proxies.
 */
public  interface Authenticator {

	/**
	 * Returns a request that includes a credential to satisfy an authentication
	 * challenge in {@code response}.
	 */
	Request authenticate(Proxy proxy, Response response) throws IOException;

	/**
	 * Returns a request that includes a credential to satisfy a proxy
	 * authentication challenge in {@code response}.
	 */
	Request authenticateProxy(Proxy proxy, Response response) throws IOException;
}
