/*
 * Turns a Builder's entity, category and listener into one loaded interstitial. The private
 * constructor starts the manifest request, its callback hops to the main looper, and
 * loadInterstitial builds the MoPubInterstitial from the reply. The destroyed flag and the
 * interstitial field are the state shared between that callback and destroy, so destroy may be
 * called before or after the reply comes back. Only load success and load failure reach the
 * InterstitialManagerListener; the shown, click and dismiss callbacks are empty.
 */
package com.fentavik.seamless;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.InstreamAdsManager;
import com.fentavik.seamless.listener.InterstitialManagerListener;
import com.fentavik.seamless.mopub.mobileads.MoPubErrorCode;
import com.fentavik.seamless.mopub.mobileads.MoPubInterstitial;
import com.fentavik.seamless.util.AdCategory;

import java.util.List;

/**
 * Fetches the "interstitial" manifest as soon as build() is called and loads the interstitial it
 * names; the listener is answered on the main thread. The context has to be an Activity.
 */
public class InterstitialManager {
    /**
     * Kept for the manager's whole life. loadInterstitial casts it to Activity, so a plain Context
     * throws ClassCastException only when the manifest comes back, not at build time.
     */
    private final Context context;
    private final InterstitialManagerListener listener;
    /**
     * Null until a non-empty manifest arrives, and null again after destroy.
     */
    private MoPubInterstitial interstitial;
    /**
     * Set by destroy and checked first in loadInterstitial, which always runs from the main
     * looper.
     */
    private boolean destroyed = false;

    private InterstitialManager(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        // Bound to the main looper rather than the calling thread, so the post below reaches the
        // UI thread even when build() runs elsewhere.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The size argument is null for interstitials, and the builder's category goes through
        // AdCategory.generateProperAdCategories before it is sent.
        InstreamAdsManager.onActivityCreate(builder.entity, "interstitial", null, new OnJobDoneListener<List<InstreamAdModel>>() {
            @Override
            public void onJobDone(int jobStatus, final List<InstreamAdModel> result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial(result);
                    }
                });
            }
        }, AdCategory.generateProperAdCategories(builder.category), context);
    }

    private void loadInterstitial(List<InstreamAdModel> result) {
        if (destroyed) {
            return;
        }
        // An empty or null manifest reports the fixed text "No interstitial" through the same
        // failure callback that the ad's own errors use.
        if (result == null || result.isEmpty()) {
            listener.onInterstitialFailed("No interstitial");
            return;
        }
        // Only the first manifest entry is used, and any further entries are ignored.
        interstitial = new MoPubInterstitial((Activity) context, result.get(0).getAdUnitId());
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                // The listener gets the ad object itself together with its isReady value at the
                // moment of loading.
                listener.onInterstitialLoad(interstitial, interstitial.isReady());
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // The error code's string form is the only failure detail the listener receives.
                listener.onInterstitialFailed(errorCode.toString());
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            }
        });
        // The ad listener is attached before load, so every load callback finds it in place.
        interstitial.load();
    }

    /**
     * Releases the interstitial; a manifest that arrives later is dropped.
     */
    public void destroy() {
        destroyed = true;
        // The null check lets destroy run before any manifest has arrived, or twice in a row.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }

    /**
     * Collects the arguments without checking them. A missing entity, category or listener is
     * passed on as null to the request or to the callbacks.
     */
    public static final class Builder {

        private final Context context;
        private String entity;
        private AdCategory.AdCategories category;
        private InterstitialManagerListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public final Builder entity(String entity) {
            this.entity = entity;
            return this;
        }

        public final Builder category(AdCategory.AdCategories category) {
            this.category = category;
            return this;
        }

        public final Builder listener(InterstitialManagerListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialManager build() {
            // Each call makes a new manager and starts its own manifest request.
            return new InterstitialManager(this);
        }
    }
}
