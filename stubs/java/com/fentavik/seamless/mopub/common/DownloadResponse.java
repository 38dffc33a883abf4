// Stand-in for MoPub's DownloadResponse.
package com.fentavik.seamless.mopub.common;

public class DownloadResponse {
}
