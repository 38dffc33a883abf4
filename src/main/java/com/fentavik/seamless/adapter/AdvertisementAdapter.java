/*
 * Builds list or grid rows for ad models in one of three forms: a pager row of ad cards (maia), a
 * row wrapping a MoPubView banner, or an empty FrameLayout for models that are not loaded or have
 * no row type. Banner rows are built once per position and cached in adViewMap, so later calls
 * return the cached view. Pager rows reuse convertView and get a new AdItemPagerAdapter on each
 * bind, sharing one RecycleBin and the impression observer. Each pager row's selected page is
 * remembered in currentItemMap by model identifier. After destroy the observer is null and
 * getBannerView calls it unguarded, so destroy has to be the last call.
 */
package com.fentavik.seamless.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentavik.seamless.FeedManager;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.Size;
import com.fentavik.seamless.lib.R;
import com.fentavik.seamless.model.RecycleBin;
import com.fentavik.seamless.mopub.common.MoPubBrowser;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.mopub.nativeads.NativeResponse;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.DeviceUtilities;
import com.fentavik.seamless.util.UnitConverter;
import com.fentavik.seamless.util.ViewImpressionObserver;

import java.util.HashMap;
import java.util.List;

public class AdvertisementAdapter extends BaseAdapter {

  private static final String TAG = BaseAdapter.class.getSimpleName();
  /**
   * These values index ListView's recycler, so they must stay within 0 to getViewTypeCount() - 1;
   * SeamlessAdapter also shifts feed view types up by that count.
   */
  private static final int VIEW_TYPE_MAIA = 0;
  private static final int VIEW_TYPE_BANNER = 1;
  private static final int VIEW_TYPE_DUMMY = 2;

  /**
   * Banner rows keyed by list position, not by model; after setModelList a position keeps the row
   * cached for its old model until destroy clears the map.
   */
  SparseArray<View> adViewMap = new SparseArray<View>();
  /**
   * Last selected page of each pager row, keyed by model identifier, so a row that scrolls away
   * and is rebound on another convertView reopens on the same card.
   */
  private HashMap<String, Integer> currentItemMap = new HashMap<String, Integer>();
  public List<InstreamAdModel>  modelList = null;
  private CustomizationHelper customizationHelper = null;
  private UnitConverter unitConverter = null;
  private RecycleBin maiaRecycleBin = null;
  private ViewImpressionObserver impressionObserver = null;

  public AdvertisementAdapter(List<InstreamAdModel> modelList,
      CustomizationHelper customizationHelper, UnitConverter unitConverter, ViewImpressionObserver observer) {

    this.modelList = modelList;
    this.customizationHelper = customizationHelper;
    this.unitConverter = unitConverter;
    this.maiaRecycleBin = new RecycleBin();
    this.maiaRecycleBin.setViewTypeCount(1);  // Only maia view type will be recycled
    this.impressionObserver = observer;
  }

  /**
   * Releases MoPubView banners and NativeResponse sub-ads, stops the impression observer and drops
   * cached banner rows.
   */
  public void destroy() {
    for (InstreamAdModel model:modelList) {
      if (model.getAdvertisement() instanceof MoPubView) {
        ((MoPubView) model.getAdvertisement()).destroy();
      }

      // Sub-models are walked for every model, not just maia ones, so getSubInstreamAdModelList
      // must not return null for any model.
      List<InstreamAdModel> nativeModelList =  model.getSubInstreamAdModelList();
      for (InstreamAdModel nativemodel : nativeModelList) {
        if (nativemodel.getAdvertisement() != null && nativemodel.getAdvertisement() instanceof NativeResponse) {
          ((NativeResponse) nativemodel.getAdvertisement()).destroy();
        }
      }
    }

    // The null check lets a second destroy call pass this step instead of dereferencing the
    // already cleared observer.
    if (impressionObserver != null) {
      impressionObserver.removeAll();
      impressionObserver = null;
    }
    adViewMap.clear();
    // System.gc only requests a collection; the VM may ignore it.
    System.gc();
  }

  public List<InstreamAdModel> getModelList() {
    return modelList;
  }

  public void setModelList(List<InstreamAdModel> modelList) {
    this.modelList = modelList;
  }

  @Override
  public int getViewTypeCount() {
    // Fixed at three, covering the maia, banner and dummy types; a ListView reads this count when
    // the adapter is set, so it cannot depend on the data.
    return 3;
  }

  @Override
  public int getItemViewType(int position) {
    InstreamAdModel model = modelList.get(position);
    // A model that is not loaded gets the empty frame whatever its type.
    if (!model.isLoaded()) return VIEW_TYPE_DUMMY;

    int viewType;

    // A top-level NATIVE model, like any type not listed, gets an empty frame.
    switch (model.getType()) {
      case CUSTOM:
      case MMA:
      case MRE:
      case IMAGE:
      case BANNER:
        viewType = VIEW_TYPE_BANNER;
        break;
      case MAIA:
        viewType = VIEW_TYPE_MAIA;
        break;
      case NATIVE:
      default:
        viewType = VIEW_TYPE_DUMMY;
        break;
    }

    return viewType;
  }

  @Override
  public int getCount() {
    return modelList.size();
  }

  @Override
  public Object getItem(int position) {
    return modelList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids do not follow a model when the list changes.
    return position;
  }

  @Override
  public View getView(int position, final  View convertView, final ViewGroup parentView) {
    int viewType;
    View view;
    viewType = getItemViewType(position);
    final InstreamAdModel model = modelList.get(position);
    switch (viewType) {
      case VIEW_TYPE_BANNER:  // Banner, Mopub's custom view (mre, mma)
        // A cached banner row for this position wins, and convertView is ignored for banners, so
        // each MoPubView stays attached to one row instead of moving on every bind.
        view = adViewMap.get(position);
        if (view == null) {
          view = getBannerView(model, parentView, position);
        }
        break;
      case VIEW_TYPE_MAIA:
        view = getMaiaView(model, convertView, parentView, maiaRecycleBin);
        // In a grid with more than one column the pager row, already bound to convertView, is
        // replaced by an empty frame; pager rows show only in lists and single-column grids.
        if (parentView instanceof GridView) {
          int numColumns = ((GridView) parentView).getNumColumns();
          if (numColumns > 1) {
            view = getDummyView(parentView.getContext());
          }
        }
        break;
      case VIEW_TYPE_DUMMY:
      default:
        view = getDummyView(parentView.getContext());
        break;
    }

    return view;
  }


  /**
   * Returns a new frame on every call, so convertView is never reused for this type.
   */
  private View getDummyView(Context context) {
    return new FrameLayout(context);
  }

  /**
   * Builds or reuses a pager row, gives its ViewPager an adapter over the model's sub-models,
   * restores the selected page, then binds the maia box title and button.
   */
  private View getMaiaView(final InstreamAdModel model, View convertView, final ViewGroup parentView, RecycleBin recycleBin) {
    View rowView = convertView;
    final MaiaViewHolder viewHolder;
    // A grid's empty frame can come back as convertView; it has no holder, so a new row is built.
    if (convertView == null || !(convertView.getTag() instanceof MaiaViewHolder)) {
      LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
      rowView = inflater.inflate(R.layout.new_list_item, parentView, false);
      viewHolder = new MaiaViewHolder();
      // Customisation is applied only when a row is inflated; a reused row keeps what it got when
      // it was created.
      if (customizationHelper != null) {
        int containerBgId = customizationHelper.getContainerBackgroundID();
        // Zero means no resource, so the layout's own background stays.
        if (containerBgId != 0) {
          View container = rowView.findViewById(R.id.seamless_maia_container);
          container.setBackgroundResource(containerBgId);
        }

        View mainContainer = rowView.findViewById(R.id.seamless_maia_main_container);
        mainContainer.setPadding(customizationHelper.getPaddingLeft(), customizationHelper.getPaddingTop(), customizationHelper.getPaddingRight(), customizationHelper.getPaddingBottom());

        TextView mainTitle = (TextView) rowView.findViewById(R.id.maia_title);
        Typeface typeface = customizationHelper.getTextFontTypeFace();
        if (typeface != null) {
          mainTitle.setTypeface(typeface);
        }

        String textColor = customizationHelper.getTextColor();
        if (!TextUtils.isEmpty(textColor)) {
          // Color.parseColor throws IllegalArgumentException for a string it cannot read.
          mainTitle.setTextColor(Color.parseColor(textColor));
        }

        float textSize = customizationHelper.getTextSize();
        // Zero keeps the layout's size; setTextSize(float) takes the value in sp.
        if (textSize != 0) {
          mainTitle.setTextSize(textSize);
        }
      }
      viewHolder.viewPager = (ViewPager) rowView.findViewById(R.id.pager);
      viewHolder.maiaButton = rowView.findViewById(R.id.maiaButton);
      viewHolder.maiaTitle = (TextView) rowView.findViewById(R.id.maia_title);

      // Hardware layers exist only from API 11 on, so older devices skip this call.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        rowView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      }
      // The holder in the tag is what the check at the top uses to recognise a pager row when it
      // comes back as convertView.
      rowView.setTag(viewHolder);
    } else {
      viewHolder = (MaiaViewHolder) rowView.getTag();
    }


    // A new adapter is built on every bind, but all of them share maiaRecycleBin and the same
    // impression observer.
    AdItemPagerAdapter pageAdapter = new AdItemPagerAdapter(model.getSubInstreamAdModelList(),parentView.getContext(), customizationHelper, recycleBin,impressionObserver);
    // The ViewPager takes the page margin in pixels, not dp.
    viewHolder.viewPager.setPageMargin(20);
    viewHolder.viewPager.setClipChildren(false);
    viewHolder.viewPager.setAdapter(pageAdapter);
    // setOnPageChangeListener replaces any earlier listener, so on a reused row the new listener
    // records pages under this bind's model identifier only.
    viewHolder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        currentItemMap.put(model.getIdentifier(), position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });

    // With no stored page the row opens on its first card; passing false jumps without animation.
    // For example, a row left on card 2 and scrolled back reopens on card 2.
    Integer currentItem = currentItemMap.get(model.getIdentifier());
    if (currentItem == null) {
      viewHolder.viewPager.setCurrentItem(0, false);
    } else {
      viewHolder.viewPager.setCurrentItem(currentItem.intValue(), false);
    }

    // Without a maia box, or when the box has no media, the button's click handler and image are
    // cleared so a reused row shows nothing from its previous model.
    if (model.getMaiaBox() != null) {
      viewHolder.maiaTitle.setText(model.getMaiaBox().getName());

      viewHolder.maiaButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MoPubBrowser.open(parentView.getContext(), model.getMaiaBox().getLink());
        }
      });

      String imageUrl = model.getMaiaBox().getMedia();
      if (!TextUtils.isEmpty(imageUrl)) {
        // Both branches cast maiaButton to ImageView, so the layout must declare it as one.
        FeedManager.picasso.load(imageUrl).into((ImageView) viewHolder.maiaButton);
      } else {
        viewHolder.maiaButton.setOnClickListener(null);
        ((ImageView) viewHolder.maiaButton).setImageBitmap(null);
      }
    } else {
      viewHolder.maiaButton.setOnClickListener(null);
      ((ImageView) viewHolder.maiaButton).setImageBitmap(null);
    }

    return rowView;
  }

  /**
   * Wraps the model's MoPubView in a new RelativeLayout row and caches that row under its
   * position.
   */
  private View getBannerView(InstreamAdModel model, ViewGroup parentView, int position) {
    RelativeLayout relativeLayout = new RelativeLayout(parentView.getContext());
    Size size = model.getSize();
    AbsListView.LayoutParams relativeLayoutParams;
    RelativeLayout.LayoutParams adLayoutParams;

    if (parentView instanceof GridView) {
      // In a grid the banner takes the height of the first visible child so rows line up; with no
      // child yet it wraps its content.
      View firstChild = parentView.getChildAt(0);
      relativeLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, firstChild != null ? firstChild.getHeight() : AbsListView.LayoutParams.WRAP_CONTENT);
      adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      adLayoutParams.setMargins(customizationHelper.getPaddingLeft(),
          customizationHelper.getPaddingTop(),
          customizationHelper.getPaddingRight(),
          customizationHelper.getPaddingBottom());
    } else {
      relativeLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
      // In a list, the ad height is what dpToPixel returns for the model height plus the top and
      // bottom frame padding, which setPadding below places inside the banner. If dpToPixel gives
      // 100 and each padding is 8, the ad is 116 px high with 100 px left for content.
      adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, unitConverter.dpToPixel(size.getHeight(), DeviceUtilities.getCurrentDevice())
                      + customizationHelper.getCustomAdFramePaddingBottom() + customizationHelper.getCustomAdFramePaddingTop());
      adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      adLayoutParams.setMargins(customizationHelper.getPaddingLeft(),
          customizationHelper.getPaddingTop(),
          customizationHelper.getPaddingRight(),
          customizationHelper.getPaddingBottom());
    }

    MoPubView banner = (MoPubView) model.getAdvertisement();
    if (banner != null) {
      // A view can have only one parent, and addView throws if it already has one, so the banner
      // is detached from any earlier row first.
      ViewGroup oldParent = (ViewGroup) banner.getParent();
      if (oldParent != null) {
        oldParent.removeView(banner);
      }

      banner.setAutorefreshEnabled(false);
      banner.setLayoutParams(adLayoutParams);
      banner.setPadding(0,customizationHelper.getCustomAdFramePaddingTop(),0,customizationHelper.getCustomAdFramePaddingBottom());
      // A background ID of zero makes setBackgroundResource remove the background.
      banner.setBackgroundResource(customizationHelper.getContainerBackgroundID());
      relativeLayout.setLayoutParams(relativeLayoutParams);
      relativeLayout.addView(banner);
    }

    impressionObserver.observe(banner, banner);

    // Cached before returning, so getView serves this row for this position from now on.
    adViewMap.put(position, relativeLayout);
    relativeLayout.setTag("Seamless");
    return relativeLayout;
  }

  /**
   * Child views of a pager row, found once when the row is inflated.
   */
  private class MaiaViewHolder {
    private ViewPager viewPager = null;
    private View maiaButton = null;
    private TextView maiaTitle = null;
  }
}
