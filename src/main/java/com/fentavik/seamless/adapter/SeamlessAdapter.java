/*
 * Merges a feed adapter and an AdvertisementAdapter into one list. Each ad sits at the global
 * position given by its model's index, and feed items fill the remaining positions in order.
 * generateItemInfoMap maps every global position to an ItemInfo naming the source adapter and the
 * position within it, and every getter looks the position up there and delegates. The map is
 * rebuilt only in the constructor and in notifyDataSetChanged, so any change to either source must
 * be followed by notifyDataSetChanged here. Ad view types come first and feed view types are
 * shifted above them.
 */
package com.fentavik.seamless.adapter;

import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.UnitConverter;
import com.fentavik.seamless.util.ViewImpressionObserver;

import java.util.List;

public class SeamlessAdapter extends BaseAdapter {

  private static final int VIEW_GROUP_ADVERTISEMENT = 1;
  private static final int VIEW_GROUP_FEED = 2;

  AdvertisementAdapter advertisementAdapter = null;
  Adapter feedAdapter = null;
  /**
   * Set in getViewTypeCount and used by getItemViewType to shift feed types, so getViewTypeCount
   * must run first, as ListView does when the adapter is set.
   */
  private int advertisementViewTypeQuantity = 0;
  private Integer count = null;
  public SparseArrayCompat<ItemInfo> itemInfoMap = null;

  public SeamlessAdapter(Adapter feedAdapter, AdvertisementAdapter advertisementAdapter) {
    this.feedAdapter = feedAdapter;
    this.advertisementAdapter = advertisementAdapter;
    this.itemInfoMap = generateItemInfoMap();
  }

  public SeamlessAdapter(Adapter feedAdapter, List<InstreamAdModel> modelList, CustomizationHelper customizationHelper) {
    this(feedAdapter, new AdvertisementAdapter(modelList, customizationHelper, new UnitConverter()
            , ViewImpressionObserver.newInstance(new ViewImpressionObserver.SeamlessOnViewImpressionObservedListener())));
  }

  @Override public synchronized void notifyDataSetChanged() {
    this.itemInfoMap = generateItemInfoMap();
    super.notifyDataSetChanged();
  }

  private SparseArrayCompat<ItemInfo> generateItemInfoMap() {
    List<InstreamAdModel> modelList = advertisementAdapter.getModelList();
    int advertisementQuantity = advertisementAdapter.getCount();
    int feedQuantity = feedAdapter.getCount();

    // Upper bound of the merged size, before any ads are dropped below.
    int quantity = advertisementQuantity + feedQuantity;

    SparseArrayCompat<ItemInfo> itemInfoMap = new SparseArrayCompat<ItemInfo>(quantity);

    int globalPosition;

    // Pass one places ads. An ad whose index falls at or past the combined total is dropped and
    // shrinks the total. Two ads with the same index keep the lower list position, as it is
    // written last, and the one it replaces shrinks the total too.
    for (int i = advertisementQuantity - 1; i >= 0; i--) {
      InstreamAdModel model = modelList.get(i);
      globalPosition = model.getIndex();
      if (globalPosition < quantity) {
        if (itemInfoMap.get(globalPosition) != null) {
          quantity--;
        }
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.localPosition = i;
        itemInfo.viewGroup = VIEW_GROUP_ADVERTISEMENT;
        itemInfoMap.put(globalPosition, itemInfo);
      } else {
        quantity--;
      }
    }

    // Pass two gives every free slot below the final total to the feed, subtracting the ads
    // already passed. With 5 feed items and ads at indices 1 and 3, the total is 7, and slots 0,
    // 2, 4, 5 and 6 get feed items 0 to 4.
    int preQueuedAdvertisementQuantity = 0;
    for (globalPosition = 0; globalPosition < quantity; globalPosition++) {
      ItemInfo itemInfo = itemInfoMap.get(globalPosition, null);
      if (itemInfo == null) {
        itemInfo = new ItemInfo();
        itemInfo.localPosition = globalPosition - preQueuedAdvertisementQuantity;
        itemInfo.viewGroup = VIEW_GROUP_FEED;
        itemInfoMap.put(globalPosition, itemInfo);
      } else {
        preQueuedAdvertisementQuantity++;
      }
    }

    return itemInfoMap;
  }

  public void destroy() {
    advertisementAdapter.destroy();
  }

  public final class ItemInfo {
    public int localPosition = 0;
    public int viewGroup = 0;
  }

  /**
   * For example, 2 feed types plus the ad adapter's 3 give 5.
   */
  @Override public int getViewTypeCount() {
    advertisementViewTypeQuantity = advertisementAdapter.getViewTypeCount();
    return feedAdapter.getViewTypeCount() + advertisementViewTypeQuantity;
  }

  @Override public int getItemViewType(int position) {
    ItemInfo itemInfo = itemInfoMap.get(position);
    int viewType = 0;
    switch (itemInfo.viewGroup) {
      case VIEW_GROUP_ADVERTISEMENT:
        viewType = advertisementAdapter.getItemViewType(itemInfo.localPosition);
        break;
      case VIEW_GROUP_FEED:
        viewType = feedAdapter.getItemViewType(itemInfo.localPosition);
        // A feed type is shifted past the ad types: with 3 ad types, feed type 1 becomes 4.
        viewType += advertisementViewTypeQuantity;
        break;
    }
    return viewType;
  }

  @Override public int getCount() {
    // The size is the number of entries generateItemInfoMap produced, not the sum of both
    // adapters' counts.
    return itemInfoMap.size();
  }

  @Override public Object getItem(int position) {
    Object item = null;
    ItemInfo itemInfo = itemInfoMap.get(position);
    switch (itemInfo.viewGroup) {
      case VIEW_GROUP_ADVERTISEMENT:
        item = advertisementAdapter.getItem(itemInfo.localPosition);
        break;
      case VIEW_GROUP_FEED:
        item = feedAdapter.getItem(itemInfo.localPosition);
        break;
    }
    return item;
  }

  @Override public long getItemId(int position) {
    return position;
  }

  /**
   * ListView hands back convertView by merged view type, and ad and feed types do not overlap, so
   * each source adapter receives recycled views only of its own types.
   */
  @Override public View getView(int position, View convertView, ViewGroup parentView) {
    View view = null;
    ItemInfo itemInfo = itemInfoMap.get(position);
    switch (itemInfo.viewGroup) {
      case VIEW_GROUP_ADVERTISEMENT:
        view = advertisementAdapter.getView(itemInfo.localPosition, convertView, parentView);
        break;
      case VIEW_GROUP_FEED:
        view = feedAdapter.getView(itemInfo.localPosition, convertView, parentView);
        break;
    }
    return view;
  }
}
