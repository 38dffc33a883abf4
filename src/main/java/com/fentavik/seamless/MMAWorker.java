/*
 * Turns one placement's manifest into a banner. The constructor requests the manifest for the
 * given entity, type, size and category, the reply is posted to the main looper, and loadBanner
 * builds a SeamlessMMAView around a MoPubView sized from the first entry. Success and failure
 * reach the BannerManagerListener only through the view's adLoaded and adFailed. destroyAd and the
 * reply share the destroyed flag and the moPubView field, so a reply that arrives after destroyAd
 * builds nothing.
 */
package com.fentavik.seamless;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.InstreamAdsManager;
import com.fentavik.seamless.instream.core.Size;
import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.model.Device;
import com.fentavik.seamless.mopub.mobileads.MoPubErrorCode;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.util.DeviceUtilities;
import com.fentavik.seamless.util.UnitConverter;
import com.fentavik.seamless.view.SeamlessMMAView;

import java.util.List;

/**
 * Fetches the manifest for one placement and loads the banner it names into a SeamlessMMAView,
 * which answers the listener on the main thread.
 */
public class MMAWorker {
    private final Context context;
    private final BannerManagerListener listener;
    /**
     * Set only when the manifest has an entry; destroyAd releases it and clears it.
     */
    private MoPubView moPubView;
    private boolean destroyed = false;

    public MMAWorker(Context context, String adSize, String entity, String type, BannerManagerListener listener, String category) {
        this.context = context;
        this.listener = listener;
        // Bound to the main looper, so loadBanner creates its views on the UI thread whatever
        // thread runs the callback.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The manifest arrives on a background thread.
        InstreamAdsManager.onActivityCreate(entity, type, adSize, new OnJobDoneListener<List<InstreamAdModel>>() {
            @Override
            public void onJobDone(int jobStatus, final List<InstreamAdModel> result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner(result);
                    }
                });
            }
        }, category, context);
    }

    private void loadBanner(List<InstreamAdModel> result) {
        if (destroyed) {
            return;
        }
        // The view is created and given the listener before the empty check, so an empty manifest
        // is still reported through adFailed.
        final SeamlessMMAView mmaView = new SeamlessMMAView(context);
        mmaView.setBannerManagerListener(listener);
        if (result == null || result.isEmpty()) {
            mmaView.adFailed();
            return;
        }
        // Only the first entry is shown, and the others are ignored.
        InstreamAdModel model = result.get(0);
        Size size = model.getSize();
        // The dp size is stored on the SeamlessMMAView as given. It is converted to pixels only
        // for the MoPubView's layout params below.
        mmaView.setAdWidth(size.getWidth());
        mmaView.setAdHeight(size.getHeight());

        UnitConverter unitConverter = new UnitConverter();
        Device device = DeviceUtilities.getCurrentDevice();
        moPubView = new MoPubView(context);
        // The banner is centred in its frame. A 320x50 entry, for example, becomes a 320 by 50 dp
        // frame converted by UnitConverter for the current device.
        moPubView.setLayoutParams(new FrameLayout.LayoutParams(unitConverter.dpToPixel(size.getWidth(), device), unitConverter.dpToPixel(size.getHeight(), device), Gravity.CENTER));
        moPubView.setAdUnitId(model.getAdUnitId());
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                mmaView.adLoaded();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                mmaView.adFailed();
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
        // The MoPubView is attached before loadAd, so a load that finishes at once already has its
        // parent.
        mmaView.addView(moPubView);
        moPubView.loadAd();
    }

    /**
     * Releases the banner; a manifest that arrives later is dropped.
     */
    public void destroyAd() {
        destroyed = true;
        // The null check covers a destroy before any manifest arrived and repeated calls.
        if (moPubView != null) {
            moPubView.destroy();
            moPubView = null;
        }
    }
}
