/*
 * Tracks ad views until each has stayed at least half visible for one second, then marks its
 * observable as observed and passes both to the listener. observe() records a start time, stores
 * the view in a weakly keyed map and starts a single runnable on a main-looper handler that polls
 * every 500 ms. Each poll restarts the timer of hidden or under-half-visible views, reports the
 * views that reached the interval and drops them from the map. The poll reschedules itself only
 * while entries remain. Every map access synchronizes on the map, and removeAll() also cancels the
 * pending poll.
 */
package com.fentavik.seamless.util;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.fentavik.seamless.model.Banner;
import com.fentavik.seamless.model.ImpressionObservable;
import com.fentavik.seamless.mopub.common.HttpClient;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.mopub.nativeads.NativeResponse;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class ViewImpressionObserver {

  private static final long ImpressionObservePeriod = 500;
  private static final long ImpressionInterval = 1000;
  private static final float ImpressionPercentageMin = 50.0f;

  /**
   * Weak keys let a view that is no longer referenced elsewhere leave tracking without an explicit
   * remove().
   */
  private WeakHashMap<View, ImpressionObservable> viewObservableMap = new WeakHashMap<View, ImpressionObservable>();

  private Handler handler = new Handler(Looper.getMainLooper()); // ensure that the handler runs on the main thread
  private Runnable runnable = null;
  private OnViewImpressionObservedListener listener = null;

  public static final ViewImpressionObserver newInstance(OnViewImpressionObservedListener listener) {
    ViewImpressionObserver observer = new ViewImpressionObserver();
    observer.setOnViewImpressionObservedListener(listener);
    return observer;
  }

  public void observe(ImpressionObservable observable, View view) {
    synchronized (viewObservableMap) {
      // A null observable is only logged, and one already marked observed is ignored, so each
      // observable is reported at most once.
      if (observable == null) {
        Log.e("Foo", "Observable is empty!!!");
      } else if (observable.isImpressionObserved() == false) {
        // Calling this again for a pending entry restarts its one-second count, and a view already
        // in the map gets its observable replaced.
        observable.setImpressionStartTimestamp(System.currentTimeMillis());
        viewObservableMap.put(view, observable);
        // The null check keeps at most one poll scheduled, however many views are added.
        if (runnable == null) {
          runnable = new ViewImpressionObserverRunnable();
          handler.postDelayed(runnable, ImpressionObservePeriod);
        }
      }
    }
  }

  public void remove(View view) {
    synchronized (viewObservableMap) {
      viewObservableMap.remove(view);
    }
  }

  public void removeAll() {
    synchronized (viewObservableMap) {
      viewObservableMap.clear();
      // Both the callback and the reference are cleared, so a later observe() starts a fresh poll.
      handler.removeCallbacks(runnable);
      runnable = null;
    }
  }

  public static interface OnViewImpressionObservedListener {
    public void onViewImpressionObserved(ImpressionObservable observable, View view);
  }

  public OnViewImpressionObservedListener getOnViewImpressionObservedListener() {
    return listener;
  }

  public void setOnViewImpressionObservedListener(OnViewImpressionObservedListener listener) {
    this.listener = listener;
  }

  /**
   * The default implementation of {@link com.fentavik.seamless.util.ViewImpressionObserver.OnViewImpressionObservedListener}
   */
  public static class SeamlessOnViewImpressionObservedListener implements OnViewImpressionObservedListener {

    @Override
    public void onViewImpressionObserved(ImpressionObservable observable, View view) {
      // Any other observable type throws, and because the listener is called from the poll, the
      // exception is raised on the main thread.
      if (observable instanceof Banner) {
        for (String impressionUrl : ((Banner) observable).getImpressionUrls()) {
          HttpClient.makeTrackingHttpRequest(impressionUrl, view.getContext());
        }
      } else if (observable instanceof NativeResponse) {
        for (String impressionUrl : ((NativeResponse) observable).getImpressionTrackers()) {
          HttpClient.makeTrackingHttpRequest(impressionUrl, view.getContext());
        }
      } else if (observable instanceof MoPubView) {
        ((MoPubView) observable).trackNativeImpression();
      } else {
        throw new IllegalArgumentException("Seamless: Non-supported class received: " + observable);
      }
    }
  }

  class ViewImpressionObserverRunnable implements Runnable {
    public void run() {
      if (ViewImpressionObserver.this != null) {
        synchronized (viewObservableMap) {
          final long currentTimestamp = System.currentTimeMillis();

          // Iterates over a copy of the keys because the loop removes reported views from the map.
          Set<View> viewSet = new HashSet<View>(viewObservableMap.keySet()); // recover keys first to avoid that the key is gc in the meantime

          for (View view : viewSet) {
            ImpressionObservable observable = viewObservableMap.get(view);
            // A view that is not shown or is less than half visible has its start time reset to
            // now, so the one second must be continuous.
            if (view.isShown() == false || getVisiblePercentage(view) < ImpressionPercentageMin) {
              // Reset the timer
              observable.setImpressionStartTimestamp(currentTimestamp);
              continue;
            }

            // The view must have stayed at least half visible for ImpressionInterval.
            long visibleSpan = currentTimestamp - observable.getImpressionStartTimestamp();
            // Example: start 10,000 ms and poll at 10,600 gives 600, kept; the next poll at 11,100
            // gives 1,100, so the view is reported.
            if (visibleSpan >= ImpressionInterval) {
              observable.setImpressionObserved(true);
              viewObservableMap.remove(view); // remove since no needed any longer
              if (listener != null) {
                listener.onViewImpressionObserved(observable, view);
              }
            }
          }

          // An empty map ends polling until the next observe().
          if (viewObservableMap.size() == 0) {
            runnable = null;
          }
          // If removeAll() cleared or replaced the runnable while this poll ran, the comparison
          // fails and this instance stops rescheduling.
          if (runnable == this) {
            handler.postDelayed(this, ImpressionObservePeriod);
          }
        }
      }
    }

    // Share of the view's area that is visible on screen, in percent.
    private float getVisiblePercentage(View view) {
      float percentVisible = 0.0f;
      Rect viewRect = new Rect();
      // A view with no on-screen part returns false here and counts as 0 percent.
      if (view.getGlobalVisibleRect(viewRect)) {
        long totalViewArea = (long) view.getHeight() * (long) view.getWidth();
        // A zero width or height leaves the result at 0 instead of dividing by zero.
        if (totalViewArea > 0.0f) {
          long visibleViewArea = (long) viewRect.width() * (long) viewRect.height();
          // Example: a 200x100 view showing 200x60 gives 12,000 / 20,000 * 100 = 60 percent; longs
          // keep the area product from overflowing int.
          percentVisible = (float) visibleViewArea / (float) totalViewArea * 100.0f;
        }
      }
      return percentVisible;
    }
  }
}
