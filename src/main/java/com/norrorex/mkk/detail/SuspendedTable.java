/*
 * Shows suspended entries for two sides in an expandable list with exactly two groups: group 0
 * reads jsuspended's "t1" array and group 1 reads its "t2" array. jsuspended must be assigned
 * before the view is created. Each group header takes its text from the "details" object of
 * Detail.detdata through MkkSystem.GetKeyText, and its icon from Detail.iconT1 or Detail.iconT2.
 * Both groups are expanded once the list is created, and group clicks are consumed, so the groups
 * cannot be collapsed by the user.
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
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MkkSystem;

import org.json.JSONException;
import org.json.JSONObject;

public class SuspendedTable extends Fragment {
    
    public JSONObject jsuspended;
    public Detail parent;
    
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
        
        // Creating the adapter loads its typefaces from getActivity(), so the fragment must
        // already be attached.
        ExpandableAdapter adapter = new ExpandableAdapter(inflater);
        
        View view = inflater.inflate(
                R.layout.detail_suspended, container, false);
        
        ExpandableListView list = (ExpandableListView) view.findViewById(R.id.tbSuspended);
        list.setAdapter(adapter);
        list.setGroupIndicator(null); // hide the expand/collapse indicator
        // Returning true consumes the click and skips the default toggle, which keeps every group
        // expanded.
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
            

            
        });
        
        // getGroupCount is fixed at 2, so this expands both groups.
        int len =  adapter.getGroupCount();
        for (int j = 0; j < len; j++) {
            list.expandGroup(j);
        }
        
        
        return view;
    }
    
    static class ViewHolder {
        TextView txName;
        TextView txReason;
    }
    
    public class ExpandableAdapter extends BaseExpandableListAdapter {
        Typeface tfb = Typeface.createFromAsset
                (getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface tf = Typeface.createFromAsset
                (getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
        LayoutInflater inflater;
        
        public ExpandableAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }
        
        @Override
        public int getGroupCount() {
            // Always two groups, one per side, even when a side's array is empty.
            return 2;
        }
        
        @Override
        public int getChildrenCount(int groupPosition) {
            // If jsuspended has no such array, the error is logged and the group reports 0
            // children.
            try {
                if (groupPosition == 0) {
                    return jsuspended.getJSONArray("t1").length();
                } else {
                    return jsuspended.getJSONArray("t2").length();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
        
        @Override
        public Object getGroup(int groupPosition) {
            // Returns the header label; on a JSONException it returns "", so the toString() call
            // in getGroupView still gets a string.
            try {
                if (groupPosition == 0) {
                    return MkkSystem.GetKeyText(Detail.detdata.getJSONObject("details"), "t1");
                } else {
                    return MkkSystem.GetKeyText(Detail.detdata.getJSONObject("details"), "t2");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
        
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            try {
                if (groupPosition == 0) {
                    return jsuspended.getJSONArray("t1").getJSONObject(childPosition);
                } else {
                    return jsuspended.getJSONArray("t2").getJSONObject(childPosition);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // getChildView does not call this method; it reads the array again itself.
            return "";
        }
        
        @Override
        public long getGroupId(int groupPosition) {
            // Every id is 0, which goes with hasStableIds returning false.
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
            if (convertView == null) {
                // Header rows use no holder: the views are looked up, and the typeface and size
                // set again, on every bind.
                convertView = inflater.inflate(R.layout.line_match_header, null);
            }
            
            String group = getGroup(groupPosition).toString();
            
            
            ImageView imgHeader = (ImageView) convertView.findViewById(R.id.imgHeader);
            // Picks the icon by position, matching the t1/t2 order used for the header text.
            imgHeader.setImageBitmap(groupPosition == 0 ? Detail.iconT1 : Detail.iconT2);
            
            TextView lblHeader = (TextView) convertView.findViewById(R.id.lblHeader);
            lblHeader.setTypeface(tfb);
            lblHeader.setText(group);
            lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            
            return convertView;
        }
        
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            JSONObject item;
            // A new row caches its two text views in a ViewHolder, and a recycled row reuses them.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.line_detail_suspended_row, null);
                holder = new ViewHolder();
                holder.txName = (TextView) convertView.findViewById(R.id.txName);
                holder.txName.setTypeface(tfb);
                holder.txName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

                holder.txReason = (TextView) convertView.findViewById(R.id.txReason);
                holder.txReason.setTypeface(tfb);
                holder.txReason.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The item is looked up again by group and child position. If that lookup fails, the
            // row keeps the texts it already had.
            try {
                if (groupPosition == 0) {
                    item = jsuspended.getJSONArray("t1").getJSONObject(childPosition);
                } else {
                    item = jsuspended.getJSONArray("t2").getJSONObject(childPosition);
                }
                
                holder.txName.setText(item.getString("nm"));
                // The reason text is resolved from the item's "ds" key by MkkSystem.GetKeyText;
                // the name is used as it comes.
                holder.txReason.setText(MkkSystem.GetKeyText(item, "ds"));
                
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            return convertView;
        }
        
        /**
         * Children cannot be selected, so tapping a row does nothing.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
