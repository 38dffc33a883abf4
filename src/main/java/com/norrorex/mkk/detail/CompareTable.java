/*
 * Shows two always-open sections in one expandable list: group 0 is a standings table built from
 * the "lg" array of jcompare, and group 1 is a list of earlier matches from its "mc" array.
 * onCreateView wires an ExpandableAdapter to the list, expands both groups and makes group taps do
 * nothing, so neither section can be closed. The adapter picks each row's layout by its group,
 * through getChildType. Header and rows also read the shared Detail.detdata: when its details "tp"
 * is "2", the draw and points columns are hidden and the score is drawn smaller.
 */
package com.norrorex.mkk.detail;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MkkSystem;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareTable extends Fragment {
	public Detail parent;
	JSONObject jcompare;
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
	
	@Override public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// With no container the fragment shows no view, and no adapter or typefaces are created.
		if (container == null) {
	        return null;
	    }
	    View view = inflater.inflate(R.layout.detail_compare, container, false);
	    // The adapter must be built here, while the fragment is attached, because its typeface
	    // fields call getActivity() as they are initialised.
	    final ExpandableAdapter adapt = new ExpandableAdapter(inflater);
	    final ExpandableListView lstCompare = (ExpandableListView)view.findViewById(R.id.tbCompare);
		lstCompare.setAdapter(adapt);
		lstCompare.setGroupIndicator(null);
		lstCompare.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
	        @Override
	        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
	                long id) {
	            return true; // This way the expander cannot be collapsed
	        }
	    });
		// Expanding must follow setAdapter, since the list has no groups until then; getGroupCount
		// is fixed at 2, so this opens indices 0 and 1.
		final int len = adapt.getGroupCount();
		for(int i=0; i<len; i++) {
			lstCompare.expandGroup(i);
		}
	    return view;
	}
	
	
	/**
	 * Maps the two JSON arrays in jcompare onto the list. The group index is used directly as the
	 * child view type, which is why getChildTypeCount and getGroupCount both return 2 and a
	 * recycled row never crosses from one layout to the other.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter {
		LayoutInflater inflater;

		final Typeface tfb = Typeface.createFromAsset(getActivity()
				.getAssets(), "RobotoCondensed-Bold.ttf");
		final Typeface tf = Typeface.createFromAsset(getActivity()
				.getAssets(), "RobotoCondensed-Regular.ttf");

		public ExpandableAdapter(LayoutInflater _inflater){
			inflater = _inflater;
		}
		
		/**
		 * Looks the row up in the array that getGroup returns for its section. On a JSON error the
		 * stack trace is printed and an empty string is returned instead of a JSONObject.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object child="";
			try {
				child = ((JSONArray) getGroup(groupPosition)).getJSONObject(childPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return child;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Group 0 gives type 0 (standings row) and group 1 gives type 1 (match row), matching the
		 * two branches in getChildView.
		 */
		@Override
		public int getChildType(int groupPosition, int childPosition) {
			return groupPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Views are looked up and styled only when a new row is inflated; a recycled row keeps
			// its ViewHolder in the tag, so the binding step below only sets text, visibility and
			// colours.
			final JSONObject item = (JSONObject) getChild(groupPosition, childPosition);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				if (getChildType(groupPosition, childPosition) == 0) {
					convertView = inflater.inflate(R.layout.line_table_row, null);
					holder.lblTeam = (TextView) convertView.findViewById(R.id.lblTeam);
					holder.lblTeam.setTypeface(tfb);
					holder.lblTeam.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

					holder.lblRow = (TextView) convertView.findViewById(R.id.lblRow);
					holder.lblRow.setTypeface(tfb);
					holder.lblRow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

					holder.lblP = (TextView) convertView.findViewById(R.id.lblP);
					holder.lblP.setTypeface(tfb);
					holder.lblP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

					holder.lblW = (TextView) convertView.findViewById(R.id.lblW);
					holder.lblW.setTypeface(tfb);
					holder.lblW.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

					holder.lblD = (TextView) convertView.findViewById(R.id.lblD);
					holder.lblD.setTypeface(tfb);
					holder.lblD.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

					holder.lblL = (TextView) convertView.findViewById(R.id.lblL);
					holder.lblL.setTypeface(tfb);
					holder.lblL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					
					holder.lblAv = (TextView) convertView.findViewById(R.id.lblAv);
					holder.lblAv.setTypeface(tfb);
					holder.lblAv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					
					holder.lblPnt = (TextView) convertView.findViewById(R.id.lblPnt);
					holder.lblPnt.setTypeface(tfb);
					holder.lblPnt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					
				} else {
					convertView = inflater.inflate(R.layout.line_match_row, null);
					holder.lblT1 = (TextView) convertView.findViewById(R.id.lblT1);
					holder.lblT1.setTypeface(tfb);
					holder.lblT1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

					holder.lblT2 = (TextView) convertView.findViewById(R.id.lblT2);
					holder.lblT2.setTypeface(tfb);
					holder.lblT2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

					holder.lblScore = (TextView) convertView.findViewById(R.id.lblScore);
					holder.lblScore.setTypeface(tfb);
					holder.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

					holder.lblFH = (TextView) convertView.findViewById(R.id.lblFH);
					holder.lblFH.setTypeface(tfb);
					// This overload takes the size in scaled pixels (sp), unlike the DIP sizes set
					// on the other labels.
					holder.lblFH.setTextSize(8);

					holder.lblDay = (TextView) convertView.findViewById(R.id.lblDay);
					holder.lblDay.setTypeface(tfb);
					holder.lblDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);

					holder.lblHour = (TextView) convertView.findViewById(R.id.lblHour);
					holder.lblHour.setTypeface(tfb);
					holder.lblHour.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);

					holder.lblMin = (TextView) convertView.findViewById(R.id.lblMin);
					holder.lblMin.setTypeface(tfb);
					holder.lblMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
					
					holder.vDate = (LinearLayout) convertView.findViewById(R.id.vDate);
					
					holder.ivFav = (ImageView) convertView.findViewById(R.id.ivFav);
					
					holder.lblCode = (TextView) convertView.findViewById(R.id.lblCode);
					holder.lblCode.setTypeface(tfb);
					holder.lblCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				}	
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A missing field stops binding at that field, so labels after it keep whatever a
			// recycled row last showed.
			try {
				if (getChildType(groupPosition, childPosition) == 0) {
					System.out.println(item);
					holder.lblRow.setText(item.getString("ps"));
					holder.lblTeam.setText(MkkSystem.GetKeyText(item, "tm"));
					holder.lblP.setText(item.getString("pl"));
					holder.lblW.setText(item.getString("wn"));
					holder.lblD.setText(item.getString("dr"));
					holder.lblL.setText(item.getString("lo"));
					// The layout's lblAv column is never filled; it is hidden on every standings
					// row, just as in the group header.
					holder.lblAv.setVisibility(View.GONE);
					holder.lblPnt.setText(item.getString("po"));
					// These columns are hidden only when tp is "2" and never set back to visible,
					// so a recycled row keeps them hidden either way.
					if(Detail.detdata.getJSONObject("details").getString("tp").equals("2")){
						holder.lblD.setVisibility(View.GONE);
						holder.lblPnt.setVisibility(View.GONE);
					}
					
					// Rows alternate by position: child 0 gets white, child 1 light gray, child 2
					// white, and so on.
					if (childPosition % 2 == 1)
						convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.main_light_gray));
					else
						convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
					
				} else {
					holder.lblT1.setText(MkkSystem.GetKeyText(item, "t1"));
					holder.lblT2.setText(MkkSystem.GetKeyText(item, "t2"));
					// optString gives an empty string when "sc" is missing, and each hyphen gains
					// spaces, so "2-1" is shown as "2 - 1".
					holder.lblScore.setText(item.optString("sc").replace("-", " - "));
					if(Detail.detdata.getJSONObject("details").getString("tp").equals("2"))
						holder.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					
					// The "tr" field is expected as day.month.year, for example "05.03.2014",
					// which is then shown as the day with a short month and as the year in
					// separate labels. A value in any other form (or none) is shown as it came, with
					// no year, and the rest of the row is still bound.
					SimpleDateFormat formatIn = new SimpleDateFormat("dd.MM.yyyy");
					SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM");
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
					try {
						holder.lblDay.setText(sdf1.format(formatIn.parse(item.optString("tr"))));
						holder.lblHour.setText(sdf2.format(formatIn.parse(item.optString("tr"))));
					} catch (ParseException e) {
						e.printStackTrace();
						holder.lblDay.setText(item.optString("tr"));
						holder.lblHour.setText("");
					}
					// Both date labels and the favourite icon have their visibility set on every
					// bind, so a recycled row shows the same state whatever it held before.
					holder.lblDay.setVisibility(View.VISIBLE);
					holder.lblHour.setVisibility(View.VISIBLE);
					holder.ivFav.setVisibility(View.GONE);
					holder.lblCode.setText(MkkSystem.GetKeyText(item, "lk"));
					LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)holder.lblCode.getLayoutParams();
					// The top margin of 12 is in pixels, because setMargins takes raw pixel
					// values; it is set again on every bind.
					lParams.setMargins(0, 12, 0, 0);
					holder.lblCode.setLayoutParams(lParams);
				}
			} catch (final JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public int getChildTypeCount() {
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			 try {
				// Children of group 0 are counted from "lg" and every other group from "mc"; on a
				// JSON error the section shows no rows.
				return  (groupPosition==0?jcompare.getJSONArray("lg").length():jcompare.getJSONArray("mc").length());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 return 0;
		}

		/**
		 * Returns the raw JSONArray for the section, which getChild then indexes into; on a JSON
		 * error it prints the trace and returns an empty string.
		 */
		@Override
		public Object getGroup(int groupPosition) {
			try {
				return groupPosition==0?jcompare.getJSONArray("lg"):jcompare.getJSONArray("mc");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup prent) {
			// Headers do not reuse convertView; each call inflates a new layout and styles it
			// again.
			final View vi;
			if(groupPosition==0){
				vi = inflater.inflate(R.layout.line_detail_league_header, null);
				final TextView lblP = (TextView) vi.findViewById(R.id.lblP);
				final TextView lblW = (TextView) vi.findViewById(R.id.lblW);
				final TextView lblD = (TextView) vi.findViewById(R.id.lblD);
				final TextView lblL = (TextView) vi.findViewById(R.id.lblL);
				final TextView lblAv = (TextView) vi.findViewById(R.id.lblAv);
				final TextView lblPnt = (TextView) vi.findViewById(R.id.lblPnt);
				lblP.setTypeface(tfb);
				lblP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				// Each header label keeps the text set in its layout, passed through
				// MkkSystem.GetText and set back.
				lblP.setText(MkkSystem.GetText(lblP.getText().toString()));
				lblW.setTypeface(tfb);
				lblW.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				lblW.setText(MkkSystem.GetText(lblW.getText().toString()));
				lblD.setTypeface(tfb);
				lblD.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				lblD.setText(MkkSystem.GetText(lblD.getText().toString()));
				lblL.setTypeface(tfb);
				lblL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				lblL.setText(MkkSystem.GetText(lblL.getText().toString()));
				lblAv.setTypeface(tfb);
				lblAv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				lblAv.setText(MkkSystem.GetText(lblAv.getText().toString()));
				lblPnt.setTypeface(tfb);
				lblPnt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				lblPnt.setText(MkkSystem.GetText(lblPnt.getText().toString()));
				try {
					// Same tp check as in the standings rows, so hidden header columns line up
					// with hidden row columns.
					if(Detail.detdata.getJSONObject("details").getString("tp").equals("2")){
						lblD.setVisibility(View.GONE);
						lblPnt.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lblAv.setVisibility(View.GONE);
			}else{
				vi = inflater.inflate(R.layout.line_match_header, null);
				TextView lblHeader = (TextView) vi.findViewById(R.id.lblHeader);
				lblHeader.setTypeface(tfb);
				lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				// The match section heading is a fixed string passed through MkkSystem.GetText.
				lblHeader.setText(MkkSystem.GetText("\u00d6nceki Ma\u00e7lar"));
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) lblHeader.getLayoutParams();
				lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				// An anchor id of 0 removes any right-of rule from the layout, so only the
				// centering rule places the heading.
				lParams.addRule(RelativeLayout.RIGHT_OF, 0);
				lblHeader.setLayoutParams(lParams);
			}
			
			return vi;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the group and child positions, which stay valid only while the arrays in
			// jcompare are unchanged.
			return true;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows cannot be selected, and tapping a group header is already ignored by the click
			// listener in onCreateView.
			return false;
		}
	}
	
	/**
	 * One holder class serves both row layouts: standings rows fill the first set of fields and
	 * match rows the second, so in each holder the other set stays null.
	 */
	static class ViewHolder {
		TextView lblTeam;
		TextView lblP;
		TextView lblW;
		TextView lblD;
		TextView lblL;
		TextView lblAv;
		TextView lblPnt;
		TextView lblRow;
		
		TextView lblDay;  
		TextView lblHour; 
		TextView lblMin;  
		TextView lblScore;
		TextView lblFH; 
		TextView lblT1;
		TextView lblT2;
		ImageView ivFav;
		TextView lblCode;
		LinearLayout vDate;
		
	}
}
