/*
 * Shows a Banner's HTML body in an embedded web view and registers itself with a
 * ViewImpressionObserver so impression tracking runs while it is on screen. setBanner() removes
 * the view from the previous observer, destroys any earlier web view, builds and loads a new one
 * and starts observation. Attach and detach callbacks add the view to its observer again and take
 * it out. The banner event callbacks only log.
 */
package com.fentavik.seamless.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.fentavik.seamless.model.Banner;
import com.fentavik.seamless.mopub.mobileads.AdViewController;
import com.fentavik.seamless.mopub.mobileads.CustomEventBanner;
import com.fentavik.seamless.mopub.mobileads.HtmlBannerWebView;
import com.fentavik.seamless.mopub.mobileads.MoPubErrorCode;
import com.fentavik.seamless.mopub.mobileads.factories.HtmlBannerWebViewFactory;
import com.fentavik.seamless.util.ViewImpressionObserver;

public class BannerView extends FrameLayout implements CustomEventBanner.CustomEventBannerListener {

  private Banner banner = null;
  private HtmlBannerWebView webView = null;
  private ViewImpressionObserver impressionObserver = null;

  public BannerView(Context context) {
    super(context);
  }

  public BannerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BannerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Log.e("Banner", "Detached from window!");
    // Detaching stops the count; the observer would otherwise keep the view until it is collected.
    if (impressionObserver != null) {
      impressionObserver.remove(this);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    Log.e("Banner", "Attached to window!");
    if (impressionObserver != null) {
      // On re-attach, observe() ignores an already observed banner; for one still pending, it
      // restarts the one-second count.
      impressionObserver.observe(banner, this);
    }
  }

  @Override
  public void onBannerLoaded(View bannerView) {
    Log.d("Seamless", "Banner loaded");
  }

  @Override
  public void onBannerFailed(MoPubErrorCode errorCode) {
    Log.d("Seamless", "Banner failed: " + errorCode.toString());
  }

  @Override
  public void onBannerExpanded() {
    Log.d("Seamless", "Banner expanded");
  }

  @Override
  public void onBannerCollapsed() {
    Log.d("Seamless", "Banner collapsed");
  }

  @Override
  public void onBannerClicked() {
    Log.d("Seamless", "Banner clicked");
  }

  @Override
  public void onLeaveApplication() {
    Log.d("Seamless", "Fly little bird!");
  }

  public Banner getBanner() {
    return banner;
  }

  public void setBanner(Banner banner) {
    // Each call builds a new observer whose listener fires the banner's tracking requests.
    setBanner(banner, ViewImpressionObserver.newInstance(new ViewImpressionObserver.SeamlessOnViewImpressionObservedListener()));
  }

  public void setBanner(Banner banner, ViewImpressionObserver impressionObserver) {
    this.banner = banner;
    // The earlier banner's observer must stop counting this view for it.
    if (this.impressionObserver != null) {
      this.impressionObserver.remove(this);
    }
    // The old web view is removed and destroyed before a new one is built, so only one web view is
    // ever a child.
    if (webView != null) {
      removeView(webView);
      webView.destroy();
      webView = null;
    }
    // A null banner leaves the view empty and keeps the previous observer field, from which this
    // view was just removed.
    if (banner != null) {
      // the clickthrough URL is passed as the fallback target for clicks
      webView =
          HtmlBannerWebViewFactory.create(getContext(), this, banner.isScrollable(), banner.getRedirectUrl(),
              banner.getClickthroughUrl(), null);
      AdViewController.setShouldHonorServerDimensions(webView);
      // The HTML is loaded before the web view is added, and observation starts only after it is
      // in the layout.
      webView.loadHtmlResponse(banner.getBody());
      addView(webView);
      this.impressionObserver = impressionObserver;
      impressionObserver.observe(banner, this);
    }
  }

}
