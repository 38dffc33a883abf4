/*
 * Shows a scrolling list of sample posts built entirely from random filler text and numbers.
 * onCreate wires two header buttons and sets an adapter over a 20-slot array whose entries getView
 * never reads, so only its length matters. The adapter inflates one of two row layouts by position
 * parity and caches each row's child views in a ViewHolder kept as the row's tag. On every bind it
 * refills the name, text and three counters with fresh random values. Taps on the name, avatar or
 * txFavSay open Profile with an "id" extra, and a tap elsewhere on the row opens PostView.
 */
package com.norrorex.mkk.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.Utility;

import java.util.Random;

public class Timeline extends Activity {

	public class PostTableAdapter extends ArrayAdapter<String> {

		/**
		 * Field initializers run once when the adapter is constructed, so both asset fonts are
		 * loaded a single time and shared by every row.
		 */
		Typeface tfb = Typeface.createFromAsset(getBaseContext().getAssets(),
				"RobotoCondensed-Bold.ttf");
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),
				"RobotoCondensed-Regular.ttf");
		/**
		 * Supplied by the activity and used for both row layouts in getView.
		 */
		LayoutInflater inflater;

		public PostTableAdapter(Context context, int resource,
				int textViewResourceId, String[] objects,
				LayoutInflater inflater) {
			// The resource ids arrive as 0; getView never calls the superclass, so the shown code
			// never uses them to inflate.
			super(context, resource, textViewResourceId, objects);
			this.inflater = inflater;
		}

		// Two row types, so the list hands a recycled row only to a position of the same parity.
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// For example, position 7 gives type 1 (video row) and position 4 gives type 0 (text
			// row); the value must stay below getViewTypeCount().
			return position % 2;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a fresh row has its views looked up, styled and given listeners; a recycled row
			// reuses all of this through its tag and is just refilled further down.
			if (convertView == null) {

				// Even positions get the text post and odd positions get the video post; a recycled
				// view always comes from a row of the same type (getItemViewType).
				if (position % 2 == 0) {
					convertView = inflater.inflate(R.layout.post_text, null);
				} else {
					convertView = inflater.inflate(R.layout.post_video2, null);
				}

				holder = new ViewHolder();

				holder.txUsername = (TextView) convertView
						.findViewById(R.id.txUsername);
				holder.txUsername.setTypeface(tfb);
				holder.txUsername.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				// A final copy lets the txFavSay listener read this row's name; it reads at click
				// time, so it gets whatever name was last bound to the recycled row.
				final TextView txUsername = holder.txUsername;
				holder.txUsername.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent ip = new Intent(getBaseContext(), Profile.class);
						// The tapped name, including its leading "@", becomes the profile id.
						ip.putExtra("id", ((TextView) v).getText().toString());
						startActivity(ip);

					}
				});

				holder.imgAvatar = (ImageView) convertView
						.findViewById(R.id.imgAvatar);
				holder.imgAvatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent ip = new Intent(getBaseContext(), Profile.class);
						// The avatar always opens the same fixed id, whatever the row's name.
						ip.putExtra("id", "@excalibur");
						startActivity(ip);

					}
				});

				holder.txDate = (TextView) convertView
						.findViewById(R.id.txDate);
				holder.txDate.setTypeface(tfb);
				holder.txDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

				holder.txPost = (TextView) convertView
						.findViewById(R.id.txPost);
				holder.txPost.setTypeface(tfb);
				holder.txPost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

				holder.txFavSay = (TextView) convertView
						.findViewById(R.id.txFavSay);
				holder.txFavSay.setTypeface(tfb);
				holder.txFavSay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				holder.txFavSay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent ip = new Intent(getBaseContext(), Profile.class);
						// The counter opens the profile of the row's poster, named in txUsername.
						ip.putExtra("id", txUsername.getText().toString());
						startActivity(ip);

					}
				});

				holder.txYorumSay = (TextView) convertView
						.findViewById(R.id.txYorumSay);
				holder.txYorumSay.setTypeface(tfb);
				holder.txYorumSay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

				holder.txBegenSay = (TextView) convertView
						.findViewById(R.id.txBegenSay);
				holder.txBegenSay.setTypeface(tfb);
				holder.txBegenSay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

				holder.vBegenSay = (LinearLayout) convertView
						.findViewById(R.id.vBegenSay);

				holder.vBegenSay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The counter is found under the clicked container and parsed from its
						// text, so "7" becomes "8"; the rise lives only in the view and is
						// replaced by a new random value when the row is bound again.
						TextView say = (TextView) v
								.findViewById(R.id.txBegenSay);
						say.setText((Integer.parseInt(say.getText().toString()) + 1)
								+ "");

					}
				});

				holder.vFavSay = (LinearLayout) convertView
						.findViewById(R.id.vFavSay);

				holder.vYorumSay = (LinearLayout) convertView
						.findViewById(R.id.vYorumSay);

				// The WebView exists only in the odd-position layout, so text-row holders keep
				// vVideo null.
				if (position % 2 == 1) {
					holder.vVideo = ((WebView) convertView
							.findViewById(R.id.vVideo));
					holder.vVideo.setWebChromeClient(new WebChromeClient() {
					});

					// The page is loaded only when the row is created, so a recycled video row
					// keeps showing the same embedded page.
					holder.vVideo.getSettings().setJavaScriptEnabled(true);
					String playVideo = "<html><body style='padding:0px; margin:0px;'><iframe class=\"youtube-player\" type=\"text/html\" "
							+ "src=\"http://www.youtube.com/embed/flWP28y2cyw\" frameborder=\"0\"></iframe></body></html>";

					holder.vVideo.loadData(playVideo, "text/html", "utf-8");

				}

				// Taps that the child listeners above do not take open PostView with no extras.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent ip = new Intent(getBaseContext(),
								PostView.class);

						startActivity(ip);

					}
				});

				// Storing the holder lets the else branch skip every findViewById call.
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the first row gets an 8 dp top gap; the reset to zero matters because a view
			// that was row 0 can be recycled further down.
			if (position == 0) {
				convertView.setPadding(0, Utility.getDPMetric(getContext(), 8),
						0, 0);
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}

			holder.txUsername.setText(getLoremName());
			holder.txPost.setText(getLoremText());

			// nextInt(20) gives 0 to 19 and nextInt(50) gives 0 to 49; a new draw on every bind
			// means scrolling back shows different counts.
			holder.txFavSay.setText(new Random().nextInt(20) + "");
			holder.txYorumSay.setText(new Random().nextInt(50) + "");
			holder.txBegenSay.setText(new Random().nextInt(20) + "");
			return convertView;
		}

		String getLoremName() {
			String loremtext = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Fusce consectetur, "
					+ "lorem ac ullamcorper tincidunt, nisl dolor tristique neque, a tincidunt urna nulla sed sem."
					+ " Vestibulum ante ipsum primis in faucibus orci luctus et ultrices posuere cubilia Curae; "
					+ "Integer maximus et leo id pulvinar.";

			// Stripping periods and commas keeps them off the words before the text is split on
			// spaces and a word is drawn by random index.
			loremtext = loremtext.replace(".", "").replace(",", "");
			String lorem = loremtext.split(" ")[new Random()
					.nextInt(loremtext.split(" ").length - 1)];

			// Short words are skipped by drawing again
			if (lorem.length() < 4)
				return getLoremName();

			// For example, "Vestibulum" becomes "@vestibulum", while "sit" is under four letters
			// and triggers another draw.
			lorem = "@" + lorem.toLowerCase();
			return lorem;

		}

		String getLoremText() {

			String loremtext = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Fusce consectetur,"
					+ " lorem ac ullamcorper tincidunt, nisl dolor tristique neque, a tincidunt urna nulla sed sem."
					+ " Vestibulum ante ipsum primis in faucibus orci luctus et ultrices posuere cubilia Curae;"
					+ " Integer maximus et leo id pulvinar. Aenean nisi ante, mattis semper commodo ac, faucibus vitae velit."
					+ " Nullam vel est purus. Aliquam vitae ante accumsan, iaculis lectus nec, lobortis lectus."
					+ " Aliquam pulvinar nunc eu leo volutpat, vitae ultrices nisi lobortis. Aliquam accumsan eu dui id venenatis."
					+ " Vivamus hendrerit auctor massa. Maecenas ac metus nulla. In varius ornare urna ac volutpat."
					+ " Suspendisse tempor laoreet ex, eu lacinia ipsum consequat vel. Mauris malesuada magna vel magna finibus efficitur."
					+ " Praesent molestie rutrum mattis. Phasellus tempor condimentum porta. Aenean finibus aliquam justo sed gravida.";

			// split takes a regex, so the period is escaped; one of the first 16 pieces is picked,
			// keeps its leading space, and gets its period back, e.g. " Nullam vel est purus.".
			String lorem = loremtext.split("\\.")[new Random().nextInt(16)];
			return lorem + ".";
		}
	}

	/**
	 * Holds one row's child views so rebinding avoids repeated lookups; vVideo is set only in
	 * odd-position rows.
	 */
	static class ViewHolder {
		TextView txUsername;
		ImageView imgAvatar;
		TextView txDate;
		TextView txPost;
		TextView txFavSay;
		TextView txYorumSay;
		TextView txBegenSay;
		LinearLayout vFavSay;
		LinearLayout vYorumSay;
		LinearLayout vBegenSay;
		TextView txYoutubeBaslik;
		WebView vVideo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeline);
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Behaves the same as the system back key.
				onBackPressed();

			}
		});

		Button btnProfil = (Button) findViewById(R.id.btnProfil);
		btnProfil.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ip = new Intent(getBaseContext(), Profile.class);
				ip.putExtra("id", "@excalibur");
				startActivity(ip);

			}
		});

		ListView list = (ListView) findViewById(R.id.list);
		list.setDividerHeight(0);
		// Twenty null entries only set the row count; each row's content comes from the random
		// helpers.
		PostTableAdapter adapter = new PostTableAdapter(getBaseContext(), 0, 0,
				new String[20], getLayoutInflater());
		list.setAdapter(adapter);

	}

}
