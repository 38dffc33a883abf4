/*
 * Shows a list of players for the tournament chosen in the parent Statistic fragment, with a
 * button that switches the list type. onCreate copies the parent's sport, country and tournament
 * ids and calls sayfaYukle. sayfaYukle fetches views/player.php into arrPlayers and, on the first
 * successful load only, into arrTypes. onCreateView turns arrTypes into choice objects for the
 * SelectionList picker and binds a PlayerTableAdapter that reads arrPlayers by position. An OK
 * picker result updates type for code 410, reloads the data and swaps in a new adapter.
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
 * onCreate casts getParentFragment() to Statistic, so this fragment must be nested in one; any
 * other parent throws ClassCastException.
 */
public class Player extends Fragment {

	// Data kaynaklar
	public String type = "";
	public int selectedSport;
	public int selectedCountry;
	public int selectedTournament;
	JSONArray arrPlayers;
	/**
	 * Set only while null, so the type list comes from the first response that has one, and later
	 * loads do not change it.
	 */
	JSONArray arrTypes;
	
	// View ogeler
	PlayerTableAdapter adapter;
	ListView list;
	Button btnTypes;
	
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			Statistic statistics=((Statistic)getParentFragment());
			selectedSport= statistics.selectedSport;
			selectedCountry= statistics.selectedCountry;
			selectedTournament= statistics.selectedTournament;
			
			// On a fresh fragment type is still empty here, so this first request carries no type
			// parameter; the default below is applied afterwards.
			sayfaYukle(selectedSport, selectedCountry, selectedTournament);
			// The default decides which arrTypes entry onCreateView marks as selected and shows on
			// the button.
			if(type.equals(""))
					type = "TopScorers";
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
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			if (container == null)   // No containing frame, so no view is created
		    {
		        return null;
		    }
			
			View view = inflater.inflate(R.layout.st_player,  container, false);
			// Fontlar forma uygun
			Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
			btnTypes = (Button)view.findViewById(R.id.btnTypes);
			btnTypes.setTypeface(tfb);
			btnTypes.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
			
			
			
			// Captured by the click listener below; each entry has ref set to the type key ty,
			// text taken from nm, and selected on the entry matching type.
			final JSONArray tarray=new JSONArray();
			// arrTypes is filled only by sayfaYukle; if that request failed or its JSON parse
			// threw, arrTypes is still null here and the page stays empty.
			if (arrTypes == null)
				return view;
			for(int j=0;j<arrTypes.length();j++)
			{
				try
				{
					JSONObject item= arrTypes.getJSONObject( j);		
				    JSONObject choice=new JSONObject();
			        	choice.put("ref", item.getString("ty"));
			        	choice.put("text", MkkSystem.GetKeyText(item, "nm"));
			        	// If no entry matches type, none is marked and the button keeps its layout
			        	// text.
			        	if (type.equals(item.getString("ty"))) {
			        		choice.put("selected", true);
			        		btnTypes.setText(MkkSystem.GetKeyText(item, "nm"));
			        		type = item.getString("ty");
			        	}
			           tarray.put(choice);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	   	
			btnTypes.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),SelectionList.class);
					intent.putExtra("arr", tarray.toString());
					intent.putExtra("header", "Seçiniz");
					intent.putExtra("height", 243);
					// Started from the parent fragment with code 410, which is the code
					// onActivityResult checks before reading the selectedRef extra.
					getParentFragment().startActivityForResult(intent, 410); 
				}

			});  
					
			// The all-null array only gives ArrayAdapter its row count; getView reads each row
			// from arrPlayers.
			adapter = new PlayerTableAdapter(getActivity(), 0, 0, new String[arrPlayers.length()], inflater);
			list = (ListView) view.findViewById(R.id.tbPlayers);
			list.setAdapter(adapter); 
			adapter.notifyDataSetChanged();
			
			return view;
	    }	

		/**
		 * Example: ids 1, 2, 3 with type TopScorers build
		 * views/player.php?sportId=1&countryId=2&tournamentId=3&type=TopScorers; an empty type
		 * leaves the type part off.
		 */
		void sayfaYukle(int selectedSport, int selectedCountry, int selectedTournament) {
			// When offline no request is made; the retry loads the data and builds the view
			// again.
			if (!Utility.IsConnected(getActivity())) {
				// The retry reuses these parameter values, not the fields; the second Runnable
				// does nothing.
				Utility.ConnectionError(getActivity(),
						new Runnable() {
							@Override
							public void run() {
								sayfaYukle(selectedSport, selectedCountry, selectedTournament);
								getFragmentManager().beginTransaction().detach(Player.this).attach(Player.this).commit();
							}
						},
						new Runnable() {
							@Override
							public void run() {							}
						});	
				return;
			}
			
			
			// Sayfadan getirilecek verileri al
			String link = "views/player.php?" +  
					"sportId=" + selectedSport + 
					"&countryId=" + selectedCountry + 
					"&tournamentId=" + selectedTournament + 
					(!type.equals("")?"&type="+type:"");
			try {
				// A parse failure or missing key is only logged: arrPlayers keeps its old value
				// unless it was already replaced before the failing step.
				JSONObject data = new JSONObject(Utility.GetSyncDataFromServer(getActivity(), link,false));
				arrPlayers = data.getJSONArray("players");
				if (arrTypes==null) 
						arrTypes = data.getJSONArray("types");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // type changes only for code 410, but any OK result reaches the reload below.
	        if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 410) {
					type = data.getStringExtra("selectedRef");
					// Relabels the button with the matching entry's name; tarray, captured by the
					// click listener, is not rebuilt here.
					for(int j=0;j<arrTypes.length();j++) {
						try {
							JSONObject item= arrTypes.getJSONObject( j);		
								if (type.equals(item.getString("ty")))
									btnTypes.setText(MkkSystem.GetKeyText(item, "nm"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				sayfaYukle(selectedSport, selectedCountry, selectedTournament);
			
				// Sized from the reloaded arrPlayers; setAdapter makes the list show the new row
				// count.
				adapter = new PlayerTableAdapter(getActivity(), 0, 0, new String[arrPlayers.length()], getActivity().getLayoutInflater());
				list.setAdapter(adapter);	
	    	}
	    }
		
		/**
		 * Inner so it can read arrPlayers and getActivity() from the fragment; getView does not
		 * use the String items.
		 */
		public class PlayerTableAdapter extends ArrayAdapter<String> {
			Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
		    LayoutInflater inflater;
			
		    public PlayerTableAdapter(Context context,
					int resource, int textViewResourceId, String[] objects, LayoutInflater inflater) {
		    	super(context, resource, textViewResourceId, objects);
		        this.inflater = inflater;
			}
		    

		    /**
		     * A row is inflated and styled only when convertView is null; its ViewHolder is kept
		     * as the tag, so recycled rows skip findViewById.
		     */
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	
		    	ViewHolder holder;
		        if (convertView == null) {
		            convertView = inflater.inflate(R.layout.line_player_row, null);
		            holder = new ViewHolder();
		            
		            holder.lblPos = (TextView) convertView.findViewById(R.id.lblPos);
		            holder.lblPos.setTypeface(tfb); 
		            holder.lblPos.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					
		            holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
		            holder.lblName.setTypeface(tfb); 
		            holder.lblName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					
		            holder.lblTeam = (TextView) convertView.findViewById(R.id.lblTeam);
		            holder.lblTeam.setTypeface(tfb); 
		            holder.lblTeam.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
					
		            holder.lblP = (TextView) convertView.findViewById(R.id.lblP);
		            holder.lblP.setTypeface(tfb); 
		            holder.lblP.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		            
		            holder.lblV = (TextView) convertView.findViewById(R.id.lblV);
		            holder.lblV.setTypeface(tfb); 
		            holder.lblV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		              		            
		            convertView.setTag(holder);
		        } else 
		            holder = (ViewHolder) convertView.getTag();
		        
		        try {
		            // ps, nm, mc and vl are read directly and tm through MkkSystem.GetKeyText; a
		            // missing key throws, and the labels after it are not set.
		            JSONObject item = arrPlayers.getJSONObject(position);
		            holder.lblPos.setText(item.getString("ps"));
		            holder.lblName.setText(item.getString("nm"));
		            
		            holder.lblTeam.setText(MkkSystem.GetKeyText(item,"tm"));
		            holder.lblP.setText(item.getString("mc"));
		            holder.lblV.setText(item.getString("vl"));
		            
		        } catch (JSONException e) {
					e.printStackTrace();
				}
		        // Position 3 gives 3 % 2 = 1 and a main_light_gray background, while position 4
		        // gives 0 and white; both branches set a colour, so a recycled row takes its own
		        // stripe.
		        if ( position % 2 == 1 )
		        	convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.main_light_gray));
		        else
		        	convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));	

		        return convertView;
		    }
		}

		static class ViewHolder {
			TextView lblPos;
			TextView lblName;
			TextView lblTeam;
			TextView lblP;
			TextView lblV;
		}  

}
