/*
 * The image has to be set with setParallaxImageView, and setViewsBounds called once it has a
 * height. Until then mImageViewHeight stays -1 and both overrides fall through to ListView. After
 * that, overScrollBy adds each downward pull to the image's layout height, and onTouchEvent puts
 * the recorded height back.
 */
package com.norrorex.mkk.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView whose header image grows, up to its height times the ratio given to setViewsBounds,
 * while the list is pulled past its top, and goes back to its height when the touch ends.
 */
public class ParallaxScollListView extends ListView {

	ImageView mImageView;
	int mImageViewHeight = -1;
	int mMaxHeight;

	public ParallaxScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImageView(ImageView iv) {
		mImageView = iv;
	}

	/**
	 * Records the height only once, so later calls change nothing. A call made before layout, when
	 * the height is 0, records nothing. For example, a 200 px image with ratio 1.5 gives
	 * mMaxHeight 300.
	 */
	public void setViewsBounds(double zoomRatio) {
		if (mImageViewHeight == -1 && mImageView.getHeight() > 0) {
			mImageViewHeight = mImageView.getHeight();
			mMaxHeight = (int) (mImageViewHeight * zoomRatio);
		}
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		if (mImageViewHeight > 0 && isTouchEvent && deltaY < 0) {
			// The layout-param height can be a negative constant such as WRAP_CONTENT, so the
			// larger of it and the measured height is used as the starting point.
			int h = Math.max(mImageView.getLayoutParams().height, mImageView.getHeight());
			if (h < mMaxHeight) {
				// deltaY is negative on a downward pull, so h - deltaY grows; for example, h 250
				// with deltaY -80 and a maximum of 300 gives 300.
				mImageView.getLayoutParams().height = Math.min(h - deltaY, mMaxHeight);
				mImageView.requestLayout();
				return true;
			}
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (mImageViewHeight > 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mImageView.getLayoutParams().height != mImageViewHeight) {
			mImageView.getLayoutParams().height = mImageViewHeight;
			mImageView.requestLayout();
		}
		return super.onTouchEvent(ev);
	}
}
