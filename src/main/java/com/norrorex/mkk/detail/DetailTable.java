/*
 * Lists match events from the public arrDetails array, one row per entry, in a ListView. The field
 * must be set before onCreateView runs, because the adapter's length is read there and getCount
 * reads it again on every layout pass. Each row shows one event on either the first or the second
 * team's side, chosen by the entry's "tk" value, with a name, a minute and an icon looked up from
 * the "tp" text. reloadData only notifies the adapter, so the caller changes arrDetails in place
 * or replaces it, and then calls it.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorex.ls.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailTable extends Fragment {

	public JSONArray arrDetails;
	DetailTableAdapter adapter;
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
		if (container == null) {
	        return null;
	    }
		
		// getArguments() must be non-null here, since getString is called on its result.
		System.out.println("mid: " + getArguments().getString("mid"));
		
	    View view = inflater.inflate(R.layout.detail_table, container, false);
	    // The backing String array's elements are never read: getCount follows arrDetails, and
	    // getView takes the data from arrDetails by position.
	    adapter = new DetailTableAdapter(this.getActivity(), 0, 0, new String[arrDetails.length()], inflater);
	    final ListView tbListe = (ListView)view.findViewById(R.id.tbDetails);
		tbListe.setAdapter(adapter);
	    // Only once onCreateView has created the adapter can reloadData be called without failing
	    // on a null adapter.
	    adapter.notifyDataSetChanged();
	    return view;
	}
	
	/**
	 * Rows are rebound from arrDetails, and the adapter counts arrDetails as it is now, so events
	 * that arrive while polling show.
	 */
	public void reloadData(){
		adapter.notifyDataSetChanged();
	}
	
	public class DetailTableAdapter extends ArrayAdapter<String> {
		LayoutInflater inflater;
		Typeface tfb;
		Typeface tf;

		public DetailTableAdapter(Context context, int resource,
				int textViewResourceId, String[] objects, LayoutInflater _inflater) {
			super(context, resource, textViewResourceId, objects);
			inflater = _inflater;
			// Typefaces are loaded through getActivity(), so the adapter must be built while the
			// fragment is attached, as it is in onCreateView.
			tfb = Typeface.createFromAsset(getActivity()
					.getAssets(), "RobotoCondensed-Bold.ttf");
			tf = Typeface.createFromAsset(getActivity()
					.getAssets(), "RobotoCondensed-Regular.ttf");
		}

		@Override
		public int getCount() {
			// The row count follows arrDetails, not the backing String array, so entries added
			// after creation are listed once notifyDataSetChanged is called.
			return arrDetails.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.line_detail_table_row, null);

				holder = new ViewHolder();
				
				holder.vT1 = (RelativeLayout) convertView.findViewById(R.id.vT1);
				holder.vT2 = (RelativeLayout) convertView.findViewById(R.id.vT2);
				
				holder.imgT1 = (ImageView) convertView.findViewById(R.id.imgT1);
				holder.txT1Name = (TextView) convertView.findViewById(R.id.txT1Name);
				holder.txT1Name.setTypeface(tfb);
				holder.txT1Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				
				holder.txT1Dk = (TextView) convertView.findViewById(R.id.txT1Dk);
				holder.txT1Dk.setTypeface(tfb);
				holder.txT1Dk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

				holder.imgT2 = (ImageView) convertView.findViewById(R.id.imgT2);
				holder.txT2Name = (TextView) convertView.findViewById(R.id.txT2Name);
				holder.txT2Name.setTypeface(tfb);
				holder.txT2Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				
				holder.txT2Dk = (TextView) convertView.findViewById(R.id.txT2Dk);
				holder.txT2Dk.setTypeface(tfb);
				holder.txT2Dk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			try {
				final JSONObject item = arrDetails.getJSONObject(position);
				// Only a "tk" of 1 puts the event on the first team's side; any other number, such
				// as 2 or 0, puts it on the second side.
				if(item.getInt("tk") == 1){//team 1
					holder.vT1.setVisibility(View.VISIBLE);
					holder.vT2.setVisibility(View.GONE);
					holder.txT1Name.setText(item.getString("nm"));
					// The minute gets an apostrophe appended, so a "dk" of "45" is shown as "45'".
					holder.txT1Dk.setText(item.getString("dk")+"'");
					// The icon is the drawable named by "tp" in lower case within the app's
					// package, for example "X1" looks up drawable "x1".
					holder.imgT1.setImageResource(getActivity().getResources().getIdentifier(item.getString("tp").toLowerCase(), "drawable", getActivity().getPackageName()));
				}else{//team2
					holder.vT1.setVisibility(View.GONE);
					holder.vT2.setVisibility(View.VISIBLE);
					holder.txT2Name.setText(item.getString("nm"));
					holder.txT2Dk.setText(item.getString("dk")+"'");
					holder.imgT2.setImageResource(getActivity().getResources().getIdentifier(item.getString("tp").toLowerCase(), "drawable", getActivity().getPackageName()));
				}
			} catch (final JSONException e) {
				e.printStackTrace();
				// An entry missing a field shows an empty row, not the last entry this row showed
				holder.vT1.setVisibility(View.GONE);
				holder.vT2.setVisibility(View.GONE);
			}
 
			return convertView;
		}
	}
	
	static class ViewHolder {		
		ImageView imgT1;
		TextView txT1Name;
		TextView txT1Dk;

		ImageView imgT2;
		TextView txT2Name;
		TextView txT2Dk;
		
		RelativeLayout vT1;
		RelativeLayout vT2;
	}
}
