/*
 * Holds an ad width and height and reports ad loading or failure to an optional
 * BannerManagerListener.
 */
package com.fentavik.seamless.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fentavik.seamless.listener.BannerManagerListener;

public class SeamlessMMAView extends FrameLayout {
	/**
	 * Only stored and returned here; nothing in this class reads them.
	 */
	int adWidth,adHeight;
	
	public int getAdWidth() {
		return adWidth;
	}

	public void setAdWidth(int adWidth) {
		this.adWidth = adWidth;
	}

	public int getAdHeight() {
		return adHeight;
	}

	public void setAdHeight(int adHeight) {
		this.adHeight = adHeight;
	}

	Context context;
	private BannerManagerListener mListener;

	
 

	public SeamlessMMAView(Context context) {
	    // Delegates with no attributes so both constructors share one setup.
	    this(context,null);
	}
	
	public SeamlessMMAView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
        // Scroll bars are turned off in both directions.
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
		
	}
	public void adLoaded(){
		// Without a listener, a load is printed to standard output.
		if (mListener != null) {
			mListener.onBannerLoad(this);
		}else
			System.out.println("SeamlessMMAView.adLoaded");
			
		
	}
	
	public void adFailed(){
		// Without a listener, a failure is dropped; with one, it always reports the fixed message
		// "Ad Failed".
		if (mListener != null) {
			mListener.onBannerFailed(this,"Ad Failed");
		}
			
		
	}
	
	public BannerManagerListener getBannerManagerListener() {
		return mListener;
	}

	public void setBannerManagerListener(BannerManagerListener mListener) {
				this.mListener =mListener;
	}

	 

}
