/*
 * Shows a list of two-sided statistic rows from arrStats, a JSON array that must be assigned
 * before the view is created. Before any binding, filtrele drops the items whose "bs" code is OO,
 * ORH or STH and puts the result back into arrStats. The adapter's row count comes from the
 * filtered length, and getView reads the items straight from arrStats by position. Each row shows
 * the t1 and t2 values with spaced hyphens, a header from MkkSystem.GetText, and two bars at the
 * bottom that share the screen width in proportion to the two sides' leading numbers.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsTable extends Fragment {
    DetailTableAdapter adapter;
    ListView list;
    
    public JSONArray arrStats;
    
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
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        
        // Needs fragment arguments: getArguments() returns null when none were set, and this line
        // then throws.
        System.out.println("mid: " + getArguments().getString("mid"));
        
        View view = inflater.inflate(
                R.layout.detail_statistic, container, false);
        
        // Must run before the adapter is built, because the adapter's size is taken from the
        // filtered arrStats.length().
        filtrele();
        
        // The array of nulls only fixes the row count, and getView never reads its elements. The
        // resource ids are 0 because getView inflates its own row layout.
        adapter =  new DetailTableAdapter(getActivity(), 0, 0, new String[arrStats.length()], inflater);
        list = (ListView) view.findViewById(R.id.tbStats);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        return view;
    }
    
   

    

    /**
     * Only redraws the rows; the row count was fixed when the adapter was built, so a longer or
     * shorter arrStats is not reflected. The poll hands in the unfiltered "it" array, so it is
     * filtered here as in onCreateView.
     */
    public void reloadData() {
        if (adapter != null) {
            filtrele();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new array rather than removing items in place, then replaces arrStats with it.
     * Running it again keeps the same items, because the excluded codes are already gone. Example:
     * [{bs:"OO"},{bs:"X"}] becomes [{bs:"X"}]. If an item lacks "bs", the loop stops at that item
     * and arrStats keeps only the items before it.
     */
    void filtrele() {
        JSONArray temp = new JSONArray();
        try {
            for (int i = 0; i < arrStats.length(); i++) {
                JSONObject item = arrStats.getJSONObject(i);
                // The empty branch is the exclusion: only items with any other "bs" value reach
                // temp.
                if (item.getString("bs").equals("OO") || item.getString("bs").equals("ORH") || item.getString("bs").equals("STH")) {
                    
                } else {
                    temp.put(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        arrStats = temp;
    }
    
    public class DetailTableAdapter extends ArrayAdapter<String> {
        /**
         * Loaded from the activity's assets when the adapter is constructed, so getActivity() must
         * be non-null at that point, as it is inside onCreateView.
         */
        Typeface tfb = Typeface.createFromAsset
                (getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface tf = Typeface.createFromAsset
                (getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
        LayoutInflater inflater;
        public DetailTableAdapter(Context context, int resource,
                int textViewResourceId, String[] objects, LayoutInflater inflater) {
            super(context, resource, textViewResourceId, objects);
            this.inflater = inflater;
        }
        
        /**
         * The row's views are looked up once and cached in a ViewHolder. Every call sets the texts
         * again and replaces both bars, because the row may have been recycled from another
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.line_detail_stats_row, null);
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
                JSONObject item = arrStats.getJSONObject(position);
                holder.txT1.setText(item.getString("t1").replace("-", " - "));
                holder.txT2.setText(item.getString("t2").replace("-", " - "));
                holder.txHeader.setText(MkkSystem.GetText(item.getString("bs")));
                
                // The bars share the display width less 5dp. w1, half of it, is the even split
                // used when no proportion can be taken.
                int fullwidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() - Utility.getDPMetric(getContext(), 5);
                int w1 = fullwidth / 2;
                
                float f1; 
                float f2;
                
                // Bar widths are split in proportion to the leading values of both sides
                String tx1 = item.getString("t1").replace("%", "");
                String tx2 = item.getString("t2").replace("%", "");
                // Only the part before the first "-" counts, after "%" is removed, and it is
                // truncated to int. Example: t1 "12-3" and t2 "8-5" give 12 and 8, so orn1 = 60
                // and orn2 = 40, and a fullwidth of 1000 gives f1 = 600 and f2 = 400.
                int isb1 = (int) Float.parseFloat(tx1.split("-")[0]);
                int isb2 = (int) Float.parseFloat(tx2.split("-")[0]);
                // Two zeros would make the divisor zero, so the bars are split evenly instead.
                if (isb1 == 0 && isb2 == 0) {
                    f1 = w1;
                    f2 = w1;
                } else {
                    float orn1 = ((float) isb1 / (isb1 + isb2)) * 100;
                    float orn2 = ((float) isb2 / (isb1 + isb2)) * 100;
                    f1 = (fullwidth * orn1) / 100;
                    f2 = (fullwidth * orn2) / 100;
                    // Falls back to the even split when the proportional widths both come out as
                    // zero.
                    if (f1 == 0 && f2 == 0) {
                        f1 = w1;
                        f2 = w1;
                    }
                }
                System.out.println("f1: " + f1 + ", f2: " + f2);
                // Recycled rows still hold the bars of their previous item
                if (holder.barT1 != null) {
                    ((RelativeLayout)convertView).removeView(holder.barT1);
                }
                if (holder.barT2 != null) {
                    ((RelativeLayout)convertView).removeView(holder.barT2);
                }
                // convertView is cast to RelativeLayout, so the row layout's root must be a
                // RelativeLayout. The first bar, in the dark colour, is 4dp high and sits at the
                // bottom-left with a 2dp margin.
                View v = new View(getContext());
                v.setBackgroundColor(getResources().getColor(R.color.main_dark));
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int)(f1), Utility.getDPMetric(getContext(), 4));
                lp1.leftMargin = Utility.getDPMetric(getContext(), 2);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                v.setLayoutParams(lp1);
                ((RelativeLayout)convertView).addView(v);
                // Kept so that the next bind of this recycled row can remove this bar before
                // adding a new one.
                holder.barT1 = v;
                
                // The second bar, in the highlight colour, is anchored bottom-right, so the two
                // bars grow toward each other from opposite edges.
                View v1 = new View(getContext());
                v1.setBackgroundColor(getResources().getColor(R.color.main_highlight));
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int)(f2), Utility.getDPMetric(getContext(), 4));
                lp2.rightMargin = Utility.getDPMetric(getContext(), 2);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                v1.setLayoutParams(lp2);
                ((RelativeLayout)convertView).addView(v1);
                holder.barT2 = v1;
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            
            return convertView;
        }
    }
    
    /**
     * Holds the row's text views and the two bar views currently attached to the row.
     */
    static class ViewHolder {
        TextView txT1;
        TextView txT2;
        TextView txHeader;
        View barT1;
        View barT2;
    }
   
}
