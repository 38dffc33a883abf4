/*
 * Runs the main tabbed screen. onCreate seeds default tournament preferences, checks Play Services
 * and GCM registration, then posts startRunnable one second later, which checks the connection and
 * calls LoadApp. LoadApp fetches the first data synchronously, hands it to MkkSystem, loads
 * banners, wires the tab row, selects tab 0 and starts mUpdateTimeTask, which calls dataGetir and
 * reposts itself through handler every TIMER_INTERVAL. onPause clears handler and onResume
 * rebuilds it. Favourite toggles go from addToFavorites to SelectionList and come back in
 * onActivityResult, which posts to set.php and refreshes the visible list.
 */
package com.norrorex.mkk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentavik.seamless.BannerManager;
import com.fentavik.seamless.SeamlessConfig;
import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.view.SeamlessMMAView;
import com.norrorex.ls.R;
import com.norrorex.mkk.detail.Detail;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.SelectionList;
import com.norrorex.mkk.helper.Utility;
import com.norrorex.mkk.social.Timeline;

import java.io.IOException;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	/**
	 * Time in ms of the last back press, static so it survives activity instances in the same
	 * process; onBackPressed compares against it.
	 */
	private static long back_pressed;

	/**
	 * Runs the refresh timer; onPause sets it to null after removing the callback, so null means
	 * no refresh is scheduled.
	 */
	public Handler handler = null;
	/**
	 * Index of the visible tab, -1 until setTabSelected first runs; setTabSelected uses -1 to drop
	 * old fragment references, onResume to decide whether to re-arm the timer, and dataGetir and
	 * onActivityResult to pick which list to refresh.
	 */
	public int selectedPage = -1;

	SharedPreferences settings;
	SharedPreferences.Editor editor;

	 LinearLayout lytMainScreen;
	 AdView adView;
	 /**
	  * Tab fragments, created lazily by setTabSelected; static so the response handler in
	  * onActivityResult can reach them as MainActivity.current and MainActivity.favorite.
	  */
	 static Current current = null;		
	 static Favorite favorite = null;	
	 static Statistic statistic = null;		
	 static Preference preference = null;
	 ImageView imgBackground;
	 /**
	  * Connectivity check plus LoadApp; it is also passed to ConnectionError as the retry action,
	  * so a retry repeats the same check.
	  */
	 Runnable startRunnable = null;


	 BannerManager bannerManager;


	 GoogleCloudMessaging gcm;
	 String regid;
	 String SENDER_ID = "YOUR_GCM_SENDER_ID";
	 private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	 /**
	  * Keys of the stored registration id and the versionCode it was stored under, both kept in
	  * getGcmPreferences.
	  */
	 public static final String PROPERTY_REG_ID = "registration_id";
	 private static final String PROPERTY_APP_VERSION = "appVersion";


	 /**
	  * True until the first setTabSelected; that first selection skips bannerYukle because LoadApp
	  * decides on the banner itself, and every later tab change reloads it.
	  */
	 boolean ilk = true;
	 
	 public static int TIMER_INTERVAL = 30000; // 30sn bir guncelle (ms cinsinden)
    /**
     * Timer Runnable
     */
	public Runnable mUpdateTimeTask = new Runnable() {
    	// The fetch in dataGetir is asynchronous, so the repost happens at once, giving a fixed 30
    	// s cadence no matter how long the server takes.
    	public void run() {
    		// dataya gore screen guncellenecek
    		dataGetir();
    		handler.postDelayed(mUpdateTimeTask, TIMER_INTERVAL);
    	}
    };
    
    
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        lytMainScreen = (LinearLayout) findViewById(R.id.lytMainScreen);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
		editor = settings.edit(); 
		
		// Only when no default tournament is stored yet, so later changes by the user are not
		// overwritten; TR gets "1-12-1", every other language "1-2-2", and the same id is put in
		// oncelikliler.
		if (!settings.contains("defaulttournament")) {
			editor.putString("defaulttournament", MkkSystem.lng.equals("TR") ? "1-12-1" : "1-2-2" );
			editor.putString("oncelikliler", MkkSystem.lng.equals("TR")?"{'1-12-1' : 1}" : "{'1-2-2' : 1}");
			editor.commit();
		}
		handler = new Handler();
		
		// Keeps the screen on while this activity's window is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	       
       // An empty regid means none was stored or the app version changed since, in both cases a
       // new registration runs off the main thread.
       if (checkPlayServices()) {
       	gcm = GoogleCloudMessaging.getInstance(this);
           regid = getRegistrationId(getBaseContext());

           if (regid.equals("")) {
       		registerInBackground();
           }
           else {
	            System.out.println("eposta g\u00f6nder " + regid);
	        }
       }
       else {
           System.out.println("No valid Google Play Services APK found.");
       }
        // The background image serves as a splash that LoadApp fades out; EN swaps in a different
        // drawable.
        imgBackground = (ImageView) findViewById(R.id.imgBackground);
        if (MkkSystem.lng.equals("EN")) {
        	imgBackground.setImageDrawable(getResources().getDrawable(R.drawable._background_ls));
        }
        startRunnable = new Runnable() {
			public void run() {
				if (!Utility.IsConnected(getBaseContext())) {
					// While offline, ConnectionError gets startRunnable as the retry action and a
					// System.exit as the other action.
					Utility.ConnectionError(MainActivity.this, startRunnable, new Runnable() {
						public void run() {
							System.exit(0);							
						}
					});
				}
				else {
					LoadApp();
				}
				
			}
		};
		// The one-second delay lets the splash show before the connection check and the blocking
		// load run on the main thread.
		new Handler().postDelayed(startRunnable, 1000);
    }
    
	
    /**
     * Builds the first screen state. Example link: with slc "x" and a stored dctverTR "5", the
     * request is "get.php?slc=x&dctver=5"; with neither stored it is plain "get.php".
     */
    public void LoadApp() {
		// Setting GONE when the fade ends removes the splash from the layout instead of leaving an
		// invisible view over the tabs.
		final Animation animationFadeOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fadeout);
		animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
           	public void onAnimationEnd(Animation animation) {
				imgBackground.setVisibility(View.GONE);
        	}
        });
		try {
	        String link = "get.php";
			SharedPreferences shp = MkkSystem.getSharedPreferences(getBaseContext());
			if (shp.contains("slc")) {
				link += "?slc=" + shp.getString("slc", "");
			}
			if (shp.contains("dctver" + MkkSystem.lng)) {
				// Joined with "&" after slc, else with "?" ("get.php?dctver=...").
				link += (link.contains("?") ? "&" : "?" ) + "dctver=" + shp.getString("dctver" + MkkSystem.lng, "");
			}
	        // Blocking fetch on the thread that runs startRunnable; a body that is not valid JSON
	        // (also the empty one of a failed request) throws JSONException, everything after this
	        // line, including tab setup and the refresh timer, is then skipped, and the catch below
	        // offers the same retry as a missing connection.
	        JSONObject data = new JSONObject(Utility.GetSyncDataFromServer(MainActivity.this, link, false));
	        // The MkkSystem fields read below (madkey, curadvbaslik, mainslcategory) are read only
	        // after DataGuncelle has processed the response.
	        MkkSystem.DataGuncelle(data , getBaseContext());
	        SeamlessConfig.setAppToken(MkkSystem.madkey, getApplicationContext());
	        // A banner is loaded only when curadvbaslik is null.
	        if (MkkSystem.curadvbaslik == null) {
	        	// banner goruntulenecek
	        	bannerYukle();
	        }
	        final LinearLayout lnTabs = (LinearLayout) findViewById(R.id.lnTabs);
	        // Each tab is a LinearLayout with its icon at child 0 and its label at child 1; the
	        // label text is passed through GetText, so the layout text acts as the lookup key.
	        for (int i=0; i< lnTabs.getChildCount(); i++) {
	        	LinearLayout ln = (LinearLayout) lnTabs.getChildAt(i);
	        	Typeface tfb = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
	        	TextView tv = (TextView)ln.getChildAt(1);
	        	tv.setTypeface(tfb);
		        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		        tv.setText(MkkSystem.GetText(tv.getText().toString()));
	        	ln.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// indexOfChild is evaluated at click time; index 4 starts Timeline as a
						// separate activity and leaves the selected tab unchanged.
						if (lnTabs.indexOfChild(v) == 4) {
							// sosyal screen acilacak
				            Intent intent = new Intent(getBaseContext(), Timeline.class);
				            startActivity(intent);
						}
						else {
							setTabSelected(lnTabs.indexOfChild(v));
						}
					}
				});
	        }
	        // With ilk still true, this first selection does not load a second banner.
	        setTabSelected(0);
	        imgBackground.startAnimation(animationFadeOut);
			if (handler == null) {
				handler = new Handler();
			}
			// Removing first keeps a repeated LoadApp, for example after a retry, from stacking
			// two timers.
			handler.removeCallbacks(mUpdateTimeTask);
			handler.postDelayed(mUpdateTimeTask, TIMER_INTERVAL);
			if (getIntent().hasExtra("macid")) {
				System.out.println("ilk macid : " + getIntent().getStringExtra("macid"));
				String macid = "";
				// Example: extra "42" and FavMacIds ["3-42","3-7"] give macid "3-42"; the loop
				// does not stop, so if several ids match, the last one wins.
				for (int i=0; i< MkkSystem.FavMacIds.size(); i++) {
					// Favorite ids are "mk-id": the one whose id is the extra wins; if none is,
					// macid stays empty and no detail is opened.
					if (MkkSystem.FavMacIds.get(i).endsWith("-" + getIntent().getStringExtra("macid"))) {
						macid = MkkSystem.FavMacIds.get(i);
					}
				}
				System.out.println("macid : " + macid);
				if (macid.equals("")) return;
				link = "det.php?mid=" + macid;
        		// The detail response is fetched synchronously and handed unparsed to Detail as
        		// the "detstr" extra.
        		String detstr = Utility.GetSyncDataFromServer(this, link, true);
        		Intent det = new Intent(this , Detail.class);
        		det.putExtra("detstr", detstr);
        		startActivity(det);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Offers the same retry and exit choices as startRunnable does for a missing
			// connection.
			Utility.ConnectionError(MainActivity.this, startRunnable, new Runnable() {
				public void run() {
					System.exit(0);
				}
			});
		}
	        
	}
    
    
    /**
     * Called from LoadApp and from every tab change after the first. EN goes straight to AdMob;
     * other languages build a Seamless BannerManager whose failure callback falls back to AdMob.
     */
    public void bannerYukle() {
		System.out.println("Kampanya yok banner g\u00f6sterilecek");
		final SeamlessMMAView sAd = (SeamlessMMAView) findViewById(R.id.sAd);
    	if (MkkSystem.lng.equals("EN")) {
    		admobYukle(sAd);
    	}
    	else { 
			BannerManagerListener bannerManagerListener = new BannerManagerListener() {
			    @Override public void onBannerLoad(FrameLayout bannerView) {
			        // Your codes when banner is ready to be shown
			    	System.out.println("seamless y\u00fcklendi");
			    	// If admobYukle ran earlier, its view is hidden so that only one banner shows;
			    	// removeAllViews drops the previous Seamless banner before the new one is
			    	// added.
			    	if (adView != null) {
			    		adView.setVisibility(View.GONE);
			    	}
			    	sAd.setVisibility(View.VISIBLE);
			    	sAd.removeAllViews();
			    	sAd.addView(bannerView);
			       
			    }
				@Override
				public void onBannerFailed(FrameLayout bannerView, String error) {
					System.out.println("seamless y\u00fcklenemedi, admob geliyor");
					admobYukle(sAd);
				}
			}; 

	        // A new manager replaces the field on each call, and onDestroy destroys only the one
	        // held last.
	        bannerManager = new BannerManager.Builder(this)
	        .entity("main")
	        .category(MkkSystem.getAdCaregory(MkkSystem.mainslcategory))
	        .listener(bannerManagerListener)
	        .build();      	
    	}
    }
    
    
    /**
     * sAd is hidden first and vAd only becomes visible in onAdLoaded, so neither banner shows
     * until AdMob delivers; each call sets a fresh listener and request.
     */
    public void admobYukle(final SeamlessMMAView sAd) {
		sAd.setVisibility(View.GONE);
        adView = (AdView) findViewById(R.id.vAd);
		
	    adView.setAdListener(new AdListener() {
	    	 @Override
	    	  public void onAdLoaded() {
	    	    super.onAdLoaded();
	    	    // Code to be executed when an ad finishes loading.
	    	    adView.setVisibility(View.VISIBLE);
	    	    sAd.setVisibility(View.GONE);
	    	  }
	    	});
	    adView.loadAd(new AdRequest.Builder().build());
    }
    
    
    /**
     * Instance state is intentionally not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /** 
     * Tab click action
     * @param position
     */
    void setTabSelected(int position) {    	
    	// The first call only clears the flag; see ilk.
    	if (ilk) {
    		ilk = false;
    	}
    	else {
        	bannerYukle();
    	}
    	// Every tab is first reset to the light background, an unselected icon and white text,
    	// then the chosen tab gets the dark background, a selected icon and the highlight colour.
    	final LinearLayout lnTabs = (LinearLayout) findViewById(R.id.lnTabs);
        for (int i=0; i< lnTabs.getChildCount(); i++) {
        	LinearLayout ln = (LinearLayout) lnTabs.getChildAt(i);
        	ln.setBackgroundColor(getResources().getColor(R.color.main_light));
			ImageView iv = (ImageView) ln.getChildAt(0);
			iv.setSelected(false);
			TextView tv = (TextView) ln.getChildAt(1);
			tv.setTextColor(getResources().getColor(R.color.white));
        }
        LinearLayout ln = (LinearLayout) lnTabs.getChildAt(position);
		ln.setBackgroundColor(getResources().getColor(R.color.main_dark));
		ImageView iv = (ImageView) ln.getChildAt(0);
		iv.setSelected(true);
		TextView tv = (TextView) ln.getChildAt(1);
		tv.setTextColor(getResources().getColor(R.color.main_highlight));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // On the first call of this instance, selectedPage is -1 and static references left by an
        // earlier instance are cleared, so fresh fragments are added to this layout. Later calls
        // hide every fragment the manager holds and then show the target. Example: going from tab
        // 1 to tab 2 with statistic null hides current and favorite, adds statistic and shows it.
        if (selectedPage != -1) {
        	for (int i=0; i<getSupportFragmentManager().getFragments().size(); i++) {  
            	transaction.hide(getSupportFragmentManager().getFragments().get(i));	
        	}
        }
        else {
        	current = null;		
        	favorite = null;	
        	statistic = null;		
        	preference = null;
        }
        switch (position) {
        	case 0 				: 	if (current == null) {
														current = new Current();	
        												transaction.add(R.id.lytMainScreen, current);
											}
											transaction.show(current);
        									break;
			case 1 				: 	if (favorite == null) {
														favorite = new Favorite();
														transaction.add(R.id.lytMainScreen, favorite);
											}
											transaction.show(favorite);
        									break;
			case 2 				: 	if (statistic == null) {
														statistic = new Statistic();	
														transaction.add(R.id.lytMainScreen, statistic);
											}
											transaction.show(statistic);
											break;
			case 3 				: 	if (preference == null) {
														preference = new Preference();	
														transaction.add(R.id.lytMainScreen, preference);
											}
											transaction.show(preference);
		}
        transaction.commit();
		// Set after the commit, so dataGetir and onActivityResult see the new tab.
		selectedPage = position;
    
        
    }

    /**
     * Selects the tab with its fragment built anew, so it loads what its caller stored in it
     * (Current's knowledge base sets the tournament on the Statistic, maybe not yet added;
     * Favorite's offline retry reloads the favourites).
     */
    public void SelectTab(int index) {
    	// A null f means the tab has not been built yet; then only setTabSelected runs, and it
    	// creates the fragment.
    	Fragment f = index == 0 ? current : index == 1 ? favorite : index == 2 ? statistic : index == 3 ? preference : null;
    	if (f != null) {
    		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    		// For an added fragment, detach followed by attach rebuilds its view in one
    		// transaction; setTabSelected then shows it.
    		if (f.isAdded())
    			transaction.detach(f).attach(f);
    		else
    			transaction.add(R.id.lytMainScreen, f);
    		transaction.commit();
    	}
    	setTabSelected(index);
    }
    
    
    /**
     * Delegates to the Current fragment, which LoadApp creates through setTabSelected(0).
     */
    public void radioButton(View b) {
    	// current deki radioij
    	current.radioButton(b);
    }
    
    public void toggleButton(View b) {
    	current.toggleButton(b);
    }
    
    public void toggleSearch(View b) {
    	current.toggleSearch(b);
    }
    
    
    

  	
  	/**
  	 * Pauses AdMob, stops the refresh timer and nulls handler, which tells onResume to rebuild it.
  	 */
  	@Override
  	protected void onPause() {
  	    super.onPause();
  	    if (adView != null) {
          adView.pause();
      }
  	    handler.removeCallbacks(mUpdateTimeTask);
  	    handler = null;

  	}
  	
  	@Override
  	protected void onResume() {
  	    super.onResume();
  	    // Only the AdMob view has resume handling here; Seamless banners get none.
  	    if (adView != null) {
          adView.resume();
      }
  	    // Only re-arms when onPause has cleared the handler and LoadApp has selected a tab. On the
  	    // first resume the handler from onCreate is non-null, and before a successful LoadApp there
  	    // is no list to refresh, so no timer starts until LoadApp posts it.
  	    if (handler == null) {
  	    	handler = new Handler();
  	    	handler.removeCallbacks(mUpdateTimeTask);
  	    	if (selectedPage != -1)
    	    	handler.postDelayed(mUpdateTimeTask, TIMER_INTERVAL);
  	    }
  	}  	
  	
    @Override
    public void onDestroy() {
        // Releases both ad sources, if they were created.
        if (adView != null) {
            adView.destroy();
        }
        if (bannerManager != null) {
        	bannerManager.destroyAd();
        }
        super.onDestroy();
    }
    
	@Override
	public void onBackPressed() {
		// Example: a press at t shows the toast; a second press at t+1500 ms is within the 2000 ms
		// window and leaves. back_pressed is updated on every press, so a press after the window
		// restarts it.
		if (back_pressed + 2000 > System.currentTimeMillis()) {
			super.onBackPressed();
		}
		else {
			Utility.ShowToast(MainActivity.this, Toast.LENGTH_SHORT, MkkSystem.lng.equals("TR") ? "\u00c7\u0131kmak i\u00e7in tekrar geri tu\u015funa bas\u0131n!" : "Press back again to leave!", 2000);
		}
		back_pressed = System.currentTimeMillis();
	}
	
    /**
     * For a recoverable error it shows the Play Services dialog with request code
     * PLAY_SERVICES_RESOLUTION_REQUEST; it returns false either way, so GCM is skipped on this
     * launch.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                System.out.println("This device is not supported.");
            }
            return false;
        }
        return true;
    }
    
    /**
     * Returns "" when no id is stored or the stored versionCode differs from the current one; a
     * missing version reads as Integer.MIN_VALUE and so counts as different.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.equals("")) {
            System.out.println("Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            System.out.println("App version changed.");
            return "";
        }
        return registrationId;
    }
    
    /**
     * Registers off the main thread, sends the id to the backend and only then stores it with the
     * current versionCode. An IOException skips both steps, so the next launch tries again;
     * onPostExecute ignores the message.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getBaseContext());
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    System.out.println(msg);
                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(getBaseContext(), regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }
    
    /**
     * Reads versionCode from the PackageManager, and a NameNotFoundException becomes a
     * RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * Stores the id together with the versionCode so getRegistrationId can detect an update;
     * commit writes synchronously.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        System.out.println("Saving regId on app version " + appVersion + ", regId: " + regId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    
    /**
     * A private preferences file named after the class's simple name, separate from the default
     * preferences used in onCreate.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    
    /**
     * While offline, the retry action calls this method again and the other action does nothing.
     * Online, it sends the id as type=PS to set.php and only logs the response.
     */
    private void sendRegistrationIdToBackend() {
    	System.out.println("burada 01");

    	
		if (!Utility.IsConnected(this)) {
			Utility.ConnectionError(this, new Runnable() {
				public void run() {
					sendRegistrationIdToBackend();
				}
			}, new Runnable() {
				public void run() {

				}
			});
		}
		else {
			Utility.GetDataFromServer(this, "set.php?type=PS&push=" + regid + "&refresh=no", new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String content) {
		    	super.onSuccess(content);
		        System.out.println("SET result : " + content);
		    }
		    });
			
			System.out.println("burada 02");
		}
    }
    
    /**
     * Builds a three-row menu for SelectionList: the match, then team l1, then team l2. Each row
     * is a remove (even ref) or an add (odd ref) based on current membership: 100/101 match,
     * 102/103 home, 104/105 away. Match keys are "mk-id" and team keys "tp-l" (mk "3", id "42"
     * give "3-42").
     */
    public void addToFavorites(JSONObject mac) {
    	try {
	    	String t1 = MkkSystem.GetKeyText(mac, "t1");
	    	String t2 = MkkSystem.GetKeyText(mac, "t2");
	    	String mackey = mac.getString("mk") + "-" + mac.getString("id");
	        
	        JSONArray arr = new JSONArray();
	    	if (MkkSystem.FavMacIds.contains(mackey)) {
	    		JSONObject item = new JSONObject();
	            item.put("img", "favorite");
	            item.put("text", MkkSystem.GetText("Ma\u00e7\u0131 Favorilerden \u00c7\u0131kart"));
	            item.put("ref", 100);
	            arr.put(item);
	    	}
	    	else {
	    		JSONObject item = new JSONObject();
	            item.put("img", "favorite_on");
	            item.put("text", MkkSystem.GetText("Ma\u00e7\u0131 Favorilere Ekle"));
	            item.put("ref", 101);
	            arr.put(item);
	    	}
	    	if (MkkSystem.FavTeamIds.contains(mac.getString("tp") + "-" + mac.getString("l1"))) {
	    		JSONObject item = new JSONObject();
	            item.put("img", "favorite");
	            item.put("text", MkkSystem.GetText("Tak\u0131m\u0131n\u0131 Favorilerden \u00c7\u0131kart", "tk="+t1));
	            item.put("ref", 102);
	            arr.put(item);
	    	}
	    	else {
	    		JSONObject item = new JSONObject();
	            item.put("img", "favorite_on");
	            item.put("text", MkkSystem.GetText("Tak\u0131m\u0131n\u0131 Favorilere Ekle", "tk="+t1));
	            item.put("ref", 103);
	            arr.put(item);
	    	}
	    	if (MkkSystem.FavTeamIds.contains(mac.getString("tp") + "-" + mac.getString("l2"))) {
	    		JSONObject item = new JSONObject();
	            item.put("img", "favorite");
	            item.put("text", MkkSystem.GetText("Tak\u0131m\u0131n\u0131 Favorilerden \u00c7\u0131kart", "tk="+t2));
	            item.put("ref", 104);
	            arr.put(item);
	    	}
	    	else {
	    		JSONObject item = new JSONObject();
	            item.put("img", "favorite_on");
	            item.put("text", MkkSystem.GetText("Tak\u0131m\u0131n\u0131 Favorilere Ekle", "tk="+t2));
	            item.put("ref", 105);
	            arr.put(item);
	    	}
	    	String header = t1 + " - " + t2;

	    	
			Intent intent = new Intent(getBaseContext(), SelectionList.class);
			intent.putExtra("arr", arr.toString());
			intent.putExtra("refObject",mac.toString());
			intent.putExtra("header", header);
			intent.putExtra("height", 182);
			// The choice comes back in onActivityResult under request code 1000 with the match
			// JSON passed along as refObject.
			startActivityForResult(intent, 1000);
    	}
    	catch (JSONException e) {
    		
    	}
    }
	
	@Override
		protected void onActivityResult(final int request, final int response, final Intent intent) {
			// Only this request code with RESULT_OK is handled; while offline, the retry re-enters
			// with the same arguments.
			if (request == 1000 && response == RESULT_OK) {
				if (!Utility.IsConnected(this)) {
					Utility.ConnectionError(this, new Runnable() {
						public void run() {
							onActivityResult(request, response, intent);
						}
					}, new Runnable() {
						public void run() {

						}
					});
				}
				else {
					try {
						JSONObject mac = new JSONObject(intent.getStringExtra("refObject"));
						int selectedIndex = intent.getIntExtra("selectedIndex", -1);
						int selectedRef = Integer.parseInt(intent.getStringExtra("selectedRef"));
						String link = "";
						// Example: ref 103 with tp "5" and l1 "17" gives
						// "set.php?type=TK&add=1&bid=5&tid=17"; a ref outside 100–105 leaves the
						// link empty and sends "set.php?".
						switch (selectedRef) {
					    	case 100 : link = "type=FV&add=0&mid="+mac.getString("id");break; 
					    	case 101 : link = "type=FV&add=1&mid="+mac.getString("id");break;  
					    	
					    	case 102 : link = "type=TK&add=0&bid="+mac.getString("tp")+"&tid="+mac.getString("l1");break; // ev
					    	case 103 : link = "type=TK&add=1&bid="+mac.getString("tp")+"&tid="+mac.getString("l1");break; 
					    	
					    	case 104 : link = "type=TK&add=0&bid="+mac.getString("tp")+"&tid="+mac.getString("l2");break;
					    	case 105 : link = "type=TK&add=1&bid="+mac.getString("tp")+"&tid="+mac.getString("l2");break; 
						}
						
						Utility.GetDataFromServer(this, "set.php?" + link, new AsyncHttpResponseHandler() {
					    @Override
					    public void onSuccess(String content) {
					    	try {
					    		Utility.HideLoading(MainActivity.this);
					    		JSONObject data = new JSONObject(content);
					    		// devicedatada degisiklik olacak
					    		
					    		MkkSystem.FavDataGuncelle(data);
					    		
					    		// After FavDataGuncelle, only the list of tab 0 or tab 1 is
					    		// refreshed; other tabs are left as they are.
					    		if (MainActivity.this.selectedPage == 0) {
					    			MainActivity.current.RefreshList();
					    		}
					    		else if (MainActivity.this.selectedPage == 1) {
					    			MainActivity.favorite.RefreshList();
					    		}
								
					    	} catch (JSONException e) {
								e.printStackTrace();
							}
					    }
					    });
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			super.onActivityResult(request, response, intent);
		}
	
		// aktif sayfaya gore setdata icin datayi guncelleme
		public void dataGetir() {
			// Favourites tab example: FavMacIds ["3-42","3-7"] gives
			// "get.php?ids=3-42,3-7&refresh=no", and an empty list sends the fixed id 9999999999.
			// Other tabs always send slc, dctver and pno, even when empty. Both branches already
			// add "?", so "&refresh=no" joins correctly.
			String link = "get.php";
			if (selectedPage == 1) {
				// favmacids degeri var boyutu degistirilebilir
				String ids = "";
				for (int i = 0; i< MkkSystem.FavMacIds.size(); i++) {
					ids += (ids.equals("") ? "" : ",") + MkkSystem.FavMacIds.get(i);
				}
				if (ids.equals("")) ids = "9999999999";
				link += "?ids=" + ids;
			}
			else {
				// diger sayfalarda clientdaki veri gonderilir
				// setslc,setdctver,paketnum her sekmede gonderilecek
				SharedPreferences shp = MkkSystem.getSharedPreferences(getBaseContext());
				link += "?slc=" + shp.getString("slc", "");
				link += "&dctver=" + shp.getString("dctver"+MkkSystem.lng, "");
				link += "&pno=" + MkkSystem.paketNum;
			}
			link += "&refresh=no"; 


			Utility.GetDataFromServer(MainActivity.this, link, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String content) {
		    	super.onSuccess(content);    	
		    	System.out.println("Gelen: "+ content); 
		    	try {
		    		JSONObject data = new JSONObject(content);	

			    	// selectedPage is read when the response arrives, not when it was requested,
			    	// so the tab visible at that moment decides how the data is used.
			    	if (selectedPage == 1) {
			    		// maclar favori takima gore favori veya takip listesine ayrilir
			    		MkkSystem.setServerDate(data.getString("sd"));
			    		favorite.FavoriteList = new JSONArray();
			    		favorite.FollowList = new JSONArray();
			    		JSONArray packs = data.getJSONArray("packs");
			    		for (int i=0;i<packs.length(); i++) {
			    			JSONObject mac = packs.getJSONObject(i);
			    			// A match goes to FavoriteList if either team's "tp-l" key is a
			    			// favourite team, otherwise to FollowList.
			    			if (MkkSystem.FavTeamIds.contains(mac.getString("tp")+"-"+mac.getString("l1")) || MkkSystem.FavTeamIds.contains(mac.getString("tp")+"-"+mac.getString("l2"))) {
			    				favorite.FavoriteList.put(mac);
			    			}
			    			else {
			    				favorite.FollowList.put(mac);
			    			}
			    		}
			    		// The adapter reads cMap, so the new lists go there under RefreshList's group titles.
			    		favorite.cMap = new TreeMap<String,JSONArray>();
			    		favorite.cMap.put(MkkSystem.GetText("Favori Tak\u0131mlar\u0131n\u0131z\u0131n Ma\u00e7lar\u0131"), favorite.FavoriteList);
			    		favorite.cMap.put(MkkSystem.GetText("Takip Etti\u011finiz Ma\u00e7lar"), favorite.FollowList);
			    		favorite.adapter.notifyDataSetChanged();
			    		// Returns before DataGuncelle, so the favourites response never touches
			    		// MkkSystem's main data.
			    		return;
			    	}
			    	
			    	// For tabs 0, 2 and 3 the response updates MkkSystem and refreshes the Current
			    	// list, even when another tab is visible.
			    	MkkSystem.DataGuncelle(data, MainActivity.this.getBaseContext());
			    	current.RefreshList();
		    	} 
		    	catch (JSONException e) {
					e.printStackTrace();
				}
		    }

		    // A failure only calls super; the next timer tick sends a new request.
		    @Override
		    public void onFailure(Throwable error, String content) {
		    	super.onFailure(error, content);    	
		    }

		    });
		}
}
