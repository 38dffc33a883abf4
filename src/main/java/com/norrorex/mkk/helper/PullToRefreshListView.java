/*
 * Drives a pull-to-refresh header with three states kept in fields: idle, pulling (startY set,
 * with release telling whether the pull has gone past the header), and refreshing. reset hides the
 * header with a top padding of minus its measured height. Moves shrink that padding at half the
 * finger distance, and an ACTION_UP with release set starts refreshing. While refreshing, touches
 * skip this logic until onRefreshComplete calls reset.
 */
package com.norrorex.mkk.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrorex.ls.R;

/**
 * A ListView whose hidden header (pull_to_refresh_header) is pulled down from the top of the list;
 * released far enough, it shows the loading state and calls onRefresh until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	OnRefreshListener onRefreshListener;
	View header;
	ImageView image;
	ProgressBar progress;
	TextView text, updatedAt;
	int headerHeight;
	/**
	 * -1 means no pull is in progress; it is set only when a touch comes while the list is at its
	 * top.
	 */
	float startY = -1;
	boolean release, refreshing;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		image = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		progress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		updatedAt = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		addHeaderView(header, null, false);
		reset();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete(CharSequence lastUpdated) {
		updatedAt.setText(lastUpdated);
		// A null text hides the updated-at line instead of showing it empty.
		updatedAt.setVisibility(lastUpdated == null ? View.GONE : View.VISIBLE);
		reset();
	}

	void reset() {
		refreshing = false;
		release = false;
		startY = -1;
		progress.setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
		image.setRotation(0);
		text.setText(MkkSystem.lng.equals("TR") ? "Yenilemek için çekin" : "Pull to refresh");
		header.setPadding(0, 0, 0, 0);
		// Padding is cleared first, so the measured height is the header's full content height and
		// not one shrunk by the earlier negative padding.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight, 0, 0);
	}

	boolean atTop() {
		// Counts as top when the first row is visible and not scrolled up, or when the list has no
		// children.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (startY < 0) {
					if (atTop())
						startY = ev.getY();
				} else {
					// Half the finger travel minus the header height. With a 100 px header, a 300
					// px drag gives 50, showing the header fully and setting release; a 120 px
					// drag gives -40.
					int top = (int) ((ev.getY() - startY) / 2) - headerHeight;
					header.setPadding(0, Math.max(top, -headerHeight), 0, 0);
					// The arrow and label change only when release flips, not on every move.
					if (release != top > 0) {
						release = top > 0;
						image.setRotation(release ? 180 : 0);
						text.setText(release ? (MkkSystem.lng.equals("TR") ? "Yenilemek için bırakın" : "Release to refresh")
								: (MkkSystem.lng.equals("TR") ? "Yenilemek için çekin" : "Pull to refresh"));
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL never starts a refresh, even past the threshold; it resets like a short
				// pull.
				if (release && ev.getAction() == MotionEvent.ACTION_UP) {
					refreshing = true;
					header.setPadding(0, 0, 0, 0);
					image.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					text.setText(MkkSystem.lng.equals("TR") ? "Yükleniyor..." : "Loading...");
					if (onRefreshListener != null)
						onRefreshListener.onRefresh();
				} else
					reset();
				break;
			}
		}
		// Every event also reaches ListView, so normal scrolling goes on alongside the pull.
		return super.onTouchEvent(ev);
	}
}
