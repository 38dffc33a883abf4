/*
 * Supplies the pages of a horizontal pager of ad cards, one card per InstreamAdModel in
 * resultList. getItem receives a convertView that is either null or a card built earlier. It
 * inflates and customises a card only when none is given, and keeps the card's child views in a
 * ViewHolder stored as the view's tag. On every call it clears whatever the previous ad left in
 * those views, then hands the model and the impression observer to the card so it can fill itself.
 * getCount and getItemPosition both read resultList, so the list the pager sees is whatever
 * setResultList last stored.
 */
package com.fentavik.seamless.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentavik.seamless.instream.backbone.UserVisibleHintPagerAdapter;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.lib.R;
import com.fentavik.seamless.model.RecycleBin;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.ViewImpressionObserver;
import com.fentavik.seamless.view.MaiaCardContainerView;

import java.util.List;

public class AdItemPagerAdapter extends UserVisibleHintPagerAdapter {
  public static final String KEY_TOKEN = "token";
  public final static int LAYOUT_MAIA_CARD_ID = R.layout.seamless_maia_card;

  Context context;
  List<InstreamAdModel> resultList;
  ViewImpressionObserver impressionObserver;
  CustomizationHelper customizationHelper;

  /**
   * Keeps references to the caller's list and helpers as given; the RecycleBin goes straight to
   * the superclass.
   */
  public AdItemPagerAdapter(List<InstreamAdModel> result, Context context,
      CustomizationHelper customizationHelper, RecycleBin recycleBin, ViewImpressionObserver impressionObserver) {
    super(recycleBin);
    this.resultList = result;
    this.context = context;
    this.customizationHelper = customizationHelper;
    this.impressionObserver = impressionObserver;
  }

  /**
   * Child views of one card, looked up once when the card is inflated so later binds skip
   * findViewById; Header and Footer group the top and bottom rows.
   */
  public static class ViewHolder {
    public class Header {
      public ImageView iconImageView = null;
      public TextView titleTextView = null;
      public TextView sponsorTextView = null;
    }

    public class Footer {
      public Button button;
      public ViewGroup containerView = null;
      public RatingBar ratingBar = null;
      public TextView footerTitle = null;
      public TextView quantityTextView = null;
    }

    public Header header = new Header();
    public TextView descriptionTextView = null;
    public ImageView imageView = null;
    public Footer footer = new Footer();
  }

  @Override
  public View getItem(int position, View convertView, ViewGroup container) {
    Context context = container.getContext();
    MaiaCardContainerView maiaCardContainerView = (MaiaCardContainerView) convertView;
    // Only a new card is inflated, so setAppearance runs once per card rather than on every bind.
    if (convertView == null) {
      LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // attachToRoot is false, so the card gets layout params from the container without being
      // added to it here.
      maiaCardContainerView = (MaiaCardContainerView) layoutInflater.inflate(LAYOUT_MAIA_CARD_ID, container, false);
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.header.iconImageView = (ImageView) maiaCardContainerView.findViewById(R.id.seamless_maia_card_header_icon);
      viewHolder.header.titleTextView = (TextView) maiaCardContainerView.findViewById(R.id.seamless_maia_card_header_title);
      viewHolder.header.sponsorTextView = (TextView) maiaCardContainerView.findViewById(R.id.seamless_maia_card_header_sponsor);
      viewHolder.descriptionTextView = (TextView) maiaCardContainerView.findViewById(R.id.seamless_maia_card_description);
      viewHolder.imageView = (ImageView) maiaCardContainerView.findViewById(R.id.seamless_maia_card_mainimage);
      viewHolder.footer.footerTitle = (TextView) maiaCardContainerView.findViewById(R.id.maia_card_bottom_title);
      viewHolder.footer.containerView = (ViewGroup) maiaCardContainerView.findViewById(R.id.seamless_maia_card_footer_container);
      viewHolder.footer.ratingBar = (RatingBar) maiaCardContainerView.findViewById(R.id.seamless_maia_card_footer_rating);
      viewHolder.footer.quantityTextView = (TextView) maiaCardContainerView.findViewById(R.id.seamless_maia_card_footer_quantity);
      viewHolder.footer.button = (Button) maiaCardContainerView.findViewById(R.id.seamless_maia_card_footer_ctabutton);
      maiaCardContainerView.setTag(viewHolder);
      maiaCardContainerView.setAppearance(customizationHelper);
    }
    // The tag is read back here so that new and reused cards go through the same binding steps.
    ViewHolder viewHolder = (ViewHolder) maiaCardContainerView.getTag();
    // A reused card still holds the previous ad's images, text and click handlers; each is reset
    // before binding so that none of it stays visible or clickable if the new ad does not set it.
    maiaCardContainerView.setOnClickListener(null);
    viewHolder.header.iconImageView.setImageBitmap(null);
    viewHolder.header.titleTextView.setText(null);
    viewHolder.header.sponsorTextView.setText(null);
    viewHolder.descriptionTextView.setText(null);
    viewHolder.imageView.setImageBitmap(null);
    viewHolder.footer.footerTitle.setText(null);
    // The rating bar is hidden rather than gone, so it keeps its space and the footer layout does
    // not shift between ads.
    viewHolder.footer.ratingBar.setVisibility(View.INVISIBLE);
    viewHolder.footer.quantityTextView.setText(null);
    viewHolder.footer.button.setText(null);
    viewHolder.footer.button.setOnClickListener(null);
    // position must lie within resultList; List.get throws IndexOutOfBoundsException otherwise.
    InstreamAdModel instreamAdModel = resultList.get(position);
    maiaCardContainerView.loadMoPubNative(context, instreamAdModel, impressionObserver);
    return maiaCardContainerView;
  }

  @Override
  public int getItemPosition(Object object) {
    // An object still in resultList reports its current index; anything else gets POSITION_NONE,
    // which tells a ViewPager to drop that page.
    final int position = resultList.indexOf(object);
    return position != -1 ? position : POSITION_NONE;
  }

  @Override
  public int getCount() {
    // A null list counts as zero pages.
    return resultList != null ? resultList.size() : 0;
  }

  public List<InstreamAdModel> getResultList() {
    return resultList;
  }

  /**
   * Only swaps the reference; nothing in this method tells the pager that the data changed.
   */
  public void setResultList(List<InstreamAdModel> resultList) {
    this.resultList = resultList;
  }
}
