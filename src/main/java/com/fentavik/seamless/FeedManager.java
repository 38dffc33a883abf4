/*
 * Requests feed ad models from the server for a host AdapterView and, once they arrive, gives the
 * caller an adapter that mixes ads into the caller's own items. The Builder gathers the context,
 * adapter, view and listeners, and build() immediately calls injectAds. injectAds asks
 * InstreamAdsManager for the models; its callback copies every styling field into a new
 * CustomizationHelper and, on the UI thread, builds the combined adapter with AdInjection. The
 * styling setters only store values that the callback reads, so they take effect only if called
 * before the callback runs. destroy releases the combined adapter once one exists.
 */
package com.fentavik.seamless;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.fentavik.seamless.adapter.SeamlessAdapter;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.InstreamAdsManager;
import com.fentavik.seamless.listener.FeedAdPlacementListener;
import com.fentavik.seamless.listener.FeedListener;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.util.CustomizationHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The core class responsible for managing the seamless AdapterView.
 */
public class FeedManager {
    private static final String TAG = FeedManager.class.getSimpleName();
    final Context context;
    /**
     * Same object as context, cast in the constructor, so the builder's context must be an
     * Activity or construction throws ClassCastException.
     */
    final Activity activity;
    final AdCategory.AdCategories category;
    final String entity;
    /**
     * The caller's adapter; onAdFailed receives it cast to ListAdapter, so it must also implement
     * ListAdapter for the failure path to work.
     */
    final Adapter adapter;
    final FeedAdPlacementListener injectionListener;
    /**
     * The caller's click listener; the wrapping listener built in injectAds calls it without a
     * null check, so it must be set before items are clicked.
     */
    final AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Receives exactly one of onAdFailed or onAdLoad per request, always on the UI thread; it is
     * called without a null check, so a FeedListener is required.
     */
    final FeedListener listener;
    final View userViewGroup;
    /**
     * Null until the combined adapter is built in the UI-thread Runnable; destroy() skips it until
     * then.
     */
    SeamlessAdapter seamlessAdapter;
    /**
     * Resource ids and padding values, zero unless set; copied into the CustomizationHelper when
     * the models arrive.
     */
    int cardBackgroundID,
            cardButtonBackgroundID,
            customAdFramePaddingTop,
            customAdFramePaddingBottom,
            containerBackgroundID,
            cardFooterBackgroundID,
            paddingRight,
            paddingTop,
            paddingLeft,
            paddingBottom;

    /**
     * Colour strings for the MAIA text elements, null unless set, passed unchanged to the matching
     * CustomizationHelper setters.
     */
    String maiaContainerTitleColor,
            maiaAppNameColor,
            maiaDescriptionColor,
            maiaSponsorColor,
            maiaTaglineColor,
            maiaDownloadInfoColor,
            maiaCTAColor;

    /**
     * MAIA text sizes, 0 unless set, passed unchanged to CustomizationHelper.
     */
    float maiaContainerTitleSize,
            maiaAppNameSize,
            maiaDescriptionSize,
            maiaSponsorSize,
            maiaTaglineSize,
            maiaDownloadInfoSize,
            maiaCTASize;

    /**
     * MAIA fonts, null unless set, passed unchanged to CustomizationHelper.
     */
    Typeface maiaContainerTitleFont,
            maiaAppNameFont,
            maiaDescriptionFont,
            maiaSponsorFont,
            maiaTaglineFont,
            maiaDownloadInfoFont,
            maiaCTAFont;

    CustomizationHelper customizationHelper;
    /**
     * Shared by all instances and replaced with one built from the application context each time a
     * FeedManager is constructed.
     */
    public static Picasso picasso;

    private FeedManager(Builder builder) {
        picasso = Picasso.with(builder.context.getApplicationContext());
        this.context = builder.context;
        this.activity = (Activity) builder.context;
        this.entity = builder.entity;
        this.category = builder.category;
        this.adapter = builder.adapter;
        this.userViewGroup = builder.userViewGroup;
        this.onItemClickListener = builder.onItemClickListener;
        this.listener = builder.listener;
        this.injectionListener = builder.injectionListener;
        // Runs last, after every builder value is copied, because the callback it registers reads
        // those fields.
        injectAds();
    }

    private void injectAds() {
        // Asks for models of type "feed" for the entity and the mapped categories; all work that
        // follows happens in this callback.
        InstreamAdsManager.onActivityCreate(entity, "feed", null, new OnJobDoneListener<List<InstreamAdModel>>() {
            @Override
            public void onJobDone(final int status, final List<InstreamAdModel> result) {

                // A null or empty result logs the status and hands the caller its own unwrapped
                // adapter through onAdFailed, so the list shows without ads.
                if (result == null || result.isEmpty()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("Seamless", "Server error with the status code = " + status);
                            listener.onAdFailed((ListAdapter) adapter);
                        }
                    });
                    // Returning here means no CustomizationHelper or AdInjection is created and
                    // seamlessAdapter stays null.
                    return;
                }

                // A new CustomizationHelper is made for each response and filled from the fields
                // as they stand at this moment.
                customizationHelper = new CustomizationHelper(context);

                // Example: setMargins(0, 40, 0, 0) sets paddingTop to 40, so this throws before
                // any adapter is built or any listener is called.
                if (paddingRight > 32 || paddingTop > 32 || paddingLeft > 32) {
                    throw new AssertionError("padding cannot be bigger than 32dp.");
                }

                customizationHelper.setCardBackgroundID(cardBackgroundID);
                customizationHelper.setContainerBackgroundID(containerBackgroundID);
                customizationHelper.setCardButtonBackgroundID(cardButtonBackgroundID);
                customizationHelper.setCardFooterBackgroundID(cardFooterBackgroundID);
                // setPadding takes bottom, top, left, right, the same order setMargins accepts, so
                // the values pass through in place.
                customizationHelper.setPadding(paddingBottom, paddingTop, paddingLeft, paddingRight);
                customizationHelper.setCustomAdFramePaddingBottom(customAdFramePaddingBottom);
                customizationHelper.setCustomAdFramePaddingTop(customAdFramePaddingTop);

                // Each MAIA text element gets its colour, font and size as a triple; unset values
                // reach the helper as null or 0.
                customizationHelper.setMaiaAppNameColor(maiaAppNameColor);
                customizationHelper.setMaiaAppNameFont(maiaAppNameFont);
                customizationHelper.setMaiaAppNameSize(maiaAppNameSize);

                customizationHelper.setMaiaContainerTitleColor(maiaContainerTitleColor);
                customizationHelper.setMaiaContainerTitleFont(maiaContainerTitleFont);
                customizationHelper.setMaiaContainerTitleSize(maiaContainerTitleSize);

                customizationHelper.setMaiaCTAColor(maiaCTAColor);
                customizationHelper.setMaiaCTAFont(maiaCTAFont);
                customizationHelper.setMaiaCTASize(maiaCTASize);

                customizationHelper.setMaiaSponsorColor(maiaSponsorColor);
                customizationHelper.setMaiaSponsorFont(maiaSponsorFont);
                customizationHelper.setMaiaSponsorSize(maiaSponsorSize);


                customizationHelper.setMaiaDescriptionColor(maiaDescriptionColor);
                customizationHelper.setMaiaDescriptionFont(maiaDescriptionFont);
                customizationHelper.setMaiaDescriptionSize(maiaDescriptionSize);


                customizationHelper.setMaiaTaglineFont(maiaTaglineFont);
                customizationHelper.setMaiaTaglineColor(maiaTaglineColor);
                customizationHelper.setMaiaTaglineSize(maiaTaglineSize);

                customizationHelper.setMaiaDownloadInfoColor(maiaDownloadInfoColor);
                customizationHelper.setMaiaDownloadInfoFont(maiaDownloadInfoFont);
                customizationHelper.setMaiaDownloadInfoSize(maiaDownloadInfoSize);

                // generateAdContainers is called inside the posted Runnable, so the combined
                // adapter and its MoPubView banners are created on the UI thread.
                final AdInjection adInjection = new AdInjection(context, adapter, customizationHelper, activity, injectionListener, userViewGroup);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.size() > 1) {
                            if (result.size() < 1) {
                                listener.onAdFailed((ListAdapter) adapter);
                            } else {
                                // The adapter comes back before any ad has loaded; it is stored
                                // for destroy() and passed to onAdLoad together with a
                                // position-mapping click listener.
                                final SeamlessAdapter adapter = (SeamlessAdapter) adInjection.generateAdContainers(result);
                                seamlessAdapter = adapter;
                                AdapterView.OnItemClickListener seamlessOnItemClickListener = new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                        // Looks up the clicked position in itemInfoMap and passes
                                        // its localPosition to the caller's listener; the view,
                                        // AdapterView and id are forwarded unchanged.
                                        int localPosition = adapter.itemInfoMap.get(position).localPosition;
                                        onItemClickListener.onItemClick(adapterView, view, localPosition, id);
                                    }
                                };
                                // The caller is expected to set this adapter and listener on its
                                // AdapterView; ads then appear as AdInjection's callbacks notify
                                // the adapter.
                                listener.onAdLoad(adapter, seamlessOnItemClickListener);
                            }
                        } else {
                            if (result.size() < 1) {
                                listener.onAdFailed((ListAdapter) adapter);
                            } else {
                                // Same steps as the other branch: keep the adapter for destroy()
                                // and wrap clicks with the itemInfoMap position mapping.
                                final SeamlessAdapter adapter = (SeamlessAdapter) adInjection.generateAdContainers(result);
                                seamlessAdapter = adapter;
                                AdapterView.OnItemClickListener seamlessOnItemClickListener =  new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                                        final int localPosition = adapter.itemInfoMap.get(position).localPosition;
                                        onItemClickListener.onItemClick(adapterView, view, localPosition, id);
                                    }
                                };
                                listener.onAdLoad(adapter, seamlessOnItemClickListener);
                            }
                        }
                    }
                });
            }
        }, AdCategory.generateProperAdCategories(category), context);

    }

    /**
     * Releases the seamless adapter's resources.
     */
    public void destroy() {

        // Nothing is released when the request failed or has not answered yet, because
        // seamlessAdapter is only assigned once the combined adapter is built.
        if (seamlessAdapter != null) {
            seamlessAdapter.destroy();
        }
    }

    private List<Target> arrangeTargetingStats(List<InstreamAdModel> result) {
        List<Target> resultList = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            InstreamAdModel adModel = result.get(0);
            if (adModel.getType() == InstreamAdModel.ADTYPE.MAIA) {
                List<InstreamAdModel> adModelTarget = adModel.getSubInstreamAdModelList();
                if (adModelTarget != null) {
                    for (int j = 0; j < adModelTarget.size(); j++) {
                        InstreamAdModel target = adModelTarget.get(j);
                        for (int k = 0; k < target.getTargetList().size(); k++) {
                            resultList.add(target.getTargetList().get(k));
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Sets the card background of all Ad containers in the Adapter
     *
     * @param cardBackgroundID cardBackgroundID id in resources
     */
    public void setCardBackgroundID(int cardBackgroundID) {
        // Stored only; like every styling setter, it has an effect only if called before the
        // server response is handled in injectAds.
        this.cardBackgroundID = cardBackgroundID;
    }

    /**
     * Set the container background id
     *
     * @param containerBackgroundID containerBackgroundID
     */
    public void setContainerBackgroundID(int containerBackgroundID) {
        this.containerBackgroundID = containerBackgroundID;
    }

    /**
     * Set the card button background ID
     *
     * @param cardButtonBackgroundID cardButtonBackgroundID
     */
    public void setCardButtonBackgroundID(int cardButtonBackgroundID) {
        this.cardButtonBackgroundID = cardButtonBackgroundID;
    }

    /**
     * Set the card footer background ID
     *
     * @param cardFooterBackgroundID The card Footer Background ID
     */
    public void setCardFooterBackgroundID(int cardFooterBackgroundID) {
        this.cardFooterBackgroundID = cardFooterBackgroundID;
    }


    /**
     * Set the margin size
     *
     * @param paddingBottom paddingBottom
     * @param paddingTop    paddingTop
     * @param paddingLeft   paddingLeft
     * @param paddingRight  paddingRight
     */
    public void setMargins(int paddingBottom, int paddingTop, int paddingLeft, int paddingRight) {
        // These values become the CustomizationHelper padding; a top, left or right value above 32
        // makes injectAds throw an AssertionError when the models arrive.
        this.paddingBottom = paddingBottom;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
    }

    /**
     * Set Custom Ad Frame padding top
     *
     * @param customAdFramePaddingTop value
     */
    public void setCustomAdFramePaddingTop(int customAdFramePaddingTop) {
        // Copied as is into CustomizationHelper.setCustomAdFramePaddingTop; no range check
        // applies.
        this.customAdFramePaddingTop = customAdFramePaddingTop;
    }

    /**
     * Set Custom Ad Frame padding Bottom
     *
     * @param customAdFramePaddingBottom value
     */
    public void setCustomAdFramePaddingBottom(int customAdFramePaddingBottom) {
        // Copied as is into CustomizationHelper.setCustomAdFramePaddingBottom; no range check
        // applies.
        this.customAdFramePaddingBottom = customAdFramePaddingBottom;
    }

    /**
     * Set maiaContainerTitle color
     *
     * @param maiaContainerTitleColor color string
     */
    public void setMaiaContainerTitleColor(String maiaContainerTitleColor) {
        // The string is not parsed here; CustomizationHelper receives it exactly as given.
        this.maiaContainerTitleColor = maiaContainerTitleColor;
    }

    /**
     * Set maiaAppName color
     *
     * @param maiaAppNameColor color string
     */
    public void setMaiaAppNameColor(String maiaAppNameColor) {
        this.maiaAppNameColor = maiaAppNameColor;
    }

    /**
     * Set maiaDescription color
     *
     * @param maiaDescriptionColor color string
     */
    public void setMaiaDescriptionColor(String maiaDescriptionColor) {
        this.maiaDescriptionColor = maiaDescriptionColor;
    }

    /**
     * Set maiaSponsor color
     *
     * @param maiaSponsorColor Sponsor color string
     */
    public void setMaiaSponsorColor(String maiaSponsorColor) {
        this.maiaSponsorColor = maiaSponsorColor;
    }

    /**
     * Set maiaContainerTitle text size
     *
     * @param maiaContainerTitleSize size
     */
    public void setMaiaContainerTitleSize(float maiaContainerTitleSize) {
        // A size left at 0 is still passed to CustomizationHelper.
        this.maiaContainerTitleSize = maiaContainerTitleSize;
    }


    /**
     * Set maiaTagline color
     *
     * @param maiaTaglineColor color string
     */
    public void setMaiaTaglineColor(String maiaTaglineColor) {
        this.maiaTaglineColor = maiaTaglineColor;
    }

    /**
     * Set download info color
     *
     * @param maiaDownloadInfoColor color
     */
    public void setMaiaDownloadInfoColor(String maiaDownloadInfoColor) {
        this.maiaDownloadInfoColor = maiaDownloadInfoColor;
    }

    /**
     * Set maiaCTA color
     *
     * @param maiaCTAColor color
     */
    public void setMaiaCTAColor(String maiaCTAColor) {
        this.maiaCTAColor = maiaCTAColor;
    }

    /**
     * Set maiaAppName text size
     *
     * @param maiaAppNameSize size
     */
    public void setMaiaAppNameSize(float maiaAppNameSize) {
        // Stored until the response arrives, then passed to setMaiaAppNameSize.
        this.maiaAppNameSize = maiaAppNameSize;
    }

    /**
     * Set maiaSponsor text size
     *
     * @param maiaSponsorSize size
     */
    public void setMaiaSponsorSize(float maiaSponsorSize) {
        this.maiaSponsorSize = maiaSponsorSize;
    }

    /**
     * Set maiaDescription text size
     *
     * @param maiaDescriptionSize size
     */
    public void setMaiaDescriptionSize(float maiaDescriptionSize) {
        this.maiaDescriptionSize = maiaDescriptionSize;
    }

    /**
     * Set maiaDownloadInfo text size
     *
     * @param maiaDownloadInfoSize size
     */
    public void setMaiaDownloadInfoSize(float maiaDownloadInfoSize) {
        this.maiaDownloadInfoSize = maiaDownloadInfoSize;
    }

    /**
     * Set maiaTagline text size
     *
     * @param maiaTaglineSize size
     */
    public void setMaiaTaglineSize(float maiaTaglineSize) {
        this.maiaTaglineSize = maiaTaglineSize;
    }

    /**
     * Set maiaCTA text size
     *
     * @param maiaCTASize size
     */
    public void setMaiaCTASize(float maiaCTASize) {
        this.maiaCTASize = maiaCTASize;
    }

    /**
     * Set maiaContainerTitle font
     *
     * @param maiaContainerTitleFont font
     */
    public void setMaiaContainerTitleFont(Typeface maiaContainerTitleFont) {
        // A null font is passed on to CustomizationHelper unchanged.
        this.maiaContainerTitleFont = maiaContainerTitleFont;
    }

    /**
     * Set maiaAppName font
     *
     * @param maiaAppNameFont font
     */
    public void setMaiaAppNameFont(Typeface maiaAppNameFont) {
        this.maiaAppNameFont = maiaAppNameFont;
    }

    /**
     * Set maiaSponsor font
     *
     * @param maiaSponsorFont font
     */
    public void setMaiaSponsorFont(Typeface maiaSponsorFont) {
        this.maiaSponsorFont = maiaSponsorFont;
    }

    /**
     * Set maiaDescription font
     *
     * @param maiaDescriptionFont font
     */
    public void setMaiaDescriptionFont(Typeface maiaDescriptionFont) {
        this.maiaDescriptionFont = maiaDescriptionFont;
    }

    /**
     * Set maiaTagline font
     *
     * @param maiaTaglineFont font
     */
    public void setMaiaTaglineFont(Typeface maiaTaglineFont) {
        this.maiaTaglineFont = maiaTaglineFont;
    }

    /**
     * Set maiaDownloadInfo font
     *
     * @param maiaDownloadInfoFont font
     */
    public void setMaiaDownloadInfoFont(Typeface maiaDownloadInfoFont) {
        this.maiaDownloadInfoFont = maiaDownloadInfoFont;
    }

    /**
     * Set maiaCTA font
     *
     * @param maiaCTAFont font
     */
    public void setMaiaCTAFont(Typeface maiaCTAFont) {
        this.maiaCTAFont = maiaCTAFont;
    }

    /**
     * The Builder used to build the FeedManager.
     */
    public static final class Builder {

        /**
         * Must be an Activity, since FeedManager casts it and posts listener calls through
         * runOnUiThread.
         */
        private Context context;
        /**
         * Sent to InstreamAdsManager as the entity to request feed ads for.
         */
        private String entity;
        /**
         * Mapped through AdCategory.generateProperAdCategories before the request.
         */
        private AdCategory.AdCategories category;
        private Adapter adapter;
        /**
         * Required whenever items can be clicked, because the wrapping listener calls it without a
         * null check.
         */
        private AdapterView.OnItemClickListener onItemClickListener;
        private FeedListener listener;
        /**
         * Optional; AdInjection checks it for null before each notification.
         */
        private FeedAdPlacementListener injectionListener;
        /**
         * AdInjection inspects it: a GridView with more than one column stops MAIA models from
         * loading, and a null view sends every model through the banner path.
         */
        private View userViewGroup;

        /**
         * The constructor
         *
         * @param context The context of this view.
         */
        public Builder(Context context) {
            // The context must be an Activity; any other Context makes build() throw
            // ClassCastException.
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
         * @param category The AdCategory
         * @return The Builder
         */
        public final Builder category(AdCategory.AdCategories category) {
            this.category = category;
            return this;
        }


        /**
         * @param onItemClickListener The onItemClickListener AdapterView.OnItemClickListener
         * @return The Builder
         */
        public final Builder onItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        /**
         * FeedListener hold the SeamlessAdapter object once it's ready to display AdapterView
         *
         * @param listener The feedListener interface.
         * @return The Builder
         */
        public final Builder listener(FeedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * To get notifications once advertisement injected
         *
         * @param injectionListener The FeedAdPlacementListener interface.
         * @return The Builder
         */
        public final Builder injectionListener(FeedAdPlacementListener injectionListener) {
            this.injectionListener = injectionListener;
            return this;
        }

        /**
         * The user adapter you use with a seamless-AdapterView
         *
         * @param adapter The adapter .
         * @return The Builder
         */
        public final Builder adapter(Adapter adapter) {
            // Must also be a ListAdapter if loading can fail, since onAdFailed receives it cast to
            // ListAdapter.
            this.adapter = adapter;
            return this;
        }

        /**
         * The user AdapterView
         *
         * @param viewGroup The viewGroup (AdapterView).
         * @return The Builder
         */
        public final Builder parentView(View viewGroup) {
            // Only its type and, for a GridView, its column count are used; FeedManager never adds
            // views to it.
            this.userViewGroup = viewGroup;
            return this;
        }

        /**
         * Build the feedManager
         *
         * @return The feedManager
         */
        public FeedManager build() {
            // Starts the ad request immediately, so every builder setter must be called before
            // build(), and the styling setters on FeedManager must be called before the response
            // arrives.
            return new FeedManager(this);
        }
    }
}
