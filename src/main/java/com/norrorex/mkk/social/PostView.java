/*
 * Shows a single post screen filled with placeholder content. onCreate styles the header TextViews
 * with a bold condensed font from assets, fills the username and post body from random lorem words
 * and sentences, and shows random counts. Below the header, a ListView shows 20 comment rows
 * through CommentTableAdapter, which inflates each row once, caches its child views in a
 * ViewHolder, and fills the row with fresh random text on every getView call. Nothing is read from
 * the launching Intent or stored between calls.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.Utility;

import java.util.Random;

public class PostView extends Activity {
	TextView txUsername;
	TextView txDate;
	TextView txPost;
	TextView txFavSay;
	TextView txBegenSay;
	TextView txYorumSay;
	LinearLayout vBegenSay;
	LinearLayout vFavSay;
	LinearLayout vYorumSay;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_view);
		// The typeface is created once here and shared by all six header TextViews; txDate gets a
		// font and size but no text, so it keeps whatever the post_view layout provides.
		Typeface tfb = Typeface.createFromAsset(getBaseContext().getAssets(),
				"RobotoCondensed-Bold.ttf");
		txUsername = (TextView) findViewById(R.id.txUsername);
		txUsername.setTypeface(tfb);
		txUsername.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		txDate = (TextView) findViewById(R.id.txDate);
		txDate.setTypeface(tfb);
		txDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		txPost = (TextView) findViewById(R.id.txPost);
		txPost.setTypeface(tfb);
		txPost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		txFavSay = (TextView) findViewById(R.id.txFavSay);
		txFavSay.setTypeface(tfb);
		txFavSay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		txYorumSay = (TextView) findViewById(R.id.txYorumSay);
		txYorumSay.setTypeface(tfb);
		txYorumSay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		txBegenSay = (TextView) findViewById(R.id.txBegenSay);
		txBegenSay.setTypeface(tfb);
		txBegenSay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		txUsername.setText(getLoremName());
		txPost.setText(getLoremText());
		// nextInt(20) yields 0 to 19 and nextInt(50) yields 0 to 49; appending the empty string
		// turns the int into its decimal text.
		txFavSay.setText(new Random().nextInt(20) + "");
		txYorumSay.setText(new Random().nextInt(50) + "");
		txBegenSay.setText(new Random().nextInt(20) + "");
		ListView list = (ListView) findViewById(R.id.list);
		// A zero divider height removes the line drawn between comment rows.
		list.setDividerHeight(0);
		// The 20 null entries only fix the row count at 20, since getView never reads the item;
		// because getView is overridden, the zero resource ids are never used for inflation.
		CommentTableAdapter adapter = new CommentTableAdapter(getBaseContext(),
				0, 0, new String[20], getLayoutInflater());
		list.setAdapter(adapter);
	}

	public class CommentTableAdapter extends ArrayAdapter<String> {
		/**
		 * These fields are initialised when the adapter is constructed, so each font is loaded
		 * once per adapter rather than once per row.
		 */
		Typeface tfb = Typeface.createFromAsset(getBaseContext().getAssets(),
				"RobotoCondensed-Bold.ttf");
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),
				"RobotoCondensed-Regular.ttf");
		LayoutInflater inflater;

		public CommentTableAdapter(Context context, int resource,
				int textViewResourceId, String[] objects, LayoutInflater inflater) {
			super(context, resource, textViewResourceId, objects);
			this.inflater = inflater;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder;
			// A null convertView means no recycled row is available, so a comment row is inflated,
			// its child views are found once, and they are kept in a ViewHolder stored as the
			// row's tag; recycled rows take the holder back from the tag and skip the lookups.
			if (row == null) {
				row = inflater.inflate(R.layout.comment, null);
				holder = new ViewHolder();

				holder.txUsername = (TextView) row.findViewById(R.id.txUsername);
				holder.txUsername.setTypeface(tfb);
				holder.txUsername.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				holder.imgAvatar = (ImageView) row.findViewById(R.id.imgAvatar);
				holder.txDate = (TextView) row.findViewById(R.id.txDate);
				holder.txDate.setTypeface(tfb);
				holder.txDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				holder.txPost = (TextView) row.findViewById(R.id.txPost);
				holder.txPost.setTypeface(tfb);
				holder.txPost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// Only the first row gets top padding, computed by Utility.getDPMetric from 4; every
			// other row is reset to zero because a recycled view may previously have been shown at
			// position 0.
			if (position == 0)
				row.setPadding(0, Utility.getDPMetric(getContext(), 4), 0, 0);
			else
				row.setPadding(0, 0, 0, 0);
			// These calls resolve to the adapter's own copies of the lorem helpers, and new text
			// is drawn on every call, so a row's content changes when it scrolls out and back in.
			holder.txUsername.setText(getLoremName());
			holder.txPost.setText(getLoremText());
			return row;
		}

		String getLoremName() {
			String loremtext = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Fusce consectetur, lorem ac ullamcorper tincidunt, nisl dolor tristique neque, a tincidunt urna nulla sed sem. Vestibulum ante ipsum primis in faucibus orci luctus et ultrices posuere cubilia Curae; Integer maximus et leo id pulvinar.";
			loremtext = loremtext.replace(".", "");
			loremtext = loremtext.replace(",", "");
			String lorem = loremtext.split(" ")[new Random().nextInt(loremtext
					.split(" ").length - 1)];

			return lorem.length() < 4 ? getLoremName() : "@"
					+ lorem.toLowerCase();
		}

		/**
		 * Splitting on literal periods yields 16 sentences, so nextInt(16) covers indexes 0 to 15.
		 * Every piece after the first starts with the space that followed its period, and the
		 * period removed by the split is appended back.
		 */
		String getLoremText() {
			String lorem = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Fusce consectetur, lorem ac ullamcorper tincidunt, nisl dolor tristique neque, a tincidunt urna nulla sed sem. Vestibulum ante ipsum primis in faucibus orci luctus et ultrices posuere cubilia Curae; Integer maximus et leo id pulvinar. Aenean nisi ante, mattis semper commodo ac, faucibus vitae velit. Nullam vel est purus. Aliquam vitae ante accumsan, iaculis lectus nec, lobortis lectus. Aliquam pulvinar nunc eu leo volutpat, vitae ultrices nisi lobortis. Aliquam accumsan eu dui id venenatis. Vivamus hendrerit auctor massa. Maecenas ac metus nulla. In varius ornare urna ac volutpat. Suspendisse tempor laoreet ex, eu lacinia ipsum consequat vel. Mauris malesuada magna vel magna finibus efficitur. Praesent molestie rutrum mattis. Phasellus tempor condimentum porta. Aenean finibus aliquam justo sed gravida.";
			lorem = lorem.split("\\.")[new Random().nextInt(16)];

			return lorem + ".";
		}
	}

	/**
	 * Holds one comment row's child views so that rebinding a recycled row avoids repeated
	 * findViewById calls.
	 */
	static class ViewHolder {
		TextView txUsername;
		ImageView imgAvatar;
		TextView txDate;
		TextView txPost;
	}

	/**
	 * Same word picker as the adapter's copy; onCreate uses it for the post author's name.
	 */
	String getLoremName() {
		String loremtext = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Fusce consectetur, lorem ac ullamcorper tincidunt, nisl dolor tristique neque, a tincidunt urna nulla sed sem. Vestibulum ante ipsum primis in faucibus orci luctus et ultrices posuere cubilia Curae; Integer maximus et leo id pulvinar.";
		loremtext = loremtext.replace(".", "");
		loremtext = loremtext.replace(",", "");
		String lorem = loremtext.split(" ")[new Random().nextInt(loremtext
				.split(" ").length - 1)];

		return lorem.length() < 4 ? getLoremName() : "@" + lorem.toLowerCase();
	}

	/**
	 * Same sentence picker as the adapter's copy; onCreate uses it for the post body.
	 */
	String getLoremText() {
		String lorem = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Fusce consectetur, lorem ac ullamcorper tincidunt, nisl dolor tristique neque, a tincidunt urna nulla sed sem. Vestibulum ante ipsum primis in faucibus orci luctus et ultrices posuere cubilia Curae; Integer maximus et leo id pulvinar. Aenean nisi ante, mattis semper commodo ac, faucibus vitae velit. Nullam vel est purus. Aliquam vitae ante accumsan, iaculis lectus nec, lobortis lectus. Aliquam pulvinar nunc eu leo volutpat, vitae ultrices nisi lobortis. Aliquam accumsan eu dui id venenatis. Vivamus hendrerit auctor massa. Maecenas ac metus nulla. In varius ornare urna ac volutpat. Suspendisse tempor laoreet ex, eu lacinia ipsum consequat vel. Mauris malesuada magna vel magna finibus efficitur. Praesent molestie rutrum mattis. Phasellus tempor condimentum porta. Aenean finibus aliquam justo sed gravida.";
		lorem = lorem.split("\\.")[new Random().nextInt(16)];

		return lorem + ".";
	}
}
