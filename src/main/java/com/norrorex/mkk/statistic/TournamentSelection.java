/*
 * Lets the user pick a sport, then a country within it, then a tournament within that country, and
 * hands the three ids back to the calling activity. The starting ids arrive as intent extras.
 * ArrayBul resolves them against a JSON tree kept in shared preferences, filling the button labels
 * and the carray and tarray lists. Each of the three buttons turns its list into ref/text/selected
 * choices and opens SelectionList for a result; onActivityResult stores the chosen id, clears the
 * levels below it to -1 and reruns ArrayBul. The show button returns the ids only when none is -1.
 */
package com.norrorex.mkk.statistic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.SelectionList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentSelection extends Activity {
	Button btnGoster;
	Typeface tf;
	Typeface tfb;
	Button btnSport;
	Button btnCountry;
	Button btnTournament;
	/**
	 * Working cursor in ArrayBul: it starts as the whole stored sport list, then is reassigned to
	 * the current sport's countries and then to that country's tournaments.
	 */
	public JSONArray slistarray;
	public JSONArray carray;
	public JSONArray tarray;
	/**
	 * Selected ids per level; -1 means nothing is chosen, which onActivityResult sets on the
	 * levels below a changed choice.
	 */
	int selectedSport;
	int selectedCountry;
	int selectedTournament;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tournament_selection);
        
        // Defaults apply when the caller passes no extra: sport 1, country 12, tournament 1. Each
        // label is filled in only if its id is found in the stored list.
        selectedSport = getIntent().getIntExtra("ss",1);
		selectedCountry= getIntent().getIntExtra("sc",12);
		selectedTournament = getIntent().getIntExtra("st",1);	    	
        
        tfb = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
        tf = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");
        
        TextView txHeader = (TextView) findViewById(R.id.txHeader);
        txHeader.setTypeface(tfb);
        txHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		txHeader.setText(MkkSystem.GetText("Turnuva Seçiniz"));

	    btnSport = (Button)findViewById(R.id.btnSport);
	    btnCountry = (Button)findViewById(R.id.btnCountry);
	    btnTournament = (Button)findViewById(R.id.btnTournament);
	    btnGoster = (Button)findViewById(R.id.btnGoster);
	    btnSport.setTypeface(tfb);
		btnSport.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
	    btnCountry.setTypeface(tfb);
		btnCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		btnTournament.setTypeface(tfb);
		btnTournament.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	
		btnGoster.setTypeface(tfb);
		btnGoster.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		btnGoster.setText(MkkSystem.GetText("Göster"));
		// Runs after the buttons are looked up, since it writes their labels, and before any
		// click, since the country and tournament handlers read carray and tarray.
		ArrayBul();
		
		btnSport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The sport choices are fixed to refs 1 and 23 rather than read from the
					// stored list; the flagged entry marks the current sport in the picker.
					JSONArray liglistarr= new JSONArray();
					JSONObject choice = new JSONObject();
					choice.put("ref", 1);
					choice.put("text", MkkSystem.lng.equals("TR")?"Futbol":"Football");
					if(TournamentSelection.this.selectedSport == 1)
						choice.put("selected", true);
					liglistarr.put(choice);
					
					choice = new JSONObject();
					choice.put("ref", 23);
					choice.put("text", MkkSystem.lng.equals("TR")?"Basketbol":"Basketball");
					if(TournamentSelection.this.selectedSport == 23)
						choice.put("selected", true);
					liglistarr.put(choice);				
	
					Intent clistIntent = new Intent(TournamentSelection.this.getBaseContext(), SelectionList.class);
					clistIntent.putExtra("arr", liglistarr.toString());
					clistIntent.putExtra("header", MkkSystem.GetText("Branş Seçiniz"));
					clistIntent.putExtra("height", 123);
					// Request code 1000 routes the picked ref back to the sport branch of
					// onActivityResult.
					startActivityForResult(clistIntent, 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}});
		
		btnCountry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				try {
					JSONArray ligarr= new JSONArray();
					// Each stored country becomes a choice whose ref is its id; only the one equal
					// to selectedCountry is flagged as selected.
					for (int i = 0;i < carray.length();i++){
					JSONObject item = carray.getJSONObject(i);
					JSONObject choice = new JSONObject();
					choice.put("ref", item.getInt("id"));
					choice.put("text", MkkSystem.GetKeyText(item,"nm"));
					if(TournamentSelection.this.selectedCountry == item.getInt("id"))
						choice.put("selected", true);
					ligarr.put(choice);
					}
					Intent clistIntent = new Intent(TournamentSelection.this.getBaseContext(), SelectionList.class);
					clistIntent.putExtra("arr", ligarr.toString());
					clistIntent.putExtra("header", MkkSystem.GetText("Ülke Seçiniz"));
					clistIntent.putExtra("height", 343);
					startActivityForResult(clistIntent, 2000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}});
		
		btnTournament.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				try {
					JSONArray ligarr= new JSONArray();
					// tarray holds the selected country's tournaments, and is empty while no country
					// is selected.
					for (int i = 0;i < tarray.length();i++){
						JSONObject item = tarray.getJSONObject(i);
						JSONObject choice = new JSONObject();
						choice.put("ref", item.getInt("id"));
						choice.put("text", MkkSystem.GetKeyText(item,"nm"));
						if(TournamentSelection.this.selectedTournament == item.getInt("id"))
							choice.put("selected", true);
						ligarr.put(choice);
					}				

					Intent clistIntent = new Intent(TournamentSelection.this.getBaseContext(), SelectionList.class);
					clistIntent.putExtra("arr", ligarr.toString());
					clistIntent.putExtra("header", MkkSystem.GetText("Turnuva Seçiniz"));
					clistIntent.putExtra("height", 243);
					// Request code 3000 routes the picked ref back to the tournament branch of
					// onActivityResult.
					startActivityForResult(clistIntent, 3000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}});
		
		btnGoster.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Any level still at -1, for example after changing the sport without picking a
				// country again, ends the screen with RESULT_CANCELED and no extras.
				if(selectedSport != -1 && selectedCountry != -1 && selectedTournament != -1){
					Intent data = new Intent();
					data.putExtra("ss", selectedSport);
					data.putExtra("sc", selectedCountry);
					data.putExtra("st", selectedTournament);		
					setResult(RESULT_OK,data);	
				}
				else
				{
					setResult(RESULT_CANCELED);
				}
				// Finishing in both branches delivers whichever result was just set to the caller.
				TournamentSelection.this.finish();
		}});
    }
    
    // Walks the stored sport -> country -> tournament tree and updates the button labels
    void ArrayBul()
    {
		try {
			SharedPreferences settings = MkkSystem.getSharedPreferences(this.getBaseContext());
			// A missing key falls back to an empty array.
			String slist = settings.getString("slist", "[]");
			slistarray = new JSONArray(slist);
			// index stays 0 when no sport id matches, so the first sport's countries are used and
			// btnSport keeps its earlier text.
			int index = 0;
			for (int i = 0;i < slistarray.length();i++){
			     JSONObject jsnOb = slistarray.getJSONObject(i);	
			     if(jsnOb.getInt("id") == selectedSport){
			    	 
			    	 index = i;
			    	 btnSport.setText(MkkSystem.GetKeyText(jsnOb,"nm"));
			    	 break;
			     }
			}
			// From here slistarray is the country list of the chosen sport; carray keeps it for
			// the country button.
			carray = slistarray.getJSONObject(index).getJSONArray("dt");
			slistarray = carray;
			
			if(selectedCountry != -1)
			{
				// Unlike the sport lookup, a miss here is marked -1 instead of falling back to the
				// first entry.
				index = -1;
				for (int i = 0;i < slistarray.length();i++){
				     JSONObject jsnOb = slistarray.getJSONObject(i);	
				     if(jsnOb.getInt("id") == selectedCountry){
				    	 
				    	 index = i;
				    	 btnCountry.setText(MkkSystem.GetKeyText(jsnOb,"nm"));
				    	 break;
				     }
				}
				// A country id not in the sport's list gives no tournaments to pick.
				tarray = index == -1 ? new JSONArray() : slistarray.getJSONObject(index).getJSONArray("dt");
				slistarray = tarray;
				// Example: after a new country is picked, selectedTournament is -1, so the
				// tournament label resets to the prompt. A tournament id with no match leaves the
				// label unchanged.
				if(selectedTournament != -1)
				{
					for (int i = 0;i < slistarray.length();i++){
					     JSONObject jsnOb = slistarray.getJSONObject(i);	
					     if(jsnOb.getInt("id") == selectedTournament){
					    	 btnTournament.setText(MkkSystem.GetKeyText(jsnOb,"nm"));
					    	 break;
					     }
					}
				}
				else
				{
					btnTournament.setText(MkkSystem.GetText("Seçiniz"));
				}
			}
			else
			{
				// With no country chosen there are no tournaments to pick.
				tarray = new JSONArray();
				btnCountry.setText(MkkSystem.GetText("Seçiniz"));
				btnTournament.setText(MkkSystem.GetText("Seçiniz"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }	
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1000 && resultCode == RESULT_OK){
			// SelectionList returns the ref as a string, so it is parsed here. Picking the current
			// sport again changes nothing.
			int sref = Integer.parseInt(data.getStringExtra("selectedRef"));
			if(sref != selectedSport){
				selectedSport = sref;
				// A new sport invalidates the country and tournament, so both are cleared before
				// ArrayBul rebuilds carray, tarray and the labels.
				selectedCountry = -1;
				selectedTournament = -1;
				ArrayBul();
			}
		}
		if(requestCode == 2000 && resultCode == RESULT_OK){
			int cref = Integer.parseInt(data.getStringExtra("selectedRef"));
System.out.println("C burada "+cref + ", "+ selectedCountry);
			// A new country clears only the tournament; the sport stays as it is.
			if(cref != selectedCountry){
				selectedCountry = cref;
				selectedTournament = -1;
				ArrayBul();
			}
		}
		if(requestCode == 3000 && resultCode == RESULT_OK){
			int tref = Integer.parseInt(data.getStringExtra("selectedRef"));
			if(tref != selectedTournament){
				// Picking a tournament changes no lists; ArrayBul reruns only to update the
				// tournament label.
				selectedTournament = tref;
				ArrayBul();
			}
		}
	}    
}
