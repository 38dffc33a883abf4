/*
 * Shows a betting-odds table as an expandable list in which each group in arrOdds is a market
 * whose header is built from its "b1" and "b2" strings. Each child row is a JSON array of up to
 * three cells, and each cell holds "bs", "tx" and "dg" strings. onCreateView inflates the layout,
 * attaches ExpandableAdapter and expands every group. The adapter reads arrOdds on each call, so
 * arrOdds must be filled before the view is created. Tapping a cell's header text opens MessageBox
 * with that cell's "tx" tag, started for a result through the host activity.
 */
package com.norrorex.mkk.detail;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MessageBox;
import com.norrorex.mkk.helper.MkkSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OddsTable extends Fragment {

	/**
	 * Market list read by every adapter method; each element is an object with "b1", "b2" and an
	 * "ic" array of rows. getGroupCount calls length() on it directly, so it must be set before
	 * onCreateView runs.
	 */
	JSONArray arrOdds;
	public Detail parent;
	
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
        // A null container means there is no parent to attach to, so no view is built.
        if (container == null) { 
            return null; 
        }
       
        final Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
        final Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
       
        	rootView = inflater.inflate(R.layout.detail_odds, container, false);

        	TextView txDesc = (TextView) rootView.findViewById(R.id.txDesc);
        	txDesc.setTypeface(tfb);
        	txDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        	// The layout's own text is used as the lookup key for MkkSystem.GetText, so the
        	// description shown is whatever GetText returns for it.
        	txDesc.setText(MkkSystem.GetText(txDesc.getText().toString()));

        
	    	ExpandableAdapter adapter = new ExpandableAdapter(inflater);

	        ExpandableListView list = (ExpandableListView) rootView.findViewById(R.id.tbOdds);
	        list.setAdapter(adapter);
	        list.setGroupIndicator(null);
	        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
									            
	            @Override
	            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,long id) {
	                // consume the click so groups stay expanded
	                return true;
	            }
	        });
	        
	        // Expansion runs after setAdapter because the group count comes from the adapter; with
	        // an empty arrOdds the loop does nothing.
	        int len = adapter.getGroupCount();
	        for (int j = 0; j < len; j++) {
	            list.expandGroup(j);
	        }
        
        return rootView;
    }


    public class ExpandableAdapter extends BaseExpandableListAdapter {
    	
    	LayoutInflater inflater;
    	/**
    	 * These field initializers call getActivity(), so the adapter can only be built while the
    	 * fragment is attached to an activity.
    	 */
    	final Typeface tfb = Typeface.createFromAsset(OddsTable.this.getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
    	final Typeface tf = Typeface.createFromAsset(OddsTable.this.getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
    	
    	public ExpandableAdapter(LayoutInflater inflater) {
    		super();
    		this.inflater=inflater;

    	}
    	
        /**
         * Returns one row of the group's "ic" array, which getChildView casts to a JSONArray of
         * cells; on a JSON error it returns an empty string.
         */
        public Object getChild(int groupPosition, int childPosition) {
            Object childinfo;
            try {
				JSONObject group=(JSONObject)getGroup(groupPosition);
				JSONArray arr=group.getJSONArray("ic");
				childinfo= arr.get(childPosition);
			} catch (JSONException e) {
				childinfo="";
				e.printStackTrace();
			}
            
            return childinfo;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Binds one row of up to three odds cells, reusing the ViewHolder stored on convertView
         * when the list recycles a row, so findViewById and typeface setup run once per inflated
         * row.
         */
        public View getChildView(int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
        	
        	JSONArray infod = (JSONArray) getChild(groupPosition, childPosition);
       	
        	JSONObject info1 = null,info2 = null,info3=null;
        	
        	try {
				info1=infod.getJSONObject(0);
				info2=infod.getJSONObject(1);
				info3=infod.getJSONObject(2);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	

        	 ViewHolder holder;
        	 if (convertView == null) {
                 convertView = inflater.inflate(R.layout.line_detail_odds_row, null);
                 holder = new ViewHolder();
                 holder.txBas1 = (TextView) convertView.findViewById(R.id.txBas1);

                 holder.txBas1.setTypeface(tfb);
                 holder.txDeg1 = (TextView) convertView.findViewById(R.id.txDeg1);
                 holder.txDeg1.setTypeface(tfb);
                 // Only the header view (txBas) of each column gets the click listener; the value
                 // view (txDeg) does not respond to taps.
                 holder.txBas1.setOnClickListener(AddToFavorites);
                 
                 holder.txBas2 = (TextView) convertView.findViewById(R.id.txBas2);
                 holder.txBas2.setTypeface(tfb);
                 holder.txDeg2 = (TextView) convertView.findViewById(R.id.txDeg2);
                 holder.txDeg2.setTypeface(tfb);
                 holder.txBas2.setOnClickListener(AddToFavorites);
                 
                 holder.txBas3 = (TextView) convertView.findViewById(R.id.txBas3);
                 holder.txBas3.setTypeface(tfb);
                 holder.txDeg3 = (TextView) convertView.findViewById(R.id.txDeg3);
                 holder.txDeg3.setTypeface(tfb);
                 holder.txBas3.setOnClickListener(AddToFavorites);

                 convertView.setTag(holder);
             }
             else{
                 holder = (ViewHolder) convertView.getTag();
             }

        	try {
				holder.txBas1.setText(getOddHeader(info1.getString("bs")));
				// The cell's "tx" string is kept as the view's tag, and AddToFavorites reads it
				// back from the tapped view.
				holder.txBas1.setTag(info1.getString("tx"));
				holder.txDeg1.setText(info1.getString("dg"));
				holder.txBas2.setText(getOddHeader(info2.getString("bs")));
				holder.txBas2.setTag(info2.getString("tx"));
				holder.txDeg2.setText(info2.getString("dg"));
				// An empty "bs" in the third cell hides that column, which gives two-way markets
				// two visible columns. Like columns 1 and 2, its "bs" is passed through
				// getOddHeader.
				if (!info3.getString("bs").equals("")) {
					holder.txBas3.setVisibility(View.VISIBLE);
					holder.txDeg3.setVisibility(View.VISIBLE);
					holder.txBas3.setText(getOddHeader(info3.getString("bs")));
					holder.txBas3.setTag(info3.getString("tx"));
					holder.txDeg3.setText(info3.getString("dg"));
				}
				else {
					// Text is cleared as well as hidden because a recycled row may still hold a
					// previous row's third cell.
					holder.txBas3.setText("");
					holder.txDeg3.setText("");
					holder.txBas3.setVisibility(View.GONE);
					holder.txDeg3.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	
        		
            return convertView;
        }

      /**
       * Counts rows from the group's "ic" array; a missing key or an out-of-range group gives 0
       * rows.
       */
      public int getChildrenCount(int groupPosition) {
        	int result=0;
            try {
				result= arrOdds.getJSONObject(groupPosition).getJSONArray("ic").length();
			} catch (JSONException e) {
				e.printStackTrace();
				result=0;
			}
            return result;
        }

      public Object getGroup(int groupPosition) {
          Object resultData;
          try {
  			resultData=arrOdds.getJSONObject(groupPosition);
  		} catch (JSONException e) {
  			resultData="";
  			e.printStackTrace();
  		}
          return resultData;
      }
    	
        public int getGroupCount() {
            return arrOdds.length();
        }

        /**
         * Positions double as ids, and hasStableIds reports them as stable.
         */
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        
        public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
            View informationGroup;
            
            // A new header view is inflated on every call; convertView is not reused here.
            informationGroup=inflater.inflate(R.layout.line_detail_odds_header, null);
			try {
				JSONObject group = (JSONObject)getGroup(groupPosition);
				// getString throws if either key is missing, so a market without "b1" or "b2"
				// keeps the layout's default header texts.
				String baslik=group.getString("b1");
				String yanbaslik=group.getString("b2");
				
				
				TextView txBaslik=(TextView) informationGroup.findViewById(R.id.txBaslik);
				
				txBaslik.setTypeface(tfb);
				txBaslik.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				txBaslik.setText(getOddHeader(baslik));
			
				TextView txYanBaslik=(TextView) informationGroup.findViewById(R.id.txYanBaslik);
				txYanBaslik.setTypeface(tfb);
				txYanBaslik.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				txYanBaslik.setTextColor(getResources().getColor(R.color.main_dark));
				// A non-empty "b2" is read as a signed line value and rewritten as a label that
				// names the side receiving it.
				if (yanbaslik!=null && !yanbaslik.equals("")) {
					String etxt="";
					
					// a second handicap value may follow after "/"
					if (yanbaslik.contains("/")) {
					   // The part after "/" is made positive and printed as a float, so "0.5/-1"
					   // gives etxt "/1.0" and leaves yanbaslik as "0.5".
					   float lineEtx=Math.abs(Float.parseFloat(yanbaslik.split("/")[1]));   
					   etxt="/" + lineEtx;
					   yanbaslik=yanbaslik.split("/")[0];
					
					}
					
					
					   float lineValue=Float.parseFloat(yanbaslik);   
					   // Positive lines get the "Ev Sahibine" prefix; zero and negative lines take
					   // the else branch and the "Misafire" prefix, so "0" prints "Misafire +0".
					   if (lineValue>0)
					   {
						   // Whole numbers print without decimals: 1.0 gives "Ev Sahibine +1" and
						   // 1.5 gives "Ev Sahibine +1.5"; with the etxt above, "0.5/-1" gives "Ev
						   // Sahibine +0.5/1.0".
						   if (lineValue==(int)lineValue)
						   {
							   yanbaslik=String.format("Ev Sahibine +%d%s", (int)lineValue,etxt);
						   }
						   else
						   {
							   yanbaslik=String.format("Ev Sahibine +%s%s", lineValue,etxt);   
						   }
							   
					   }
					   else
					   {
						   
						   if (lineValue==(int)lineValue)
						   {
							   yanbaslik=String.format("Misafire +%d%s", -(int)lineValue,etxt);
						   }
						   else
						   {
							   // Negating the negative line gives its magnitude, so -1.5 prints
							   // "Misafire +1.5" and -2.0 takes the branch above as "Misafire +2".
							   yanbaslik=String.format("Misafire +%s%s", +-lineValue,etxt);
						   }
							   
					   }
					   
				   
					txYanBaslik.setText(yanbaslik);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return informationGroup;
           
        }

        public boolean hasStableIds() {
            return true;
        }

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	    /**
	     * Every header string in the table, both group titles and cell headers, goes through
	     * MkkSystem.GetText here.
	     */
	    public String getOddHeader(String oha) {
			return MkkSystem.GetText(oha);
    }
	    
    /**
     * Builds the confirmation dialog from the tapped view's tag: the text before the first "#" is
     * quoted in the message, and the whole tag is passed on as "refObject".
     */
    public View.OnClickListener AddToFavorites = new View.OnClickListener() {
        public void onClick(View v) {                
			Intent msgbox = new Intent(getActivity(),MessageBox.class);
			msgbox.putExtra("header", MkkSystem.GetText("Maçı Favorilere Ekle"));
			// A MkkSystem.lng of "TR" picks the Turkish message; any other value gives the English
			// one.
			String bText = MkkSystem.lng.equals("TR")
					? "Seçtiğiniz maçı favori listenize\n\r'" + v.getTag().toString().split("#")[0] + "' olarak eklemek ister misiniz?"
							: "Do you want to add this match to your favorites as " + v.getTag().toString().split("#")[0] + "?";
		    msgbox.putExtra("text",  bText);
		    msgbox.putExtra("refObject", v.getTag().toString());
		    msgbox.putExtra("bTamamText", MkkSystem.GetText("Evet"));
		    msgbox.putExtra("bVazgecText", MkkSystem.GetText("Vazgeç"));
		    // Because it is started through the activity, request code 200 is delivered to the
		    // activity's onActivityResult rather than to this fragment's.
		    getActivity().startActivityForResult(msgbox, 200);
        }
    };
    
    }
    
	/**
	 * Caches the six views of a row: a header (txBas) and a value (txDeg) for each of the three
	 * columns.
	 */
	static class ViewHolder {
        TextView txBas1;
        TextView txDeg1;
        TextView txBas2;
        TextView txDeg2;
        TextView txBas3;
        TextView txDeg3;
	 }
	

}
