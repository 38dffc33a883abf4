/*
 * Shows a points table for the tournament chosen in the parent Statistic fragment, with an
 * optional stage picker. onCreate copies the parent's sport, country and tournament ids and calls
 * DataGuncelle only when they differ from the values this instance already holds. DataGuncelle
 * fetches views/table.php into arrTable and stages. onCreateView builds the stage choices, labels
 * the header row and binds a PointTableAdapter that reads arrTable by position. A picker result
 * with code 100 sets selectedStage, reloads, and rebuilds the adapter and the stage choices.
 */
package com.norrorex.mkk.statistic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.Statistic;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.SelectionList;
import com.norrorex.mkk.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate casts getParentFragment() to Statistic, so this fragment must be nested in one.
 */
public class Table extends Fragment  {

	// Data kaynaklar
	public int selectedSport;
	public int selectedCountry;
	public int selectedTournament;
	/**
	 * Zero means no stage, and DataGuncelle then omits stageId. The value is set from the stage
	 * marked ac == 1 when the view is built, and from the picker result. A tournament change in
	 * onCreate does not reset it.
	 */
	public int selectedStage;
	JSONArray arrTable;
	/**
	 * stages is null when the response has no stages key; array holds the choice objects that the
	 * stage button's listener sends to the picker.
	 */
	JSONArray stages, array;

	PointTableAdapter adapter;
	Button btnStages;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Statistic statistics=((Statistic)getParentFragment());
		
		// On a new instance all three fields are 0, so the first onCreate loads unless the
		// parent's ids are all 0 as well. Example: parent 5, 1, 7 against held 5, 1, 7 skips the
		// load, while tournament 8 instead of 7 triggers it.
		if( selectedSport!=statistics.selectedSport ||  
			selectedCountry!=statistics.selectedCountry ||  
			selectedTournament!=statistics.selectedTournament )
				{
					
					selectedSport= statistics.selectedSport;
					selectedCountry= statistics.selectedCountry;

					selectedTournament= statistics.selectedTournament;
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

		/**
		 * Example: ids 5, 1, 7 with selectedStage 12 give
		 * views/table.php?sportId=5&countryId=1&tournamentId=7&stageId=12; with selectedStage 0
		 * the stageId part is left off.
		 */
		public void DataGuncelle() {
			// When offline no request is made; the retry reloads the data and builds the view
			// again.
			if (!Utility.IsConnected(getActivity())) {
				// The retry calls DataGuncelle with no arguments, so it uses the field values at
				// the time it runs; the second Runnable does nothing.
				Utility.ConnectionError(getActivity(),
						new Runnable() {
							@Override
							public void run() {
								DataGuncelle();
								getFragmentManager().beginTransaction().detach(Table.this).attach(Table.this).commit();
							}
						},
						new Runnable() {
							@Override
							public void run() {							}
						});
				return;
			}
				
			// Sayfadan getirilecek verileri al
			String link = "views/table.php?sportId=" + selectedSport + 
					"&countryId=" + selectedCountry +  
					"&tournamentId=" + selectedTournament + 
					(selectedStage!=0?"&stageId=" + selectedStage:"");
			try {
				// A parse failure or a missing teams key is only logged, and the arrays keep their
				// previous values; when only stages is absent, stages becomes null rather than
				// staying unchanged.
				JSONObject data = new JSONObject(Utility.GetSyncDataFromServer(getActivity(), link,false));
				arrTable = data.getJSONArray("teams");
				stages = data.has("stages")?data.getJSONArray("stages"):null;
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			if (container == null)   // No containing frame, so no view is created
		    {
		        return null;
		    }

			// Fontlar forma uygun
			Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
		
			
			View view = inflater.inflate(R.layout.st_table,  container, false);
			
			 btnStages = (Button)view.findViewById(R.id.btnStages);
			 btnStages.setTypeface(tfb);
			 btnStages.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
			 // The stage button is shown and given a listener only when stages loaded; otherwise
			 // it is hidden.
			 if (stages !=null) {
					
					array=new JSONArray();
					for(int i=0;i<stages.length();i++)
					{
						try{
								JSONObject item= stages.getJSONObject(i);
								
								// An entry with ac == 1 labels the button and becomes
								// selectedStage, replacing any earlier value; if several entries
								// have it, the last one wins.
								if (item.getInt("ac")==1) {
									btnStages.setText(MkkSystem.GetKeyText(item,"nm"));
									selectedStage = item.getInt("id");
								}  
								JSONObject choice=new JSONObject();
			 					choice.put("ref", item.getInt("id"));
			 					choice.put("text", MkkSystem.GetKeyText(item,"nm"));
					 			// Compared after the ac check above, so an entry with ac == 1 is
					 			// always marked; earlier entries are compared against the value
					 			// selectedStage held at that point.
					 			if (selectedStage == item.getInt("id"))
				 					choice.put("selected", true);
			 					array.put(choice);
				 			} catch (JSONException e) {
					 			// A bad stage entry is left out of the picker list; the other
					 			// entries still appear.
					 			e.printStackTrace();
					 		}
					}
					// The listener reads the array field when clicked, so replacing array in
					// onActivityResult changes what the picker shows without a new listener.
					btnStages.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
							Intent intent = new Intent(getActivity(),SelectionList.class);
							intent.putExtra("arr", array.toString());
							intent.putExtra("header", MkkSystem.GetText("Seçiniz"));
							intent.putExtra("height", 243);
							// Started from the parent fragment with code 100, which
							// onActivityResult matches.
							getParentFragment().startActivityForResult(intent, 100); 
						}
				});  
			}
			else {
				btnStages.setVisibility(View.GONE);
			} 
			
			// Satir basliklarinin fontlari ayarlaniyor
			TextView lblP = ((TextView) view.findViewById(R.id.lblP));
			TextView lblW = ((TextView) view.findViewById(R.id.lblW));
			TextView lblD = ((TextView) view.findViewById(R.id.lblD));
			TextView lblL = ((TextView) view.findViewById(R.id.lblL));
			TextView lblAv = ((TextView) view.findViewById(R.id.lblAv));
			TextView lblPnt = ((TextView) view.findViewById(R.id.lblPnt));
			
			lblP.setTypeface(tfb); 
			lblP.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			// Each header label gets its text from MkkSystem.GetText using the key given here.
			lblP.setText(MkkSystem.GetText("O")); 
			lblW.setTypeface(tfb); 
			lblW.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			lblW.setText(MkkSystem.GetText("G")); 
			lblD.setTypeface(tfb); 
			lblD.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			lblD.setText(MkkSystem.GetText("B")); 
			lblL.setTypeface(tfb); 
			lblL.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			lblL.setText(MkkSystem.GetText("M")); 
			lblAv.setTypeface(tfb); 
			lblAv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			lblAv.setText(MkkSystem.GetText("Av")); 
			lblPnt.setTypeface(tfb); 
			lblPnt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			lblPnt.setText(MkkSystem.GetText("Puan")); 
			
			// The null entries only give the row count; rows come from arrTable by position. An
			// arrTable that never loaded leaves the list empty.
			if (arrTable == null)
				return view;
			adapter = new PointTableAdapter(getActivity(), 0, 0, new String[arrTable.length()], inflater);
			ListView list = (ListView) view.findViewById(R.id.tbTable);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged(); 
			
			return view;
	    }	
		
		@Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == 100 &&
	    			resultCode == Activity.RESULT_OK) {
				// The chosen ref is read as a String extra and parsed to an int for the stageId
				// parameter.
				selectedStage = Integer.parseInt(data.getStringExtra("selectedRef"));

				// Reloads the data with the new stageId.
				DataGuncelle();
				// A new adapter, since the row count comes from the array length given to the
				// constructor.
				adapter = new PointTableAdapter(getActivity(), 0, 0, new String[arrTable.length()], getActivity().getLayoutInflater());
				((ListView) getView().findViewById(R.id.tbTable)).setAdapter(adapter);
				
				// Each entry is compared with selectedStage before its own ac check, unlike in
				// onCreateView. An entry with ac == 1 therefore changes the marking only for the
				// entries after it. After the loop, selectedStage holds the id of the last such
				// entry, if any.
				if(stages ==null) {
					btnStages.setVisibility(View.GONE);
				} else {
					array=new JSONArray();
					for(int i=0;i<stages.length();i++)
					{
						try{
								JSONObject item= stages.getJSONObject(i);
								JSONObject choice=new JSONObject();
								choice.put("ref", item.getInt("id"));
								choice.put("text", MkkSystem.GetKeyText(item,"nm"));		
								if (selectedStage == item.getInt("id"))
									choice.put("selected", true);
								array.put(choice);
							
								if (item.getInt("ac")==1) {
									btnStages.setText(MkkSystem.GetKeyText(item,"nm"));
									selectedStage = item.getInt("id");
								}
						} catch (JSONException e) {
								e.printStackTrace();
						}
					}
				}
	    	}
	    }

		/**
		 * Rows come from the enclosing fragment's arrTable by position; the String items passed to
		 * the constructor only set the count.
		 */
		public class PointTableAdapter extends ArrayAdapter<String> {
			Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
		    LayoutInflater inflater;
			
		    public PointTableAdapter(Context context,
					int resource, int textViewResourceId, String[] objects, LayoutInflater inflater) {
		    	super(context, resource, textViewResourceId, objects);
		        this.inflater = inflater;
			}

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	
		    	ViewHolder holder;
		        // A row is inflated and styled only when no recycled view is given; later calls
		        // take the labels from the stored ViewHolder tag.
		        if (convertView == null) {
		            convertView = inflater.inflate(R.layout.line_table_row, null);
		            holder = new ViewHolder();
		            
		            holder.lblTeam = (TextView) convertView.findViewById(R.id.lblTeam);
		            holder.lblTeam.setTypeface(tfb); 
		            holder.lblTeam.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
					
		            holder.lblRow = (TextView) convertView.findViewById(R.id.lblRow);
		            holder.lblRow.setTypeface(tfb); 
		            holder.lblRow.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
					
		            holder.lblP = (TextView) convertView.findViewById(R.id.lblP);
		            holder.lblP.setTypeface(tfb); 
		            holder.lblP.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
					
		            holder.lblW = (TextView) convertView.findViewById(R.id.lblW);
		            holder.lblW.setTypeface(tfb); 
		            holder.lblW.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		            
		            holder.lblD = (TextView) convertView.findViewById(R.id.lblD);
		            holder.lblD.setTypeface(tfb); 
		            holder.lblD.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);

		            holder.lblL = (TextView) convertView.findViewById(R.id.lblL);
		            holder.lblL.setTypeface(tfb); 
		            holder.lblL.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
					
		            holder.lblAv = (TextView) convertView.findViewById(R.id.lblAv);
		            holder.lblAv.setTypeface(tfb); 
		            holder.lblAv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
					
		            holder.lblPnt = (TextView) convertView.findViewById(R.id.lblPnt);
		            holder.lblPnt.setTypeface(tfb); 
		            holder.lblPnt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		            
		            convertView.setTag(holder);
		        } else 
		            holder = (ViewHolder) convertView.getTag();
		        
		        try {
		            // ps goes to lblRow and tm to lblTeam through MkkSystem.GetKeyText; pl, wn,
		            // dr, ls, av and po go to lblP, lblW, lblD, lblL, lblAv and lblPnt. A missing
		            // key throws, and the labels after it are not set.
		            JSONObject item = arrTable.getJSONObject(position);
		            holder.lblRow.setText(item.getString("ps"));
		            holder.lblTeam.setText(MkkSystem.GetKeyText(item, "tm"));
		            holder.lblP.setText(item.getString("pl"));
		            holder.lblW.setText(item.getString("wn"));
		            holder.lblD.setText(item.getString("dr"));
		            holder.lblL.setText(item.getString("ls"));
		            
		            holder.lblAv.setText(item.getString("av"));
		            holder.lblPnt.setText(item.getString("po"));
		        } catch (JSONException e) {
					e.printStackTrace();
				}

		        // Odd positions get main_light_gray and even ones white; both branches set a
		        // colour, so recycled rows take the right stripe.
		        if ( position % 2 == 1 )
		        	convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.main_light_gray));
		        else
		        	convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));	

		        return convertView;
		    }
		}

		/**
		 * A separate holder from Player's; it keeps the eight labels of one table row.
		 */
		static class ViewHolder {
			TextView lblRow;
			TextView lblTeam;
			TextView lblP;
			TextView lblW;
			TextView lblD;
			TextView lblL;
			TextView lblAv;
			TextView lblPnt;
		}  
}
