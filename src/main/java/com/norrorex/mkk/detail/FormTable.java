/*
 * Shows the match lists of two sides as a fragment: an expandable list with two fixed groups whose
 * rows come from the arrays "t1" and "t2" of jform. Each group header takes its text from the
 * matching key of Detail.detdata's "details" object and its icon from Detail.iconT1 or
 * Detail.iconT2. onCreateView builds the inner adapter, fits it to the list and expands both
 * groups; the adapter reads jform afresh on every count and bind call. When a row's score has the
 * form "<a>-<b>", it is coloured green, red or yellow and given a form label, judged from the side
 * whose name equals the group header.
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
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MkkSystem;

import org.json.JSONException;
import org.json.JSONObject;

public class FormTable extends Fragment {

	/**
	 * Must be set before onCreateView runs, because the adapter reads it directly and does not
	 * hold a copy.
	 */
	public JSONObject jform;
	public Detail parent;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	public void onPause() 
	{
		super.onPause();		
	}

	public void onResume()
	{
		super.onResume();
	}
	
	public void onDestroy() 
	{
		super.onDestroy();	
	}

	/**
	 * Builds a new adapter on each call, so the fonts are loaded again each time the view is
	 * recreated.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		
		// With no container the fragment has no view, and nothing is inflated or bound.
		if (container == null)
			return null;
						
		View view = inflater.inflate(R.layout.detail_form, container, false);
						
		ExpandableAdapter adapter = new ExpandableAdapter(inflater);
        ExpandableListView list = (ExpandableListView)view.findViewById(R.id.tbForm);
        list.setAdapter(adapter);
         
        list.setGroupIndicator(null);
        // Groups stay expanded: clicks on a header are swallowed
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() 
        	{
        		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) 
        		{
        			return true; 
        		}
        	}
        );
               
        // Both groups are expanded once here, since getGroupCount is fixed at 2; together with the
        // swallowed header clicks, every row stays visible.
        int len = adapter.getGroupCount();
        for (int i = 0; i < len; i++)
        	list.expandGroup(i);
          
	    return view;
	}
			
	/**
	 * Group 0 maps to the key "t1" and every other group position maps to "t2". Each lookup that
	 * fails falls back to an empty value instead of throwing.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter 
	{
				
		LayoutInflater inflater;
	    /**
	     * Field initialisers run when the adapter is built, so the fragment must be attached to an
	     * activity by then and both font files must be in the app's assets.
	     */
	    Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
	    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
		
		public ExpandableAdapter(LayoutInflater inflater) 
		{
			this.inflater = inflater;
	    }
		
		public int getGroupCount() 
		{
			return 2;
	    }

	    /**
	     * If "t1" or "t2" is missing or is not an array, the JSONException is caught and 0 is
	     * returned, so that group shows only its header.
	     */
	    public int getChildrenCount(int groupPosition) 
	    {
	    	int size = 0;
	    	
	    	try 
	    	{
	    		
	    		if (groupPosition == 0)
	    			size = jform.getJSONArray("t1").length();
	    		else
	    			size = jform.getJSONArray("t2").length();
	    			
	    	} catch (JSONException e) {e.printStackTrace();}
	    	
	    	
	    	return size;
	    }

	    /**
	     * Returns "" when "details" or the key cannot be read; getChildView compares this same
	     * text against the row's side names.
	     */
	    public Object getGroup(int groupPosition) 
	    {	    	
	    	String text = "";
	    	try 
	    	{
	    		if (groupPosition == 0)
	    			text = MkkSystem.GetKeyText(Detail.detdata.getJSONObject("details"),"t1");
	    		else
	    			text = MkkSystem.GetKeyText(Detail.detdata.getJSONObject("details"),"t2");
	    		
			} catch (JSONException e) {e.printStackTrace();}
	    	
	        return text;
	    }
	    
	    /**
	     * Returns "" rather than null when the lookup fails; getChildView does its own lookup and
	     * does not call this.
	     */
	    public Object getChild(int groupPosition, int childPosition) 
	    {
	    	Object child = "";
	    	try 
	    	{
	    		if (groupPosition == 0)
	    			child = jform.getJSONArray("t1").getJSONObject(childPosition);
	    		else
	    			child = jform.getJSONArray("t2").getJSONObject(childPosition);
	    		
			} catch (JSONException e) {e.printStackTrace();}
	    	
	        return child;
	    }
	    
	    /**
	     * Every id is 0, which hasStableIds reports by returning false.
	     */
	    public long getGroupId(int groupPosition) 
	    {
	        return 0;
	    }

	    public long getChildId(int groupPosition, int childPosition) 
	    {
	        return 0;
	    }

	    public boolean hasStableIds() 
	    {
	        return false;
	    }

	    /**
	     * Each call sets the icon, size, font and text again, so a recycled header never keeps the
	     * values of another group.
	     */
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	    {
	    	
	        if (convertView == null)
	        	convertView = inflater.inflate(R.layout.line_match_header, null);
     
	        String headerTitle = getGroup(groupPosition).toString();

	    	ImageView imgHeader = (ImageView)convertView.findViewById(R.id.imgHeader);
	    	if (groupPosition == 0)
	    		imgHeader.setImageBitmap(Detail.iconT1);
	    	else
	    		imgHeader.setImageBitmap(Detail.iconT2);
	    	
		    TextView lblHeader = (TextView)convertView.findViewById(R.id.lblHeader);
		    lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		    lblHeader.setTypeface(tfb); 
			lblHeader.setText(headerTitle);
	                          
	        return convertView;
	    }
	    
	    /**
	     * Uses the holder pattern: the views are found and styled once when a row is inflated, and
	     * a recycled row gets them back from its tag.
	     */
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	    {
	    	
	    	ViewHolder rowView = null;
	    	
	    	if (convertView == null)
        	{
	    		convertView = inflater.inflate(R.layout.line_match_row, null);
	    		rowView = new ViewHolder();
        	
	    		rowView.lblT1 = (TextView)convertView.findViewById(R.id.lblT1);
	    		rowView.lblT1.setTypeface(tfb);
	    		rowView.lblT1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
	    		
		    	rowView.lblT2 = (TextView)convertView.findViewById(R.id.lblT2);
		    	rowView.lblT2.setTypeface(tfb);
		    	rowView.lblT2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		    	
		    	rowView.lblScore = (TextView)convertView.findViewById(R.id.lblScore);
		    	rowView.lblScore.setTypeface(tfb);
		    	rowView.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		    	
		    	rowView.lblFH = (TextView)convertView.findViewById(R.id.lblFH);
		    	rowView.lblFH.setTypeface(tfb);
		    	// The one-argument setTextSize takes scaled pixels (sp), while every other size
		    	// here is in dip.
		    	rowView.lblFH.setTextSize(8);
		    	
		    	rowView.lblDay = (TextView)convertView.findViewById(R.id.lblDay);
		    	rowView.lblDay.setTypeface(tfb);
		    	rowView.lblDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		    	
		    	rowView.lblHour = (TextView)convertView.findViewById(R.id.lblHour);
		    	rowView.lblHour.setTypeface(tfb);
		    	rowView.lblHour.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		    	
		    	rowView.lblMin = (TextView)convertView.findViewById(R.id.lblMin);
		    	rowView.lblMin.setTypeface(tfb);
		    	rowView.lblMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		    	
		    	rowView.vDate = (LinearLayout)convertView.findViewById(R.id.vDate);
		    	rowView.vFav = (LinearLayout)convertView.findViewById(R.id.vFav);
		    	rowView.vForm = (LinearLayout)convertView.findViewById(R.id.vForm);
		    	
		    	rowView.lblForm = (TextView)convertView.findViewById(R.id.lblForm);
		    	rowView.lblForm.setTypeface(tfb);
		    	rowView.lblForm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		    	
		    	convertView.setTag(rowView);
        	}
        	else 
        	{
        		rowView = (ViewHolder)convertView.getTag();
        	}
        	
	    	
	    	// A JSONException ends the binding at the step where it occurs and is ignored, and the
	    	// row is returned as it stands.
	    	try 
	    	{						
	    		// Reset on every bind because these colours are overwritten by outcome colours
	    		// further down, and a recycled row would otherwise keep them.
	    		rowView.lblT1.setTextColor(getResources().getColor(R.color.main_dark_gray));
            	rowView.lblT2.setTextColor(getResources().getColor(R.color.main_dark_gray));
            	rowView.lblScore.setTextColor(getResources().getColor(android.R.color.black));
            	
            	JSONObject data = null;
            	if (groupPosition == 0)
            		data = jform.getJSONArray("t1").getJSONObject(childPosition);
            	else
            		data = jform.getJSONArray("t2").getJSONObject(childPosition);
            	
            	String t1 = MkkSystem.GetKeyText(data,"t1");
            	String t2 = MkkSystem.GetKeyText(data,"t2");
            	String score = data.optString("ms");
            	
            	// The header text is the point of view: an outcome is a win or a loss for
            	// whichever side's name equals it.
            	String myt = getGroup(groupPosition).toString();
            	
            	// Score "ms" is read as "<a>-<b>". Any other score (a match not yet played, "-" or
            	// empty) has no result: no outcome colours and no form box.
            	boolean sonuc = score.matches("\\d+-\\d+");
            	// The regex ensures the split gives exactly two digit strings, so "3-1" gives sc1
            	// = 3 and sc2 = 1. A digit run too long for an int makes parseInt throw
            	// NumberFormatException, and the JSONException handler does not catch it.
            	int sc1 = sonuc ? Integer.parseInt(score.split("-")[0]) : 0;
            	int sc2 = sonuc ? Integer.parseInt(score.split("-")[1]) : 0;
            	
            	// These checks run in order, and each later match overrides the one before. For
            	// example, 12-3 gives 18dip, 120-5 gives 15dip, and 120-110 gives 13dip. A score
            	// with both sides at 10 or below gets the 22dip set at inflation, also in a
            	// recycled row.
            	rowView.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            	if (sc1 > 10 || sc2 > 10)
            		rowView.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        				
            	if (sc1 > 100 || sc2 > 100)
            		rowView.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            	
            	if (sc1 > 100 && sc2 > 100)
            		rowView.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            	
            	// For example, with header "A", row t1 "A" and score "2-1", sc1 > sc2, so the
            	// score, the form box and the "iy" text turn green and the label is GetText("G").
            	// "1-2" gives red and "M", and a tie gives yellow and "B".
            	if (sonuc && myt.equals(t1))
            	{
            		if (sc1 > sc2)
            		{
            			rowView.lblScore.setTextColor(getResources().getColor(R.color.match_green));
            			rowView.vForm.setBackgroundColor(getResources().getColor(R.color.match_green));
            			rowView.lblFH.setTextColor(getResources().getColor(R.color.match_green));
            			rowView.lblForm.setText(MkkSystem.GetText("G"));
            		}
            		else if (sc2 > sc1)
            		{
            			rowView.lblScore.setTextColor(getResources().getColor(R.color.match_red));
            			rowView.vForm.setBackgroundColor(getResources().getColor(R.color.match_red));
            			rowView.lblFH.setTextColor(getResources().getColor(R.color.match_red));
            			rowView.lblForm.setText(MkkSystem.GetText("M"));
            		}
            		else
            		{
            			rowView.lblScore.setTextColor(getResources().getColor(R.color.match_yellow));
            			rowView.vForm.setBackgroundColor(getResources().getColor(R.color.match_yellow));
            			rowView.lblFH.setTextColor(getResources().getColor(R.color.match_yellow));
            			rowView.lblForm.setText(MkkSystem.GetText("B"));
            		}
            	}
            	else if (sonuc && myt.equals(t2))
            	{
            		if (sc2 > sc1)
            		{
            			rowView.lblScore.setTextColor(getResources().getColor(R.color.match_green));
            			rowView.vForm.setBackgroundColor(getResources().getColor(R.color.match_green));
            			rowView.lblFH.setTextColor(getResources().getColor(R.color.match_green));
            			rowView.lblForm.setText(MkkSystem.GetText("G"));
            		}
            		else if (sc1 > sc2)
            		{
            			rowView.lblScore.setTextColor(getResources().getColor(R.color.match_red));
            			rowView.vForm.setBackgroundColor(getResources().getColor(R.color.match_red));
            			rowView.lblFH.setTextColor(getResources().getColor(R.color.match_red));
            			rowView.lblForm.setText(MkkSystem.GetText("M"));
            		}
            		else
            		{
            			rowView.lblScore.setTextColor(getResources().getColor(R.color.match_yellow));
            			rowView.vForm.setBackgroundColor(getResources().getColor(R.color.match_yellow));
            			rowView.lblFH.setTextColor(getResources().getColor(R.color.match_yellow));
            			rowView.lblForm.setText(MkkSystem.GetText("B"));
            		}
            	}
        		            	            	
            	rowView.lblT1.setText(t1);
            	rowView.lblT2.setText(t2);
            	       	
            	// Adds spaces around each hyphen for display, so "2-1" becomes "2 - 1"; a score
            	// with no hyphen stays as it is.
            	score = score.replace("-"," - ");
            	
            	rowView.lblScore.setText(score);
            	// optString gives "" for a missing "iy", so the label is cleared rather than left
            	// with a recycled value.
            	rowView.lblFH.setText(data.optString("iy"));
            	rowView.lblMin.setText(MkkSystem.GetKeyText(data,"tr"));
            	            	
            	// Set on every bind so recycled rows end up the same: the minute label is shown,
            	// the vFav block is hidden, and the form box is shown only for a parsed score.
            	rowView.lblMin.setVisibility(View.VISIBLE);
            	rowView.vFav.setVisibility(View.GONE);
            	rowView.vForm.setVisibility(sonuc ? View.VISIBLE : View.GONE);
           	
	    	} catch (JSONException e) {}
	                    		                             
	        return convertView;
	    }

	    /**
	     * Rows are display-only and never selectable.
	     */
	    public boolean isChildSelectable(int groupPosition, int childPosition) 
	    {
	        return false;
	    }
	    
	} 

	/**
	 * Holds the row views found once in getChildView and stored as the row's tag. lblDay, lblHour
	 * and vDate are looked up and styled but are not set during binding.
	 */
	static class ViewHolder
	{    	
		TextView lblT1;
		TextView lblT2;
		TextView lblScore;
		TextView lblFH;
		TextView lblDay;
		TextView lblHour;
		TextView lblMin;
		
		TextView lblForm;
		LinearLayout vForm;
		
		LinearLayout vDate;
		LinearLayout vFav;
	}
	
}
