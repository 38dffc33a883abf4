/*
 * Shows a profile screen. onCreate reads the "id" string extra from the launching Intent into
 * kulkod and puts it in the header's username field beside a random lorem sentence held in
 * kuldurum. That header is then added above 20 post rows in a ParallaxScollListView, and the
 * header's image view is handed to the list. setViewsBounds(2) is called whenever the window gains
 * focus. PostTableAdapter builds rows with cached ViewHolders; each row shows kulkod as its
 * author, plus a sentence and counts that are drawn again on every getView call.
 */
package com.norrorex.mkk.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.ParallaxScollListView;
import com.norrorex.mkk.helper.Utility;

import java.util.Random;

public class Profile extends Activity {
	private ParallaxScollListView mListView;
	/**
	 * Random sentence shown as the header description; set once in onCreate.
	 */
	public String kuldurum;
	/**
	 * The Intent's "id" extra, shown in the header and as the username of every post row, so it
	 * must be set in onCreate before the list binds any rows.
	 */
	public String kulkod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		mListView = (ParallaxScollListView) findViewById(R.id.layout_listview);
		// The header is inflated without a parent, and its child views are looked up on it
		// directly because it is not part of the content view until addHeaderView.
		View mHeader = LayoutInflater.from(this).inflate(
				R.layout.profile_header, null);
		// mImageView is declared further down the class and must be assigned here before
		// setParallaxImageView receives it.
		mImageView = (ImageView) mHeader.findViewById(R.id.layout_header_image);

		TextView txUsername = (TextView) mHeader.findViewById(R.id.txUsername);
		TextView txDescription = (TextView) mHeader
				.findViewById(R.id.txDescription);
		kulkod = getIntent().getStringExtra("id");
		kuldurum = getLoremText();
		txUsername.setText(kulkod);
		txDescription.setText(kuldurum);
		mListView.setParallaxImageView(mImageView);

		// The header is added before setAdapter and sits above the adapter's 20 post rows.
		mListView.addHeaderView(mHeader);
		PostTableAdapter adapter = new PostTableAdapter(getBaseContext(), 0, 0,
				new String[20], getLayoutInflater());
		mListView.setAdapter(adapter);
	}

	/**
	 * Picks one of the 16 period-separated sentences (indexes 0 to 15) and restores the dropped
	 * period; pieces after the first keep their leading space.
	 */
	String getLoremText() {
		String lorem = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Fusce consectetur, lorem ac ullamcorper tincidunt, nisl dolor tristique neque, a tincidunt urna nulla sed sem. Vestibulum ante ipsum primis in faucibus orci luctus et ultrices posuere cubilia Curae; Integer maximus et leo id pulvinar. Aenean nisi ante, mattis semper commodo ac, faucibus vitae velit. Nullam vel est purus. Aliquam vitae ante accumsan, iaculis lectus nec, lobortis lectus. Aliquam pulvinar nunc eu leo volutpat, vitae ultrices nisi lobortis. Aliquam accumsan eu dui id venenatis. Vivamus hendrerit auctor massa. Maecenas ac metus nulla. In varius ornare urna ac volutpat. Suspendisse tempor laoreet ex, eu lacinia ipsum consequat vel. Mauris malesuada magna vel magna finibus efficitur. Praesent molestie rutrum mattis. Phasellus tempor condimentum porta. Aenean finibus aliquam justo sed gravida.";
		lorem = lorem.split("\\.")[new Random().nextInt(16)];

		return lorem + ".";
	}

	private ImageView mImageView;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			mListView.setViewsBounds(2);
		}
	}

	public class PostTableAdapter extends ArrayAdapter<String> {
		/**
		 * Both fonts are loaded once when the adapter is built, not once per row.
		 */
		Typeface tfb = Typeface.createFromAsset(getBaseContext().getAssets(),
				"RobotoCondensed-Bold.ttf");
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),
				"RobotoCondensed-Regular.ttf");
		LayoutInflater inflater;

		public PostTableAdapter(Context context, int resource,
				int textViewResourceId, String[] objects, LayoutInflater inflater) {
			super(context, resource, textViewResourceId, objects);
			this.inflater = inflater;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			ViewHolder holder;
			// Inflates post_text only when no recycled row is given, finds the six text views
			// once, and keeps them in a ViewHolder tag; recycled rows get the holder back from
			// getTag.
			if (row == null) {
				row = inflater.inflate(R.layout.post_text, null);
				holder = new ViewHolder();

				holder.txUsername = (TextView) row
						.findViewById(R.id.txUsername);
				holder.txUsername.setTypeface(tfb);
				holder.txUsername.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				holder.txDate = (TextView) row.findViewById(R.id.txDate);
				holder.txDate.setTypeface(tfb);
				holder.txDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				holder.txPost = (TextView) row.findViewById(R.id.txPost);
				holder.txPost.setTypeface(tfb);
				holder.txPost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				holder.txFavSay = (TextView) row.findViewById(R.id.txFavSay);
				holder.txFavSay.setTypeface(tfb);
				holder.txFavSay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				holder.txYorumSay = (TextView) row.findViewById(R.id.txYorumSay);
				holder.txYorumSay.setTypeface(tfb);
				holder.txYorumSay
						.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				holder.txBegenSay = (TextView) row.findViewById(R.id.txBegenSay);
				holder.txBegenSay.setTypeface(tfb);
				holder.txBegenSay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// Only the first post row gets top padding, computed by Utility.getDPMetric from 8;
			// the others are reset to zero because a recycled row may have been the first.
			if (position == 0)
				row.setPadding(0, Utility.getDPMetric(getContext(), 8), 0, 0);
			else
				row.setPadding(0, 0, 0, 0);
			// Every row shows kulkod as its author, while the sentence and the counts (0 to 19, 0
			// to 49 and 0 to 19) are redrawn on each call, so values change when a row is rebound.
			holder.txUsername.setText(kulkod);
			holder.txPost.setText(getLoremText());
			holder.txFavSay.setText(new Random().nextInt(20) + "");
			holder.txYorumSay.setText(new Random().nextInt(50) + "");
			holder.txBegenSay.setText(new Random().nextInt(20) + "");
			return row;
		}

		/**
		 * Adapter copy of the outer sentence picker; the call in getView resolves here.
		 */
		String getLoremText() {
			String lorem = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Fusce consectetur, lorem ac ullamcorper tincidunt, nisl dolor tristique neque, a tincidunt urna nulla sed sem. Vestibulum ante ipsum primis in faucibus orci luctus et ultrices posuere cubilia Curae; Integer maximus et leo id pulvinar. Aenean nisi ante, mattis semper commodo ac, faucibus vitae velit. Nullam vel est purus. Aliquam vitae ante accumsan, iaculis lectus nec, lobortis lectus. Aliquam pulvinar nunc eu leo volutpat, vitae ultrices nisi lobortis. Aliquam accumsan eu dui id venenatis. Vivamus hendrerit auctor massa. Maecenas ac metus nulla. In varius ornare urna ac volutpat. Suspendisse tempor laoreet ex, eu lacinia ipsum consequat vel. Mauris malesuada magna vel magna finibus efficitur. Praesent molestie rutrum mattis. Phasellus tempor condimentum porta. Aenean finibus aliquam justo sed gravida.";
			lorem = lorem.split("\\.")[new Random().nextInt(16)];

			return lorem + ".";
		}
	}

	/**
	 * Holds one post_text row's views so that rebinding a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView txUsername;
		ImageView imgAvatar;
		TextView txDate;
		TextView txPost;
		TextView txFavSay;
		TextView txBegenSay;
		TextView txYorumSay;
	}

}
