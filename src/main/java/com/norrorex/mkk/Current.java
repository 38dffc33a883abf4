/*
 * Shows the current football or basketball matches as an expandable list, grouped either by
 * tournament or by kickoff time and filtered by whether each match counts as upcoming, live or
 * finished. RefreshList reads a match map from MkkSystem, skips hidden tournaments, classifies
 * each match by its dr value and its times against MkkSystem.serverDate, and stores the groups in
 * cMap, which the inner ExpandableAdapter reads directly to draw headers and rows. The five view
 * flags are saved to default SharedPreferences by saveStates on pause and restored by loadStates,
 * and toggleButton and radioButton change them and then refresh. Tapping a tournament header opens
 * SelectionList for a result, and onActivityResult applies the choice to the hidden-tournament,
 * priority and default-tournament preferences before refreshing; tapping a match fetches its
 * details and opens Detail.
 */
package com.norrorex.mkk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorex.ls.R;
import com.norrorex.mkk.detail.Detail;
import com.norrorex.mkk.helper.MacDurumu;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.SelectionList;
import com.norrorex.mkk.helper.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Current extends Fragment {
	/**
	 * Default preferences hold the flags under currentviewstates.*, hidden tournaments under
	 * hiddentournaments0 and hiddentournaments1, priorities under oncelikliler and the chosen
	 * tournament under defaulttournament; every write through editor here is followed by commit.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	/**
	 * Maps each group key to a JSONArray of match objects. RefreshList replaces it, and the
	 * adapter reads it on every call, so this field is what the list draws from.
	 */
	SortedMap cMap;
	/**
	 * Created in onCreateView; RefreshList calls it, so RefreshList can only run after the view
	 * exists.
	 */
	ExpandableAdapter adapter;
	ExpandableListView list;
	/**
	 * True reads MkkSystem.FootballList and the hiddentournaments0 key, false reads BasketballList
	 * and hiddentournaments1.
	 */
	boolean football;
	/**
	 * True groups by the la text plus tournament code with priority prefixes; false groups by
	 * kickoff time.
	 */
	boolean league;
	/**
	 * result, live and next decide which classified matches RefreshList keeps; all three true is
	 * the all-matches choice of the radio group.
	 */
	boolean result;
	boolean live;
	boolean next;
	boolean loaded = false;
	String reklamData = "";
	/**
	 * Visible only when RefreshList finds no group other than the advertising one.
	 */
	TextView txMacYok;

	@SuppressWarnings("rawtypes")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = settings.edit();
		// The flags are read here and again in onCreateView, where a first run with no stored key
		// switches all of them on instead.
		loadStates();
		// An empty map keeps the adapter's counts at zero until the first RefreshList.
		this.cMap = new TreeMap();
	}

	/**
	 * Rebuilds the groups on every call and never updates them in place; the header buttons,
	 * onResume and onActivityResult all end in this method.
	 */
	@SuppressWarnings("unchecked")
	public void RefreshList() {
		final TreeMap maclar = new TreeMap();
		// cMap points at the new empty map and the adapter is notified before filling, so no group
		// from the previous filter stays on screen while the loop runs.
		this.cMap = maclar;
		adapter.notifyDataSetChanged();

		SortedMap<String, JSONObject> tempMap = null;
		if (this.football) {
			tempMap = MkkSystem.FootballList;
		} else {
			tempMap = MkkSystem.BasketballList;
		}

		try {
			Object[] keys = tempMap.keySet().toArray();
			// Keys of this object are tournament codes compared with each match's ba; the suffix 0
			// or 1 must agree with the one onActivityResult writes.
			JSONObject listDisabled = new JSONObject(
					settings.getString("hiddentournaments"
							+ (this.football ? 0 : 1), "{}"));
			for (int i = 0; i < keys.length; i++) {
				JSONObject mac = tempMap.get(keys[i]);
				String ba = mac.getString("ba");
				if (listDisabled.has(ba))
					continue;

				int dr = mac.getInt("dr");
				// ekle starts false and each later test overwrites it, so the last rule that
				// matches wins; a dr value in none of the lists stays hidden unless a time window
				// below applies.
				boolean ekle = false;
				if (dr == MacDurumu.MD_BEKLIYOR)
					ekle = next;
				if (dr == MacDurumu.MD_ILK_YARI || dr == MacDurumu.MD_IKINCI_YARI || dr == MacDurumu.MD_DEVRE_ARASI
						|| dr == MacDurumu.MD_UZATMALARA_KALDI || dr == MacDurumu.MD_UZATMALAR_ILK_YARI || dr == MacDurumu.MD_UZATMALAR_DEVRE_ARASI
						|| dr == MacDurumu.MD_UZATMALAR_IKINCI_YARI || dr == MacDurumu.MD_PENALTILARA_KALDI || dr == MacDurumu.MD_PENALTILAR
						|| dr == MacDurumu.MD_DURDURULDU || dr == MacDurumu.MD_BIRINCI_CEYREK || dr == MacDurumu.MD_IKINCI_CEYREK
						|| dr == MacDurumu.MD_UCUNCU_CEYREK || dr == MacDurumu.MD_DORDUNCU_CEYREK)
					ekle = live;
				// Finished and postponed states follow the result filter, except that within 5
				// minutes (300000 ms) after the shifted mb time they follow the live filter
				// instead.
				if (dr == MacDurumu.MD_TAMAMLANDI || dr == MacDurumu.MD_UZATMALARLA_BITTI || dr == MacDurumu.MD_PENALTILARLA_TAMAMLANDI || dr == MacDurumu.MD_ERTELENDI) {
					ekle = result;
					if (!mac.getString("mb").equals("")) {
						// The parsed time is shifted by the device time zone's offset at the
						// current moment; tr below and getChildView apply the same shift, so all
						// comparisons use it consistently.
						long trb = MkkSystem.dateFormatter.parse(
								mac.getString("mb")).getTime()
								+ TimeZone.getDefault().getOffset(
										new Date().getTime());
						if (MkkSystem.serverDate.getTimeInMillis() < (trb + 300000))
							ekle = live;
					}
				}
				long tr = MkkSystem.dateFormatter
						.parse(mac.getString("tr")).getTime()
						+ TimeZone.getDefault().getOffset(
								new Date().getTime());
				// From 15 minutes (900000 ms) before tr to 30 minutes (1800000 ms) after it, the
				// live filter decides whatever dr says; for example, a waiting match 10 minutes
				// before tr first gets next, then this window makes it show only when live is on.
				if (MkkSystem.serverDate.getTimeInMillis() > tr - 900000
						&& MkkSystem.serverDate.getTimeInMillis() < tr + 1800000)
					ekle = live;
				// More than 3 hours (10800000 ms) after tr the result filter decides, overriding
				// even a live dr; this cannot clash with the window above, which ends at 30
				// minutes.
				if (MkkSystem.serverDate.getTimeInMillis() > tr + 10800000)
					ekle = result;
				if (!ekle)
					continue;

				String mptip = null;
				if (this.league) {
					mptip = MkkSystem.GetKeyText(mac, "la");
				} else {
					// In time mode the key starts with tr in milliseconds; keys compare as
					// strings, so chronological order holds while all tr values have the same
					// digit count.
					mptip = tr + "";
				}
				mptip = mptip + "#" + mac.getString("ba");
				if (this.league) {
					try {
						int sira = 0;
						String oncelik = settings.getString("oncelikliler", "{}");
						JSONObject onc = new JSONObject(oncelik);
						if (onc.has(mac.getString("ba")))
							sira = onc.getInt(mac.getString("ba"));
						// Priority 1 adds three leading spaces, 2 adds two and 3 adds one;
						// getGroupView trims them off before showing the header.
						mptip = (sira == 1 ? "   " : sira == 2 ? "  "
								: sira == 3 ? " " : "") + mptip;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A match whose key already exists is appended to that group's array, so a group
				// collects every match sharing the tournament, or the kickoff time, and the code.
				if (!maclar.containsKey(mptip)) {
					JSONArray arr = new JSONArray();
					arr.put(mac);
					maclar.put(mptip, arr);
				} else {
					JSONArray ar = (JSONArray) maclar.get(mptip);
					ar.put(mac);
					maclar.remove(mptip);
					maclar.put(mptip, ar);
				}
			}
			// reklam ekle
			if (MkkSystem.curadvbaslik != null) {
				// The advertising group holds a single pseudo match with only id 99999, which
				// getChildView detects to show a WebView row; its four-space prefix is longer than
				// any priority prefix, and getGroupView treats position 0 as this group whenever
				// curadvbaslik is set.
				JSONArray arr = new JSONArray();
				arr.put(new JSONObject("{ \"id\" : \"99999\" }"));
				maclar.put("    " + MkkSystem.curadvbaslik, arr);
			}
			// bitis - reklam ekle
			this.cMap = maclar;
			// Notifying again after the loop makes the adapter recount the now filled map.
			adapter.notifyDataSetChanged();
			// The advertising group alone counts as no matches.
			if (maclar.size() == (MkkSystem.curadvbaslik != null ? 1 : 0)) {
				txMacYok.setVisibility(View.VISIBLE);
				String durum = "";
				// Only when one or two filters are on does the message name a state; each later if
				// overwrites durum, so with live and result both on it names the completed
				// matches.
				if (!this.live || !this.result || !this.next) {
					if (this.live)
						durum = MkkSystem.GetText("canlı");
					if (this.next)
						durum = MkkSystem.GetText("oynanacak");
					if (this.result)
						durum = MkkSystem.GetText("tamamlanmış");
				}
				txMacYok.setText(MkkSystem.GetText(
						"Şuan karşılaşması bulunmamaktadır.", "drm=" + durum,
						"type="
								+ (this.football ? MkkSystem
										.GetText("futbol") : MkkSystem
										.GetText("basketbol"))));
			} else {
				txMacYok.setText("");
				txMacYok.setVisibility(View.GONE);
			}

			// Every group is expanded after each rebuild, since a group click never toggles
			// expansion.
			int len = adapter.getGroupCount();
			for (int i = 0; i < len; i++) {
				list.expandGroup(i);
			}

		} catch (JSONException e) {
			// A failure on any match stops the loop there; cMap already refers to the partly
			// filled map, but the second notify, the empty message and the expansion are skipped.
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// Saving on pause stores the flags changed by the header buttons since the last save.
		saveStates();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// RefreshList needs the views from onCreateView, which has run by onResume; a null
		// FootballList is taken as no match data yet, and the list then stays as it was.
		if (MkkSystem.FootballList != null) {
			RefreshList();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container no view is built and the fragment shows nothing.
		if (container == null)
			return null;
		Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(),
				"RobotoCondensed-Bold.ttf");

		View view = inflater.inflate(R.layout.tab_current, container, false);

		// The map passed here is not used; the adapter reads cMap, which holds an empty map until
		// RefreshList runs from onResume.
		adapter = new ExpandableAdapter(inflater, new TreeMap());
		list = (ExpandableListView) view.findViewById(R.id.tbMatches);
		txMacYok = (TextView) view.findViewById(R.id.txMacYok);
		txMacYok.setTypeface(tfb);
		txMacYok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		final RelativeLayout vHeader = (RelativeLayout) view
				.findViewById(R.id.vHeader);
		Button btnSearch = (Button) view.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Search.class);
				startActivity(intent);
			}
		});

		// The football key is missing before the first save; the first run turns every flag on,
		// selects children 0, 1 and 3 of the header, and stores them.
		if (!settings.contains("currentviewstates.football")) {
			this.next = this.live = this.result = this.league = this.football = true;
			vHeader.getChildAt(0).setSelected(true);
			vHeader.getChildAt(1).setSelected(true);
			vHeader.getChildAt(3).setSelected(true);
			saveStates();
		} else {
			loadStates();

			vHeader.getChildAt(0).setSelected(this.football);
			vHeader.getChildAt(1).setSelected(this.league);
			// Child 3 stands for all three states at once; otherwise children 4, 5 and 6 show
			// next, live and result separately, so with only live on just child 5 is selected.
			if (this.result && this.live && this.next)
				vHeader.getChildAt(3).setSelected(true);
			else {
				vHeader.getChildAt(4).setSelected(this.next);
				vHeader.getChildAt(5).setSelected(this.live);
				vHeader.getChildAt(6).setSelected(this.result);
			}
		}

		list.setAdapter(adapter);
		list.setGroupIndicator(null);
		int len = adapter.getGroupCount();
		for (int i = 0; i < len; i++) {
			list.expandGroup(i);
		}
		list.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The click returns true in both branches, so groups never collapse. In tournament
				// mode it opens the options list for a group with a tournament code after "#"; the
				// advertising group has none. Its ref codes are handled in onActivityResult.
				if (league && adapter.getGroup(groupPosition).toString().split("#").length > 1) {
					// The part before "#" keeps any leading priority spaces, and that text is sent
					// as both the header and baslik.
					String baslik = adapter.getGroup(groupPosition).toString();
					final String kod = baslik.split("#")[1];
					try {
						String oncelik = settings.getString("oncelikliler",
								"{}");
						JSONObject onc = new JSONObject(oncelik);

						JSONArray arr = new JSONArray();
						JSONObject item;
						item = new JSONObject();
						item.put("img", "cup2");
						item.put("text", MkkSystem.GetText("Bilgi Bankasına Git"));
						item.put("ref", 100);
						arr.put(item);
						item = new JSONObject();
						item.put("img", "invisible");
						item.put("text", MkkSystem.GetText("Turnuvayı Gösterme"));
						item.put("ref", 200);
						arr.put(item);
						item = new JSONObject();
						item.put("img", "star2");
						item.put("text", MkkSystem.GetText("Turnuvayı Varsayılan Yap"));
						item.put("ref", 300);
						arr.put(item);
						
						int sira = 0;
						// sira is 0 when the tournament has no priority, so all three priority
						// rows then offer setting it.
						if (onc.has(kod)) sira = onc.getInt(kod);
						
						// The row for the tournament's current priority becomes a remove row with
						// ref 900, and the other two keep refs 401 to 403; with sira 2, for
						// example, the rows carry 401, 900 and 403.
						item = new JSONObject();
						if (sira == 1) {
							item.put("img", "oncx");
							item.put("text", MkkSystem.GetText("Önceliği Kaldır"));
							item.put("ref", 900);
						} else {
							item.put("img", "onc1");
							item.put("text", MkkSystem.GetText("1. Öncelik"));
							item.put("ref", 401);
						}
						arr.put(item);
						item = new JSONObject();
						if (sira == 2) {
							item.put("img", "oncx");
							item.put("text", MkkSystem.GetText("Önceliği Kaldır"));
							item.put("ref", 900);
						} else {
							item.put("img", "onc2");
							item.put("text", MkkSystem.GetText("2. Öncelik"));
							item.put("ref", 402);
						}
						arr.put(item);
						item = new JSONObject();
						if (sira == 3) {
							item.put("img", "oncx");
							item.put("text", MkkSystem.GetText("Önceliği Kaldır"));
							item.put("ref", 900);
						} else {
							item.put("img", "onc3");
							item.put("text", MkkSystem.GetText("3. Öncelik"));
							item.put("ref", 403);
						}
						arr.put(item);
						
						// Refered Object
						final JSONObject bs = new JSONObject();
						bs.put("baslik", baslik.split("#")[0]);
						bs.put("kod", baslik.split("#")[1]);
						Intent intent = new Intent(getActivity(),
								SelectionList.class);
						intent.putExtra("arr", arr.toString());
						intent.putExtra("refObject", bs.toString());
						intent.putExtra("header", baslik.split("#")[0]);
						intent.putExtra("height", 365);
						// Request code 1000 is the only one onActivityResult acts on.
						startActivityForResult(intent, 1000);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		list.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				GoToMatch(groupPosition, childPosition);
				// Returning false leaves the click unconsumed after GoToMatch has run.
				return false;
			}
		});
		adapter.notifyDataSetChanged();
		return view;
	}

	public void GoToMatch(final int group, final int child) {
		// Without a connection the error dialog gets a retry action that calls this method again
		// with the same positions, and a no-op action.
		if (!Utility.IsConnected(getActivity())) {
			Utility.ConnectionError(getActivity(), new Runnable() {
				public void run() {
					GoToMatch(group, child);
				}
			}, new Runnable() {
				public void run() {
				}
			});
		} else {
			try {
				// The advertising row's object has no mk key, so getString throws and the click
				// ends in the catch without opening anything.
				JSONObject mac = (JSONObject) adapter.getChild(group, child);
				String link = "det.php?mid=" + mac.getString("mk") + "-"
						+ mac.getString("id");
				// The request path joins mk and id with "-", the same pair that forms the
				// favourite key in getChildView, and the returned string is passed on as detstr.
				String detstr = Utility.GetSyncDataFromServer(getActivity(),
						link, true);
				Intent det = new Intent(getActivity(), Detail.class);
				det.putExtra("detstr", detstr);
				startActivity(det);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void radioButton(final View v) {
		// runOnUiThread runs the action immediately when the caller is already on the UI thread,
		// so in that case the flags are set before RefreshList below reads them.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout r = (RelativeLayout) v.getParent();
				// Children from index 2 on form the radio group; the sport and ordering toggles at
				// 0 and 1 keep their selection.
				for (int i = 2; i < r.getChildCount(); i++) {
					View vi = r.getChildAt(i);
					vi.setSelected(false);
				}
				v.setSelected(true);
				// Tags 201, 202 and 203 set exactly one of result, live and next; 204 sets all
				// three.
				result = v.getTag().equals("201");
				live = v.getTag().equals("202");
				next = v.getTag().equals("203");
				if (v.getTag().equals("204"))
					next = live = result = true;
				// The toast checks all three first, so the all-matches choice is not reported as
				// one of the single filters.
				if (result && live && next)
					Utility.ShowToast(getActivity(), R.drawable.tumu1,
							MkkSystem.GetText("Tüm Maçlar"), Toast.LENGTH_SHORT);
				else if (result)
					Utility.ShowToast(getActivity(), R.drawable.tamam1,
							MkkSystem.GetText("Tamamlanmış Maçlar"), Toast.LENGTH_SHORT);
				else if (live)
					Utility.ShowToast(getActivity(), R.drawable.canli1,
							MkkSystem.GetText("Canlı Maçlar"), Toast.LENGTH_SHORT);
				else if (next)
					Utility.ShowToast(getActivity(), R.drawable.sirada1,
							MkkSystem.GetText("Oynanacak Maçlar"), Toast.LENGTH_SHORT);
			}
		});
		// The new filter applies to the list only through this rebuild.
		RefreshList();
	}

	public void toggleButton(final View v) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				v.setSelected(!v.isSelected());
				// Tag 101 switches the sport, and false means basketball; tag 102 switches between
				// tournament and time grouping.
				if (v.getTag().equals("101")) {
					football = v.isSelected();
					if (football)
						Utility.ShowToast(getActivity(), R.drawable.futbol,
								MkkSystem.GetText("Futbol Maçları"), Toast.LENGTH_SHORT);
					else
						Utility.ShowToast(getActivity(), R.drawable.basketbol,
								MkkSystem.GetText("Basketbol Maçları"), Toast.LENGTH_SHORT);
				}
				if (v.getTag().equals("102")) {
					league = v.isSelected();
					if (league)
						Utility.ShowToast(getActivity(), R.drawable.bayrak,
								MkkSystem.GetText("Turnuvaya Göre Sıralı"), Toast.LENGTH_SHORT);
					else
						Utility.ShowToast(getActivity(), R.drawable.saat,
								MkkSystem.GetText("Maç Saatine Göre Sıralı"), Toast.LENGTH_SHORT);
				}
			}
		});
		// Switching sport also switches the hidden-tournament key RefreshList reads.
		RefreshList();
	}

	public void toggleSearch(final View v) {
		// Only writes a line to standard output; the search screen opens from btnSearch's listener
		// in onCreateView.
		System.out.println("Arama Aç");
	}

	public void saveStates() {
		editor.putBoolean("currentviewstates.football", football);
		editor.putBoolean("currentviewstates.league", league);
		editor.putBoolean("currentviewstates.result", result);
		editor.putBoolean("currentviewstates.live", live);
		editor.putBoolean("currentviewstates.next", next);
		// commit writes synchronously, so the flags are stored before onPause returns.
		editor.commit();
	}

	public void loadStates() {
		// Every flag defaults to false when its key is missing; onCreateView replaces that case
		// with all true on first run.
		this.football = settings.getBoolean("currentviewstates.football", false);
		this.league = settings.getBoolean("currentviewstates.league", false);
		this.result = settings.getBoolean("currentviewstates.result", false);
		this.live = settings.getBoolean("currentviewstates.live", false);
		this.next = settings.getBoolean("currentviewstates.next", false);
	}

	/**
	 * kod must hold at least three dash-separated integers, for example 1-5-20 gives sport 1,
	 * country 5 and tournament 20; fewer parts or a non-number throws, and nothing here catches
	 * it.
	 */
	public void BilgiBankasinaGit(String kod) {
		MainActivity main = (MainActivity) getActivity();
		// The Statistic fragment is created on first use and kept on MainActivity, so its
		// selection survives between visits.
		if (main.statistic == null)
			main.statistic = new Statistic();
		main.statistic.selectedSport = Integer.parseInt(kod.split("-")[0]);
		main.statistic.selectedCountry = Integer.parseInt(kod.split("-")[1]);
		main.statistic.selectedTournament = Integer.parseInt(kod.split("-")[2]);
		// Clearing table before switching to tab 2 makes the statistics screen work from the new
		// selection.
		main.statistic.table = null;
		main.SelectTab(2);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			try {
				// selectedRef comes back as a string and must parse as one of the refs built in
				// onGroupClick.
				int ref = Integer.parseInt(data.getStringExtra("selectedRef"));
				final JSONObject refObject = new JSONObject(data.getStringExtra("refObject"));
				String oncelik = settings.getString("oncelikliler", "{}");
				JSONObject onc = new JSONObject(oncelik);
				switch (ref) {
					case 100: // Bilgi Bankası'na Git
						BilgiBankasinaGit(refObject.getString("kod"));
						return;
					case 200: // Turnuvayı Gösterme
						// The suffix is 0 when the first part of kod is 1 and 1 for any other
						// value, matching the football and basketball keys RefreshList reads; the
						// code is stored as both key and value.
						JSONObject listDisabled = new JSONObject(
								settings.getString("hiddentournaments"
										+ (Integer.parseInt(refObject.getString("kod").split("-")[0]) == 1 ? 0 : 1), "{}"));
						listDisabled.put(refObject.getString("kod"), refObject.getString("kod"));
						editor.putString("hiddentournaments"
								+ (Integer.parseInt(refObject.getString("kod").split("-")[0]) == 1 ? 0 : 1), listDisabled.toString());
						editor.commit();
						break;
					case 300: // Varsayılan Turnuva
						// Both 100 and 300 leave the screen through BilgiBankasinaGit and return
						// before RefreshList.
						editor.putString("defaulttournament", refObject.getString("kod"));
						editor.commit();
						BilgiBankasinaGit(refObject.getString("kod"));
						return;
					case 401:
					case 402:
					case 403: // 1, 2 veya 3. Öncelik
						// Refs 401 to 403 store priorities 1 to 3, for example 402 minus 400 gives
						// 2; other tournaments may hold the same priority.
						onc.put(refObject.getString("kod"), ref - 400);
						editor.putString("oncelikliler", onc.toString());
						editor.commit();
						break;
					case 900: // Önceliği Kaldır
						onc.remove(refObject.getString("kod"));
						editor.putString("oncelikliler", onc.toString());
						editor.commit();
						break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached after the three break cases, an unknown ref and a JSON failure, so the list
			// always reflects the updated preferences then.
			RefreshList();	
		}
	    // super runs for every request code and result, including the one handled above.
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Adapter
	public static class ViewHolder {
		/**
		 * Row holder for match rows; getChildView tells it apart from WebViewHolder by the tag's
		 * class before reusing a view.
		 */
		TextView lblT1;
		TextView lblT2;
		TextView lblScore;
		TextView lblFH;
		TextView lblDay;
		TextView lblHour;
		TextView lblMin;
		TextView lblCode;
		TextView lblKr1;
		TextView lblKr2;
		ImageView ivFav;
		ImageView imgKr1;
		ImageView imgKr2;
		LinearLayout vDate;
		LinearLayout vFav;
	}

	public static class WebViewHolder {
		/**
		 * Holds the WebView of the advertising row.
		 */
		WebView web;
	}

	/**
	 * Inner class that reads the fragment's cMap, settings, league flag and activity directly; the
	 * typefaces below call getActivity during construction, so it is built only once the fragment
	 * is attached.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter {
		LayoutInflater inflater;
		Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(),
				"RobotoCondensed-Bold.ttf");
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"RobotoCondensed-Regular.ttf");

		@SuppressWarnings("rawtypes")
		public ExpandableAdapter(LayoutInflater ainflater, SortedMap smap) {
			inflater = ainflater;
		}

		@Override
		public int getGroupCount() {
			// One group per key of cMap, advertising group included.
			return cMap.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			JSONArray arr = (JSONArray) cMap.get(getGroup(groupPosition));
			return arr.length();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Each call copies and sorts all keys with EncodeChar and a case-insensitive compare;
			// group counts, headers and children stay aligned only because they all resolve
			// positions through this method.
			Object array[] = cMap.keySet().toArray();
			Arrays.sort(array, new Comparator<Object>() {
				public int compare(Object e1, Object e2) {
					String entry1 = Utility.EncodeChar((String) e1);
					String entry2 = Utility.EncodeChar((String) e2);
					return entry1.compareToIgnoreCase(entry2);
				}
			});
			return array[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			JSONArray arr = (JSONArray) cMap.get(getGroup(groupPosition));
			// A failed lookup returns an empty string instead of a match object.
			Object o = "";
			try {
				o = arr.get(childPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return o;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Both ids are 0 and hasStableIds is false, so the list tracks groups and children by
			// position only.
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

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.line_match_header, null);
			}
			String group = getGroup(groupPosition).toString();

			ImageView imgHeader = (ImageView) convertView
					.findViewById(R.id.imgHeader);
			ImageView imgOncelik = (ImageView) convertView
					.findViewById(R.id.imgOncelik);
			TextView lblHeader = (TextView) convertView
					.findViewById(R.id.lblHeader);
			lblHeader.setTypeface(tfb);
			lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			// Position 0 is taken as the advertising group whenever curadvbaslik is set, which
			// relies on its four-space key sorting first.
			if (MkkSystem.curadvbaslik != null && groupPosition == 0) {
				lblHeader.setText(group.trim());
				imgHeader.setImageResource(R.drawable.b10);
			} else {
				if (league) {
					// The header image is named from the second dash part of the tournament code,
					// for example 1-5-20 gives b5; a key with nothing after "#" uses b10.
					String ba = "b"
							+ (group.split("#", -1)[1].equals("") ? "10"
									: group.split("#")[1].split("-")[1]);
					// getIdentifier returns 0 when no drawable has that name.
					int bid = getResources().getIdentifier(ba, "drawable",
							getActivity().getPackageName());
					imgHeader.setImageResource(bid);
					try {
						String oncelik = settings.getString("oncelikliler",
								"{}");
						JSONObject onc = new JSONObject(oncelik);
						// split with limit -1 keeps a trailing empty part, so index 1 exists even
						// when the key ends in "#".
						if (onc.has(group.split("#", -1)[1])) {
							int sira = onc.getInt(group.split("#", -1)[1]);
							imgOncelik.setImageResource(getResources()
									.getIdentifier("onc" + sira, "drawable",
											getActivity().getPackageName()));
							System.out.println("onc" + sira);
						} else {
							imgOncelik.setImageResource(0);
						}
						// Trimming drops the priority spaces from the shown title.
						lblHeader.setText(group.split("#")[0].trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					imgHeader.setImageResource(R.drawable.clock);
					SimpleDateFormat simp = new SimpleDateFormat(
							"dd MMMM EEEE HH:mm");
					// In time mode the header is the group's tr value, formatted in the default
					// locale and time zone.
					lblHeader.setText(simp.format(new Date(Long.parseLong(group
							.split("#")[0]))));
				}
			}
			return convertView;
		}

		@SuppressWarnings("rawtypes")
		@SuppressLint({ "ViewHolder", "InflateParams", "SimpleDateFormat" })
		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder = null;
				WebViewHolder wholder = null;
				final JSONObject mac = (JSONObject) getChild(groupPosition,
						childPosition);

				// The id 99999 marks the advertising pseudo match added by RefreshList.
				if (mac.getString("id").equals("99999")) {
					if (convertView != null) {
						// A recycled view whose tag has the other holder class is discarded, so
						// advertising and match rows never share a layout.
						if (!convertView.getTag().getClass()
								.equals(WebViewHolder.class))
							convertView = null;
					}
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.line_www_row,
								null);
						wholder = new WebViewHolder();
						wholder.web = (WebView) convertView
								.findViewById(R.id.curadv);
						// curadvyuk is treated as dp and multiplied by the screen density, for
						// example 50 at density 2.0 gives 100 pixels.
						convertView
								.setLayoutParams(new AbsListView.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										(int) (MkkSystem.curadvyuk * getResources()
												.getDisplayMetrics().density)));
						convertView.setTag(wholder);
					} else {
						wholder = (WebViewHolder) convertView.getTag();
					}
				} else {
					if (convertView != null) {
						if (!convertView.getTag().getClass()
								.equals(ViewHolder.class))
							convertView = null;
					}
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.line_match_row,
								null);
						holder = new ViewHolder();
						holder.lblT1 = (TextView) convertView
								.findViewById(R.id.lblT1);
						holder.lblT1.setTypeface(tfb);
						holder.lblT1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
						holder.lblT2 = (TextView) convertView
								.findViewById(R.id.lblT2);
						holder.lblT2.setTypeface(tfb);
						holder.lblT2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
						holder.lblScore = (TextView) convertView
								.findViewById(R.id.lblScore);
						holder.lblScore.setTypeface(tfb);
						holder.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_SP,
								22);
						holder.lblFH = (TextView) convertView
								.findViewById(R.id.lblFH);
						holder.lblFH.setTypeface(tfb);
						// setTextSize without a unit uses sp, as the other calls here do
						// explicitly.
						holder.lblFH.setTextSize(8);
						holder.lblDay = (TextView) convertView
								.findViewById(R.id.lblDay);
						holder.lblDay.setTypeface(tfb);
						holder.lblDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
						holder.lblHour = (TextView) convertView
								.findViewById(R.id.lblHour);
						holder.lblHour.setTypeface(tfb);
						holder.lblHour.setTextSize(TypedValue.COMPLEX_UNIT_SP,
								9);
						holder.lblMin = (TextView) convertView
								.findViewById(R.id.lblMin);
						holder.lblMin.setTypeface(tfb);
						holder.lblMin.setTextSize(TypedValue.COMPLEX_UNIT_SP,
								10);
						holder.vDate = (LinearLayout) convertView
								.findViewById(R.id.vDate);
						holder.vFav = (LinearLayout) convertView
								.findViewById(R.id.vFav);
						holder.ivFav = (ImageView) convertView
								.findViewById(R.id.ivFav);
						holder.lblCode = (TextView) convertView
								.findViewById(R.id.lblCode);
						holder.lblCode.setTypeface(tfb);
						holder.lblCode.setTextSize(TypedValue.COMPLEX_UNIT_SP,
								9);
						holder.imgKr1 = (ImageView) convertView
								.findViewById(R.id.imgKr1);
						holder.lblKr1 = (TextView) convertView
								.findViewById(R.id.lblKr1);
						holder.lblKr1.setTypeface(tf);
						holder.imgKr2 = (ImageView) convertView
								.findViewById(R.id.imgKr2);
						holder.lblKr2 = (TextView) convertView
								.findViewById(R.id.lblKr2);
						holder.lblKr2.setTypeface(tf);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
				}
				if (mac.getString("id").equals("99999")) {
					// The URL is loaded again each time the row is bound, including on a recycled
					// view.
					wholder.web.loadUrl(MkkSystem.curadvurl);
				} else {
					// The listener is set on every bind so a recycled row adds the match it now
					// shows.
					holder.vFav.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MainActivity main = (MainActivity) getActivity();
							main.addToFavorites(mac);
						}
					});
					// All three time labels start hidden, and only the branch chosen below shows
					// one again, which clears anything left from a recycled row.
					holder.lblDay.setVisibility(View.GONE);
					holder.lblHour.setVisibility(View.GONE);
					holder.lblMin.setVisibility(View.GONE);
					// Score
					int dr = mac.getInt("dr");
					// Waiting and postponed matches show a bare dash; otherwise sa is shown with
					// spaced dashes, for example 2-1 becomes 2 - 1.
					if (dr == MacDurumu.MD_BEKLIYOR || dr == MacDurumu.MD_ERTELENDI)
						holder.lblScore.setText(" - ");
					else
						holder.lblScore.setText(mac.getString("sa").replace(
								"-", " - "));
					// İY
					if (dr <= MacDurumu.MD_ILK_YARI) {
						// dr is compared by numeric value, so every state whose constant is at or
						// below MD_ILK_YARI shows no iy text.
						holder.lblFH.setText("");
					} else
						holder.lblFH.setText(mac.getString("iy"));
					// A tp of 2 gets the smaller 14sp score text, any other value 22sp.
					if (mac.getInt("tp") == 2) {
						holder.lblScore.setTextSize(
								TypedValue.COMPLEX_UNIT_SP, 14);
					} else {
						holder.lblScore.setTextSize(
								TypedValue.COMPLEX_UNIT_SP, 22);
					}
					// Teams
					holder.lblT1.setText(MkkSystem.GetKeyText(mac, "t1"));
					holder.lblT2.setText(MkkSystem.GetKeyText(mac, "t2"));
					// Cards
					if (mac.getInt("k1") > 0) {
						// One card shows only the icon; two or more also show the count, for
						// example k1 of 3 shows the icon and 3.
						holder.imgKr1.setVisibility(View.VISIBLE);
						if (mac.getInt("k1") > 1) {
							holder.lblKr1.setVisibility(View.VISIBLE);
							holder.lblKr1.setText(mac.getInt("k1") + "");
						} else {
							holder.lblKr1.setVisibility(View.GONE);
							holder.lblKr1.setText("");
						}
					} else {
						holder.imgKr1.setVisibility(View.GONE);
						holder.lblKr1.setVisibility(View.GONE);
					}
					if (mac.getInt("k2") > 0) {
						holder.imgKr2.setVisibility(View.VISIBLE);
						if (mac.getInt("k2") > 1) {
							holder.lblKr2.setVisibility(View.VISIBLE);
							holder.lblKr2.setText(mac.getInt("k2") + "");
						} else {
							holder.lblKr2.setVisibility(View.GONE);
							holder.lblKr2.setText("");
						}
					} else {
						holder.imgKr2.setVisibility(View.GONE);
						holder.lblKr2.setVisibility(View.GONE);
					}
					// lblCode
					holder.lblCode.setText(mac.getString("mk"));
					// dates
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					long mg = MkkSystem.dateFormatter
							.parse(mac.getString("tr")).getTime()
							+ TimeZone.getDefault().getOffset(
									new Date().getTime());
					// The match day and today are yyyyMMdd integers, and equal values mean today.
					// fark is the number of days between them, so 1 means yesterday and -1
					// tomorrow, also across the end of a month or year.
					int macgunu = Integer.parseInt(sdf.format(new Date(mg)));
					int bugun = Integer.parseInt(sdf.format(new Date()));
					// Math.round absorbs a daylight saving shift between the two midnights, for
					// example 23 hours gives 0.958 and rounds to 1.
					long fark = Math.round((sdf.parse(bugun + "").getTime() - sdf
							.parse(macgunu + "").getTime()) / 86400000.0);
					// gun is -1 for yesterday, 0 for rows shown as a time only, 1 for tomorrow and
					// stays 100 for any other date.
					int gun = 100;
					String renk = "undefined";
					if (fark == 1) {
						// DUN
						gun = -1;
						renk = "red";
						// A match from yesterday still in a live state is shown like today's live
						// matches, in green.
						if (dr == MacDurumu.MD_ILK_YARI || dr == MacDurumu.MD_DEVRE_ARASI || dr == MacDurumu.MD_IKINCI_YARI
								|| dr == MacDurumu.MD_UZATMALARA_KALDI || dr == MacDurumu.MD_UZATMALAR_ILK_YARI || dr == MacDurumu.MD_UZATMALAR_DEVRE_ARASI
								|| dr == MacDurumu.MD_UZATMALAR_IKINCI_YARI || dr == MacDurumu.MD_PENALTILARA_KALDI || dr == MacDurumu.MD_PENALTILAR
								|| dr == MacDurumu.MD_DURDURULDU || dr == MacDurumu.MD_BIRINCI_CEYREK || dr == MacDurumu.MD_IKINCI_CEYREK
								|| dr == MacDurumu.MD_UCUNCU_CEYREK || dr == MacDurumu.MD_DORDUNCU_CEYREK) {
							gun = 0;
							renk = "green";
						}
					} else if (bugun == macgunu) {
						// Today's colour follows the state; a state in none of the lists keeps
						// renk undefined and only prints it.
						gun = 0;
						// Renk: red,green,yellow
						if (dr == MacDurumu.MD_TAMAMLANDI || dr == MacDurumu.MD_UZATMALARLA_BITTI || dr == MacDurumu.MD_PENALTILARLA_TAMAMLANDI || dr == MacDurumu.MD_ERTELENDI)
							renk = "red";
						else if (dr == MacDurumu.MD_ILK_YARI || dr == MacDurumu.MD_DEVRE_ARASI || dr == MacDurumu.MD_IKINCI_YARI
								|| dr == MacDurumu.MD_UZATMALARA_KALDI || dr == MacDurumu.MD_UZATMALAR_ILK_YARI || dr == MacDurumu.MD_UZATMALAR_DEVRE_ARASI
								|| dr == MacDurumu.MD_UZATMALAR_IKINCI_YARI || dr == MacDurumu.MD_PENALTILARA_KALDI || dr == MacDurumu.MD_PENALTILAR
								|| dr == MacDurumu.MD_DURDURULDU || dr == MacDurumu.MD_BIRINCI_CEYREK || dr == MacDurumu.MD_IKINCI_CEYREK
								|| dr == MacDurumu.MD_UCUNCU_CEYREK || dr == MacDurumu.MD_DORDUNCU_CEYREK)
							renk = "green";
						else if (dr == MacDurumu.MD_BEKLIYOR)
							renk = "yellow";
						else
							System.out.println("Maç Durumu: " + dr);
					} else if (fark == -1) {
						// YARIN
						gun = 1;
						renk = "yellow";
					} else {
						// Later days are yellow; earlier days are green while still live and red
						// otherwise.
						if (macgunu > bugun)
							renk = "yellow";
						else {
							if (dr == MacDurumu.MD_ILK_YARI || dr == MacDurumu.MD_DEVRE_ARASI || dr == MacDurumu.MD_IKINCI_YARI
									|| dr == MacDurumu.MD_UZATMALARA_KALDI || dr == MacDurumu.MD_UZATMALAR_ILK_YARI || dr == MacDurumu.MD_UZATMALAR_DEVRE_ARASI
									|| dr == MacDurumu.MD_UZATMALAR_IKINCI_YARI || dr == MacDurumu.MD_PENALTILARA_KALDI || dr == MacDurumu.MD_PENALTILAR
									|| dr == MacDurumu.MD_DURDURULDU || dr == MacDurumu.MD_BIRINCI_CEYREK || dr == MacDurumu.MD_IKINCI_CEYREK
									|| dr == MacDurumu.MD_UCUNCU_CEYREK || dr == MacDurumu.MD_DORDUNCU_CEYREK) {
								renk = "green";
							} else {
								renk = "red";
							}
						}
					}
					// Green rows show the state text from MacDurumuGetir in place of a time, and a
					// postponed match that is not green shows ERT in red.
					if (renk.equals("green")) {
						holder.lblMin.setTextColor(getActivity()
								.getResources().getColor(R.color.match_green));
						holder.lblMin.setText(MkkSystem.MacDurumuGetir(mac));
						holder.lblMin.setVisibility(View.VISIBLE);
					} else if (dr == MacDurumu.MD_ERTELENDI) {
						holder.lblMin.setTextColor(getActivity()
								.getResources().getColor(R.color.match_red));
						holder.lblMin.setText(MkkSystem.GetText("ERT"));
						holder.lblMin.setVisibility(View.VISIBLE);
					} else {
						SimpleDateFormat simp = new SimpleDateFormat("HH:mm");
						long tr = MkkSystem.dateFormatter
								.parse(mac.getString("tr")).getTime()
								+ TimeZone.getDefault().getOffset(
										new Date().getTime());
						// The colour resource is looked up by name as "match_" plus renk. renk
						// is red, yellow or, for an unlisted state today, undefined here; each
						// has a "match_" colour resource.
						if (gun == 0) {
							// gun 0 shows only the hour and minute in lblMin.
							holder.lblMin.setTextColor(getActivity()
									.getResources().getColor(
											getActivity().getResources()
													.getIdentifier(
															"match_"+renk,
															"color",
															getActivity()
																	.getPackageName())));
							holder.lblMin
									.setText(simp.format(new Date(tr)));
							holder.lblMin.setVisibility(View.VISIBLE);
						} else {
							String sgun;
							// Other rows show a day label with the time, for example a match
							// finished yesterday shows Dün in red with its hour, and older or
							// later dates show day and month.
							if (gun == 1)
								sgun = MkkSystem.GetText("Yarın");
							else if (gun == -1)
								sgun = MkkSystem.GetText("Dün");
							else {
								SimpleDateFormat simpgun = new SimpleDateFormat(
										"dd MMM");
								sgun = simpgun.format(new Date(tr));
							}
							holder.lblDay.setTextColor(getActivity()
									.getResources().getColor(
											getActivity().getResources()
													.getIdentifier(
															"match_"+renk,
															"color",
															getActivity()
																	.getPackageName())));
							holder.lblHour.setTextColor(getActivity()
									.getResources()
									.getColor(
											getActivity()
													.getResources()
													.getIdentifier(
															"match_"+renk,
															"color",
															getActivity()
																	.getPackageName())));
							holder.lblDay.setText(sgun);
							holder.lblDay.setVisibility(View.VISIBLE);
							holder.lblHour.setText(simp.format(new Date(tr)));
							holder.lblHour.setVisibility(View.VISIBLE);
						}
					}

					// FAVORİLER
					String mackey = mac.getString("mk") + "-"
							+ mac.getString("id");
					// A match is a favourite when its mk and id pair is in FavMacIds, the same
					// pair GoToMatch uses.
					if (MkkSystem.FavMacIds.contains(mackey))
						holder.ivFav.setImageResource(R.drawable.favorite_on);
					else
						holder.ivFav.setImageResource(R.drawable.favorite);
					// Each team name is darker when tp and its l1 or l2 value form a key in
					// FavTeamIds.
					if (MkkSystem.FavTeamIds.contains(mac.getString("tp") + "-"
							+ mac.getString("l1")))
						holder.lblT1.setTextColor(getActivity().getResources()
								.getColor(R.color.main_dark));
					else
						holder.lblT1.setTextColor(getActivity().getResources()
								.getColor(R.color.main_dark_gray));

					if (MkkSystem.FavTeamIds.contains(mac.getString("tp") + "-"
							+ mac.getString("l2")))
						holder.lblT2.setTextColor(getActivity().getResources()
								.getColor(R.color.main_dark));
					else
						holder.lblT2.setTextColor(getActivity().getResources()
								.getColor(R.color.main_dark_gray));
				}
			} catch (JSONException e) {
				// A missing key or bad date stops binding part way, and the view is returned with
				// only the fields set so far.
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A failure before any view is inflated returns the given convertView, which may be
			// null.
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for the list to pass child clicks to onChildClick.
			return true;
		}
	}
	// Bitiş Adapter
}
