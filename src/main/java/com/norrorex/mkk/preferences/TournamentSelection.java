/*
 * Lets the user hide or show the tournaments of one sport, chosen by the "tip" extra, from a
 * grouped list built from the stored "slist" JSON. The hidden set, listDisabled, is loaded from
 * "hiddentournaments" plus tip. Child taps add or remove one key, and two labels either empty the
 * set or fill it with every key. The inner adapter marks a row as selected when its key is absent
 * from the set. Nothing is stored until OK writes the set back under the same preference key, so
 * Cancel discards all changes.
 */
package com.norrorex.mkk.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentSelection extends Activity {
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	/**
	 * Parsed slist: element tip has a "dt" array of groups, each with "id", "nm" and its own "dt"
	 * array of tournaments that carry "id" and "nm".
	 */
	JSONArray arrslist;
	/**
	 * Maps each hidden tournament key to itself; only whether a key is present matters.
	 */
	JSONObject listDisabled;
	/**
	 * Indexes arrslist, picks the header text, the key prefix and the preference key, so each
	 * value of tip keeps its own hidden set.
	 */
	public int tip;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    settings = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
	    editor = settings.edit();
		
		setContentView(R.layout.pref_tournament_selection);
		
		Typeface tfb = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
		Typeface tf = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");

		// Requires the starting intent to carry extras; the preference key is suffixed with tip,
		// so for example tip 0 reads "hiddentournaments0".
		tip = getIntent().getExtras().getInt("tip");
		try {
			listDisabled = new JSONObject( settings.getString("hiddentournaments"+tip,"{}") );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		TextView lblHeader = (TextView)findViewById(R.id.lblHeader);
		lblHeader.setTypeface(tfb);
		lblHeader.setTextSize( TypedValue.COMPLEX_UNIT_DIP,16);

		lblHeader.setText( MkkSystem.GetText((tip==0 ? "Futbol" : "Basketbol") + " Turnuva Se\u00e7imi" ));
		
		String slist = MkkSystem.getSharedPreferences(getBaseContext()).getString("slist", "[]");
		try {
			arrslist = new JSONArray(slist);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ImageView imgOK = (ImageView)findViewById(R.id.imgOK);
		imgOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the set in the same JSON text form that onCreate parses, then closes the
				// screen.
				editor.putString( "hiddentournaments"+tip, listDisabled.toString() );
				editor.commit();
				Utility.ShowToast(TournamentSelection.this, R.drawable.tamam1, (MkkSystem.lng.equals("TR") ? "Kaydedildi!" : "Saved!"), Toast.LENGTH_SHORT, Gravity.BOTTOM);
				onBackPressed();
			}
		});

		ImageView imgCancel = (ImageView)findViewById(R.id.imgCancel);
		imgCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		final ExpandableAdapter adapter = new ExpandableAdapter(getLayoutInflater());
		ExpandableListView list = (ExpandableListView)findViewById(R.id.tbPreferences);
		list.setAdapter(adapter);
		list.setGroupIndicator(null);
		int len = adapter.getGroupCount();
		for (int i=0; i< len; i++) 
			list.expandGroup(i);
		list.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		list.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
						int childPosition, long id) {
					try {
						JSONObject child = (JSONObject)adapter.getChild(groupPosition, childPosition);
						JSONObject group = (JSONObject)adapter.getGroup(groupPosition);
						// key: sport prefix (1 for tip 0, otherwise 23), group id, tournament id
						String key = (tip == 0 ? 1 : 23)+"-"+group.getString("id")+"-"+child.getString("id") ;
						// A present key means the tournament is hidden, so removing it shows the
						// tournament again; for example, tip 0, group id 5 and tournament id 12
						// give key "1-5-12".
						if(listDisabled.has( key )) {
							listDisabled.remove( key );
							System.out.println(key + " \u00e7\u0131kar\u0131ld\u0131");
						}
						else {
							System.out.println(key + " eklendi");
							listDisabled.put(key,key);
						}
					    // Redraws the rows so getChildView checks each key again and moves the
					    // mark.
					    adapter.notifyDataSetChanged();
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					return false;
				}
			});
		
		TextView lblTumunuSec = (TextView)findViewById(R.id.lblTumunuSec);
		lblTumunuSec.setTypeface(tfb);
		lblTumunuSec.setTextSize( TypedValue.COMPLEX_UNIT_DIP,16);
		lblTumunuSec.setText( MkkSystem.GetText("T\u00fcm\u00fcn\u00fc Se\u00e7") );
		lblTumunuSec.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replacing the object works because the adapter reads listDisabled from the outer
				// instance on each redraw; an empty set leaves every row marked.
				listDisabled = new JSONObject();
			    adapter.notifyDataSetChanged();
			}
		});
		
		TextView lblTumunuKaldir = (TextView)findViewById(R.id.lblTumunuKaldir);
		lblTumunuKaldir.setTypeface(tfb);
		lblTumunuKaldir.setTextSize( TypedValue.COMPLEX_UNIT_DIP,16);
		lblTumunuKaldir.setText( MkkSystem.GetText("T\u00fcm\u00fcn\u00fc Kald\u0131r") );
		lblTumunuKaldir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Rebuilds the set from every group and tournament the adapter exposes, using
					// the same key form as the click handler and getChildView, so after the redraw
					// no row shows a mark.
					listDisabled = new JSONObject();
					for (int i=0; i < adapter.getGroupCount(); i++)
						for (int j=0; j < adapter.getChildrenCount(i); j++) {
							JSONObject group 	= (JSONObject)adapter.getGroup(i);
							JSONObject child 	= (JSONObject)adapter.getChild(i, j);
							String key 			= (TournamentSelection.this.tip == 0 ? 1 : 23)+"-"+group.getString("id")+"-"+child.getString("id") ;
							listDisabled.put(key,key);
							
						}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			    adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Reads groups and tournaments directly from arrslist at index tip on every call, so counts
	 * and items always follow that array.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter {
	    Typeface tfb = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
	    Typeface tf = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");
	    LayoutInflater inflater;
	
	    public ExpandableAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}
	    @Override
		public int getGroupCount() {
			int result = 0;
			try {
				// If the entry or its "dt" array is missing, the exception leaves the count at 0
				// and the list shows no groups; getChildrenCount below behaves the same way.
				result = TournamentSelection.this.arrslist.getJSONObject(TournamentSelection.this.tip).getJSONArray("dt").length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result ;
		}
	
		@Override
		public int getChildrenCount(int groupPosition) {
			int result = 0;
			try {
				result = TournamentSelection.this.arrslist.getJSONObject(TournamentSelection.this.tip).getJSONArray("dt").getJSONObject(groupPosition).getJSONArray("dt").length();				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result ;
		}
	
		@Override
		public Object getGroup(int groupPosition) {
			Object result = "";
			try {
				result = TournamentSelection.this.arrslist.getJSONObject(TournamentSelection.this.tip).getJSONArray("dt").getJSONObject(groupPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
	
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object result ="";
			try {
				result = TournamentSelection.this.arrslist.getJSONObject(TournamentSelection.this.tip).getJSONArray("dt").getJSONObject(groupPosition).getJSONArray("dt").getJSONObject(childPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
	
		@Override
		public long getGroupId(int groupPosition) {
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			try {
				if(convertView==null) {
					convertView = inflater.inflate(R.layout.line_match_header,null) ;
				}
				JSONObject group 			= (JSONObject)getGroup(groupPosition);
				ImageView imgHeader 		= (ImageView)convertView.findViewById(R.id.imgHeader);
				ImageView imgOncelik 		= (ImageView)convertView.findViewById(R.id.imgOncelik);
				TextView lblHeader 			= (TextView)convertView.findViewById(R.id.lblHeader);
				lblHeader.setTypeface(tfb);
				lblHeader.setTextSize( TypedValue.COMPLEX_UNIT_DIP,14);

				// The group icon is looked up by name at runtime, so group id 5 gives drawable
				// "b5"; getIdentifier returns 0 when no such drawable exists.
				String drawableName = "b"+group.getInt("id");
				int drawableId = getResources().getIdentifier(drawableName, "drawable", getPackageName()); 
				imgHeader.setImageResource( drawableId );
				// Resource 0 clears this image, so a recycled header never shows a previous image
				// here.
				imgOncelik.setImageResource( 0 );

				lblHeader.setText( MkkSystem.GetKeyText(group,"nm") );
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView==null) {
				convertView = inflater.inflate(R.layout.line_tournament_selection_row,null) ;
			}
			TextView text1 	= (TextView)convertView.findViewById(R.id.lblText1);
			ImageView imgSelected 	= (ImageView)convertView.findViewById(R.id.imgSelected);
			
			text1.setTypeface(tfb);
			text1.setTextSize( TypedValue.COMPLEX_UNIT_DIP,14);
			try {
				JSONObject child = (JSONObject)getChild(groupPosition, childPosition);
				JSONObject group = (JSONObject)getGroup(groupPosition);
				// The condition is written the other way round from the click handlers (tip!=0
				// gives 23), but it yields the same key, and it has to, or the marks would not
				// match the stored set.
				String key = (tip!=0 ? 23 : 1)+"-"+group.getString("id")+"-"+child.getString("id");
				if(listDisabled.has(key))
					imgSelected.setVisibility(View.GONE);
				else
					imgSelected.setVisibility(View.VISIBLE);
				text1.setText( MkkSystem.GetKeyText(child,"nm") );
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	 }
}
