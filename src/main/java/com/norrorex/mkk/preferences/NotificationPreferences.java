/*
 * Shows five notification switches as rows of one always-open list, lets the user toggle them, and
 * saves them only after the server accepts them. onCreate parses the "notification" preference, or
 * a default with all five flags true, into listNotif. Row taps flip one flag in that shared
 * object, and the inner adapter reads it on every redraw to show or hide each row's check mark.
 * The OK button calls Kaydet, which sends the flags and writes them back to preferences only on
 * success; Cancel just goes back, so unsaved toggles are lost.
 */
package com.norrorex.mkk.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPreferences extends Activity {
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	ExpandableAdapter adapter;
	/**
	 * Holds the five boolean flags keyed goal, periodstart, fulltime, firstend and redcard; clicks
	 * edit it in place, and both the adapter and Kaydet read this same object.
	 */
	JSONObject listNotif ;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notification_preferences);
	    settings = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
	    editor = settings.edit();

		try {
			// The default applies only while nothing is stored under "notification", and Kaydet
			// stores only after a successful save, so the screen starts with every flag on until
			// the first save succeeds.
			listNotif = new JSONObject( settings.getString("notification","{'goal':true, 'periodstart': true, 'fulltime': true, 'firstend': true, 'redcard': true }")) ;    	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Typeface tfb = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
		Typeface tf = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");
		
		TextView lblHeader = (TextView)findViewById(R.id.lblHeader);
		lblHeader.setTypeface(tfb);
		lblHeader.setTextSize( TypedValue.COMPLEX_UNIT_DIP,16);
		lblHeader.setText( MkkSystem.GetText("Bildirim Ayarlar\u0131") );
		
		ImageView imgOK = (ImageView)findViewById(R.id.imgOK);
		imgOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Kaydet();
			}
		});

		ImageView imgCancel = (ImageView)findViewById(R.id.imgCancel);
		imgCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationPreferences.this.onBackPressed();
			}
		});

		// The adapter keeps no copy of the flags; it reads listNotif from the outer instance each
		// time a row is drawn.
		adapter = new ExpandableAdapter(getLayoutInflater());
		ExpandableListView list = (ExpandableListView)findViewById(R.id.tbPreferences);
		list.setAdapter(adapter);
		list.setGroupIndicator(null);
		// The single group is expanded up front, and the group click listener returns true, which
		// consumes group taps, so the rows cannot be collapsed.
		int len = adapter.getGroupCount();
		for (int i=0; i< len; i++) 
			list.expandGroup(i);
		list.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		list.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
						int childPosition, long id) {
					try {
						// Child position maps to key by this array order, which must match the
						// switch order in getChildView: position 2 is the half-time row
						// ("firstend"), position 3 the match-end row ("fulltime").
						String key = new String[]{"goal","periodstart","firstend","fulltime","redcard"}[childPosition];
						// Flips the flag in place, then notifyDataSetChanged makes getChildView
						// redraw so the check mark follows the new value; for example, tapping row
						// 0 while goal is true stores goal=false and hides that row's mark.
						NotificationPreferences.this.listNotif.put(key,	!NotificationPreferences.this.listNotif.getBoolean(key));
					    adapter.notifyDataSetChanged();
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					return false;
				}
			});
	}
	
	/**
	 * Sends the five flags to the server and, on an "OK" reply, saves them and closes the screen.
	 * When offline, or when the request fails, it shows a connection error whose retry action calls
	 * this method again.
	 */
	public void Kaydet() {
		try {
			// All five flags are read before anything is sent, so a missing key throws
			// JSONException here, the empty catch ends the method, and no request is made.
			final boolean goal 			= listNotif.getBoolean("goal");
			final boolean periodstart 	= listNotif.getBoolean("periodstart");
			final boolean fulltime 		= listNotif.getBoolean("fulltime");
			final boolean firstend 		= listNotif.getBoolean("firstend");
			final boolean redcard 		= listNotif.getBoolean("redcard");
			
			// The retry Runnable re-enters Kaydet, which re-reads listNotif, so toggles made in
			// the meantime are included; the second Runnable does nothing.
			if(!Utility.IsConnected(this))
				Utility.ConnectionError(this, 
					new Runnable() {
						@Override
						public void run() {
							Kaydet();
						}
					},
					new Runnable() {
						@Override
						public void run() {}
					}
				);
			else
				Utility.GetDataFromServer(this,"set.php?type=NT&ntbs=" + ( periodstart 	? "1" : "0" ) + 
																"&ntbt=" + ( fulltime 		? "1" : "0" ) + 
																"&ntdv=" + ( firstend 		? "1" : "0" ) + 
																"&ntgl=" + ( goal 			? "1" : "0" ) + 
																"&ntkr=" + ( redcard 		? "1" : "0" ) , 
					new AsyncHttpResponseHandler() {
				        // The query above carries each flag as "1" or "0" in its own parameter;
				        // with only redcard turned off it ends in "&ntgl=1&ntkr=0".
				        @Override
				        public void onSuccess(String response) {
				            super.onSuccess(response);
				            Utility.HideLoading(NotificationPreferences.this);
				            // Only a body of exactly "OK" saves; any other reply hides the loading
				            // indicator and leaves the screen open with the toggles still in
				            // memory.
				            if(response.equals("OK")) {
				            	// Stores the whole object as JSON text, the same form onCreate
				            	// parses; commit writes synchronously before the screen closes.
				            	editor.putString("notification", NotificationPreferences.this.listNotif.toString());
				            	editor.commit();
				            	Utility.ShowToast(NotificationPreferences.this, R.drawable.tamam1, (MkkSystem.lng.equals("TR") ? "Kaydedildi!" : "Saved!"), Toast.LENGTH_SHORT, Gravity.BOTTOM);
				            	NotificationPreferences.this.onBackPressed();
				            }
				        }
				        @Override
				        public void onFailure(Throwable error, String content) {
				            super.onFailure(error, content);
				            Utility.HideLoading(NotificationPreferences.this);
				            Utility.ConnectionError(NotificationPreferences.this, new Runnable() {
				            	@Override
				            	public void run() {
				            		Kaydet();
				            	}
				            }, new Runnable() {
				            	@Override
				            	public void run() {}
				            });
				        }
				   });
		} catch (JSONException ex) {
		}
	}
	
	/**
	 * Presents one group with five fixed rows and holds no row data of its own: getGroup and
	 * getChild return empty strings, and each row's state comes from the outer listNotif.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter {
	    Typeface tfb = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
	    Typeface tf = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");
	    LayoutInflater inflater;
	    SharedPreferences settings;
	    public ExpandableAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			settings = PreferenceManager.getDefaultSharedPreferences(NotificationPreferences.this.getBaseContext());
		}
	    @Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 5;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return "";
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return "";
		}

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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if(convertView==null) {
				convertView = inflater.inflate(R.layout.line_preference_header,null) ;
			}
			TextView lblHeader = (TextView)convertView.findViewById(R.id.lblHeader);
			// The header label is hidden, so the group view only serves as the container that the
			// five rows hang under.
			lblHeader.setVisibility(View.GONE);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView==null) {
				convertView = inflater.inflate(R.layout.line_tournament_selection_row,null) ;
			}
			TextView text1 	= (TextView)convertView.findViewById(R.id.lblText1);
			ImageView imgSelected 	= (ImageView)convertView.findViewById(R.id.imgSelected);
			text1.setTypeface(tfb);
			// The mark is hidden first so a recycled convertView never keeps a previous row's
			// state; the switch below shows it again only when that row's flag is true.
			imgSelected.setVisibility(View.GONE);
			
			text1.setTextSize( TypedValue.COMPLEX_UNIT_DIP,14);
			try {
				switch(childPosition) {
					case 0:
						text1.setText( MkkSystem.GetText("Gol Bildirimi") );
						imgSelected.setVisibility(listNotif.getBoolean("goal") ? View.VISIBLE : View.GONE);
						break;
					case 1:
						text1.setText( MkkSystem.GetText("Devre Ba\u015flang\u0131\u00e7lar\u0131") );
						imgSelected.setVisibility(listNotif.getBoolean("periodstart") ? View.VISIBLE : View.GONE);
						break;
					case 2:
						text1.setText( MkkSystem.GetText("\u0130lk Yar\u0131 Sonu") );
						imgSelected.setVisibility(listNotif.getBoolean("firstend") ? View.VISIBLE : View.GONE);
						break;
					case 3:
						text1.setText( MkkSystem.GetText("Ma\u00e7 Sonu") );
						imgSelected.setVisibility(listNotif.getBoolean("fulltime") ? View.VISIBLE : View.GONE);
						break;
					case 4:
						text1.setText( MkkSystem.GetText("K\u0131rm\u0131z\u0131 Kart") );
						imgSelected.setVisibility(listNotif.getBoolean("redcard") ? View.VISIBLE : View.GONE);
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	 }
}
