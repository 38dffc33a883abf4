/*
 * Displays a native ad response as a card: title, text, call to action, icon, main image, rating,
 * download count and sponsor label are filled into child views found by id. Clicks on the card and
 * its button go to the response. The card registers with a ViewImpressionObserver once through
 * prepareForStage(), which waits until a response is bound and the card is visible to the user.
 * Each attach registers it again and each detach removes it. setAppearance() applies only the
 * background, color, size and font overrides that the customization supplies.
 */
package com.fentavik.seamless.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentavik.seamless.FeedManager;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.lib.R;
import com.fentavik.seamless.listener.UserVisibleHintListener;
import com.fentavik.seamless.mopub.nativeads.NativeResponse;
import com.makeramen.RoundedTransformationBuilder;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.ViewImpressionObserver;
import com.squareup.picasso.Transformation;

/**
 * Marks the class for lint as using HONEYCOMB-level calls such as setLayerType().
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MaiaCardContainerView extends FrameLayout implements UserVisibleHintListener {

	
  /**
   * These three keys read optional values from the response extras.
   */
  private static final String KEY_STAR = "Star";
  private static final String KEY_DOWNLOAD = "Download";
  private static final String KEY_SPONSOR = "Sponsor";
  private static final String trackerCounterBodyURL = "tracker.adservice.example/track/";
  /**
   * Never reset, so the stage preparation in prepareForStage() runs once per card instance.
   */
  private boolean preparedForStage = false;
  private boolean visibleToUser = false;
  
  private NativeResponse nativeResponse = null;
  private InstreamAdModel model;
  private ViewImpressionObserver observer;

  public MaiaCardContainerView(Context context) {
    super(context);
    init(context, null, 0);
  }

  public MaiaCardContainerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public MaiaCardContainerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle);
  }

  /**
   * Only chooses the layer type; the attributes and style are not read here.
   */
  private void init(Context context, AttributeSet attrs, int defStyle) {
    // render the card in a hardware layer
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (observer!= null) {
		observer.remove(this);
	}
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (observer != null) {
		// Before a response is bound this passes null, which observe() logs and ignores.
		observer.observe(nativeResponse, this);
	}
  }

  public void loadMoPubNative(Context context, InstreamAdModel model, ViewImpressionObserver observer) {
  	// The observer is stored even when the model is null, and a null model leaves any earlier
  	// response bound.
  	this.observer = observer;
  	if (model != null) {
		this.model = model;
		// The advertisement is cast, so a model holding another type throws ClassCastException.
		loadNativeResponse((NativeResponse) model.getAdvertisement(), context);
	}
  	
  }

  private void loadNativeResponse(final NativeResponse response, Context context) {
    this.nativeResponse = response;
    if (response != null) {
      getTitleTextView().setText(response.getTitle());
      getFooterTitle().setText(response.getTitle());
      getDescriptionTextView().setText(response.getText());
      getCtaButton().setText(response.getCallToAction());
      
      // Rounds the icon corners by 8 dp; fit() resizes the image to the icon view's measured size.
      Transformation transformation = new RoundedTransformationBuilder().cornerRadiusDp(8).build();
      FeedManager.picasso
          .load(response.getIconImageUrl())
          .fit().transform(transformation)
          .into(getIconImageView());
      
      FeedManager.picasso.load(response.getMainImageUrl()).into(getMainImageView());
      RatingBar rb = getRatingBar();
      // A non-empty rating extra must parse as a float, or parseFloat throws
      // NumberFormatException.
      String starExtra = (String) response.getExtra(KEY_STAR);
      if (TextUtils.isEmpty(starExtra)) {
        rb.setVisibility(View.GONE);
      } else {
        Float starValue = Float.parseFloat(starExtra);
        rb.setRating(starValue);
        rb.setVisibility(View.VISIBLE);
      }
      TextView tv = getQuantityTextView();
      String downloadExtra = (String) response.getExtra(KEY_DOWNLOAD);
      if (TextUtils.isEmpty(downloadExtra)) {
        tv.setVisibility(View.GONE);
      } else {
        tv.setText(downloadExtra);
        tv.setVisibility(View.VISIBLE);
      }
      
      TextView sponsorTV = getSponsorTextView();
      String sponsorExtra = (String) response.getExtra(KEY_SPONSOR);
      // The exact value "Empty" hides the label, a missing or empty value shows the localized
      // sponsored text, and any other text is shown as given.
      if ("Empty".equals(sponsorExtra)) {
          sponsorTV.setText("");
          sponsorTV.setVisibility(View.GONE);
      } else if (TextUtils.isEmpty(sponsorExtra)) {
        sponsorTV.setText(context.getResources().getString(R.string.sponsored));
        sponsorTV.setVisibility(View.VISIBLE);
      } else {
        sponsorTV.setText(sponsorExtra);
        sponsorTV.setVisibility(View.VISIBLE);
      }
      
      
      // With neither rating nor downloads both spacers show, with both none shows, and with
      // exactly one only the first spacer shows.
      if (TextUtils.isEmpty(downloadExtra) && TextUtils.isEmpty(starExtra)) {
    	getDummyView().setVisibility(View.VISIBLE);
    	getDummyView2().setVisibility(View.VISIBLE);
      } else if (!TextUtils.isEmpty(downloadExtra) && !TextUtils.isEmpty(starExtra)) {
    	getDummyView().setVisibility(View.GONE);
      getDummyView2().setVisibility(View.GONE);
      } else {
        	getDummyView().setVisibility(View.VISIBLE);
        getDummyView2().setVisibility(View.GONE);
      }
      // make the whole view clickable
      setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          response.handleClick(v);
          
        }
      });
      getCtaButton().setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          response.handleClick(v);
          
        }
      });
      // The response is given this card before visibility is checked below.
      response.prepare(this);

      // Called after binding so a card already marked visible starts observation at once.
      prepareForStage();
    }
  }

  /**
   * It runs only for a card that has not been prepared, is visible to the user and has a response,
   * and it needs the observer supplied by loadMoPubNative().
   */
  public synchronized void prepareForStage() {
	  if (!preparedForStage && visibleToUser && nativeResponse != null) {			
			setVisibility(View.VISIBLE);
			observer.observe(nativeResponse, this);
			preparedForStage = true;
		}
  }
  
  @Override
  public void onUserVisibleHintChanged(View view, boolean isVisibleToUser) {
	visibleToUser = isVisibleToUser;
	if (isVisibleToUser) {
	  prepareForStage();
	}
  }

  /**
   * Each getter runs findViewById on every call, so the inflated layout must contain these ids or
   * the callers get null.
   */
  private ImageView getIconImageView() {
    return (ImageView) findViewById(R.id.seamless_maia_card_header_icon);
  }

  private View getDummyView() {
	    return findViewById(R.id.dummyView);
  }
  
  private View getDummyView2() {
	    return findViewById(R.id.dummyView2);
  }
  
  private TextView getFooterTitle() {
	    return (TextView) findViewById(R.id.maia_card_bottom_title);
  }

  private TextView getTitleTextView() {
    return (TextView) findViewById(R.id.seamless_maia_card_header_title);
  }

  private TextView getSponsorTextView() {
    return (TextView) findViewById(R.id.seamless_maia_card_header_sponsor);
  }

  private TextView getDescriptionTextView() {
    return (TextView) findViewById(R.id.seamless_maia_card_description);
  }

  private ImageView getMainImageView() {
    return (ImageView) findViewById(R.id.seamless_maia_card_mainimage);
  }

  private View getFooterView() {
    return findViewById(R.id.seamless_maia_card_footer_container);
  }

  private RatingBar getRatingBar() {
    return (RatingBar) findViewById(R.id.seamless_maia_card_footer_rating);
  }

  private TextView getQuantityTextView() {
    return (TextView) findViewById(R.id.seamless_maia_card_footer_quantity);
  }

  private Button getCtaButton() {
    return (Button) findViewById(R.id.seamless_maia_card_footer_ctabutton);
  }
  
  /**
   * Zero resource ids and sizes, empty color strings and null fonts keep the layout defaults;
   * colors go through Color.parseColor(), which throws on unparseable text, and setTextSize(float)
   * uses sp units.
   */
  public void setAppearance(CustomizationHelper appearance){
	  if (appearance != null) {
		  if (appearance.getCardBackgroundID() != 0) 
			  setBackgroundResource(appearance.getCardBackgroundID());
		  if (appearance.getCardButtonBackgroundID() != 0) 
			  getCtaButton().setBackgroundResource(appearance.getCardButtonBackgroundID());
		  if (appearance.getCardFooterBackgroundID() != 0) 
			  getFooterView().setBackgroundResource(appearance.getCardFooterBackgroundID());
		  if (!TextUtils.isEmpty(appearance.getMaiaAppNameColor()))
			  getTitleTextView().setTextColor(Color.parseColor(appearance.getMaiaAppNameColor()));
		  if (!TextUtils.isEmpty(appearance.getMaiaCTAColor()))
			  getCtaButton().setTextColor(Color.parseColor(appearance.getMaiaCTAColor()));
		  if (!TextUtils.isEmpty(appearance.getMaiaSponsorColor()))
			  getSponsorTextView().setTextColor(Color.parseColor(appearance.getMaiaSponsorColor()));
		  if (!TextUtils.isEmpty(appearance.getMaiaDescriptionColor()))
			  getDescriptionTextView().setTextColor(Color.parseColor(appearance.getMaiaDescriptionColor()));
		  if (!TextUtils.isEmpty(appearance.getMaiaTaglineColor()))
			  getFooterTitle().setTextColor(Color.parseColor(appearance.getMaiaTaglineColor()));
		  if (!TextUtils.isEmpty(appearance.getMaiaDownloadInfoColor()))
			  getQuantityTextView().setTextColor(Color.parseColor(appearance.getMaiaDownloadInfoColor()));
		  
		  if (appearance.getMaiaAppNameSize() != 0) 
			  getTitleTextView().setTextSize(appearance.getMaiaAppNameSize());
		  if (appearance.getMaiaCTASize() != 0) 
			  getCtaButton().setTextSize(appearance.getMaiaCTASize());
		  if (appearance.getMaiaDescriptionSize() != 0) 
			  getDescriptionTextView().setTextSize(appearance.getMaiaDescriptionSize());
		  if (appearance.getMaiaSponsorSize() != 0) 
			  getSponsorTextView().setTextSize(appearance.getMaiaSponsorSize());
		  if (appearance.getMaiaTaglineSize() != 0) 
			  getFooterTitle().setTextSize(appearance.getMaiaTaglineSize());
		  if (appearance.getMaiaDownloadInfoSize() != 0) 
			  getQuantityTextView().setTextSize(appearance.getMaiaDownloadInfoSize());
		  
		  if (appearance.getMaiaAppNameFont() != null) 
			  getTitleTextView().setTypeface(appearance.getMaiaAppNameFont());
		  if (appearance.getMaiaCTAFont() != null) 
			  getCtaButton().setTypeface(appearance.getMaiaCTAFont());
		  if (appearance.getMaiaDescriptionFont() != null) 
			  getDescriptionTextView().setTypeface(appearance.getMaiaDescriptionFont());
		  if (appearance.getMaiaSponsorFont() != null) 
			  getSponsorTextView().setTypeface(appearance.getMaiaSponsorFont());
		  if (appearance.getMaiaTaglineFont() != null) 
			  getFooterTitle().setTypeface(appearance.getMaiaTaglineFont());
		  if (appearance.getMaiaDownloadInfoFont() != null) 
			  getQuantityTextView().setTypeface(appearance.getMaiaDownloadInfoFont());
	  }
  }

}
