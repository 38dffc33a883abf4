// Stand-in for MoPub's native RequestParameters: the targeting keywords.
package com.fentavik.seamless.mopub.nativeads;

/**
 * Keywords only; MoPub's also carries location and desired assets.
 */
public class RequestParameters {
	private final String keywords;

	private RequestParameters(String keywords) {
		this.keywords = keywords;
	}

	public String getKeywords() {
		return keywords;
	}

	public static final class Builder {
		private String keywords;

		public Builder keywords(String keywords) {
			this.keywords = keywords;
			return this;
		}

		public RequestParameters build() {
			return new RequestParameters(keywords);
		}
	}
}
