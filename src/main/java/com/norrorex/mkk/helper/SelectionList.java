/*
 * Shows a titled list of choices passed in as a JSON array and returns the tapped choice to the
 * caller as an activity result. onCreate reads the intent extras, builds the list, scrolls to any
 * entry flagged "selected" and installs the click handler. The inner adapter draws each row
 * straight from the shared arrItems array and uses its own String array only for the row count. An
 * optional refObject string is passed back unchanged, so the caller can match the result to its
 * request.
 */
package com.norrorex.mkk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorex.ls.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectionList extends Activity {

	/**
	 * Both typefaces are loaded once in onCreate; the adapter's rows use tfb through the enclosing
	 * instance.
	 */
	Typeface tf;
	Typeface tfb;
	/**
	 * Parsed from the "arr" extra; each entry is read for "text", "ref", and the optional "img"
	 * and "selected" keys.
	 */
	JSONArray arrItems;
	JSONObject refObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selection_list);
		
		tfb = Typeface.createFromAsset(getAssets(),"RobotoCondensed-Bold.ttf");
		tf = Typeface.createFromAsset(getAssets(),"RobotoCondensed-Regular.ttf");
		
		TextView txHeader = (TextView) findViewById(R.id.txHeader);
		txHeader.setTypeface(tfb);
		txHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		txHeader.setText(getIntent().getStringExtra("header"));
		
		// The list height in unscaled units, 100 when the caller gives none; AdjustMetric scales
		// it below, e.g. 100 becomes 200 on a 480 dpi screen.
		int height = getIntent().getIntExtra("height", 100);
		
		try {
			// "arr" must hold a valid JSON array, because arrItems.length() is used right after
			// this block.
			arrItems = new JSONArray(getIntent().getStringExtra("arr"));
			if (getIntent().hasExtra("refObject"))
				refObject = new JSONObject(getIntent().getStringExtra("refObject"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ListView list = (ListView) findViewById(R.id.tbItems);				
		list.getLayoutParams().height = Utility.AdjustMetric(getBaseContext(), height);
				
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// The array has one null slot per item, so the adapter reports the right count while
		// getView reads the real data by position from arrItems.
		SelectionTableAdapter adapter = new SelectionTableAdapter(getBaseContext(), 0, 0, new String[arrItems .length()], inflater);
		
		list.setAdapter(adapter);		
		adapter.notifyDataSetChanged();
		
		// Each item with a "selected" key scrolls the list to itself, so when several are flagged,
		// the last one stays in view.
		for (int i = 0; i < arrItems.length(); i++) {
			try {
				if (arrItems.getJSONObject(i).has("selected"))
					list.setSelection(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int index, long id) {
				Intent intent = new Intent();
				
				// The reference object goes back as the same JSON text, so the caller can tell
				// which request this answer belongs to.
				if (refObject != null)
					intent.putExtra("refObject", refObject.toString());
				
				intent.putExtra("selectedIndex", index);
				// If the item lacks "text", the exception skips "selectedRef" as well; a missing
				// "ref" drops only that extra. In both cases the result is still RESULT_OK.
				try {
					intent.putExtra("selectedText", arrItems.getJSONObject(index).getString("text"));
					intent.putExtra("selectedRef", arrItems.getJSONObject(index).getString("ref"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				setResult(RESULT_OK, intent);
		        finish();
			}
			
		});		
	}	
	
	/**
	 * An ArrayAdapter only for its count and view recycling; the String items are null and never
	 * shown.
	 */
	public class SelectionTableAdapter extends ArrayAdapter<String> {

		LayoutInflater inflater;

		public SelectionTableAdapter(Context context, int resource,	int textViewResourceId, String[] objects, LayoutInflater inflater) {
			super(context, resource, textViewResourceId, objects);
			this.inflater = inflater;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated and styled once; recycled rows reuse the TextView and
			// ImageView cached in the ViewHolder tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.line_selection_list_row, null);

				viewHolder = new ViewHolder();
				viewHolder.txItem = (TextView) convertView.findViewById(R.id.txItem);
				viewHolder.txItem.setTypeface(tfb);
				viewHolder.txItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				
				viewHolder.imgItem = (ImageView) convertView.findViewById(R.id.imgItem);
				
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			try {					
				JSONObject json = arrItems.getJSONObject(position);					
				
				viewHolder.txItem.setText(json.getString("text"));
				
				if (json.has("img")) {
					// The image name is lowercased and looked up as a drawable in this package,
					// e.g. "Flag_TR" becomes "flag_tr".
					viewHolder.imgItem.setImageResource(getResources().getIdentifier(json.getString("img").toLowerCase(), "drawable", getPackageName()));
					viewHolder.imgItem.setVisibility(View.VISIBLE);						
				}
				else {
					// The image is hidden, and each selection branch resets its state and colour,
					// because a recycled row may still show another item's image or highlight.
					viewHolder.imgItem.setVisibility(View.GONE);	
				}
				
				if (json.has("selected")) {
					convertView.setSelected(true);
					convertView.setBackgroundColor(getResources().getColor(R.color.main_light_selection));
				}
				else {
					convertView.setSelected(false);
					convertView.setBackgroundColor(getResources().getColor(R.color.white));
				}					
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView does not call findViewById again on reused rows.
	 */
	static class ViewHolder {
		TextView txItem;
		ImageView imgItem;		
	}
}
