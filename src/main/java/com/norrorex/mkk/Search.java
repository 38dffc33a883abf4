/*
 * Provides a match search screen: the user types a team name or match code, the text goes to the
 * server, and the returned matches are grouped by their "la" and "ba" fields into the shared
 * sorted map cMap. The inner ExpandableAdapter reads cMap to draw one expanded group per key and
 * one row per match. Tapping a row fetches the match detail and opens Detail with the response.
 * Tapping a row's favourite area opens SelectionList with add or remove choices; the choice is
 * sent to set.php and the list is then redrawn. Each network step checks connectivity first and,
 * when offline, offers a retry that calls the same method again.
 */
package com.norrorex.mkk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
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

public class Search extends Activity {

	TextView txHeader, txSonuc;
	EditText txMessage;
	
	/**
	 * Maps each group key (the match's "la" text, "#", then its "ba" value) to a JSONArray of
	 * match objects. The adapter reads this field directly on every call, so assigning a new map
	 * and calling notifyDataSetChanged is how new results reach the list.
	 */
	SortedMap cMap;
	ExpandableListView list;
	ExpandableAdapter adapter;	

	/**
	 * Sets up the header, the search box and the list. A search starts from either the keyboard's
	 * search action or the search button, and both call Ara.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);

		final Typeface tfb = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
		final Typeface tf = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");
		
    	txSonuc = (TextView)findViewById(R.id.txSonuc);
    	txSonuc.setText(MkkSystem.GetText("Takım adı veya maç kodu giriniz."));
    	txSonuc.setTypeface(tfb);
    	txSonuc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    	txSonuc.setVisibility(View.VISIBLE);
		
		txHeader = (TextView) findViewById(R.id.txHeader);
		txHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		txHeader.setTypeface(tfb);
		// "TR" selects Turkish text; any other value of MkkSystem.lng gives English.
		txHeader.setText(MkkSystem.lng.equals("TR")?"Arama":"Search");		
        
		ImageView btnCloseSearch = (ImageView) findViewById(R.id.btnCloseSearch);
		btnCloseSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		txMessage = (EditText) findViewById(R.id.txMessage);
		txMessage.requestFocus();
		txMessage.setTypeface(tfb);
		txMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		txMessage.setHint(MkkSystem.lng.equals("TR")?"Takım adı veya maç kodu":"Team name or match code");
		txMessage.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the IME search action starts a search and is reported as handled. Other
				// actions return false so the editor's default handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Ara();
					handled = true;
				}
				return handled;
			}
		});		
		
		Button btnStartSearch = (Button) findViewById(R.id.btnStartSearch);
		btnStartSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Ara();
			}			
		});

    	cMap = new TreeMap();
    	adapter = new ExpandableAdapter(getLayoutInflater(), cMap);
    	list = (ExpandableListView) findViewById(R.id.tbMatches);
    	list.setAdapter(adapter);
    	list.setGroupIndicator(null);
        
        // cMap is still empty here, so this loop expands nothing; the same expansion is repeated
        // after each search.
        int len = adapter.getGroupCount();
        for(int i=0; i<len; i++)
        	list.expandGroup(i);
		
		list.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, final int group, final int child, long id) {
				GoToMatch(group, child);
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs after GoToMatch.
				return false;
			}			
		});
		// Returning true consumes every group click, so the user cannot collapse or open a group
		// by tapping it; groups stay as the code expanded them.
		list.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,	int groupPosition, long id) {
				return true;
			}			
		});
    }

	/**
	 * Identifies the match on the server as "mk-id", taken from the row's JSON. When offline, it
	 * shows a connection error whose retry calls this method again with the same positions and
	 * whose other action does nothing.
	 */
	public void GoToMatch(final int group, final int child) {		
		//showing the detail page
		if(Utility.IsConnected(getBaseContext())){
			
			try{
				JSONObject mac = (JSONObject) adapter.getChild(group, child);				
				// For example, mk "123" and id "456" give det.php?mid=123-456.
				final String link = "det.php?mid="+mac.getString("mk")+"-"+mac.getString("id");
				// Fetched in the background, so the detail page receives the server response as a
				// string extra instead of loading it itself.
				Utility.GetDataFromServer(this, link, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String detstr) {
						// The loading indicator is hidden in the success callback before Detail is
						// started.
						Utility.HideLoading(Search.this);
						final Intent det = new Intent(Search.this, Detail.class);
						det.putExtra("detstr", detstr);
						
						startActivity(det);
					}
				});
				
			}catch(JSONException e){ e.printStackTrace(); }						
			
		}else{
			Utility.ConnectionError(this, new Runnable() {
				@Override
				public void run() { GoToMatch(group, child); }				
			}, new Runnable() {
				@Override
				public void run() {	}				
			});
		}		
	}
	
	/**
	 * Searches for the box's text and rebuilds the grouped result map from the server's "packs"
	 * array.
	 */
	private void Ara(){
		if(Utility.IsConnected(this)){
			final String txt = txMessage.getEditableText().toString();
			// Whitespace-only input is rejected with a toast and no request is sent. The untrimmed
			// text is what gets encoded and sent.
			if(txt.trim().equals("")){
				Utility.ShowToast(this, 0, MkkSystem.lng.equals("TR")?"Lütfen takım adı veya maç kodu giriniz.":"Please enter team name or match code.", Toast.LENGTH_SHORT);
				return;
			}
			// The text is URL-encoded, so "&", "#" and non-ASCII letters reach the server as typed.
			final String encText = Uri.encode(txt);
			// Hiding the soft keyboard uncovers the list before the results arrive.
			final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
			
			// The request always asks for page 1 with lng=TR and aratip=1, whatever the app
			// language is.
			Utility.GetDataFromServer(this, "get.php?pno=1&ara="+encText+"&lng=TR&aratip=1", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					Utility.HideLoading(Search.this);
					try{
						JSONObject json = new JSONObject(content);
						JSONArray arrMaclar = json.getJSONArray("packs");
						
						// The new empty map is installed and announced before the loop, so the old
						// results disappear. The loop then fills this same map object, and the
						// second notify below shows it.
						TreeMap<String, JSONArray> maclar = new TreeMap<String, JSONArray>();
						cMap = maclar;
						adapter.notifyDataSetChanged();
						
						for(int i=0; i<arrMaclar.length(); i++){
							JSONObject mac = arrMaclar.getJSONObject(i);						
							// Matches sharing the same "la" text and "ba" value land in one group.
							// For example, two matches with la "X" and ba "1-5" share the key
							// "X#1-5".
							String mptip = MkkSystem.GetKeyText(mac, "la")+"#"+mac.getString("ba");						
							if(!maclar.containsKey(mptip)){
								JSONArray arr = new JSONArray();
								arr.put(mac);
								maclar.put(mptip, arr);
							}else{
								// ar is the array already stored under mptip, so the appended
								// match is already in the map; the key is then put again with that
								// same array.
								JSONArray ar = maclar.get(mptip);
								ar.put(mac);
								maclar.remove(mptip);
								maclar.put(mptip, ar);
							}
						}

						cMap = maclar;
						adapter.notifyDataSetChanged();

				        // Every group is expanded after each load, because group clicks are
				        // consumed and tapping cannot open them.
				        int len = adapter.getGroupCount();
				        for(int i=0; i<len; i++)
				        	list.expandGroup(i);
						
						// Zero groups means "packs" was empty. The status line then reports no
						// matches; otherwise it is hidden.
						if(maclar.size() == 0){
							txSonuc.setVisibility(View.VISIBLE);
							txSonuc.setText(MkkSystem.lng.equals("TR")?"Maç bulunamadı":"No matches found");
						}else{
							txSonuc.setVisibility(View.GONE);
						}						
						
					}catch(JSONException e){
						// Parse errors are only printed; the user sees no message.
						e.printStackTrace();
					}
				}
			});
		}else{
			Utility.ConnectionError(this, new Runnable() {
				@Override
				public void run() {	Ara(); }				
			}, new Runnable() {
				@Override
				public void run() {	}				
			});
		}
	}

	/**
	 * Builds a three-item menu covering the match, team t1 (id l1) and team t2 (id l2). Each item
	 * offers add or remove depending on the current favourite state. The menu opens in
	 * SelectionList with request code 1000. Ref codes come in pairs: 100/101 for the match,
	 * 102/103 for l1 and 104/105 for l2. Even codes remove and odd codes add, and onActivityResult
	 * turns them into set.php queries.
	 */
	public void addToFavorites(JSONObject mac) {
		try {
			String t1 = MkkSystem.GetKeyText(mac, "t1");
			String t2 = MkkSystem.GetKeyText(mac, "t2");
			String mackey = mac.getString("mk") + "-" + mac.getString("id");
			
			JSONArray arr = new JSONArray();
			// Match favourites are keyed "mk-id", the same key GoToMatch uses for the detail link.
			if(MkkSystem.FavMacIds.contains(mackey)){
				JSONObject item = new JSONObject();
				item.put("img", "favorite");
				item.put("text", MkkSystem.GetText("Maçı Favorilerden Çıkart"));
				item.put("ref", 100);
				arr.put(item);
			}else{
				JSONObject item = new JSONObject();
				item.put("img", "favorite_on");
				item.put("text", MkkSystem.GetText("Maçı Favorilere Ekle"));
				item.put("ref", 101);
				arr.put(item);
			}
			// Team favourites are keyed by the "tp" value and the team id. For example, tp "1" and
			// l1 "77" give "1-77".
			if(MkkSystem.FavTeamIds.contains(mac.getString("tp") + "-" + mac.getString("l1"))){
				JSONObject item = new JSONObject();
				item.put("img", "favorite");
				item.put("text", MkkSystem.GetText("Takımını Favorilerden Çıkart", "tk="+t1));
				item.put("ref", 102);
				arr.put(item);
			}else{
				JSONObject item = new JSONObject();
				item.put("img", "favorite_on");
				item.put("text", MkkSystem.GetText("Takımını Favorilere Ekle", "tk="+t1));
				item.put("ref", 103);
				arr.put(item);
			}
			if(MkkSystem.FavTeamIds.contains(mac.getString("tp") + "-" + mac.getString("l2"))){
				JSONObject item = new JSONObject();
				item.put("img", "favorite");
				item.put("text", MkkSystem.GetText("Takımını Favorilerden Çıkart", "tk="+t2));
				item.put("ref", 104);
				arr.put(item);
			}else{
				JSONObject item = new JSONObject();
				item.put("img", "favorite_on");
				item.put("text", MkkSystem.GetText("Takımını Favorilere Ekle", "tk="+t2));
				item.put("ref", 105);
				arr.put(item);
			}

			String header = t1 + " - " + t2;
			Intent intent = new Intent(getBaseContext(), SelectionList.class);
			intent.putExtra("arr", arr.toString());
			intent.putExtra("refObject", mac.toString());
			intent.putExtra("header", header);
			intent.putExtra("height", 182);
			startActivityForResult(intent, 1000);
			
		} catch (JSONException e) {}	
	}
		
	/**
	 * Handles the SelectionList result. When offline, it shows a connection error whose retry
	 * calls this method again with the same arguments. When online, it maps the chosen ref to a
	 * set.php query. On success it updates the favourite sets through FavDataGuncelle and redraws
	 * the list, so stars and team colors change.
	 */
	@Override
	protected void onActivityResult(final int request, final int response, final Intent intent) {
		if(request == 1000 && response == Activity.RESULT_OK){		
			if(!Utility.IsConnected(this)){
				Utility.ConnectionError(this, new Runnable() {
					@Override
					public void run() {	onActivityResult(request, response, intent); }				
				}, new Runnable() {
					@Override
					public void run() {	}				
				});
				
				return;
			}
			
			try{
				JSONObject mac = new JSONObject(intent.getStringExtra("refObject"));
				// selectedRef arrives as a string extra and is parsed to an int. A ref outside 100
				// to 105 leaves link empty and sends a bare "set.php?".
				int selectedRef = Integer.parseInt(intent.getStringExtra("selectedRef"));
				String link = "";
				switch(selectedRef){
					// Match favourites are sent by "id" alone. Team favourites send the "tp" value
					// as bid and the team's l1 or l2 as tid.
					case 100: link = "type=FV&add=0&mid="+mac.getString("id"); break;
					case 101: link = "type=FV&add=1&mid="+mac.getString("id"); break;
					case 102: link = "type=TK&add=0&bid="+mac.getString("tp")+"&tid="+mac.getString("l1"); break;
					case 103: link = "type=TK&add=1&bid="+mac.getString("tp")+"&tid="+mac.getString("l1"); break;
					case 104: link = "type=TK&add=0&bid="+mac.getString("tp")+"&tid="+mac.getString("l2"); break;
					case 105: link = "type=TK&add=1&bid="+mac.getString("tp")+"&tid="+mac.getString("l2"); break;
				}
				
				Utility.GetDataFromServer(this, "set.php?" + link, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							Utility.HideLoading(Search.this);
							JSONObject data = new JSONObject(content);
							MkkSystem.FavDataGuncelle(data);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) { e.printStackTrace(); }
					}
				});
				
			}catch (JSONException e) {	 e.printStackTrace(); }
		}		
		// The offline branch returns before this line, so super runs only when no retry dialog was
		// shown.
		super.onActivityResult(request, response, intent);
	}

    /**
     * Caches a child row's subviews in the row's tag, so recycled rows skip findViewById. Fonts
     * and fixed sizes are applied only when a row is first inflated.
     */
    public static class ViewHolder {
	    TextView lblT1, lblT2, lblScore, lblFH, lblDay, lblHour, lblMin, lblCode;
	    ImageView ivFav;
	    LinearLayout vDate, vFav;
	    ImageView imgKr1, imgKr2;
	    TextView lblKr1, lblKr2;
	 }
	
	/**
	 * Presents cMap as groups and rows. Group positions come from sorting the map's keys on each
	 * call, and child positions index the JSONArray stored under that key.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter {
	    LayoutInflater inflater;
	    
	    /**
	     * Fonts are loaded from the app's assets once per adapter instance.
	     */
	    Typeface tfb = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
		Typeface tf = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");
	    
	    public ExpandableAdapter(LayoutInflater inflater, SortedMap smap) {
	        this.inflater = inflater;
	    }

	    @Override
	    public int getGroupCount() {
	        return cMap.size();
	    }

	    @Override
	    public int getChildrenCount(int groupPosition) {
	    	// Resolves the position to its key first, so child counts follow the same sorted order
	    	// as getGroup.
	    	JSONArray arr = (JSONArray) cMap.get(getGroup(groupPosition));
	    	return arr.length();
	    }

	    @Override
	    public Object getGroup(int groupPosition) {	    	
	    	// The keys are copied and sorted on every call, so a position's key depends on this
	    	// comparator rather than on the TreeMap's own order.
	    	final Object[] array = cMap.keySet().toArray();
	    	 
	    	// group keys sorted by their encoded text, ignoring case
	    	Arrays.sort(array, new Comparator<Object>() {
	    	    @Override 
	    	    public int compare(Object e1, Object e2) {    	    	
	    	    	String entry1 = Utility.EncodeChar((String) e1);
	    	    	String entry2 = Utility.EncodeChar((String) e2);
	    	    	
	    	        return entry1.compareToIgnoreCase(entry2);
	    	    }
	    	});
	    	
	        // A position outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
	        return array[groupPosition];
	    }

	    @Override
	    public Object getChild(int groupPosition, int childPosition) {	    	
	    	JSONArray arr = (JSONArray) cMap.get(getGroup(groupPosition));
	    	
	    	// If the element cannot be read, an empty string is returned instead of a match
	    	// object.
	    	Object o="";
			try { o = arr.get(childPosition); } 
			catch (JSONException e) { e.printStackTrace(); }
	    	return o;
	    }

	    /**
	     * Every group and child reports id 0, and hasStableIds reports false.
	     */
	    @Override
	    public long getGroupId(int groupPosition) {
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
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	        View view = convertView;
	        
	        if (view == null) {
	            view = inflater.inflate(R.layout.line_match_header, null);
	        }
	        
	        final String group = getGroup(groupPosition).toString();
	        
	        ImageView imgHeader = (ImageView) view.findViewById(R.id.imgHeader);
	        ImageView imgOncelik = (ImageView) view.findViewById(R.id.imgOncelik);
	        
	        TextView lblHeader = (TextView) view.findViewById(R.id.lblHeader);
	        lblHeader.setTypeface(tfb);
	        lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);	        
	        
	        // Picks the header icon from the part after "#". An empty "ba" gives drawable "b10";
	        // otherwise the text after the first "-" in ba is used, so key "X#1-5" gives "b5". The
	        // -1 limit keeps a trailing empty field, so an empty ba still yields index 1.
	        final String ba = "b"+(group.split("#", -1)[1].equals("")?"10":group.split("#")[1].split("-")[1]);				
			final int bid = getResources().getIdentifier(ba, "drawable", getPackageName());
			imgHeader.setImageResource(bid);
                        
	        // Resource id 0 clears the priority icon, which a recycled header would otherwise
	        // keep.
	        imgOncelik.setImageResource(0);
	        // Only the text before "#" is shown, trimmed.
	        lblHeader.setText(group.split("#")[0].trim());

	        return view;
	    }

	    @Override
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

	        View view = convertView;
	        
	        try{
	        	final JSONObject mac = (JSONObject)getChild(groupPosition, childPosition);
		        ViewHolder holder;
		        
		        // A recycled row keeps its holder, so every value below is set again on each bind.
		        if (convertView == null) {	
	    			view = inflater.inflate(R.layout.line_match_row2, null);				

	    			holder = new ViewHolder();	
	    			
	    			holder.lblT1 = (TextView) view.findViewById(R.id.lblT1);	    			
	    			holder.lblT1.setTypeface(tfb);
	    			holder.lblT1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
	    			
	    			holder.lblT2 = (TextView) view.findViewById(R.id.lblT2);	    			
	    			holder.lblT2.setTypeface(tfb);
	    			holder.lblT2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
	    			
	    			holder.lblScore = (TextView) view.findViewById(R.id.lblScore);
	    			holder.lblScore.setTypeface(tfb);
	    			holder.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);	    			
	    			
	    			holder.lblFH = (TextView) view.findViewById(R.id.lblFH);
	    			holder.lblFH.setTypeface(tfb);
	    			holder.lblFH.setTextSize(8);
	    			
	    			holder.lblDay = (TextView) view.findViewById(R.id.lblDay);
	    			holder.lblDay.setTypeface(tfb);
	    			holder.lblDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
	    			
	    			holder.lblHour = (TextView) view.findViewById(R.id.lblHour);
	    			holder.lblHour.setTypeface(tfb);
	    			holder.lblHour.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
	    			
	    			holder.lblMin = (TextView) view.findViewById(R.id.lblMin);
	    			holder.lblMin.setTypeface(tfb);
	    			holder.lblMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
	    			
	    			holder.vDate = (LinearLayout) view.findViewById(R.id.vDate);
	    			holder.vFav = (LinearLayout) view.findViewById(R.id.vFav);
	    			holder.ivFav = (ImageView) view.findViewById(R.id.ivFav);	    		
	    			holder.lblCode = (TextView) view.findViewById(R.id.lblCode);
	    			holder.lblCode.setTypeface(tfb);
	    			holder.lblCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
	    			
	                holder.imgKr1 = (ImageView) view.findViewById(R.id.imgKr1);	             
	    			holder.lblKr1 = (TextView) view.findViewById(R.id.lblKr1);
	    			holder.lblKr1.setTypeface(tf);
	    			
	                holder.imgKr2 = (ImageView) view.findViewById(R.id.imgKr2);	
	    			holder.lblKr2 = (TextView) view.findViewById(R.id.lblKr2);
	    			holder.lblKr2.setTypeface(tf);
	    			
	    			view.setTag(holder);
	    		} else {
	    			holder = (ViewHolder) convertView.getTag();
	    		}
		        
		        // The listener is replaced on every bind, so a recycled row opens the menu for the
		        // match it now shows.
		        holder.vFav.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						addToFavorites(mac);
					}
				});
		        		        
		        // Day, hour and minute labels start hidden on each bind. The date logic below
		        // shows again only the labels it fills.
		        holder.lblDay.setVisibility(View.GONE);
		        holder.lblHour.setVisibility(View.GONE);
		        holder.lblMin.setVisibility(View.GONE);
                // Pending or postponed matches show " - " as the score. Others show "sa" with
                // spaced dashes, so "2-1" becomes "2 - 1".
                int dr = mac.getInt("dr");
                if (dr == MacDurumu.MD_BEKLIYOR || dr == MacDurumu.MD_ERTELENDI)
                    holder.lblScore.setText(" - ");
                else
                    holder.lblScore.setText(mac.getString("sa").replace("-", " - "));
		        
                // Statuses numerically at or below MD_ILK_YARI show no half-time text; later
                // statuses show "iy".
                if (dr <= MacDurumu.MD_ILK_YARI)
                    holder.lblFH.setText("");
                else
                    holder.lblFH.setText(mac.getString("iy"));
				
                // The score size is set on every bind because a recycled row may still carry the
                // smaller size used when "tp" is 2.
                if (mac.getInt("tp") == 2){
					holder.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}else{
					holder.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
				}	
				
				holder.lblT1.setText(MkkSystem.GetKeyText(mac, "t1"));
				holder.lblT2.setText(MkkSystem.GetKeyText(mac, "t2"));
				
				// When k1 is above 0, imgKr1 is shown; above 1, the count is shown too. For
				// example, k1 of 2 shows the icon and "2", k1 of 1 shows only the icon, and 0
				// hides both.
				if(mac.getInt("k1")>0){
		    		holder.imgKr1.setVisibility(View.VISIBLE);
		    		if(mac.getInt("k1")>1){
		    			holder.lblKr1.setVisibility(View.VISIBLE);
		    			holder.lblKr1.setText(mac.getInt("k1")+"");
		    		}else{
		    			holder.lblKr1.setVisibility(View.GONE);
		    			holder.lblKr1.setText("");
		    		}
				}else{
		    		holder.imgKr1.setVisibility(View.GONE);
		    		holder.lblKr1.setVisibility(View.GONE);
		    	}
				if(mac.getInt("k2")>0){
		    		holder.imgKr2.setVisibility(View.VISIBLE);
		    		if(mac.getInt("k2")>1){
		    			holder.lblKr2.setVisibility(View.VISIBLE);
		    			holder.lblKr2.setText(mac.getInt("k2")+"");
		    		}else{
		    			holder.lblKr2.setVisibility(View.GONE);
		    			holder.lblKr2.setText("");
		    		}
				}else{
		    		holder.imgKr2.setVisibility(View.GONE);
		    		holder.lblKr2.setVisibility(View.GONE);
		    	}
				
				holder.lblCode.setText(mac.getString("mk"));
				// renk names a color-resource suffix. gun picks the date display: 0 for a
				// time-only label, -1 and 1 for the yesterday and tomorrow words, and 100 for a
				// day-and-month date.
				String renk = ""; int gun = 0;
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");				
				// The parsed "tr" time is shifted by the device zone's current offset before its
				// calendar day is taken. The same shift is applied to the displayed time below.
				long mg = MkkSystem.dateFormatter.parse(mac.getString("tr")).getTime();			
				mg += TimeZone.getDefault().getOffset(new Date().getTime());			
				// Days are yyyyMMdd integers; fark counts the days between them, so 1 and -1 mean
				// consecutive days also from the 31st to the next 1st.
				int macgunu = Integer.parseInt(sdf.format(new Date(mg)));
				
				int bugun = Integer.parseInt(sdf.format(new Date()));				
				// Both days are parsed back to midnight and the gap is divided by 86400000 ms per
				// day. Rounding turns a 23- or 25-hour daylight-saving day into 1.
				long fark = Math.round((sdf.parse(bugun+"").getTime() - sdf.parse(macgunu+"").getTime()) / 86400000.0);
				
				// A match from yesterday is red unless its status is still in play; then it is
				// green and shown as today.
				if(fark==1){//dunden kalmis mac
					gun = -1; renk = "red";
					if(dr == MacDurumu.MD_ILK_YARI || dr == MacDurumu.MD_DEVRE_ARASI || dr == MacDurumu.MD_IKINCI_YARI
							|| dr == MacDurumu.MD_UZATMALARA_KALDI || dr == MacDurumu.MD_UZATMALAR_ILK_YARI || dr == MacDurumu.MD_UZATMALAR_DEVRE_ARASI
							|| dr == MacDurumu.MD_UZATMALAR_IKINCI_YARI || dr == MacDurumu.MD_PENALTILARA_KALDI || dr == MacDurumu.MD_PENALTILAR
							|| dr == MacDurumu.MD_DURDURULDU || dr == MacDurumu.MD_BIRINCI_CEYREK || dr == MacDurumu.MD_IKINCI_CEYREK
							|| dr == MacDurumu.MD_UCUNCU_CEYREK || dr == MacDurumu.MD_DORDUNCU_CEYREK){
						gun = 0; renk = "green";
					}								
				}else if(bugun==macgunu){// bugun icinde
					gun = 0;
					if(dr == MacDurumu.MD_TAMAMLANDI || dr == MacDurumu.MD_UZATMALARLA_BITTI || dr == MacDurumu.MD_PENALTILARLA_TAMAMLANDI || dr == MacDurumu.MD_ERTELENDI){ renk = "red";
					}else if(dr == MacDurumu.MD_ILK_YARI || dr == MacDurumu.MD_DEVRE_ARASI || dr == MacDurumu.MD_IKINCI_YARI
							|| dr == MacDurumu.MD_UZATMALARA_KALDI || dr == MacDurumu.MD_UZATMALAR_ILK_YARI || dr == MacDurumu.MD_UZATMALAR_DEVRE_ARASI
							|| dr == MacDurumu.MD_UZATMALAR_IKINCI_YARI || dr == MacDurumu.MD_PENALTILARA_KALDI || dr == MacDurumu.MD_PENALTILAR
							|| dr == MacDurumu.MD_DURDURULDU || dr == MacDurumu.MD_BIRINCI_CEYREK || dr == MacDurumu.MD_IKINCI_CEYREK
							|| dr == MacDurumu.MD_UCUNCU_CEYREK || dr == MacDurumu.MD_DORDUNCU_CEYREK){
							renk = "green";
						}else if(dr == MacDurumu.MD_BEKLIYOR){ 
							renk = "yellow"; 
						}else{
							renk = "undefined";
							System.out.println("Maç Durumu: " + dr);
						}
				}else if(fark==-1){//yarina kalmis
					gun = 1; renk = "yellow";	
				}else {//diger gunler
					gun = 100;
					if(macgunu>bugun) renk = "yellow";
					else{
						if(dr == MacDurumu.MD_ILK_YARI || dr == MacDurumu.MD_DEVRE_ARASI || dr == MacDurumu.MD_IKINCI_YARI
								|| dr == MacDurumu.MD_UZATMALARA_KALDI || dr == MacDurumu.MD_UZATMALAR_ILK_YARI || dr == MacDurumu.MD_UZATMALAR_DEVRE_ARASI
								|| dr == MacDurumu.MD_UZATMALAR_IKINCI_YARI || dr == MacDurumu.MD_PENALTILARA_KALDI || dr == MacDurumu.MD_PENALTILAR
								|| dr == MacDurumu.MD_DURDURULDU || dr == MacDurumu.MD_BIRINCI_CEYREK || dr == MacDurumu.MD_IKINCI_CEYREK
								|| dr == MacDurumu.MD_UCUNCU_CEYREK || dr == MacDurumu.MD_DORDUNCU_CEYREK){
							renk = "green";
						}else renk = "red";
					}					
				}
				
				// Green rows show the live status text from MacDurumuGetir in the minute label
				// instead of a time.
				if(renk.equals("green")){
					holder.lblMin.setTextColor(getResources().getColor(R.color.match_green));
					holder.lblMin.setText(MkkSystem.MacDurumuGetir(mac));
					holder.lblMin.setVisibility(View.VISIBLE);
				}else{
					// Postponed rows that are not green show the "ERT" text in red.
					if(dr == MacDurumu.MD_ERTELENDI){								
						holder.lblMin.setTextColor(getResources().getColor(R.color.match_red));
						holder.lblMin.setText(MkkSystem.GetText("ERT"));
						holder.lblMin.setVisibility(View.VISIBLE);
					}else{
						SimpleDateFormat simp = new SimpleDateFormat("HH:mm");
						long tr = MkkSystem.dateFormatter.parse(mac.getString("tr")).getTime();
						tr += TimeZone.getDefault().getOffset(new Date().getTime());
						// Today's matches show only the HH:mm time in the minute label. Other days
						// show a day label plus the time in the hour label. Both are colored by
						// the match_ color resource named after renk.
						if(gun == 0){
							int color = getResources().getColor(getResources().getIdentifier("match_"+renk, "color", getPackageName()));
							holder.lblMin.setTextColor(color);
							holder.lblMin.setText(simp.format(new Date(tr)));
							holder.lblMin.setVisibility(View.VISIBLE);
						}else{
							final String sgun;
							if(gun==1) sgun = MkkSystem.GetText("Yarın");
							else if(gun==-1) sgun = MkkSystem.GetText("Dün");
							else{
								// "dd MMM" uses the default locale's month abbreviations.
								SimpleDateFormat simpgun = new SimpleDateFormat("dd MMM");
								sgun = simpgun.format(new Date(tr));
							}
							holder.lblDay.setTextColor(getResources().getColor(getResources().getIdentifier("match_"+renk, "color", getPackageName())));
							holder.lblHour.setTextColor(getResources().getColor(getResources().getIdentifier("match_"+renk, "color", getPackageName())));
							
							holder.lblDay.setText(sgun);
							holder.lblDay.setVisibility(View.VISIBLE);
							holder.lblHour.setText(simp.format(new Date(tr)));
							holder.lblHour.setVisibility(View.VISIBLE);
						}
					}
				}						                

				// The star is filled when "mk-id" is in FavMacIds. Favourite teams get the
				// main_dark text color and others black, set on every bind because rows are
				// recycled.
				String mackey = mac.getString("mk")+"-"+mac.getString("id");				
				if(MkkSystem.FavMacIds.contains(mackey))	holder.ivFav.setImageResource(R.drawable.favorite_on);
				else holder.ivFav.setImageResource(R.drawable.favorite);
				
				if(MkkSystem.FavTeamIds.contains(mac.getString("tp")+"-"+mac.getString("l1"))) holder.lblT1.setTextColor(getResources().getColor(R.color.main_dark));
				else holder.lblT1.setTextColor(getResources().getColor(android.R.color.black));
				
				if(MkkSystem.FavTeamIds.contains(mac.getString("tp")+"-"+mac.getString("l2"))) holder.lblT2.setTextColor(getResources().getColor(R.color.main_dark));
				else holder.lblT2.setTextColor(getResources().getColor(android.R.color.black));															
	        }catch(JSONException e){ e.printStackTrace();
	        } catch (ParseException e) { e.printStackTrace(); }
	        return view;
	    }

	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }

	}
}
