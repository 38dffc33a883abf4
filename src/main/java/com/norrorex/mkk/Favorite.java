/*
 * Shows two groups of football matches in an expandable list: matches of the user's favourite
 * teams and other followed matches. RefreshList sends the ids in MkkSystem.FavMacIds to get.php
 * and splits the returned packs into FavoriteList and FollowList. It then rebuilds cMap, which the
 * inner adapter reads on every call. The trash icon opens SelectionList; onActivityResult for
 * request 1000 sends the chosen match ids to set.php with add=0, passes the reply to
 * MkkSystem.FavDataGuncelle and refreshes. Tapping a row fetches the match detail and opens Detail
 * with it.
 */
package com.norrorex.mkk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrorex.ls.R;
import com.norrorex.mkk.detail.Detail;
import com.norrorex.mkk.helper.MacDurumu;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.SelectionList;
import com.norrorex.mkk.helper.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favorite extends Fragment{
	
	/**
	 * Both stay null until the first successful RefreshList response and are replaced by new
	 * arrays on each later one; onActivityResult reads them to collect ids.
	 */
	public JSONArray FollowList = null;
	public JSONArray FavoriteList = null;

	/**
	 * Groups come from this map's key order, so TreeMap sorts the two translated headers
	 * alphabetically rather than by insertion order. RefreshList replaces the whole map rather
	 * than mutating it.
	 */
	SortedMap<String,JSONArray> cMap;
	
	ExpandableAdapter adapter;
	ExpandableListView list;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so the adapter sees an empty map before the first server reply, giving a
		// group count of 0 instead of a null dereference.
		cMap = new TreeMap<String,JSONArray>(); 
	}
	
	@Override public void onPause() {
		super.onPause();
	}
	
	@Override public void onResume() {  
		super.onResume();
	}
	
	@Override public void onDestroy() {
		super.onDestroy();
	}
		 
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// Without a parent container no view is built and the fragment shows nothing.
		if (container == null) {
			return null;
		}
		
		View view = inflater.inflate(R.layout.tab_favorite, container, false);
		
		Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
		
		TextView lblHeader = (TextView)view.findViewById(R.id.lblHeader);
		lblHeader.setTypeface(tfb);
		lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		// Only MkkSystem.lng equal to "TR" gives the Turkish header; any other value gives
		// English.
		lblHeader.setText((MkkSystem.lng.equals("TR") ? "Favori Takım ve Maçlarınız" : "Favorite Teams and Matches"));
		
		ImageView imgSil = (ImageView)view.findViewById(R.id.imgSil);
		// Offers two choices through SelectionList: ref 100 and ref 200. The request code 1000 is
		// the one onActivityResult checks, and the chosen ref comes back as the "selectedRef"
		// string extra.
		imgSil.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				try {
					JSONArray arr = new JSONArray();
					JSONObject finishedItem = new JSONObject();
					finishedItem.put("img","trash2");
					finishedItem.put("text",MkkSystem.GetText("Tamamlanan Maçları Sil"));
					// onActivityResult treats 100 as finished matches only; every other ref,
					// including 200, selects all shown matches.
					finishedItem.put("ref",100);
					arr.put(finishedItem);
					JSONObject allItem = new JSONObject();
					allItem.put("img","trash1");
					allItem.put("text",MkkSystem.GetText("Tüm Maçları Sil"));
					allItem.put("ref",200);
					arr.put(allItem);
					 
					Intent intent = new Intent(getActivity(),SelectionList.class);
					intent.putExtra("arr",arr.toString());
					intent.putExtra("refObject","{}");
					intent.putExtra("header",MkkSystem.GetText("Seçiniz"));
					intent.putExtra("height",122);
					startActivityForResult(intent,1000);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				
			}});
		
		// The adapter reads the fragment's cMap field on every call, so the list follows whatever
		// RefreshList last stored there.
		adapter = new ExpandableAdapter(inflater,new TreeMap<String,JSONArray>());
        list = (ExpandableListView)view.findViewById(R.id.tbMatches);
        list.setAdapter(adapter);
        list.setGroupIndicator(null);
        // At this point cMap holds the empty map from onCreate or the result of an earlier
        // refresh; RefreshList expands the groups again once new data arrives.
        int len = adapter.getGroupCount();
        for (int i = 0; i < len; i++) {
        	list.expandGroup(i);
        }
        
        // Returning true consumes the group click, so the groups, which are expanded in code,
        // cannot be collapsed by tapping their headers.
        list.setOnGroupClickListener(new OnGroupClickListener() {
			@Override public boolean onGroupClick(ExpandableListView parent,View v,int groupPosition,long id) {
				return true;
			}});
        
        list.setOnChildClickListener(new OnChildClickListener(){
			@Override public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition,int childPosition, long id) {
				GoToMatch(groupPosition, childPosition);
				return false;
			}});
        adapter.notifyDataSetChanged();
        RefreshList();
        
		return view;
	}
	
	/**
	 * When offline, ConnectionError gets a retry runnable that calls GoToMatch again with the same
	 * positions and an empty cancel runnable. Otherwise the link is built from the row's mk and
	 * id: mk "12" and id "345" give "det.php?mid=12-345". The response string is passed to Detail
	 * as the "detstr" extra.
	 */
	public void GoToMatch(final int group,final int child) { 
		if (!Utility.IsConnected(getActivity())) {
			Utility.ConnectionError(getActivity(),new Runnable() { public void run() { GoToMatch(group,child); }},new Runnable() { public void run() {  }}); 
		} else {
			try {
				JSONObject mac = (JSONObject)adapter.getChild(group,child);
				String link = "det.php?mid="+mac.getString("mk")+"-"+mac.getString("id");
				String detstr = Utility.GetSyncDataFromServer(getActivity(),link,true);
				Intent det = new Intent(getActivity(),Detail.class);
				det.putExtra("detstr",detstr);
				startActivity(det);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles only request 1000 with RESULT_OK. When offline, the retry runnable re-enters this
	 * method with the same arguments, so the whole check runs again.
	 */
	@Override public void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				if (!Utility.IsConnected(getActivity())) {
					Utility.ConnectionError(getActivity(),new Runnable() { public void run() { onActivityResult(requestCode,resultCode,data); }},new Runnable() { public void run() {  }});
				} else {
					// The extra must be a decimal string; 100 means finished matches only, any
					// other value means every match.
					int ref = Integer.parseInt(data.getStringExtra("selectedRef"));
					try {
						String ids = "";
						JSONArray arrMaclar = new JSONArray();
						// FavoriteList and FollowList are filled only by a successful RefreshList;
						// before that no match is shown, so there is nothing to delete.
						if (FavoriteList == null) { return; }
						// Favourite-team matches are added first, then followed matches, so the
						// ids keep that order.
						for (int i = 0; i < FavoriteList.length(); i++) { arrMaclar.put(FavoriteList.getJSONObject(i)); }
				    	for (int i = 0; i < FollowList.length(); i++) { arrMaclar.put(FollowList.getJSONObject(i)); }
				    	
				    	for (int i = 0; i < arrMaclar.length(); i++) {
				    		JSONObject mac = arrMaclar.getJSONObject(i);
				    		int dr = mac.getInt("dr");
				    		// A match is taken when ref is not 100, or when its dr is one of the
				    		// three finished states. For example, with ref 100 a match still in
				    		// its first half is skipped, while with ref 200 it is included.
				    		if (ref != 100 || dr == MacDurumu.MD_TAMAMLANDI || dr == MacDurumu.MD_PENALTILARLA_TAMAMLANDI || dr == MacDurumu.MD_UZATMALARLA_BITTI) {
								// Builds a comma-separated list: ids "11" and "12" give "11,12".
								if (!ids.equals("")) { ids += ","; }
								ids += mac.getString("id");
							}
				    	}
				    	
				    	// If no match qualifies, for example ref 100 with no finished match, ids
				    	// stays empty and the request still goes out with an empty mid value.
				    	Utility.GetDataFromServer(getActivity(),"set.php?type=FV&add=0&mid="+ids,new AsyncHttpResponseHandler() {
							@Override public void onSuccess(String content) {
								Utility.HideLoading(getActivity());
								try {
									JSONObject data = new JSONObject(content);
									// The server reply updates MkkSystem's favourite data first,
									// so the following RefreshList builds its ids query from the
									// new favourite list.
									MkkSystem.FavDataGuncelle(data);
									RefreshList();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}});
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}	
	
	
	/**
	 * Needs the host to be MainActivity for the offline path. Rebuilds the ids query from the
	 * shared favourite match ids, and on success replaces FavoriteList, FollowList and cMap, then
	 * redraws and re-expands the list.
	 */
	public void RefreshList() {
		
		if (!Utility.IsConnected(getActivity())) {
			// The retry switches MainActivity to tab 0 and, 100 ms later through a Handler on the
			// current thread, back to tab 1.
			Utility.ConnectionError(getActivity(),new Runnable() { public void run() { 
				final MainActivity main = (MainActivity)getActivity();
				main.SelectTab(0);
				final Handler handler = new Handler();
				Runnable runnable = new Runnable(){
					@Override public void run() { 
						main.SelectTab(1);
				     }};
				handler.postDelayed(runnable, 100);
				}},new Runnable() { public void run() {  }});
			
			
			return;
		}
		
    	String link = "get.php";
    	
    	// The three shared collections are replaced by empty ones when null, because the loop
    	// below, the team checks in onSuccess and getChildView all read them.
    	if (MkkSystem.FavMacIds == null) { MkkSystem.FavMacIds = new ArrayList<String>(); }
    	if (MkkSystem.FavTeamIds == null) { MkkSystem.FavTeamIds = new ArrayList<String>(); }
    	if (MkkSystem.FavMacOdds == null) { MkkSystem.FavMacOdds = new TreeMap<String,String>();}
    	
    	String ids = "";
    	for (int i = 0; i < MkkSystem.FavMacIds.size(); i++) {
    		if (!ids.equals("")) { ids += ","; }
    		ids += MkkSystem.FavMacIds.get(i);
    	}
    	
    	// With no favourite match ids, a fixed placeholder id is sent instead, so the query never
    	// carries an empty ids value.
    	if (ids.equals("")) { ids = "9999999999"; }
    	// For example, FavMacIds ["5","8"] gives "get.php?ids=5,8".
    	link += "?ids="+ids;
    	
		Utility.GetDataFromServer(getActivity(),link,new AsyncHttpResponseHandler() {
			@Override public void onSuccess(String content) {
				super.onSuccess(content);
				Utility.HideLoading(getActivity());
				
				System.out.println("Gelen: "+content);
			    try {
					JSONObject data = new JSONObject(content); 
					// The server date in "sd" is stored in MkkSystem before the list is rebuilt.
					MkkSystem.setServerDate(data.getString("sd"));
														
					FavoriteList = new JSONArray();
					FollowList = new JSONArray();
												
					JSONArray packs = data.getJSONArray("packs");
					for (int i = 0; i < packs.length(); i++) {
						JSONObject mac = packs.getJSONObject(i);
						// Team keys have the form tp-l: tp "1" and l1 "34" give "1-34". A match
						// goes to FavoriteList when either side is a favourite team; otherwise it
						// goes to FollowList, so each pack lands in exactly one list.
						if (MkkSystem.FavTeamIds.contains(mac.getString("tp")+"-"+mac.getString("l1")) || MkkSystem.FavTeamIds.contains(mac.getString("tp")+"-"+mac.getString("l2"))) {
							FavoriteList.put(mac);
						} else {
							FollowList.put(mac);
						}
					}
								
					// A new map with both headers is built each time, so both groups exist even
					// when one list is empty.
					cMap = new TreeMap<String,JSONArray>(); 
					cMap.put(MkkSystem.GetText("Favori Takımlarınızın Maçları"),FavoriteList);
					cMap.put(MkkSystem.GetText("Takip Ettiğiniz Maçlar"), FollowList);
					
					// notifyDataSetChanged comes before the expand loop, so the loop uses the new
					// group count.
					adapter.notifyDataSetChanged();
					int len = adapter.getGroupCount();
			        for (int i = 0; i < len; i++) {
			        	list.expandGroup(i);
			        }
					
				}
				catch (JSONException e) { e.printStackTrace(); }
			}
		        		
			@Override public void onFailure(Throwable error,String content) {
				super.onFailure(error, content); 
			}
		});      	
	}
	
	/**
	 * Reads cMap on every call, so position lookups always follow the latest refresh. Rows are
	 * recycled through ViewHolder tags.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter {
		LayoutInflater inflater;
		/**
		 * Field initialisers call getActivity, so the adapter can only be built while the fragment
		 * is attached, as it is in onCreateView.
		 */
		Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
		
		public ExpandableAdapter(LayoutInflater inflater,SortedMap smap){ 
			this.inflater = inflater; 
		}
		
		@Override public int getGroupCount(){ return cMap.size(); }
		/**
		 * Maps the position to its header key through getGroup, then returns that key's array
		 * length.
		 */
		@Override public int getChildrenCount(int groupPosition) { JSONArray arr = cMap.get(getGroup(groupPosition)); return arr.length(); }
		/**
		 * Copies the key set into an array on each call; the position indexes the TreeMap's sorted
		 * key order.
		 */
		@Override public Object getGroup(int groupPosition) { Object[] array = cMap.keySet().toArray(); return array[groupPosition]; }
		/**
		 * Returns the JSONObject at that index, or the empty string when arr.get throws.
		 */
		@Override public Object getChild(int groupPosition, int childPosition){ 
			Object o = ""; 
			JSONArray arr = cMap.get(getGroup(groupPosition));
			try {
				o = arr.get(childPosition); 
			} catch (JSONException e) {
				 e.printStackTrace();
			}
			return o; 
		}
		/**
		 * Both ids are constant 0, which is paired with hasStableIds returning false.
		 */
		@Override public long getGroupId(int groupPosition) { return 0; }
		@Override public long getChildId(int groupPosition, int childPosition) { return 0; }
		@Override public boolean hasStableIds() { return false; }
		@Override public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }

		/**
		 * Inflates the header layout only when no recycled view is given; the icon is hidden and
		 * the label gets a 10-pixel left margin.
		 */
		@Override public View getGroupView(int groupPosition,boolean isExpanded,View convertView,ViewGroup parent) {
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.line_match_header,null);
		    }
			
			String group = getGroup(groupPosition).toString();
			
			ImageView imgHeader = (ImageView)convertView.findViewById(R.id.imgHeader);
			imgHeader.setVisibility(View.GONE);
			
			TextView lblHeader = (TextView)convertView.findViewById(R.id.lblHeader);
			lblHeader.setTypeface(tfb);
			lblHeader.setText(group);
			lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			// The cast needs lblHeader's parent in line_match_header to be a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)lblHeader.getLayoutParams();
			lp.setMargins(10, 0, 0, 0);
			lblHeader.setLayoutParams(lp);

			return convertView;
		}
		
		/**
		 * Builds the ViewHolder and fonts only when a row is first inflated, then reuses it
		 * through the view tag. Every visible property is set again on each bind, because a
		 * recycled row still carries the previous match's texts, colours and visibility.
		 */
		@Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			try {
				final JSONObject mac = (JSONObject)getChild(groupPosition, childPosition);
			    if (convertView == null) {
			    	convertView = inflater.inflate(R.layout.line_match_row, null);
			    	holder = new ViewHolder();

			    	holder.lblT1 = (TextView)convertView.findViewById(R.id.lblT1);
			    	holder.lblT1.setTypeface(tfb);
			    	holder.lblT1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
			    	
			    	holder.lblT2 = (TextView)convertView.findViewById(R.id.lblT2);
			    	holder.lblT2.setTypeface(tfb);
			    	holder.lblT2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
			    	
			    	holder.lblScore = (TextView)convertView.findViewById(R.id.lblScore);
			    	holder.lblScore.setTypeface(tfb);
			    	holder.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
			    	
			    	holder.lblFH = (TextView)convertView.findViewById(R.id.lblFH);
			    	holder.lblFH.setTypeface(tfb);
			    	// Without a unit argument, TextView.setTextSize uses scaled pixels (sp),
			    	// unlike the dip sizes elsewhere.
			    	holder.lblFH.setTextSize(8);
			    	
			    	holder.lblDay = (TextView)convertView.findViewById(R.id.lblDay);
			    	holder.lblDay.setTypeface(tfb);
			    	holder.lblDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
			    	
			    	holder.lblHour = (TextView)convertView.findViewById(R.id.lblHour);
			    	holder.lblHour.setTypeface(tfb);
			    	holder.lblHour.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
			    	
			    	holder.lblMin = (TextView)convertView.findViewById(R.id.lblMin);
			    	holder.lblMin.setTypeface(tfb);
			    	holder.lblMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
			    	
			    	holder.vDate = (LinearLayout)convertView.findViewById(R.id.vDate);
			    	holder.vFav = (LinearLayout)convertView.findViewById(R.id.vFav);
			    	holder.ivFav = (ImageView)convertView.findViewById(R.id.ivFav);
			    	
			    	holder.vFavOdd = (LinearLayout)convertView.findViewById(R.id.vFavOdd);
			    	holder.lblCode = (TextView)convertView.findViewById(R.id.lblCode);
			    	holder.lblCode.setTypeface(tfb);
			    	holder.lblCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
			    	
			    	holder.lblOdds = (TextView)convertView.findViewById(R.id.lblOdds);
			    	holder.lblOdds.setTypeface(tfb);
			    	holder.lblOdds.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
			    	
			    	holder.lblOddCode = (TextView)convertView.findViewById(R.id.lblOddCode);
			    	holder.lblOddCode.setTypeface(tfb);
			    	holder.lblOddCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
			    	
			    	holder.imgKr1 = (ImageView)convertView.findViewById(R.id.imgKr1);
			    	
			    	holder.lblKr1 = (TextView)convertView.findViewById(R.id.lblKr1);
			    	holder.lblKr1.setTypeface(tf);
			    	
			    	holder.imgKr2 = (ImageView)convertView.findViewById(R.id.imgKr2);
			    	holder.lblKr2 = (TextView)convertView.findViewById(R.id.lblKr2);
			    	holder.lblKr2.setTypeface(tf);
			    	
			    	convertView.setTag(holder);
			    } else {
			    	holder = (ViewHolder) convertView.getTag();
			    }
			    
			    holder.vFav.setVisibility(View.GONE);
			    holder.vFavOdd.setVisibility(View.VISIBLE);
			    // The listener is attached again on every bind so that it captures this row's mac
			    // rather than the recycled row's earlier match.
			    holder.vFavOdd.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						MainActivity main = (MainActivity)getActivity();
						main.addToFavorites(mac);
					}});
				    
				// All three time labels start hidden; the branches below show only the ones the
				// case needs.
				holder.lblDay.setVisibility(View.GONE);
				holder.lblHour.setVisibility(View.GONE);
				holder.lblMin.setVisibility(View.GONE);
				
				int dr = mac.getInt("dr");				    				    
				// Waiting and postponed matches show " - ". Other states show sa with spaced
				// hyphens: "2-1" becomes "2 - 1".
				if (dr == MacDurumu.MD_BEKLIYOR || dr == MacDurumu.MD_ERTELENDI) {
					holder.lblScore.setText(" - ");
				} else {
					holder.lblScore.setText(mac.getString("sa").replace("-"," - "));
				}
				
				// Relies on the numeric order of the MacDurumu constants: any dr at or below
				// MD_ILK_YARI shows no iy value.
				if (dr <= MacDurumu.MD_ILK_YARI) {
					holder.lblFH.setText("");
				} else {
					holder.lblFH.setText(mac.getString("iy"));
				}
							
				// Rows with tp equal to 2 get a 14dip score; all others get 22dip, which is reset
				// each time because rows are recycled.
				if(mac.getInt("tp") == 2) {
					holder.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				} else {
					holder.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
				}
				
				holder.lblT1.setText(MkkSystem.GetKeyText(mac,"t1"));
				holder.lblT2.setText(MkkSystem.GetKeyText(mac,"t2"));
				    
				// k1 of 0 hides the icon and count, 1 shows only the icon, and 3 shows the icon
				// with the text "3".
				if (mac.getInt("k1") > 0) {
					holder.imgKr1.setVisibility(View.VISIBLE);
					if (mac.getInt("k1") > 1) {
						holder.lblKr1.setVisibility(View.VISIBLE);
						holder.lblKr1.setText(mac.getInt("k1")+"");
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
						holder.lblKr2.setText(mac.getInt("k2")+"");
					} else {
						holder.lblKr2.setVisibility(View.GONE);
						holder.lblKr2.setText("");
					}
				} else {
					holder.imgKr2.setVisibility(View.GONE);
					holder.lblKr2.setVisibility(View.GONE);
				}
							
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				// Parses tr with MkkSystem.dateFormatter and adds the device zone's current
				// offset; the yyyyMMdd day of that instant becomes macgunu, for example 20240315.
				long mg = MkkSystem.dateFormatter.parse(mac.getString("tr")).getTime() + TimeZone.getDefault().getOffset(new Date().getTime());
				int macgunu = Integer.parseInt(sdf.format(new Date(mg)));
			    // The match day and today are yyyyMMdd integers; fark is the number of days between
			    // them, so 1 and -1 mean adjacent days also across a month boundary, such as
			    // 20240301 and 20240229.
			    int bugun = Integer.parseInt(sdf.format(new Date()));
			    long fark = Math.round((sdf.parse(bugun+"").getTime() - sdf.parse(macgunu+"").getTime()) / 86400000.0);
			      
			    // gun selects the label layout: -1 is yesterday, 0 is today, 1 is tomorrow and 100
			    // is any other day. Every branch overwrites -100. renk names the match_ colour
			    // used for the time.
			    int gun = -100; String renk = "undefined";
			    // A match dated yesterday is red unless its dr is still a live state; then it is
			    // treated as today (gun 0) and shown green.
			    if (fark == 1) { 
			    	gun = -1; renk = "red";
			    	if (dr == MacDurumu.MD_ILK_YARI || dr == MacDurumu.MD_DEVRE_ARASI || dr == MacDurumu.MD_IKINCI_YARI
			    			|| dr == MacDurumu.MD_UZATMALARA_KALDI || dr == MacDurumu.MD_UZATMALAR_ILK_YARI || dr == MacDurumu.MD_UZATMALAR_DEVRE_ARASI
			    			|| dr == MacDurumu.MD_UZATMALAR_IKINCI_YARI || dr == MacDurumu.MD_PENALTILARA_KALDI || dr == MacDurumu.MD_PENALTILAR
			    			|| dr == MacDurumu.MD_DURDURULDU || dr == MacDurumu.MD_BIRINCI_CEYREK || dr == MacDurumu.MD_IKINCI_CEYREK
			    			|| dr == MacDurumu.MD_UCUNCU_CEYREK || dr == MacDurumu.MD_DORDUNCU_CEYREK) {
			    		gun = 0; renk = "green";
			    	}
			    	
			    } else if (bugun == macgunu) {
			    	// Today: finished or postponed is red, live states are green, waiting is
			    	// yellow, and any other state is left undefined.
			    	gun = 0;
			    	if (dr == MacDurumu.MD_TAMAMLANDI || dr == MacDurumu.MD_UZATMALARLA_BITTI || dr == MacDurumu.MD_PENALTILARLA_TAMAMLANDI || dr == MacDurumu.MD_ERTELENDI) { 
			    		renk = "red";
			    	} else if (dr == MacDurumu.MD_ILK_YARI || dr == MacDurumu.MD_DEVRE_ARASI || dr == MacDurumu.MD_IKINCI_YARI
			    			|| dr == MacDurumu.MD_UZATMALARA_KALDI || dr == MacDurumu.MD_UZATMALAR_ILK_YARI || dr == MacDurumu.MD_UZATMALAR_DEVRE_ARASI
			    			|| dr == MacDurumu.MD_UZATMALAR_IKINCI_YARI || dr == MacDurumu.MD_PENALTILARA_KALDI || dr == MacDurumu.MD_PENALTILAR
			    			|| dr == MacDurumu.MD_DURDURULDU || dr == MacDurumu.MD_BIRINCI_CEYREK || dr == MacDurumu.MD_IKINCI_CEYREK
			    			|| dr == MacDurumu.MD_UCUNCU_CEYREK || dr == MacDurumu.MD_DORDUNCU_CEYREK) {
			    		renk = "green";
				    } else if (dr == MacDurumu.MD_BEKLIYOR) {
				    	renk = "yellow";
				    } else {
				    	// An unlisted dr on today's date leaves renk as "undefined", which the
				    	// colour lookup further down resolves to match_undefined.
				    	System.out.println("Maç Durumu: "+dr);
				    }
			    } else if (fark == -1) { 
			    	// A match dated tomorrow is always yellow and shows the "Yarın" label.
			    	gun = 1; renk = "yellow";
			    } else {
			    	// Other days show a "dd MMM" date in the default locale. A later day is
			    	// yellow; an earlier day is green if its state is still live and red
			    	// otherwise.
			    	gun = 100;
			    	if (macgunu > bugun) { 
				    	renk = "yellow";
				    } else if (dr == MacDurumu.MD_ILK_YARI || dr == MacDurumu.MD_DEVRE_ARASI || dr == MacDurumu.MD_IKINCI_YARI
				    		|| dr == MacDurumu.MD_UZATMALARA_KALDI || dr == MacDurumu.MD_UZATMALAR_ILK_YARI || dr == MacDurumu.MD_UZATMALAR_DEVRE_ARASI
				    		|| dr == MacDurumu.MD_UZATMALAR_IKINCI_YARI || dr == MacDurumu.MD_PENALTILARA_KALDI || dr == MacDurumu.MD_PENALTILAR
				    		|| dr == MacDurumu.MD_DURDURULDU || dr == MacDurumu.MD_BIRINCI_CEYREK || dr == MacDurumu.MD_IKINCI_CEYREK
				    		|| dr == MacDurumu.MD_UCUNCU_CEYREK || dr == MacDurumu.MD_DORDUNCU_CEYREK) {
				    	renk = "green";
				    } else {
				    	renk = "red";
				    }
			    }
			    
			    // Green rows show the state text from MacDurumuGetir instead of a time. Postponed
			    // non-green rows show "ERT" in red. All other rows show the kickoff time, alone in
			    // lblMin for today or with a day label.
			    if (renk.equals("green")) {				    	
			    	holder.lblMin.setTextColor(getActivity().getResources().getColor(R.color.match_green));
			    	holder.lblMin.setText(MkkSystem.MacDurumuGetir(mac));
			    	holder.lblMin.setVisibility(View.VISIBLE);
			    	
			    } else if (dr == MacDurumu.MD_ERTELENDI) {
			    	holder.lblMin.setTextColor(getActivity().getResources().getColor(R.color.match_red));
			    	holder.lblMin.setText(MkkSystem.GetText("ERT"));
			    	holder.lblMin.setVisibility(View.VISIBLE);
			    	
			    } else {
			    	SimpleDateFormat simp = new SimpleDateFormat("HH:mm");
			    	long tr = MkkSystem.dateFormatter.parse(mac.getString("tr")).getTime() + TimeZone.getDefault().getOffset(new Date().getTime());
			    	if (gun == 0) {
				    	// The colour is found by resource name: renk "yellow" resolves to the
				    	// color resource named match_yellow in this package.
				    	holder.lblMin.setTextColor(getActivity().getResources().getColor(getActivity().getResources().getIdentifier("match_"+renk, "color", getActivity().getPackageName())));
				    	holder.lblMin.setText(simp.format(new Date(tr)));
				    	holder.lblMin.setVisibility(View.VISIBLE);
				    	
			    	} else {
			    		String sgun = "";
			    		if (gun == 1) {
			    			sgun = MkkSystem.GetText("Yarın");
			    		} else if (gun == -1) {
			    			sgun = MkkSystem.GetText("Dün");
			    		} else {
			    			SimpleDateFormat simpgun = new SimpleDateFormat("dd MMM");
					    	sgun = simpgun.format(new Date(tr));
			    		}
			    		
			    		holder.lblDay.setTextColor(getActivity().getResources().getColor(getActivity().getResources().getIdentifier("match_"+renk, "color", getActivity().getPackageName())));
				    	holder.lblHour.setTextColor(getActivity().getResources().getColor(getActivity().getResources().getIdentifier("match_"+renk, "color", getActivity().getPackageName())));
				    	holder.lblDay.setText(sgun);
				    	holder.lblDay.setVisibility(View.VISIBLE);
				    	holder.lblHour.setText(simp.format(new Date(tr)));
				    	holder.lblHour.setVisibility(View.VISIBLE);
			    	}
			    }
			    				    
			    // The key has the same mk-id form as in GoToMatch and is the key into
			    // MkkSystem.FavMacOdds.
			    String mackey = mac.getString("mk")+"-"+mac.getString("id");
			    holder.lblOdds.setText(mac.getString("mk"));
			    // The odds colours are reset to gray on every bind, so a recycled row loses the
			    // earlier match's green or red.
			    holder.lblOdds.setTextColor(getResources().getColor(R.color.main_dark_gray));
			    holder.lblOddCode.setTextColor(getResources().getColor(R.color.main_dark_gray));
			    if (MkkSystem.FavMacOdds.containsKey(mackey)) {
			    	holder.lblOddCode.setVisibility(View.VISIBLE);
			    	holder.lblOddCode.setText(MkkSystem.FavMacOdds.get(mackey));
			    	// Only red rows, which are finished or past, are judged: MacOraniTuttu
			    	// returning true colours mk and the stored odd green, otherwise red.
			    	if (renk.equals("red")) {
			    		if (MkkSystem.MacOraniTuttu(mac,MkkSystem.FavMacOdds.get(mackey),"")) {
			    			holder.lblOdds.setTextColor(getResources().getColor(R.color.match_green));
			    			holder.lblOddCode.setTextColor(getResources().getColor(R.color.match_green));
			    		} else {
			    			holder.lblOdds.setTextColor(getResources().getColor(R.color.match_red));
			    			holder.lblOddCode.setTextColor(getResources().getColor(R.color.match_red));
			    		}
			    	}
			    	
			    } else {
			    	holder.lblOddCode.setVisibility(View.GONE);
			    }
				    
			    // Each team name is dark when its tp-l key is a favourite team and gray otherwise,
			    // using the same key form as RefreshList.
			    if (MkkSystem.FavTeamIds.contains(mac.getString("tp")+"-"+mac.getString("l1"))) {
			    	holder.lblT1.setTextColor(getActivity().getResources().getColor(R.color.main_dark));
			    } else {
			    	holder.lblT1.setTextColor(getActivity().getResources().getColor(R.color.main_dark_gray));
			    }
			    
			    if (MkkSystem.FavTeamIds.contains(mac.getString("tp")+"-"+mac.getString("l2"))) {
			    	holder.lblT2.setTextColor(getActivity().getResources().getColor(R.color.main_dark));
			    } else {
			    	holder.lblT2.setTextColor(getActivity().getResources().getColor(R.color.main_dark_gray));
			    }
			} catch (JSONException e) {
				 e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return convertView; 
		}
	}
	
	/**
	 * Holds one row's child views so rebinding skips repeated findViewById lookups; one instance
	 * is kept per inflated row in its tag.
	 */
	static class ViewHolder {
		TextView lblT1,lblT2,lblScore,lblFH;
		TextView lblDay,lblHour,lblMin;
		LinearLayout vDate; LinearLayout vFavOdd; LinearLayout vFav;
		TextView lblCode,lblOdds,lblOddCode;
		ImageView imgKr1,imgKr2; TextView lblKr1,lblKr2;
		ImageView ivFav;
	}
	
}
