package com.fentavik.seamless;

import android.content.Context;

/**
 * Holds the app token that every manifest request sends as app_token.
 */
public class SeamlessConfig {

    private static final SeamlessConfig sharedInstance = new SeamlessConfig();

    /**
     * null until setAppToken runs; it is kept only in memory.
     */
    private String appToken = null;

    public static SeamlessConfig sharedInstance() {
        return sharedInstance;
    }

    public static void setAppToken(String appToken, Context context) {
        // The context is not used.
        sharedInstance.appToken = appToken;
    }

    public String getAppToken() {
        return appToken;
    }
}
