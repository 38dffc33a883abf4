/*
 * Combines the host's list adapter with an ad adapter in one SeamlessAdapter, then starts loading
 * an ad for each server-supplied model so ads appear in the list as they arrive.
 * generateAdContainers returns the combined adapter at once. MAIA models fetch each sub-model as a
 * native response, and other models load a MoPubView banner. Both paths update the models while
 * holding the SeamlessAdapter's lock, then call notifyDataSetChanged so the list redraws.
 */
package com.fentavik.seamless;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.fentavik.seamless.adapter.AdvertisementAdapter;
import com.fentavik.seamless.adapter.SeamlessAdapter;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.listener.FeedAdPlacementListener;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.mopub.mobileads.MoPubErrorCode;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.DeviceUtilities;
import com.fentavik.seamless.util.MoPubNativeUtility;
import com.fentavik.seamless.util.UnitConverter;
import com.fentavik.seamless.util.ViewImpressionObserver;

import java.util.List;

public class AdInjection {
    private static final String TAG = AdInjection.class.getSimpleName();

    private Context context;
    private Adapter adapter;
    private Activity activity;
    private CustomizationHelper customizationHelper;
    /**
     * Recomputed for each MAIA model in the loop, so it only reflects the model checked last.
     */
    private boolean isMaiaCompatable;
    /**
     * Optional; each use is null-checked, and it receives a model's index when that model gets its
     * ad.
     */
    private FeedAdPlacementListener injectionListener;
    private View userViewGroup;

    public AdInjection(Context context, Adapter adapter, CustomizationHelper customizationHelper, Activity activity
            , FeedAdPlacementListener injectionListener, View userViewGroup) {
        this.context = context;
        this.adapter = adapter;
        this.activity = activity;
        this.customizationHelper = customizationHelper;
        this.injectionListener = injectionListener;
        this.userViewGroup = userViewGroup;
    }

    /**
     * Returns before any ad has loaded. Models in result are changed in place, and a model whose
     * banner fails is removed from result, which is the same list handed to AdvertisementAdapter,
     * before the adapter is notified.
     */
    public ListAdapter generateAdContainers(final List<InstreamAdModel> result) {
        AdvertisementAdapter advertisementAdapter = new AdvertisementAdapter(result, customizationHelper,
                new UnitConverter(), ViewImpressionObserver.newInstance(new ViewImpressionObserver.SeamlessOnViewImpressionObservedListener()));
        final SeamlessAdapter seamlessAdapter = new SeamlessAdapter(adapter, advertisementAdapter);

        final int size = result.size();
        for (int i = 0; i < size; i++) {
            final InstreamAdModel model = result.get(i);

            // A MAIA model falls through to the banner path when userViewGroup is null, because
            // both conditions must hold.
            if (model.getType() == InstreamAdModel.ADTYPE.MAIA && userViewGroup != null) {
                // Multi-column grids cannot host MAIA containers
                if (userViewGroup instanceof GridView) {
                    // Example: a GridView reporting 2 columns skips the model entirely, so it is
                    // never fetched, marked loaded or reported; a one-column GridView or any other
                    // view goes on to the fetch.
                    if (((GridView) userViewGroup).getNumColumns() > 1) {
                        isMaiaCompatable = false;
                    } else {
                        isMaiaCompatable = true;
                    }
                } else {
                    isMaiaCompatable = true;
                }
                if (isMaiaCompatable) {
                    final List<InstreamAdModel> maiaList = model.getSubInstreamAdModelList();
                    // The model's sub-list is replaced by a new SortedInstreamAdModelList built
                    // from the original count, and only sub-models whose fetch returns a response
                    // are added to it below; maiaList keeps the originals for iteration.
                    model.setSubInstreamAdModelList(new InstreamAdModel.SortedInstreamAdModelList(maiaList.size()));
                    final int maiaSize = maiaList.size();
                    for (int j = 0; j < maiaSize; j++) {
                        final InstreamAdModel maia = maiaList.get(j);
                        MoPubNativeUtility.shareInstance(maia).fetchNativeResponseAsych(activity, new OnJobDoneListener<Object>() {
                            @Override
                            public void onJobDone(int status, final Object response) {
                                maia.setAdvertisement(response);
                                // A null response drops the sub-model, so a model with three
                                // sub-models and one failed fetch ends up holding two.
                                if (response != null) {
                                    synchronized (seamlessAdapter) {
                                        // Under the lock, an empty list marks the first successful
                                        // sub-model: the parent is marked loaded and reported
                                        // before that sub-model is added, and later arrivals only
                                        // append and notify.
                                        if (model.getSubInstreamAdModelList().size() == 0) {
                                            model.setLoaded(true);
                                            if (injectionListener != null)
                                                injectionListener.onAdInjected(model.getIndex());
                                        }
                                        maia.setAdvertisement(response);
                                        model.getSubInstreamAdModelList().add(maia);
                                        seamlessAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }
            } else {

                // Concatenates the keyword fragments of every target for the current device;
                // nothing is inserted between fragments here.
                StringBuilder stringBuilder = new StringBuilder();
                int targetQuantity = model.getTargetList().size();
                for (int targetIndex = 0; targetIndex < targetQuantity; targetIndex++) {
                    Target target = model.getTargetList().get(targetIndex);

                    stringBuilder.append(InstreamAdModel.getTargetKeywords(context, target, DeviceUtilities.getCurrentDevice()));
                }
                // Drop the trailing separator
                if (stringBuilder.length() > 0) {
                    // Example: fragments "a," and "b," join to "a,b," and end as "a,b"; the final
                    // character is removed whatever it is.
                    stringBuilder.setLength(stringBuilder.length() - 1);
                }
                MoPubView mopubView = new MoPubView(context);

                // A model with no targets yields an empty string, so its banner loads without
                // keywords.
                if (!TextUtils.isEmpty(stringBuilder.toString())) {
                    mopubView.setKeywords(stringBuilder.toString());
                }
                mopubView.setAdUnitId(model.getAdUnitId());
                mopubView.loadAd();
                mopubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                    @Override
                    public void onBannerLoaded(MoPubView banner) {
                        synchronized (seamlessAdapter) {
                            // Autorefresh is switched off once loaded so the banner stored in the
                            // model keeps the ad it received.
                            banner.setAutorefreshEnabled(false);
                            model.setAdvertisement(banner);
                            model.setLoaded(true);
                            if (injectionListener != null)
                                injectionListener.onAdInjected(model.getIndex());
                            seamlessAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                        // On failure the banner is destroyed and its model removed from result, so
                        // no slot remains for it; injectionListener is not called.
                        model.setAdvertisement(null);
                        banner.destroy();
                        result.remove(model);
                        seamlessAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onBannerClicked(MoPubView banner) {

                    }

                    @Override
                    public void onBannerExpanded(MoPubView banner) {

                    }

                    @Override
                    public void onBannerCollapsed(MoPubView banner) {

                    }
                });
            }
        }
        return seamlessAdapter;
    }
}
