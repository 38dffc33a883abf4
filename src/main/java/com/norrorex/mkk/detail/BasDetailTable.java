/*
 * Lists the per-quarter scores of a match. Each row shows both sides' scores, a quarter header,
 * and two bars whose widths split the row by each side's share of the points. The owner sets row
 * and details (a JSON object with keys q1, q2, … each holding "a-b") and calls reloadData when
 * they change. The adapter takes its count from row and its text from details at bind time, not
 * from its backing array.
 */
package com.norrorex.mkk.detail;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class BasDetailTable extends Fragment {

	DetailTableAdapter adapter;
	public JSONObject details;
	/**
	 * row is the list length and must be set before onCreateView; the adapter counts it as it is
	 * now, so quarters that arrive while polling show. Rows read keys q1..q{row} from details.
	 */
	public int row = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if (container == null)
			return null;

		// getArguments() is read directly here, so the fragment must be given an arguments bundle
		// before it is shown.
		System.out.println("mid: " + getArguments().getString("mid"));

		View v = inflater.inflate(R.layout.detail_bas_table, container, false);

		// The array's entries stay null: getCount follows row, and getView reads its data from
		// details.
		adapter = new DetailTableAdapter(getActivity(), 0, 0, new String[row],
				inflater);

		ListView list = (ListView) v.findViewById(R.id.tbDetails);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		return v;
	}

	/**
	 * Valid only after onCreateView has created the adapter. Each visible row then re-reads row
	 * and details.
	 */
	public void reloadData() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each adapter loads its own two typefaces from assets, and a new adapter is built on every
	 * onCreateView.
	 */
	public class DetailTableAdapter extends ArrayAdapter<String> {

		Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(),
				"RobotoCondensed-Bold.ttf");
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"RobotoCondensed-Regular.ttf");

		LayoutInflater inflater;

		public DetailTableAdapter(Context context, int resource,
				int textViewResourceId, String[] objects,
				LayoutInflater inflater) {
			super(context, resource, textViewResourceId, objects);
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return row;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.line_detail_stats_row,
						null);
				holder = new ViewHolder();

				holder.txT1 = (TextView) convertView.findViewById(R.id.txT1);
				holder.txT1.setTypeface(tfb);
				holder.txT1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				
				holder.txT2 = (TextView) convertView.findViewById(R.id.txT2);
				holder.txT2.setTypeface(tfb);
				holder.txT2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				
				holder.txHeader = (TextView) convertView.findViewById(R.id.txHeader);
				holder.txHeader.setTypeface(tfb);
				holder.txHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			try {
				// The key for quarter position+1 must hold a "-" with a number on each side. A
				// missing key throws JSONException, which is only logged, and a recycled row then
				// keeps its old text and bars.
				String tx1 = details.getString("q" + (position + 1)).split("-")[0];
				String tx2 = details.getString("q" + (position + 1)).split("-")[1];
				
				holder.txT1.setText(tx1);
				holder.txT2.setText(tx2);
				holder.txHeader.setText(MkkSystem.GetText((position + 1) + ". \u00c7eyrek"));
				
				// fullwidth is the display width less 5 dp. w is half of it in integer division,
				// used when the bars should split evenly.
				int fullwidth = getActivity().getWindowManager()
						.getDefaultDisplay().getWidth() - Utility.getDPMetric(getContext(), 5);
				
				float w = fullwidth/2;
				
				
				// Scores are parsed as floats and truncated, so "20.0" counts as 20.
				int isb1 = (int)Float.parseFloat(tx1);
				int isb2 = (int)Float.parseFloat(tx2);
				float f1 = w,f2=w;
				// Both scores zero would divide by zero below, so each bar gets half.
				if(isb1 == 0 && isb2 == 0){
					f1 = w;
					f2 = w;
				}
				else{
					// Each side's percentage of the total sets its share of fullwidth. With scores
					// 20-30 and fullwidth 1000, orn1 is 40 and orn2 is 60, giving bars of 400 and
					// 600 pixels that meet across the row.
					float orn1 = (float) (((float)isb1 / (isb1 + isb2)) * 100.0);
					float orn2 = (float) (((float)isb2 / (isb1 + isb2)) * 100.0);

					f1 = (float) ((fullwidth * orn1) / 100.0);
					f2 = (float) ((fullwidth * orn2) / 100.0);
					
					if(f1 == 0 && f2 == 0){
						f1 = w;
						f2 = w;
					}
				}
				
				
				// Recycled rows still hold the bars of their previous bind
				if (holder.barT1 != null)
					((RelativeLayout)convertView).removeView(holder.barT1);
				if (holder.barT2 != null)
					((RelativeLayout)convertView).removeView(holder.barT2);
				// The bars are added straight into the row, so the row layout's root must be a
				// RelativeLayout. The first side's bar is left-aligned and the second side's bar
				// is right-aligned, both along the bottom edge and 4 dp tall.
				View v = new View(getContext());
				v.setBackgroundColor(getResources().getColor(R.color.main_dark));
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)f1, Utility.getDPMetric(getContext(),4));
				lp.leftMargin = Utility.getDPMetric(getContext(),2);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				v.setLayoutParams(lp);

				((RelativeLayout)convertView).addView(v);
				holder.barT1 = v;
				
				
				View v1 = new View(getContext());
				v1.setBackgroundColor(getResources().getColor(R.color.main_highlight));
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int)f2, Utility.getDPMetric(getContext(),4));
				lp1.rightMargin = Utility.getDPMetric(getContext(),2);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				v1.setLayoutParams(lp1);
				
				((RelativeLayout)convertView).addView(v1);
				holder.barT2 = v1;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Caches the three text views and the two bars last added, so a recycled row can remove the
	 * old bars before drawing new ones.
	 */
	static class ViewHolder {
		TextView txT1, txHeader, txT2;
		View barT1, barT2;
	}
}
