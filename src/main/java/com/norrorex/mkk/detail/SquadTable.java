/*
 * Shows both teams' squads as a two-group expandable list, with group 0 fed from jsquad's "t1"
 * array and group 1 from "t2". Each group header pairs a team title taken from Detail.detdata's
 * "details" object with the static Detail.iconT1 or iconT2 bitmap. Each child row shows the
 * player's place in the list, the name, optional "gr" and "ck" minute values and a strip of event
 * icons. onCreateView attaches the adapter and expands both groups. jsquad, Detail.detdata and the
 * icons are read on every bind, so they must be set before the view is built.
 */
package com.norrorex.mkk.detail;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class SquadTable extends Fragment {
	

	public Detail parent;

	/**
	 * Holds "t1" and "t2" arrays of player objects; each object needs "nm" and may carry the keys
	 * that the row binder checks for icons.
	 */
	public JSONObject jsquad;

	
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
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    	View rootView=null;
        // With no parent container, no view is built.
        if (container == null) { 
            return null; 
        }
       
        	rootView = inflater.inflate(R.layout.detail_squad, container, false);

        
	    	ExpandableAdapter adapter = new ExpandableAdapter(inflater);

	        ExpandableListView list = (ExpandableListView) rootView.findViewById(R.id.tbSquad);
	        list.setAdapter(adapter);
	        list.setGroupIndicator(null);
	        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
									            
	            @Override
	            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,long id) {
	                // consume the click so groups stay expanded
	                return true;
	            }
	        });
	        
	        // getGroupCount is fixed at 2, so both team groups are always expanded.
	        int len = adapter.getGroupCount();
	        for (int j = 0; j < len; j++) {
	            list.expandGroup(j);
	        }
        
        return rootView;
    }


    public class ExpandableAdapter extends BaseExpandableListAdapter {
    	
    	LayoutInflater inflater;
    	/**
    	 * These initializers call getActivity(), so the adapter must be created while the fragment
    	 * is attached.
    	 */
    	Typeface tfb = Typeface.createFromAsset(SquadTable.this.getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
     	Typeface tf = Typeface.createFromAsset(SquadTable.this.getActivity().getAssets(), "RobotoCondensed-Regular.ttf");

    	
    	public ExpandableAdapter(LayoutInflater inflater) {
    		super();
    		this.inflater=inflater;

    	}
    	
        
		// one group per team
		public int getGroupCount() {
			return 2;
		}

		/**
		 * Counts the players in the team's array, and a missing array gives 0; any position other
		 * than 0 reads "t2".
		 */
		public int getChildrenCount(int groupPosition) {
			try {
				if (groupPosition==0)
				{
					return jsquad.getJSONArray("t1").length();
				}
				else
				{
					return jsquad.getJSONArray("t2").length();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return 0;
			}
		}

		/**
		 * The team title comes from MkkSystem.GetKeyText on detdata's "details" object; a JSON
		 * error leaves an empty title.
		 */
		public Object getGroup(int groupPosition) {
			try {
				if (groupPosition==0)
				{
					return MkkSystem.GetKeyText(Detail.detdata.getJSONObject("details"), "t1");
				}
				else
				{
					return MkkSystem.GetKeyText(Detail.detdata.getJSONObject("details"), "t2");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
		}

		/**
		 * Returns the player object; getChildView reads the array itself instead of calling this.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			
			
			try {
				if (groupPosition==0)
				{
					return jsquad.getJSONArray("t1").getJSONObject(childPosition);					
				}
				else
				{
					return jsquad.getJSONArray("t2").getJSONObject(childPosition);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
		}

		/**
		 * Every group and child id is 0, and hasStableIds reports false to match.
		 */
		public long getGroupId(int groupPosition) {
			return 0;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		public boolean hasStableIds() {
			return false;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			
			View informationGroup;
			// Header views are reused but no holder is kept, so the lookups run on each bind.
			if (convertView==null) {
				informationGroup=inflater.inflate(R.layout.line_match_header, null);
			}
			else {
				informationGroup=convertView;
			}
			
			String header=getGroup(groupPosition).toString();
			ImageView imgHeader=(ImageView) informationGroup.findViewById(R.id.imgHeader);
			if (groupPosition==0)
			{
				imgHeader.setImageBitmap(Detail.iconT1);
			}
			else
			{
				imgHeader.setImageBitmap(Detail.iconT2);
			}
			TextView lblHeader=(TextView) informationGroup.findViewById(R.id.lblHeader);
			
			lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			lblHeader.setTypeface(tfb);
			lblHeader.setText(header);
			return informationGroup;			
		}

		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			

			 // The row's views and text styling are set up once per inflated row and found again
			 // through the tag when the list recycles it.
			 ViewHolder holder;
        	 if (convertView == null) {
                 convertView = inflater.inflate(R.layout.line_detail_squad_row, null);
                 holder = new ViewHolder();
                 
                 holder.lnr= (LinearLayout) convertView.findViewById(R.id.lnr); 
                 holder.txSira = (TextView) convertView.findViewById(R.id.txSira);
                 holder.txSira.setTypeface(tfb);
                 holder.txSira.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                 
                 holder.txName = (TextView) convertView.findViewById(R.id.txName);
                 holder.txName.setTypeface(tfb);
                 holder.txName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                 
                 holder.txGr = (TextView) convertView.findViewById(R.id.txGr);
                 holder.txGr.setTypeface(tfb);
                 holder.txGr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                 
                 holder.txCk = (TextView) convertView.findViewById(R.id.txCk);
                 holder.txCk.setTypeface(tfb);
                 holder.txCk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        
                 convertView.setTag(holder);
             }
             else{
                 holder = (ViewHolder) convertView.getTag();
             }
        	JSONObject info1 = null;
        	
        	try {
        		if (groupPosition==0)
				{
					info1=jsquad.getJSONArray("t1").getJSONObject(childPosition);					
				}
				else
				{
					info1=jsquad.getJSONArray("t2").getJSONObject(childPosition);
				}

				// Shows a 1-based position, so child 0 is labelled "1".
				holder.txSira.setText(childPosition+1 + "");
				
				// Child positions above 10, which are row numbers 12 and up, get main_gray2; the
				// color is set on both branches because rows are recycled.
				holder.txName.setText(info1.getString("nm"));
				
				// players after the first eleven are shown dimmed
				if (childPosition>10)
					holder.txName.setTextColor(getActivity().getResources().getColor(R.color.main_gray2));
				else
					holder.txName.setTextColor(getActivity().getResources().getColor(R.color.main_dark_gray));
				
				// Minute values get a trailing apostrophe, so a "gr" of "23" shows as 23'. A
				// missing key hides the view, which also clears state left by a recycled row.
				if (info1.has("gr"))
					{
						holder.txGr.setVisibility(View.VISIBLE);
						holder.txGr.setText(info1.getString("gr") + "'");}
				else
					{holder.txGr.setVisibility(View.GONE);}
				
				
				
				if (info1.has("ck"))
					{
						holder.txCk.setVisibility(View.VISIBLE);
						holder.txCk.setText(info1.getString("ck") + "'");
					}
				else
					{holder.txCk.setVisibility(View.GONE);}
				
				// Icons are rebuilt on every bind; clearing first stops a recycled row from
				// keeping a previous player's icons.
				holder.lnr.removeAllViews();
				
				ImageView imgTmp;
				// One 20dp-square, vertically centered LayoutParams object is shared by every icon
				// added to this row.
				LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(
				        Utility.getDPMetric(getActivity(), 20), Utility.getDPMetric(getActivity(),20));
					 	lp.gravity= Gravity.CENTER_VERTICAL; 
					 	
				// "sr", "sk" and "kr" each add one icon when present, whatever their value.
				if (info1.has("sr"))
					{
					
						imgTmp = new ImageView(getActivity());
						imgTmp.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.sr));
						holder.lnr.addView(imgTmp);
						imgTmp.setLayoutParams(lp);
						
					}
				
				if (info1.has("sk"))
				{
				
					imgTmp = new ImageView(getActivity());
					imgTmp.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.sk));
					holder.lnr.addView(imgTmp);
					imgTmp.setLayoutParams(lp);
					
					
				}
				
				if (info1.has("kr"))
				{
				
					imgTmp = new ImageView(getActivity());
					imgTmp.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.kr));
					holder.lnr.addView(imgTmp);
					imgTmp.setLayoutParams(lp);	
					
				}
				
				
				if (info1.has("gl"))
				{
					
					// "gl", "pn", "kk" and "pm" are counts: a value of 2 adds two icons, and 0 or
					// a negative value adds none. Icons appear in the order sr, sk, kr, gl, pn,
					// kk, pm.
					for (int i=0;i<info1.getInt("gl");i++){
						imgTmp = new ImageView(getActivity());
						imgTmp.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gl));
						holder.lnr.addView(imgTmp);
						imgTmp.setLayoutParams(lp);
					}
				}
				
				
				if (info1.has("pn"))
				{
					
					for (int i=0;i<info1.getInt("pn");i++){
						imgTmp = new ImageView(getActivity());
						imgTmp.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pn));
						holder.lnr.addView(imgTmp);
						imgTmp.setLayoutParams(lp);
					}
				}
				
				
				if (info1.has("kk"))
				{
					
					for (int i=0;i<info1.getInt("kk");i++){
						imgTmp= new ImageView(getActivity());
						imgTmp.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.kk));
						holder.lnr.addView(imgTmp);
						imgTmp.setLayoutParams(lp);
					}
				}
				

				if (info1.has("pm"))
				{
					
					for (int i=0;i<info1.getInt("pm");i++){
						imgTmp = new ImageView(getActivity());
						imgTmp.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pm));
						holder.lnr.addView(imgTmp);
						imgTmp.setLayoutParams(lp);
					}
				}
				
			} catch (JSONException e) {
				// A JSON error stops binding partway, and the rest of the row keeps whatever it
				// last showed.
				e.printStackTrace();
			}
			
			return convertView;
		}

		/**
		 * Player rows cannot be selected.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
   
    }

    
	/**
	 * Caches the row's icon strip (lnr) and its four text views.
	 */
	static class ViewHolder {
        LinearLayout lnr;
		TextView txSira;
        TextView txName;
        TextView txGr;
        TextView txCk;
	 }
	

}
