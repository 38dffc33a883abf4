/*
 * Collects banner settings through a Builder and, as soon as build() runs, creates an MMAWorker
 * from them with the fixed type "banner" and the category mapped by
 * AdCategory.generateProperAdCategories. The manager keeps that worker so destroyAd can forward to
 * it.
 */
package com.fentavik.seamless;

import android.content.Context;

import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.util.AdCategory;

public class BannerManager {
    /**
     * Created by the constructor; destroyAd still checks it for null before forwarding.
     */
    MMAWorker mmaWorker;
    final Context context;
    final String entity;
    final AdCategory.AdCategories category;
    final String adSize;
    final BannerManagerListener listener;

    private BannerManager(Builder builder) {
        this.context = builder.context;
        this.entity = builder.entity;
        this.category = builder.category;
        this.adSize = builder.adSize;
        this.listener = builder.listener;
        mmaWorker();
    }

    /**
     * Called from the constructor only after every field is copied, because the worker is built
     * from those fields; calling it earlier would pass nulls.
     */
    private void mmaWorker() {
        mmaWorker = new MMAWorker(context, adSize, entity, "banner", listener, AdCategory.generateProperAdCategories(category));
    }

    public void destroyAd() {
        if(mmaWorker != null){
            mmaWorker.destroyAd();
        }
    }

    /**
     * Any setter left uncalled leaves its field null, and build() passes that null straight to the
     * worker.
     */
    public static final class Builder {

        private Context context;
        private String entity;
        private AdCategory.AdCategories category;
        private String adSize;

        private BannerManagerListener listener;

        /**
         * The constructor
         * @param context The context of this view.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param entity The entity
         * @return The Builder
         */
        public final Builder entity(String entity) {
            this.entity = entity;
            return this;
        }

        /**
         * @param category AdCategory
         * @return Builder
         */
        public final Builder category(AdCategory.AdCategories category) {
            this.category = category;
            return this;
        }

        /**
         * @param adSize The size of the banner
         * @return Builder
         */
        public final Builder adView(String adSize) {
            // Stores the size string that build() hands to MMAWorker as its size argument.
            this.adSize = adSize;
            return this;
        }

        /**
         * @param listener BannerManagerListener
         * @return Builder
         */
        public final Builder listener(BannerManagerListener listener) {
            this.listener = listener;
            return this;
        }

        public BannerManager build() {
            return new BannerManager(this);
        }

    }
}
