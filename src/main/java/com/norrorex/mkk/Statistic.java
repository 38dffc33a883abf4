/*
 * Shows one tournament's statistics as a fragment that hosts one child page (table, fixture, team
 * or player) below a league header and a page picker. The tournament ids start from the
 * "defaulttournament" preference and can be changed through a picker activity. SetupActives then
 * loads the list of available pages from the server into the static arrPages and shows the first
 * one through SetPage. The page picker opens a SelectionList built from arrPages, and the chosen
 * index comes back through onActivityResult to SetPage. Request codes 1000 and 2000 belong to the
 * two pickers, and codes from 100 to 499 are handed to the child page that owns that hundred
 * range.
 */
package com.norrorex.mkk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.SelectionList;
import com.norrorex.mkk.helper.Utility;
import com.norrorex.mkk.statistic.Fixture;
import com.norrorex.mkk.statistic.Player;
import com.norrorex.mkk.statistic.Table;
import com.norrorex.mkk.statistic.Team;
import com.norrorex.mkk.statistic.TournamentSelection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statistic extends Fragment {
	/**
	 * Static, and set to the page count each time a page list loads.
	 */
	private static int NUM_ITEMS = 4;
	/**
	 * A sport id of 0 means no tournament is chosen yet, so onCreateView fills all three ids from
	 * preferences.
	 */
	public int selectedSport;
	public int selectedCountry;
	public int selectedTournament;
	Table table;
	Fixture fixture;
	Team team;
	Player player;
	/**
	 * Static, so it is shared by every Statistic instance and kept when the view is rebuilt. It is
	 * null until the first server reply, and each reply replaces it.
	 */
	static JSONArray arrPages;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	TextView lblLeague;
	ImageView imgLeague;
	TextView lblPage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only "defaulttournament" is read from these settings. The "slist" tournament list is
		// read through MkkSystem.getSharedPreferences instead.
		settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = settings.edit();

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container the fragment has no place in a layout, so no view is built.
		if (container == null)
			return null;

		View v = inflater.inflate(R.layout.tab_statistic, container, false);
		if (selectedSport == 0) {
			// The stored value is "sport-country-tournament", split on "-", and it must hold three
			// integer parts in that order.
			String trn = settings.getString("defaulttournament", "1-12-1");
			selectedSport = Integer.parseInt(trn.split("-")[0]);
			selectedCountry = Integer.parseInt(trn.split("-")[1]);
			selectedTournament = Integer.parseInt(trn.split("-")[2]);
		}
		// The view is built again when MainActivity.SelectTab shows the tournament Current's
		// "knowledge base" stored in the ids, so the child pages of an earlier tournament are
		// dropped as after the tournament picker.
		table = null;
		fixture = null;
		team = null;
		player = null;
		Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(),
				"RobotoCondensed-Bold.ttf");
		Typeface.createFromAsset(getActivity().getAssets(),
				"RobotoCondensed-Regular.ttf");

		lblLeague = (TextView) v.findViewById(R.id.lblLeague);
		lblLeague.setTypeface(tfb);
		lblLeague.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

		imgLeague = (ImageView) v.findViewById(R.id.imgLeague);
		// The picker gets the current ids so it can open on them, and its result returns under
		// request code 2000.
		lblLeague.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), TournamentSelection.class);
				i.putExtra("ss", selectedSport);
				i.putExtra("sc", selectedCountry);
				i.putExtra("st", selectedTournament);
				startActivityForResult(i, 2000);
			}
		});

		lblPage = (TextView) v.findViewById(R.id.lblPage);
		lblPage.setTypeface(tfb);
		lblPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// Builds the page picker from arrPages. Each entry's "ref" (100, 200, 300, 400) matches
		// the request-code range onActivityResult forwards to the same child page. Clicking before
		// arrPages has loaded does nothing.
		lblPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (arrPages == null)
					return;
				try {

					JSONArray arr = new JSONArray();

					for (int i = 0; i < arrPages.length(); i++) {
						String tab = arrPages.getJSONObject(i)
								.getString("id");
						JSONObject choice = new JSONObject();

						// An id other than the four known ones gives a choice with text only, with
						// no image and no "ref".
						if (tab.equals("table")) {
							choice.put("img", "puant2");
							choice.put("ref", 100);
						} else if (tab.equals("fixture")) {
							choice.put("img", "rekabet2");
							choice.put("ref", 200);
						} else if (tab.equals("team")) {
							choice.put("img", "form2");
							choice.put("ref", 300);
						} else if (tab.equals("player")) {
							choice.put("img", "kadro2");
							choice.put("ref", 400);
						}
						choice.put("text",
								MkkSystem.GetKeyText(arrPages.getJSONObject(i),
										"nm"));
						arr.put(choice);
					}

					Intent i = new Intent(getActivity(), SelectionList.class);
					i.putExtra("arr", arr.toString());
					i.putExtra("header", lblLeague.getText());
					i.putExtra("height", 243);

					// The chosen row's index returns under 1000 and is passed straight to SetPage,
					// so the rows must keep the order of arrPages.
					startActivityForResult(i, 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		SetupActives();

		return v;
	}

	/**
	 * With no connection, shows an error whose first action retries this method and whose second
	 * does nothing. Otherwise it sets the header and the flag image (the drawable named "b" plus
	 * the country id), then requests the page list for the three ids.
	 */
	public void SetupActives() {
		if (!Utility.IsConnected(getActivity())) {
			Utility.ConnectionError(getActivity(), new Runnable() {

				@Override
				public void run() {
					SetupActives();
				}
			}, new Runnable() {

				@Override
				public void run() {
				}
			});
		} else {
			SharedPreferences settings = MkkSystem
					.getSharedPreferences(getActivity());
			String slist = settings.getString("slist", "[]");

			// The key passed to GetLigAdi has the same "sport-country-tournament" form as the
			// default preference, and the names are looked up in the stored slist JSON.
			lblLeague.setText(Utility.GetLigAdi(selectedSport + "-"
					+ selectedCountry + "-" + selectedTournament, slist));
			imgLeague.setImageResource(getResources().getIdentifier(
					"b" + selectedCountry, "drawable",
					getActivity().getPackageName()));

			String link = "views/active.php?sportId=" + selectedSport
					+ "&countryId=" + selectedCountry + "&tournamentId="
					+ selectedTournament;
			Utility.GetDataFromServer(getActivity(), link,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								System.out.println("tamam");
								// A reply that arrives after the fragment has left its activity has no
								// screen to show.
								if (getActivity() == null)
									return;
								Utility.HideLoading(getActivity());

								// A reply that is not a JSON array throws here and is only logged.
								// The old arrPages, NUM_ITEMS and the current page then stay as
								// they were.
								arrPages = new JSONArray(response);
								NUM_ITEMS = arrPages.length();

								// An empty array makes the JSON read in SetPage(0) fail, which is
								// only logged, so the page area is left unchanged.
								SetPage(0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Reads entry page of arrPages, sets the picker label to its "nm" text and swaps the matching
	 * child fragment into lytPage. An index outside arrPages throws JSONException, which is only
	 * logged. An id other than the four known ones changes only the label.
	 */
	public void SetPage(int page) {

		try {
			String id = arrPages.getJSONObject(page).getString("id");
			lblPage.setText(MkkSystem.GetKeyText(arrPages.getJSONObject(page),
					"nm"));

			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();

			// Each child page is created once and reused on later switches until onActivityResult
			// clears them. A reply may arrive after the activity saved its state (sent to the
			// background); the page is committed anyway, as every load builds it again.
			if (id.equals("table")) {
				if (table == null)
					table = new Table();
				ft.replace(R.id.lytPage, table).commitAllowingStateLoss();

			}
			if (id.equals("fixture")) {
				if (fixture == null)
					fixture = new Fixture();
				ft.replace(R.id.lytPage, fixture).commitAllowingStateLoss();
			}
			if (id.equals("team")) {
				if (team == null)
					team = new Team();
				ft.replace(R.id.lytPage, team).commitAllowingStateLoss();

			}
			if (id.equals("player")) {
				if (player == null)
					player = new Player();
				ft.replace(R.id.lytPage, player).commitAllowingStateLoss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			int selectedIndex = data.getIntExtra("selectedIndex", -1);
			SetPage(selectedIndex);
		}
		// A missing extra gives -1. Dropping the four children makes the next SetPage create fresh
		// pages for the new tournament once SetupActives has reloaded the list.
		if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
			selectedSport = data.getIntExtra("ss", -1);
			selectedCountry = data.getIntExtra("sc", -1);
			selectedTournament = data.getIntExtra("st", -1);

			SharedPreferences settings = MkkSystem
					.getSharedPreferences(getActivity());
			String slist = settings.getString("slist", "[]");

			lblLeague.setText(Utility.GetLigAdi(selectedSport + "-"
					+ selectedCountry + "-" + selectedTournament, slist));

			table = null;
			fixture = null;
			team = null;
			player = null;

			SetupActives();
		}

		// Results under a code in a page's hundred range go to the fragment held in that page's
		// field, matching the "ref" values given to the page picker.
		if (requestCode >= 100 && requestCode < 200) {
			table.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode >= 200 && requestCode < 300) {
			fixture.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode >= 300 && requestCode < 400) {
			team.onActivityResult(requestCode, resultCode, data);

		}

		if (requestCode >= 400 && requestCode < 500) {
			player.onActivityResult(requestCode, resultCode, data);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
