/*
 * Builds a settings tab as an expandable list of five groups that are always expanded, with group
 * clicks swallowed so they can't collapse. The inner adapter draws each row from the default
 * SharedPreferences: counts of hidden tournaments, and the forum name with its activation state.
 * The child click handler opens the matching screen: tournament filters, notification settings,
 * the forum-name flow, a feedback e-mail chooser, or the store page. onActivityResult chains the
 * forum confirmation dialog into registration, then always refreshes the adapter so rows show any
 * values the sub-screens saved. Both switches on group and child position must stay in step.
 */
package com.norrorex.mkk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorex.ls.R;
import com.norrorex.mkk.detail.ForumUserDef;
import com.norrorex.mkk.helper.MessageBox;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.preferences.NotificationPreferences;
import com.norrorex.mkk.preferences.TournamentSelection;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Preference extends Fragment
{
	/**
	 * Assigned in onCreateView, and used by onActivityResult to redraw rows after a sub-screen
	 * returns.
	 */
	ExpandableAdapter adapter;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState)
	{
		// With no container, no view is built and the listeners and adapter are never set.
		if(container != null)
		{
			View result = inflater.inflate(R.layout.tab_preference, container, false);
			Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf"); 
			Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf"); 

			TextView lblHeader = (TextView)result.findViewById(R.id.lblHeader);
			lblHeader.setTypeface(tfb);
			lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			lblHeader.setText(MkkSystem.lng.equals("TR") ? "Ayarlar" : "Settings");

			// The adapter's field initializers call getActivity(), so it can only be built while
			// the fragment is attached, as it is here.
			adapter = new ExpandableAdapter(inflater);

			ExpandableListView list = (ExpandableListView)result.findViewById(R.id.tbPreferences);
			list.setAdapter(adapter);
			list.setGroupIndicator(null);

			// Every group is opened once here; because group clicks are consumed below, this is
			// the only way children become visible.
			int len = adapter.getGroupCount();
			for (int i = 0; i < len; i++)
			{
				list.expandGroup(i);
			}

			// Returning true marks the click handled, so the list never runs its own toggle.
			list.setOnGroupClickListener(new OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id)
				{
					return true; //expand/collapse etkisizleştirildi
				}
			});

			list.setOnChildClickListener(new OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id)
				{
					final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
					
					// Positions here must match the cases in ExpandableAdapter.getChildView; group
					// 0 has two children, the rest one.
					switch(groupPosition)
					{
					
					
					case 0: 
					{
						//turnuva
						if(childPosition == 0)
						{
							Intent tournamentSelection = new Intent(getActivity(), TournamentSelection.class);
							tournamentSelection.putExtra("tip", 0);
							// Neither 5100 nor 5200 has its own case in onActivityResult, but the
							// adapter refresh there still updates the hidden-tournament subtitle.
							startActivityForResult(tournamentSelection, 5100);
						}
						else if(childPosition == 1)
						{
							Intent tournamentSelection = new Intent(getActivity(), TournamentSelection.class);
							tournamentSelection.putExtra("tip", 1);
							startActivityForResult(tournamentSelection, 5200);
						}
						break; 	
					}
					case 1: 
					{
						Intent notifyPref = new Intent(getActivity(), NotificationPreferences.class);
						// Started without a result because the notifications row shows fixed text.
						startActivity(notifyPref);
						break;
					}
						
					case 2: 
					{
						//forum
						// No stored flag means no name was ever registered, the same as the 0 that start-up
						// stores for a device without a name.
						int active = settings.getInt("useractive", 0);
						String forumusername = settings.getString("forumusername", "");
						// Name set but inactive opens a confirm dialog; no name and inactive opens
						// registration directly. Any other useractive value, e.g. 1 or 2, makes
						// the click do nothing.
						if(!forumusername.equals("") && active == 0)
						{
							Intent msgbox = new Intent(getActivity(), MessageBox.class);
							msgbox.putExtra("header", MkkSystem.GetText("Forum Kullanıcı Adı"));
							msgbox.putExtra("text", MkkSystem.GetText("Kullanıcı adınız henüz aktifleştirilmemiş. Başka kullanıcı adı ile kayıt olmak ister misiniz?"));
							msgbox.putExtra("bTamamText", MkkSystem.GetText("Evet"));
							msgbox.putExtra("bVazgecText", MkkSystem.GetText("Vazgeç"));
							// The answer arrives as request 2000 in onActivityResult, which opens
							// ForumUserDef only on RESULT_OK.
							startActivityForResult(msgbox, 2000);
						}
						else if(forumusername.equals("") && active == 0)
						{
							Intent frm = new Intent(getActivity(), ForumUserDef.class);
							startActivityForResult(frm, 1000);
						}
						
						break; 
					}
					case 3: 
					{
						Intent Email = new Intent(Intent.ACTION_SEND);
						String[] recipients={ "feedback@support.example" };
						Email.putExtra(Intent.EXTRA_EMAIL, recipients);
						Email.putExtra(Intent.EXTRA_SUBJECT, MkkSystem.GetText("CFBundleDisplayName"));
						Email.setType("text/plain");
						startActivity(Intent.createChooser(Email, MkkSystem.lng.equals("TR") ? "E-Posta Gönder" : "Send E-Mail")); 
						break; 
					}
					
					
					case 4: 
					{
						// The market: scheme needs an installed store app; without one
						// startActivity throws ActivityNotFoundException, caught below.
						Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName()); 
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri); 
						try
						{
						    startActivity(goToMarket);    
						}
						catch(ActivityNotFoundException e){
							Toast.makeText(getActivity().getBaseContext(), "Google Play başlatılamadı.", Toast.LENGTH_LONG).show();
						}
						break;
					}
					
					
					}
					

					// Returning false leaves the click unconsumed; every action has already been
					// started above.
					return false;
				}
			});

			return result;
		} else return null;

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1000 needs no step of its own; the refresh after the switch rereads
		// forumusername and useractive.
		switch (requestCode)
		{

		case 1000: 
		{

			break;
		}

		case 2000: 
		{
			if (resultCode == Activity.RESULT_OK)
			{
				Intent frm = new Intent(getActivity(), ForumUserDef.class);
				startActivityForResult(frm, 1000);
			}
			break;
		}

		}
		// Runs for every request code, so each return from a sub-screen redraws the rows from
		// current preferences.
		adapter.notifyDataSetChanged();

	}
	
	
	

	/**
	 * Inner, not static, because its fields and views call getActivity() and getResources() on the
	 * enclosing fragment.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter
	{
		LayoutInflater inflater;
		/**
		 * Both fonts are loaded once per adapter and reused on every bind.
		 */
		Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf"); 
		/**
		 * Read live in getChildView instead of cached, so notifyDataSetChanged shows values saved
		 * elsewhere.
		 */
		SharedPreferences settings;


		public ExpandableAdapter(LayoutInflater inflater)
		{
			this.inflater = inflater;
			settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		}

		@Override
		public int getGroupCount()
		{
			// Must agree with getChildrenCount, getGroup and both position switches.
			return 5;
		}

		public int getChildrenCount(int groupPosition)
		{
			// Group 0 holds the football and basketball rows; out-of-range positions get 0
			// children.
			return 
					groupPosition == 0 ? 2 :
						groupPosition == 1 ? 1 :
						groupPosition == 2 ? 1 :
							groupPosition == 3 ? 1 :
								groupPosition == 4 ? 1 :
									0;
		}

		public Object getGroup(int groupPosition)
		{
			// Groups 3 and 4 have empty titles, which getGroupView turns into a hidden header.
			return groupPosition == 0 ? MkkSystem.GetText("Ligler / Turnuvalar").toUpperCase(Locale.getDefault()) :
				groupPosition == 1 ? MkkSystem.GetText("Bildirim Ayarları").toUpperCase(Locale.getDefault()) :
					groupPosition == 2 ? MkkSystem.GetText("Forum").toUpperCase(Locale.getDefault()) :
						groupPosition == 3 ? "" :
							groupPosition == 4 ? "" :
								"";
		}

		public Object getChild(int groupPosition, int childPosition)
		{
			return "";
		}

		public long getGroupId(int groupPosition)
		{
			// All ids are 0, which the list accepts because hasStableIds returns false.
			return 0;
		}

		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}

		public boolean hasStableIds()
		{
			return false;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.line_preference_header, null);
			}
			TextView lblHeader = (TextView)convertView.findViewById(R.id.lblHeader);
			lblHeader.setTypeface(tf);
			lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

			lblHeader.setText(getGroup(groupPosition).toString());
			// An empty title hides the header with GONE, so the feedback and rating rows appear
			// without a heading.
			if(getGroup(groupPosition).toString().equals(""))
				lblHeader.setVisibility(View.GONE);
			else
				lblHeader.setVisibility(View.VISIBLE);
			
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView,
				ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.line_preference_row, null);
			}

			TextView text1 = (TextView)convertView.findViewById(R.id.lblText1);
			TextView text2 = (TextView)convertView.findViewById(R.id.lblText2);
			
			text1.setTypeface(tfb);
			text2.setTypeface(tfb);
			
			text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			// The colour is reset to gray on every bind because a recycled row may still carry
			// red, yellow or green from an earlier position.
			text2.setTextColor(getActivity().getResources().getColor(R.color.main_gray2));

			switch(groupPosition)
			{
			case 0: 
			{
				if(childPosition == 0)
				{
					text1.setText(MkkSystem.GetText("Futbol Turnuva Seçimi"));
					try
					{
						// The hidden list is a JSON object and its key count is shown. The default
						// "{}" has 0 keys and shows the none-filtered text; an object with 3 keys
						// passes "say=3" and turns the subtitle red.
						JSONObject listDisabled = new JSONObject(settings.getString("hiddentournaments0", "{}"));
						if(listDisabled.length() > 0)
						{
							text2.setText(MkkSystem.GetText("adet turnuva filtrelenmiş.", "say=" + listDisabled.length()));
							text2.setTextColor(getActivity().getResources().getColor(R.color.match_red));
						}
						else
						{
							text2.setText(MkkSystem.GetText("Filtrelenmiş turnuva yok."));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else if(childPosition == 1)
				{
					text1.setText(MkkSystem.GetText("Basketbol Turnuva Seçimi"));
					try
					{
						// Same as the football row, but from the key ending in 1, matching the
						// value 1 sent as "tip" by the click handler.
						JSONObject listDisabled = new JSONObject(settings.getString("hiddentournaments1", "{}"));
						if(listDisabled.length() > 0)
						{
							text2.setText(MkkSystem.GetText("adet turnuva filtrelenmiş.", "say=" + listDisabled.length()));
							text2.setTextColor(getActivity().getResources().getColor(R.color.match_red));
						}
						else
						{
							text2.setText(MkkSystem.GetText("Filtrelenmiş turnuva yok."));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				
				
				break; 
			}
			
			case 1:
			{
				text1.setText(MkkSystem.GetText("Bildirimler"));
				text2.setText("");
				break;
			}
			
			
			case 2: 
			{
				text1.setText(MkkSystem.GetText("Forum Kullanıcı Adı"));
				text2.setText("");
				// With no stored name the subtitle stays empty and gray.
				String forumusername = settings.getString("forumusername", "");
				if(!forumusername.equals(""))
				{
					// Missing flag defaults to -1 here, so a name with no flag shows with no
					// suffix in green. 0 adds the not-activated suffix in yellow, 2 adds the
					// disabled suffix in red.
					int active = settings.getInt("useractive", -1);
					
					text2.setText(forumusername + " " + 
							(
								active == 0 ? 	MkkSystem.GetText("(Aktifleştirilmedi)") :
								active == 2 ? 	MkkSystem.GetText("(Devre Dışı Bırakıldı)") :
								""
							)
						); 
					text2.setTextColor(getActivity().getResources().getColor(active == 0 ? R.color.match_yellow : (active == 2 ? R.color.match_red : R.color.match_green)));
				}
				break; 
			}
			
			case 3: 
			{
				text1.setText(MkkSystem.GetText("Geri Bildirim Gönder"));
				text2.setText("");
				break; 
			}
			
			case 4: 
			{
				text1.setText(MkkSystem.GetText("Oy Ver"));
				text2.setText("");
				break; 
			}
			
			
			}
			
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Every child is selectable so the click handler receives taps on all rows.
			return true;
		}
	}

}
