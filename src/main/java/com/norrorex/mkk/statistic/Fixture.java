/*
 * Shows a tournament's fixture as an expandable list of match rows grouped under headers, with
 * optional month, stage and sub-stage filter buttons. onCreate copies the sport, country and
 * tournament ids from the parent Statistic fragment and calls DataGuncelle, which loads JSON from
 * the server into the four arrays. onCreateView builds the list and buttons, then GorunumAyarla
 * turns those arrays into button labels, choice lists and the grouped cMap that ExpandableAdapter
 * reads. A filter pick comes back through onActivityResult, which stores the new filter, reloads
 * and redraws, so data loading always runs before the views are refreshed.
 */
package com.norrorex.mkk.statistic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.Statistic;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.SelectionList;
import com.norrorex.mkk.helper.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fixture extends Fragment {
	/**
	 * Filled by DataGuncelle from the server reply; a null filter array means the reply had no
	 * such key, and GorunumAyarla then hides the matching button.
	 */
	JSONArray arrMaclar, arrStages, arrSubStages, arrMonths;
	/**
	 * An empty string means no month filter, so DataGuncelle leaves monthId out of the URL; a
	 * stage or sub-stage value of 0 has the same meaning.
	 */
	public String selectedMonth = "";
	public int selectedStage, selectedSubStage, selectedSport, selectedCountry, selectedTournament;
	Button btnMonths, btnStages, btnSubStages;
	View vTop2, vTop3;
	ExpandableAdapter adapter;
	ExpandableListView list;
	/**
	 * Group header text mapped to that group's matches. ExpandableAdapter reads this field
	 * directly for every count and lookup, so replacing it and resetting the adapter is how the
	 * list is refreshed.
	 */
	SortedMap cMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		cMap = new TreeMap<String, JSONArray>();
		Statistic s = (Statistic) getParentFragment();
		// On a new fragment the ids start at 0, so the first onCreate loads data unless the
		// parent's ids are also all 0; on later calls a reload happens only when one of the three
		// ids has changed.
		if (selectedSport != s.selectedSport || selectedCountry != s.selectedCountry || selectedTournament != s.selectedTournament) {
			selectedSport = s.selectedSport;
			selectedCountry = s.selectedCountry;
			selectedTournament = s.selectedTournament;
			DataGuncelle();
		}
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
	
	private void DataGuncelle() {
		// When offline no request is made; the retry loads the data and shows it.
		if (!Utility.IsConnected(getActivity())) {
			Utility.ConnectionError(getActivity(), new Runnable() {
			    public void run() {
			    	DataGuncelle();
			    	GorunumAyarla();
			    }
			},
			new Runnable() {
			    public void run() {
			    }
			});
			return;
		}
		// Example: sport 1, country 2, tournament 3, stage 0 and month "" give
		// views/fixture.php?sportId=1&countryId=2&tournamentId=3; each nonzero or non-empty filter
		// adds one more parameter.
		String url = "views/fixture.php?sportId=" + selectedSport + "&countryId=" + selectedCountry + "&tournamentId=" + selectedTournament;
		if (selectedStage != 0) {
			url += "&stageId=" + selectedStage;
		}
		if (!selectedMonth.equals("")) {
			url += "&monthId=" + selectedMonth;
		}
		if (selectedSubStage != 0) {
			url += "&subStageId=" + selectedSubStage;
		}
		try {
			JSONObject data = new JSONObject(Utility.GetSyncDataFromServer(getActivity(), url, false));
			// "matches" is required and is read first, so if it is missing the exception skips the
			// three lines below and the filter arrays keep their values from the previous load.
			arrMaclar = data.getJSONArray("matches");
			arrMonths = data.has("months") ? data.getJSONArray("months") : null;
			arrStages =  data.has("stages") ? data.getJSONArray("stages") : null;
			arrSubStages =  data.has("substages") ? data.getJSONArray("substages") : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			
		// Returning no view when there is no container leaves the list, buttons and adapter
		// uninitialised, so GorunumAyarla must not run in that case.
		if (container == null) return null;

		Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
		Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
		
		View v = inflater.inflate(R.layout.st_fixture, container, false);
		
		// The map passed here is not kept; the adapter takes its groups from cMap, which
		// GorunumAyarla fills.
		adapter = new ExpandableAdapter(inflater, new TreeMap<String, JSONArray>());
		list = (ExpandableListView) v.findViewById(R.id.tbMatches);
		list.setAdapter(adapter);
		list.setGroupIndicator(null);
		
		// Returning true consumes every header tap, so the list's own expand and collapse never
		// runs and the groups that GorunumAyarla expands stay open.
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		
		btnMonths = (Button) v.findViewById(R.id.btnMonths);
		btnMonths.setTypeface(tfb);
		btnMonths.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		btnStages = (Button) v.findViewById(R.id.btnStages);
		btnStages.setTypeface(tfb);
		btnStages.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		btnSubStages = (Button) v.findViewById(R.id.btnSubStages);
		btnSubStages.setTypeface(tfb);
		btnSubStages.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		
		vTop2 = v.findViewById(R.id.vTop2);
		vTop3 = v.findViewById(R.id.vTop3);
		
		GorunumAyarla();
		
		return v;
	}
	
	/**
	 * Rebuilds the whole screen from the loaded arrays, so it must run after DataGuncelle and
	 * after onCreateView has set the buttons and list. Each filter array is handled the same way:
	 * show its button, take the item whose "ac" is 1 as the current choice, and build the
	 * ref/text/selected list passed to SelectionList.
	 */
	private void GorunumAyarla() {
		if (arrMonths != null) {
			btnMonths.setVisibility(View.VISIBLE);
			final JSONArray marray = new JSONArray();
			for (int i = 0; i < arrMonths.length(); i++) {
				try {
					JSONObject item = arrMonths.getJSONObject(i);
					// The server marks the active month with "ac" equal to 1; this overwrites
					// selectedMonth, so the reply, not the user's last pick, decides which month
					// is shown as chosen.
					if (item.getInt("ac") == 1) {
						btnMonths.setText(MkkSystem.GetKeyText(item, "nm"));
						selectedMonth = item.getString("id");
					}
					JSONObject choice = new JSONObject();
					choice.put("ref", item.getString("id"));
					choice.put("text", MkkSystem.GetKeyText(item, "nm"));
					if (selectedMonth.equals(item.getString("id"))) choice.put("selected", true);
					marray.put(choice);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			btnMonths.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SelectionList.class);
					intent.putExtra("arr", marray.toString());
					intent.putExtra("header", MkkSystem.GetText("Seçiniz"));
					intent.putExtra("height", 243);
					// Started from the parent fragment with code 210; onActivityResult below
					// matches the same code to store the month. Stages use 220 and sub-stages 230.
					getParentFragment().startActivityForResult(intent, 210);
				}
			});
		} else {
			btnMonths.setVisibility(View.GONE);
		}
		if (arrStages != null) {
			btnStages.setVisibility(View.VISIBLE);
			// vTop2 is shown and hidden together with the stage button, and vTop3 with the
			// sub-stage button below.
			vTop2.setVisibility(View.VISIBLE);
			final JSONArray sarray = new JSONArray();
			for (int i = 0; i < arrStages.length(); i++) {
				try {
					JSONObject item = arrStages.getJSONObject(i);
					if (item.getInt("ac") == 1) {
						btnStages.setText(MkkSystem.GetKeyText(item, "nm"));
						// Stage ids are ints here, while months are compared as strings, and
						// onActivityResult parses the returned ref in the same way.
						selectedStage = item.getInt("id");
					}
					JSONObject choice = new JSONObject();
					choice.put("ref", item.getInt("id"));
					choice.put("text", MkkSystem.GetKeyText(item, "nm"));
					if (selectedStage == item.getInt("id")) choice.put("selected", true);
					sarray.put(choice);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			btnStages.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SelectionList.class);
					intent.putExtra("arr", sarray.toString());
					intent.putExtra("header", MkkSystem.GetText("Seçiniz"));
					intent.putExtra("height", 243);
					getParentFragment().startActivityForResult(intent, 220);
				}
			});
		} else {
			btnStages.setVisibility(View.GONE);
			vTop2.setVisibility(View.GONE);
		}
		if (arrSubStages != null) {
			btnSubStages.setVisibility(View.VISIBLE);
			vTop3.setVisibility(View.VISIBLE);
			final JSONArray ssarray = new JSONArray();
			for (int i = 0; i < arrSubStages.length(); i++) {
				try {
					JSONObject item = arrSubStages.getJSONObject(i);
					if (item.getInt("ac") == 1) {
						btnSubStages.setText(MkkSystem.GetKeyText(item, "nm"));
						selectedSubStage = item.getInt("id");
					}
					JSONObject choice = new JSONObject();
					choice.put("ref", item.getInt("id"));
					choice.put("text", MkkSystem.GetKeyText(item, "nm"));
					if (selectedSubStage == item.getInt("id")) choice.put("selected", true);
					ssarray.put(choice);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			btnSubStages.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SelectionList.class);
					intent.putExtra("arr", ssarray.toString());
					intent.putExtra("header", MkkSystem.GetText("Seçiniz"));
					intent.putExtra("height", 243);
					getParentFragment().startActivityForResult(intent, 230);
				}
			});
		} else {
			btnSubStages.setVisibility(View.GONE);
			vTop3.setVisibility(View.GONE);
		}
		
		// With no matches loaded yet (a failed first load) the list stays empty.
		if (arrMaclar == null)
			return;
		// Group matches by their "hf" key
		TreeMap<String, JSONArray> maclar = new TreeMap<String, JSONArray>();
		// Matches keep their server order inside each group, since each one is appended to the
		// array for its "hf" text.
		for (int i = 0; i < arrMaclar.length(); i++) {
			JSONObject mac;
			try {
				mac = arrMaclar.getJSONObject(i);
				String mptip = MkkSystem.GetKeyText(mac, "hf");            		
				if (!maclar.containsKey(mptip)) {
					JSONArray ar = new JSONArray();
					ar.put(mac);
					maclar.put(mptip, ar);
				} else {
					JSONArray ar = maclar.get(mptip);
					ar.put(mac);
					maclar.remove(mptip);
					maclar.put(mptip, ar);
				}        
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Setting the adapter again after swapping cMap makes the list reread the group and child
		// counts, and each group is then expanded because header taps are consumed.
		cMap = maclar;
		list.setAdapter(adapter);
		int len = adapter.getGroupCount();
		for (int i = 0; i < len; i++)
			list.expandGroup(i);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Cancelled selections return early without a reload. The result data is read only under
		// RESULT_OK, and a non-numeric ref for a stage or sub-stage makes parseInt throw
		// NumberFormatException.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 210) {
				selectedMonth = data.getStringExtra("selectedRef");
			}
			if (requestCode == 220) {
				selectedStage = Integer.parseInt(data.getStringExtra("selectedRef"));
			}
			if (requestCode == 230) {
				selectedSubStage = Integer.parseInt(data.getStringExtra("selectedRef"));
			}
			// Only the picked filter changes here; the other filters keep their values and are
			// sent along with it, and GorunumAyarla may then replace them with the items the new
			// reply marks as active.
			DataGuncelle();
			GorunumAyarla();
		}
	}
	
	public class ExpandableAdapter extends BaseExpandableListAdapter {
		/**
		 * Both typefaces are loaded when the adapter is built, which calls getActivity, so the
		 * adapter can only be created while the fragment is attached.
		 */
		Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
		LayoutInflater inflater;
		
		public ExpandableAdapter(LayoutInflater inflater, SortedMap smap) {
			this.inflater = inflater;
		}

		@Override
		public int getGroupCount() {
			return cMap.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {			
			JSONArray arr = (JSONArray) cMap.get(getGroup(groupPosition));
			return arr.length();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Each call copies and sorts all keys by their EncodeChar form, ignoring case, so
			// group order follows this comparator rather than the TreeMap's own order.
			// getChildrenCount and getChild both go through here, so they use the same positions.
			Object[] array = cMap.keySet().toArray();
			Arrays.sort(array, new Comparator<Object>() {
				@Override
				public int compare(final Object e1, final Object e2) {
					String entry1 = Utility.EncodeChar((String) e1);
					String entry2 = Utility.EncodeChar((String) e2);
					return entry1.compareToIgnoreCase(entry2);
				}
			});
			return array[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			JSONArray arr = (JSONArray) cMap.get(getGroup(groupPosition));
			Object o = "";
			try {
				// If the position is out of range the exception is printed and the empty string is
				// returned instead of a match object.
				o = arr.get(childPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return o;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Every group and child id is 0, and hasStableIds reports false, so the list cannot
			// use ids to track rows.
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
	            convertView = inflater.inflate(R.layout.line_match_header, null);
	        }
			
			String group = getGroup(groupPosition).toString();
			
			ImageView imgHeader = (ImageView) convertView.findViewById(R.id.imgHeader);
            imgHeader.setVisibility(View.GONE);
            TextView lblHeader = (TextView) convertView.findViewById(R.id.lblHeader);
            ((RelativeLayout.LayoutParams)lblHeader.getLayoutParams()).setMargins(10, 0, 0, 0);
			lblHeader.setTypeface(tfb);
	        lblHeader.setText(group);
	        
	        return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
	        // A new row finds its views once and keeps them in a ViewHolder tag; recycled rows
	        // reuse that holder instead of searching the layout again.
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.line_match_row, null);
	            holder = new ViewHolder();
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
	            // With no unit given, this size is in scaled pixels, unlike the dip sizes on the
	            // other labels.
	            holder.lblFH.setTextSize(8);
	            holder.lblDay = (TextView) convertView.findViewById(R.id.lblDay);
	            holder.lblDay.setTypeface(tf);
	            holder.lblDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
	            holder.lblHour = (TextView) convertView.findViewById(R.id.lblHour);
	            holder.lblHour.setTypeface(tf);
	            holder.lblHour.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
	            holder.lblMin = (TextView) convertView.findViewById(R.id.lblMin);
	            holder.lblMin.setTypeface(tf);
	            holder.lblMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
	            holder.vDate = (LinearLayout) convertView.findViewById(R.id.vDate);
	            holder.vFav = (LinearLayout) convertView.findViewById(R.id.vFav);
	            holder.lblCode = (TextView) convertView.findViewById(R.id.lblCode);
	            holder.lblCode.setTypeface(tfb);
	            holder.lblCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertView.getTag();
	        }
	        
	        // Rows are recycled, so visibility, typeface and size are reset on every bind; the day
	        // and hour labels switch to bold even though they were created with the regular face.
	        holder.lblDay.setVisibility(View.VISIBLE);
            holder.lblHour.setVisibility(View.VISIBLE);
            holder.lblMin.setVisibility(View.GONE);
            holder.lblDay.setTypeface(tfb);
            holder.lblDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            holder.lblHour.setTypeface(tfb);
            holder.lblHour.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
	        
	        try {
	        	JSONObject mac = (JSONObject) getChild(groupPosition, childPosition);
	        	// Spaces are put around each dash in the score, so "2-1" is shown as "2 - 1".
	        	holder.lblScore.setText(mac.getString("ms").replace("-", " - "));
				// A half-time value of "-" hides the half-time label; any other value is shown as
				// given.
				if (mac.getString("iy").equals("-")) {
					holder.lblFH.setVisibility(View.GONE);
				} else {
					holder.lblFH.setVisibility(View.VISIBLE);
					holder.lblFH.setText(mac.getString("iy"));
				}
				holder.lblT1.setText(MkkSystem.GetKeyText(mac, "t1"));
				holder.lblT2.setText(MkkSystem.GetKeyText(mac, "t2"));
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat fday = new SimpleDateFormat("dd MMM");
				SimpleDateFormat fyear = new SimpleDateFormat("yyyy");
				// "tr" is parsed as year-month-day; the day label gets day and short month name in
				// the default locale, and the hour label is reused to show the four-digit year.
				holder.lblDay.setText(fday.format(f.parse(mac.getString("tr"))));
				holder.lblDay.setTextColor(getActivity().getResources().getColor(R.color.match_undefined));
				holder.lblHour.setText(fyear.format(f.parse(mac.getString("tr"))));
				holder.lblHour.setTextColor(getActivity().getResources().getColor(R.color.match_undefined));
				holder.vFav.setVisibility(View.INVISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        
	        return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}
	
	/**
	 * Holds the row views found when a row is first inflated; static, so it holds no reference to
	 * the fragment.
	 */
	static class ViewHolder {
		TextView lblT1;
		TextView lblT2;
		TextView lblScore;
		TextView lblFH;
		TextView lblDay, lblHour,lblMin;
		LinearLayout vDate;
		LinearLayout vFav;
		TextView lblCode;
	}
}
