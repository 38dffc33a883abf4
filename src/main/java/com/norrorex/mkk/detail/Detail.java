/*
 * Shows one match's detail screen from a JSON string passed in the launching intent, then keeps it
 * current by polling the server. onCreate fills the header views and builds a ViewPager whose
 * pages DetailPagerAdapter derives from the static detdata, adding one tab per page in the same
 * order so that tab index and page index stay equal. A timed runnable refetches the match,
 * replaces detdata, refreshes the header through setData, and updates or inserts the summary and
 * statistics pages; it stops rescheduling once dr holds one of four MacDurumu codes. Favorite
 * changes go out to a SelectionList screen and come back through onActivityResult, which posts
 * them to the server and recolors the favorite markers. An interstitial may show at most once per
 * MkkSystem.icreklamtick seconds, and a banner follows, with Google Mobile Ads used for EN or when
 * the other ad manager fails.
 */
package com.norrorex.mkk.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentavik.seamless.BannerManager;
import com.fentavik.seamless.InterstitialManager;
import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.listener.InterstitialManagerListener;
import com.fentavik.seamless.mopub.mobileads.MoPubInterstitial;
import com.fentavik.seamless.view.SeamlessMMAView;
import com.norrorex.ls.R;
import com.norrorex.mkk.MainActivity;
import com.norrorex.mkk.helper.MacDurumu;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.SelectionList;
import com.norrorex.mkk.helper.Utility;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen per match; much of its state is static (mid, detdata, the pager, the adapter and the
 * team icons), so a newer Detail overwrites what an older one left there.
 */
public class Detail extends FragmentActivity {

	/**
	 * Main-thread handler created in onCreate; it carries the polling runnable, and onDestroy
	 * removes that runnable from it so no poll is queued after the screen is gone.
	 */
	public Handler handler=null;
	Button btnFav;
	
	TextView txDate,txSaha,txHakem,txHv,txMk,txT1,txT2,txDurum,txHStatus;
	/**
	 * Holds "mk-id" as set by setData; it is static so the adapter constructor and addPage can put
	 * it in each page's bundle, and the poll URL is built from it.
	 */
	public static String mid;
	/**
	 * Status code from the latest setData; the poll reads it to decide whether to schedule another
	 * run.
	 */
	int dr;
    
    /**
     * Kept in fields so onDestroy can release them.
     */
    BannerManager bannerManager;
    InterstitialManager interstitialManager;
    
	/**
	 * The order in this method matters: setData must run before the adapter is built, and any
	 * JSONException or ParseException jumps to the catches at the end, which skips the pager, the
	 * tabs and the polling.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.detail);
	  handler=new Handler();
	  this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	  // Both typefaces must be set before any styling below and before addTab, which also reads
	  // tfb.
	  tfb = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
	  tf = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");
	  
	  
      txDate = (TextView) this.findViewById(R.id.txDate);
      txSaha = (TextView) this.findViewById(R.id.txSaha);
      txHakem = (TextView) this.findViewById(R.id.txHakem);
      txT1 = (TextView) this.findViewById(R.id.txT1);
      txScore = (TextView) this.findViewById(R.id.txScore);
      txT2 = (TextView) this.findViewById(R.id.txT2);
      txDurum = (TextView) this.findViewById(R.id.txDurum);
      txHStatus = (TextView) this.findViewById(R.id.txHStatus);
      txHv = (TextView) this.findViewById(R.id.txHv);
      txMk = (TextView) this.findViewById(R.id.txMk);
      ImageView imgT1=(ImageView) this.findViewById(R.id.imgT1);
      ImageView imgT2=(ImageView) this.findViewById(R.id.imgT2);
      final ProgressBar prgT1 = (ProgressBar) this.findViewById(R.id.prgT1);
      final ProgressBar prgT2 = (ProgressBar) this.findViewById(R.id.prgT2);
	  final Button btnBack = (Button) this.findViewById(R.id.btnBack);
	  btnBack.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {
	      onBackPressed();
	    }
	  });
	  
	  txDate.setTypeface(tfb);txDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
	  txSaha.setTypeface(tfb);txSaha.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
	  txHakem.setTypeface(tfb);txHakem.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
	  txHv.setTypeface(tfb);txHv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
	  txMk.setTypeface(tfb);txMk.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
	  txT1.setTypeface(tfb);txT1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
	  txT2.setTypeface(tfb);txT2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
	  txDurum.setTypeface(tfb);txDurum.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
	  txScore.setTypeface(tfb);txScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);
	  txHStatus.setTypeface(tfb);txHStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
	  
	  // Each team name gets half of the width left after reserving 160 px; on a 720 px screen that
	  // is (720 - 160) / 2 = 280 px each.
	  int w=this.getWindowManager().getDefaultDisplay().getWidth();
	  txT1.getLayoutParams().width=(w-80*2)/2;
	  txT2.getLayoutParams().width=(w-80*2)/2;
	  
      try {
  		
  		// detdata is static and shared with the adapter and addPage; a missing or malformed
  		// "detstr" throws here and nothing below runs.
  		detdata=new JSONObject(this.getIntent().getStringExtra("detstr"));
		final JSONObject details=detdata.getJSONObject("details");
		
		try {
			// detadvbaslik is set only when the ad title has an entry for the current language;
			// once set, the ad logic below is skipped, the adapter adds an advertorial page, and
			// selectTab stops reloading banners.
			if(detdata.has("ad")){
				JSONObject ad=detdata.getJSONObject("ad");
				if(ad.getJSONObject("title").has(MkkSystem.lng))
				{
					MkkSystem.detadvbaslik = MkkSystem.GetKeyText(ad,"title");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(MkkSystem.detadvbaslik==null){
			// On the first open the timestamp is backdated by one interval plus a second, so the
			// next open already passes the check below; with icreklamtick 60 and now 1,000,000 ms
			// it becomes 939,000, and an open at 1,000,500 gives 939,000 + 60,000 < 1,000,500,
			// which shows an interstitial.
			if(MkkSystem.intersitialGoster==0){
				MkkSystem.intersitialGoster=new Date().getTime()-(MkkSystem.icreklamtick*1000+1000);
				System.out.println("ilk açılış");
				bannerYukle();
			}
			else if(MkkSystem.intersitialGoster+(MkkSystem.icreklamtick*1000)<new Date().getTime()){
				System.out.println("gösterecek");
				MkkSystem.intersitialGoster=new Date().getTime();
				// EN goes straight to Google Mobile Ads; other languages try InterstitialManager
				// first, whose failure callback falls back to admobInterstitalYukle.
				if(MkkSystem.lng.equals("EN")){
					admobInterstitalYukle();
				}
				else{
					interstitialManager=new InterstitialManager.Builder(this).
							entity("interstitial-sample").listener(new InterstitialManagerListener() {
						
						@Override
						public void onInterstitialLoad(MoPubInterstitial mInterstitial, boolean isReady) {
							System.out.println("yüklendi.. "+isReady);
							// The banner is requested whether or not the interstitial was ready to
							// show.
							if(isReady){
								mInterstitial.show();
							}
							bannerYukle();
						}
						
						@Override
						public void onInterstitialFailed(String error) {
							System.out.println("inter failed admob gelecek");
							admobInterstitalYukle();
						}
					}).category(MkkSystem.getAdCaregory(MkkSystem.interslcategory)).build();
				}
			}
			else bannerYukle();
		}
  		
		// Type "2" matches use 18 dip score text instead of the 24 set above.
		if(details.getString("tp").equals("2")) txScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		
  		// Sets mid, which the adapter puts into every page bundle, and consumes "sd" from detdata.
  		setData();
  		
  		Button btnForum = (Button) this.findViewById(R.id.btnForum);
  		btnForum.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
		  		Intent intnt=new Intent(getBaseContext(), Forum.class);
		  		intnt.putExtra("mac", (details.toString()));
		  		startActivity(intnt);
  			}
  		});
  		
		SimpleDateFormat simp=new SimpleDateFormat("dd MMMM EEEE HH:mm");
		// Adds the device zone's offset at the current moment, not at the match time, to the
		// parsed time; a zone at +3 hours adds 10,800,000 ms.
		long tr=MkkSystem.dateFormatter.parse(details.getString("tr")).getTime()+ TimeZone.getDefault().getOffset(new Date().getTime());
		txDate.setText(simp.format(new Date(tr)));
		txT1.setText(MkkSystem.GetKeyText(details,"t1"));
		txT2.setText(MkkSystem.GetKeyText(details,"t2"));
		// Venue and referee are filled only for type "1"; other types show them blank.
		txSaha.setText(details.getString("tp").equals("1")?details.getString("st"):"");
		txHakem.setText(details.getString("tp").equals("1")?details.getString("hk"):"");
		// Weather is shown only when "hv" exists with a non-empty "sc", as the localized "ac"
		// text, a space, then sc followed by °C.
		if(details.has("hv") && !details.getJSONObject("hv").getString("sc").equals("")){
			txHv.setText(MkkSystem.GetKeyText(details.getJSONObject("hv"),"ac")+" "+details.getJSONObject("hv").getString("sc")+"°C");
		}
		txMk.setText(MkkSystem.GetKeyText(details, "lk")+" - "+details.getString("mk"));
		// btnFav must be assigned before favIconUpdate, which sets its selected state.
		btnFav=(Button) this.findViewById(R.id.btnFav);
		btnFav.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addToFavorites(details);
			}
		});
		favIconUpdate();
		try {
			// Both team icons download off the main thread; each lands in its static field when it
			// arrives (onPostExecute), and the previous match's icons are dropped first. A failed
			// download leaves the icon null and is only logged.
			iconT1=null;iconT2=null;
			new DownloadImageTask(imgT1,prgT1).execute("http://img.example/img/"+details.getString("tp")+"/"+details.getString("l1")+".png");
			new DownloadImageTask(imgT2,prgT2).execute("http://img.example/img/"+details.getString("tp")+"/"+details.getString("l2")+".png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		pager = (ViewPager) findViewById(R.id.pager);
	    adapterViewPager = new DetailPagerAdapter(getSupportFragmentManager());
	    adapterViewPager.detail=this;
	    // Keeps two pages on each side of the current one alive.
	    pager.setOffscreenPageLimit(2);
	    pager.setAdapter(adapterViewPager);
	     
        // Tabs are appended in the same order as the pages, so tab i opens page i.
        for (int i = 0; i < adapterViewPager.keys.size(); i++) {
        	System.out.println("page : "+adapterViewPager.keys.get(i));
            addTab(adapterViewPager.keys.get(i),adapterViewPager.icons.get(i),-1);
        }
        
        /**
         * on swiping the viewpager make respective tab selected
         * */
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
 
            @Override
            public void onPageSelected(int position) {
                // on changing the page
                // make respected tab selected
                selectTab(position);
            }
 
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
 
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });   
      
        // This first call only clears ilk, so the banner requested above is not requested a second
        // time.
        selectTab(0);
		// The first poll runs after one TIMER_INTERVAL; after that the runnable reschedules
		// itself.
		handler.postDelayed(dUpdateTimeTask, MainActivity.TIMER_INTERVAL);
      }catch(JSONException e){
    	  e.printStackTrace();
      } catch (ParseException e) {
		e.printStackTrace();
	}
	}
	
	AdView adView;
	/**
	 * Builds a new InterstitialAd on each call and replaces the field; TR uses one unit id and
	 * every other language the other. The ad is shown as soon as it loads, and the banner follows
	 * when it is closed.
	 */
	public void admobInterstitalYukle(){
		interstitialAd = new InterstitialAd(this);
		if(!MkkSystem.lng.equals("TR")){
	        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
		}
		else{
	        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
		}
        
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
        		 System.out.println("mInterstitialAd gösterilecek " + interstitialAd.getAdUnitId());
            	 interstitialAd.show();
            }
			@Override
			public void onAdClosed() {
				bannerYukle();
			}
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Hides the sAd container and loads the vAd view; on load it shows vAd and hides sAd again, so
	 * only one banner shows. The view is kept in adView for the lifecycle callbacks and for
	 * bannerYukle.
	 */
	public void admobYukle(final SeamlessMMAView sAd){
		adView = (AdView) findViewById(R.id.vAd);
		sAd.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
				sAd.setVisibility(View.GONE);
			}
		});
		adView.loadAd(new AdRequest.Builder().build());
	}
	
	/**
	 * Called from the interstitial paths in onCreate and on every tab change after the first. EN
	 * loads Google Mobile Ads directly; other languages build a BannerManager, kept in
	 * bannerManager so onDestroy can release it.
	 */
	public void bannerYukle(){
		System.out.println("Detay Kampanya yok banner gösterilecek");
    	final SeamlessMMAView sAd= (SeamlessMMAView) this.findViewById(R.id.sAd);
    	if(MkkSystem.lng.equals("EN")){
    		admobYukle(sAd);
    	}
    	else{
      	  BannerManagerListener bannerManagerListener=new BannerManagerListener() {
				
				@Override
				public void onBannerLoad(FrameLayout bannerView) {
					System.out.println("seamless yüklendi");
					if(adView!=null)
						adView.setVisibility(View.GONE);
					sAd.setVisibility(View.VISIBLE);
					sAd.removeAllViews();
					sAd.addView(bannerView);
				}
				
				@Override
				public void onBannerFailed(FrameLayout bannerView, String error) {
					System.out.println("seamless yüklenemedi, admob geliyor");
					admobYukle(sAd);
				}
			};
      	  BannerManager.Builder builder=new BannerManager.Builder(this).entity("detail").
      			  category(MkkSystem.getAdCaregory(MkkSystem.detailslcategory)).
      			  listener(bannerManagerListener);
      	  bannerManager=builder.build();
    	}
	}
	@Override
	protected void onPause() {
		super.onPause();
	    if (adView != null) {
	        adView.pause();
	    }
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        if (adView != null) {
	        	adView.resume();
	        }
	    }
	@Override
	public void onDestroy() {
		if(adView!=null)adView.destroy();
		if (handler != null) {
			  handler.removeCallbacks(dUpdateTimeTask);
		}
		if(bannerManager!=null) bannerManager.destroyAd();
		if(interstitialManager!=null) interstitialManager.destroy();
		super.onDestroy();
	}
	
	
	TextView txScore;
	
    /**
     * Refreshes the header from the current detdata; it is called once from onCreate and again
     * after each poll response.
     */
    public void setData(){
    	try {
        	JSONObject details=detdata.getJSONObject("details");
        	mid=details.getString("mk")+"-"+details.getString("id");
        	dr=details.getInt("dr");
        	// "sd" is removed once it has been read, so a second call on the same detdata throws
        	// at this line and skips the rest; the poll avoids this by replacing detdata with each
        	// response before calling here.
        	String sd=detdata.getString("sd");detdata.remove("sd");
        	MkkSystem.setServerDate(sd);
    		// While dr equals MD_BEKLIYOR the score shows " - " instead of "sa".
    		txScore.setText(details.getInt("dr")==MacDurumu.MD_BEKLIYOR?" - ":details.getString("sa"));
    		txDurum.setText(MkkSystem.MacDurumuGetir(details));
    		String status="";
    		String iy=details.getString("iy");
    		String ms=details.getString("ms");
    		String uz=details.getString("uz");
    		String pn=details.getString("tp").equals("1")?details.getString("pn"):"";
    		// Each part is skipped when it is empty or "-". With iy "1-0", ms "2-1", uz "-" and pn
    		// "", status becomes the İY label, ": 1-0", a space, then the MS label and ": 2-1"; if
    		// iy were skipped the text would start with a space.
    		if(!iy.equals("") && !iy.equals("-")) status+=MkkSystem.GetText("İY")+": "+iy;
    		if(!ms.equals("") && !ms.equals("-")) status+=" "+MkkSystem.GetText("MS")+": "+ms;
    		if(!uz.equals("") && !uz.equals("-")) status+=" "+MkkSystem.GetText("UZ")+": "+uz;
    		if(!pn.equals("") && !pn.equals("-")) status+=" "+MkkSystem.GetText("PN")+": "+pn;
    		txHStatus.setText(status);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	} 
    }
	
	/**
	 * Offers three toggles in a SelectionList: one for the match and one for each team. Each
	 * toggle reads "remove" with img "favorite" when the item is already a favorite, and "add"
	 * with "favorite_on" otherwise. The ref codes 100 to 105 are the values onActivityResult maps
	 * to server requests.
	 */
	public void addToFavorites(JSONObject mac) {
		JSONArray arr=new JSONArray();
		try {
			String t1=MkkSystem.GetKeyText(mac,"t1");
			String t2=MkkSystem.GetKeyText(mac,"t2");
			
			String mackey=mac.getString("mk")+"-"+mac.getString("id");
			// The match key "mk-id" must match the format favIconUpdate checks.
			if(MkkSystem.FavMacIds.contains(mackey))
			{
				JSONObject item=new JSONObject();
				item.put("img", "favorite");
				item.put("text", MkkSystem.GetText("Maçı Favorilerden Çıkart"));
				item.put("ref", 100);
				arr.put(item);
			}
			else{
				JSONObject item=new JSONObject();
				item.put("img", "favorite_on");
				item.put("text", MkkSystem.GetText("Maçı Favorilere Ekle"));
				item.put("ref", 101);
				arr.put(item);
			}
			// Team keys use the form "tp-l1" or "tp-l2", the same form favIconUpdate checks.
			if(MkkSystem.FavTeamIds.contains(mac.getString("tp")+"-"+mac.getString("l1")))
			{
				JSONObject item=new JSONObject();
				item.put("img", "favorite");
				item.put("text", MkkSystem.GetText("Takımını Favorilerden Çıkart","tk="+t1));
				item.put("ref", 102);
				arr.put(item);
			}
			else{
				JSONObject item=new JSONObject();
				item.put("img", "favorite_on");
				item.put("text", MkkSystem.GetText("Takımını Favorilere Ekle","tk="+t1));
				item.put("ref", 103);
				arr.put(item);
			}
			if(MkkSystem.FavTeamIds.contains(mac.getString("tp")+"-"+mac.getString("l2")))
			{
				JSONObject item=new JSONObject();
				item.put("img", "favorite");
				item.put("text", MkkSystem.GetText("Takımını Favorilerden Çıkart","tk="+t2));
				item.put("ref", 104);
				arr.put(item);
			}
			else{
				JSONObject item=new JSONObject();
				item.put("img", "favorite_on");
				item.put("text", MkkSystem.GetText("Takımını Favorilere Ekle","tk="+t2));
				item.put("ref", 105);
				arr.put(item);
			}
			
			String header =t1+" - "+t2;
	  		Intent intnt=new Intent(getBaseContext(), SelectionList.class);
	  		intnt.putExtra("arr", (arr.toString()));
	  		intnt.putExtra("refObject", (mac.toString()));
	  		intnt.putExtra("header", header);
	  		intnt.putExtra("height", 182);
	  		// Request code 100 is handled in onActivityResult, which reads selectedRef and
	  		// refObject from the result; a JSONException while building the list means the list is
	  		// not opened.
	  		startActivityForResult(intnt,100);
		} catch (JSONException e) {
		}
	}
	/**
	 * Redraws the favorite markers from the favorite sets: the button is selected for a favorite
	 * match, and team names use main_dark for favorites and main_dark_gray otherwise. It must run
	 * after btnFav is assigned.
	 */
	public void favIconUpdate(){
		try {
			JSONObject mac=detdata.getJSONObject("details");
			String mackey=mac.getString("mk")+"-"+mac.getString("id");
			
			btnFav.setSelected(MkkSystem.FavMacIds.contains(mackey));
			
			String tkkey1=mac.getString("tp")+"-"+mac.getString("l1");
			String tkkey2=mac.getString("tp")+"-"+mac.getString("l2");
			
			if(MkkSystem.FavTeamIds.contains(tkkey1))
				txT1.setTextColor(getResources().getColor(R.color.main_dark));
			else
				txT1.setTextColor(getResources().getColor(R.color.main_dark_gray));
			
			if(MkkSystem.FavTeamIds.contains(tkkey2))
				txT2.setTextColor(getResources().getColor(R.color.main_dark));
			else
				txT2.setTextColor(getResources().getColor(R.color.main_dark_gray));
		} catch (JSONException e) {
			e.printStackTrace(); 
		}
	}
	
	/** JSON Data, Fragment and Adapter section*****************************************/
	
	public static DetailPagerAdapter adapterViewPager;
    public static ViewPager pager;
	/**
	 * Replaced whole by each poll response; the adapter constructor and addPage read it directly.
	 */
	public static JSONObject detdata;
	/**
	 * Cleared in onCreate before the downloads start, then filled as each download completes, for
	 * pages that draw team headers.
	 */
	public static Bitmap iconT1=null,iconT2=null;
	/**
	 * True until the first selectTab call, which skips the banner reload.
	 */
	boolean ilk=true;
	
    /**
     * Downloads one team icon and shows it in the given view, hiding the given spinner.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        ProgressBar prg;

        public DownloadImageTask(ImageView bmImage,ProgressBar prg) {
            this.bmImage = bmImage;
            this.prg = prg;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // Any failure while opening or reading the URL is logged and yields null, and
            // decodeStream also returns null for data it cannot decode.
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // A screen already closed leaves the static icons to the match opened after it
            if(isFinishing()) return;
            // The target view's id picks the static slot: imgT1 fills iconT1, and any other view
            // fills iconT2.
            if(bmImage.getId()==R.id.imgT1) iconT1=result; else iconT2=result;
            // Team headers that pages drew before the icon came are drawn again with it
            for(int id:new int[]{R.id.tbSquad,R.id.tbSuspended,R.id.tbForm}) if(findViewById(id)!=null) ((AbsListView)findViewById(id)).invalidateViews();
            // A null result leaves the image view empty.
            bmImage.setImageBitmap(result);
            if(prg!=null)
            	prg.setVisibility(View.GONE);
        }
    }
    
	/**
	 * Bold and regular faces, loaded in onCreate.
	 */
	public Typeface tfb, tf;

    /**
     * Request 100 comes from addToFavorites; request 200 carries an "scm" value in refObject. Both
     * post to set.php and then redraw the favorite markers.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	if(requestCode==100 && resultCode==RESULT_OK){
	  		// While offline, the first runnable re-enters this method with the same arguments to
	  		// retry, and the second does nothing; the return here also skips the super call.
	  		if(!Utility.IsConnected(this)){
	  			Utility.ConnectionError(this,new Runnable() {
					@Override
					public void run() {onActivityResult(requestCode, resultCode, data);}
				}, new Runnable() {
					@Override
					public void run() {}
				});
	  			return;
	  		}
  			try {
				JSONObject mac = new JSONObject(data.getStringExtra("refObject"));
		  		int selectedIndex=data.getIntExtra("selectedIndex", -1);
		  		// The selected ref arrives as a string and is parsed to an int.
		  		int selectedRef=Integer.parseInt(data.getStringExtra("selectedRef"));
		  		String link="";
		  		// Codes 100 and 101 remove or add the match, 102 and 103 team l1, and 104 and 105
		  		// team l2; any other code leaves link empty, so the request becomes "set.php?".
		  		switch(selectedRef){
		  		case 100:link="type=FV&add=0&mid="+mac.getString("id");break;
		  		case 101:link="type=FV&add=1&mid="+mac.getString("id");break;
		  		case 102:link="type=TK&add=0&bid="+mac.getString("tp")+"&tid="+mac.getString("l1");break;
		  		case 103:link="type=TK&add=1&bid="+mac.getString("tp")+"&tid="+mac.getString("l1");break;
		  		case 104:link="type=TK&add=0&bid="+mac.getString("tp")+"&tid="+mac.getString("l2");break;
		  		case 105:link="type=TK&add=1&bid="+mac.getString("tp")+"&tid="+mac.getString("l2");break;
		  		}
				// On success, the whole response goes to FavDataGuncelle, and favIconUpdate then
				// rereads the favorite sets.
				Utility.GetDataFromServer(Detail.this,"set.php?"+link, new AsyncHttpResponseHandler() {
					public void onSuccess(String response) {
						try {
							Utility.HideLoading(Detail.this);
							JSONObject data=new JSONObject(response);
							MkkSystem.FavDataGuncelle(data);
							favIconUpdate();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	
    	if(requestCode==200 && resultCode==RESULT_OK){
	  		if(!Utility.IsConnected(this)){
	  			Utility.ConnectionError(this,new Runnable() {
					@Override
					public void run() {onActivityResult(requestCode, resultCode, data);}
				}, new Runnable() {
					@Override
					public void run() {}
				});
	  			return;
	  		}
    		// The match id comes from the stored details and stays empty if they cannot be read;
    		// the request always uses add=1.
    		String scm=data.getStringExtra("refObject");
    		String id="";
    		try {
				id = detdata.getJSONObject("details").getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		String link="type=FV&add=1&mid="+id+"&scm="+scm;
			Utility.GetDataFromServer(Detail.this,"set.php?"+link, new AsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					try {
						Utility.HideLoading(Detail.this);
						JSONObject data=new JSONObject(response);
						MkkSystem.FavDataGuncelle(data);
						favIconUpdate();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
    	}
      // Reached on every path except the two offline returns.
      super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * keys, icons and pages are parallel lists: index i holds the tab label, the tab icon name and
	 * the fragment for page i. Every add or insert must touch all three at the same index, because
	 * tabs, getCount, getItem and the poll's lookup by icon name all rely on it.
	 */
	public static class DetailPagerAdapter extends FragmentPagerAdapter {
		public Detail detail;
	    public ArrayList<String> keys=new ArrayList<String>();
	    public ArrayList<String> icons=new ArrayList<String>();
	    public ArrayList<Fragment> pages = new ArrayList<Fragment>();
	    public DetailPagerAdapter(FragmentManager fragmentManager) {
	        super(fragmentManager);
	        // One bundle holding mid is handed to the pages below that take arguments.
	        Bundle bundle=new Bundle();
	    	bundle.putString("mid", mid);
			try {
				JSONObject page=null;
				if(detdata.has("page")) page=detdata.getJSONObject("page");
        		// After each built-in page, addPage places the optional extra page whose "yer"
        		// equals that slot name; the "" slot puts it first.
        		addPage(page,"",keys, icons, pages);
        		
				//advertorial
				if(MkkSystem.detadvbaslik!=null){
					keys.add(MkkSystem.GetKeyText(detdata.getJSONObject("ad"),"title"));icons.add("puant");
					Advertorial adv=new Advertorial();
					adv.data=detdata.getJSONObject("ad");
					adv.setArguments(bundle);
					pages.add(adv);
			      }
				addPage(page,"ad",keys, icons, pages);
				
				//details
				if(detdata.has("details")){
					JSONObject details=detdata.getJSONObject("details");
					// The type "1" summary is added only when "dt" has entries.
					if(details.getString("tp").equals("1") && details.getJSONArray("dt")!=null && details.getJSONArray("dt").length()!=0){
						keys.add(MkkSystem.GetText("Maç Özeti"));icons.add("detay");
						DetailTable dt=new DetailTable();
						dt.setArguments(bundle);
						dt.arrDetails=details.getJSONArray("dt");
						pages.add(dt);
			      }
			      if(details.getString("tp").equals("2")){
					BasDetailTable dt=new BasDetailTable();
					dt.setArguments(bundle);
			    	int row=0;
			    	// Counts the quarters q1 to q4 whose value is not "-"; with q1 "20-18", q2
			    	// "22-25", q3 "-" and q4 "-", row is 2 and the summary page is added.
			    	for(int i=1;i<5;i++){if(!details.getString("q"+i).equals("-")){row++;}}
			    	dt.row=row;
					dt.details=details;
					if(row>0){
						keys.add(MkkSystem.GetText("Maç Özeti"));icons.add("detay");
						pages.add(dt);
					}
			      }
					// The slots "dt" to "it" are checked only inside this branch, so without
					// "details" an extra page with those yer values is not placed.
					addPage(page,"dt",keys, icons, pages);
			      
			      // The video page is added only when its title has an entry for the current
			      // language.
			      if(detdata.has("video") && detdata.getJSONObject("video").getJSONObject("title").has(MkkSystem.lng)){
						keys.add(MkkSystem.GetKeyText(detdata.getJSONObject("video"),"title"));icons.add("video");
						Advertorial adv=new Advertorial();
						adv.data=detdata.getJSONObject("video");
						adv.setArguments(bundle);
						pages.add(adv);
			      }
			      addPage(page,"video",keys, icons, pages);
			      
			      
			      // The squad page needs a non-empty "t1" list in "lu".
			      if(details.has("lu") && details.getJSONObject("lu")!=null && details.getJSONObject("lu").getJSONArray("t1").length()!=0){
						keys.add(MkkSystem.GetText("Kadro"));icons.add("kadro");
				  		SquadTable squad=new SquadTable();
				  		squad.setArguments(bundle);
				  		squad.jsquad=details.getJSONObject("lu");
				  		squad.parent=detail;
				  		pages.add(squad);
			      }
			      addPage(page,"lu",keys, icons, pages);
			      // The injury page is added when either team's list is non-empty.
			      if(detdata.has("suspended") && ((detdata.getJSONObject("suspended")!=null && detdata.getJSONObject("suspended").getJSONArray("t1").length()!=0) || detdata.getJSONObject("suspended").getJSONArray("t2").length()!=0)){
						keys.add(MkkSystem.GetText("Sakat/Cezalı"));icons.add("sakat");
						SuspendedTable suspended=new SuspendedTable();
						suspended.setArguments(bundle);
						suspended.jsuspended=detdata.getJSONObject("suspended");
						pages.add(suspended);
			      }
			      addPage(page,"suspended",keys, icons, pages);
			      if(details.has("it") && details.getJSONArray("it")!=null && details.getJSONArray("it").length()!=0){
						keys.add(MkkSystem.GetText("İstatistikler"));icons.add("istatistik");
						StatsTable stats=new StatsTable();
						stats.setArguments(bundle);
						stats.arrStats=details.getJSONArray("it");
						pages.add(stats);
			      }
			      addPage(page,"it",keys, icons, pages);
				}
			    
			      //Odds
			      if(detdata.has("odds") && detdata.getJSONArray("odds").length()!=0){
						keys.add(MkkSystem.GetText("Oranlar"));icons.add("oran");
						OddsTable odds=new OddsTable();
						odds.setArguments(bundle);
						odds.arrOdds=detdata.getJSONArray("odds");
						pages.add(odds);
			      }
			      addPage(page,"odds",keys, icons, pages);
			      //rekabet
			      if(detdata.has("compare")){
			    	  JSONObject compare=detdata.getJSONObject("compare");
			    	  // The comparison page needs entries in "lg" or "mc".
			    	  if(compare!=null && (compare.getJSONArray("lg").length()!=0 || compare.getJSONArray("mc").length()!=0)){
						keys.add(MkkSystem.GetText("Rekabet"));icons.add("rekabet");
				  		CompareTable cmptable=new CompareTable();
				  		cmptable.jcompare=compare;
				  		cmptable.parent=detail;
				  		pages.add(cmptable);
			    	  }
			      }
				addPage(page,"compare",keys, icons, pages);
			      //puan tablosu
			      if(detdata.has("league") && detdata.getJSONArray("league").length()!=0){
						keys.add(MkkSystem.GetText("Puan Tablosu"));icons.add("puant");
						LeagueTable league=new LeagueTable();
						league.setArguments(bundle);
						league.arrTeams=detdata.getJSONArray("league");
						league.parent=detail;
						pages.add(league);
			      }
			      addPage(page,"league",keys, icons, pages);
			      
			      //form durumu
			      if(detdata.has("matches") && detdata.getJSONObject("matches")!=null && detdata.getJSONObject("matches").names().length()!=0){
						keys.add(MkkSystem.GetText("Form Durumu"));icons.add("form");
						FormTable ft=new FormTable();
						ft.setArguments(bundle);
						ft.jform=detdata.getJSONObject("matches");
						pages.add(ft);
			      }
			      addPage(page,"matches",keys, icons, pages);
			      
			      //forum
			      keys.add(MkkSystem.GetText("Forum"));icons.add("forum2");
			      ForumTable fort = new ForumTable();
			      fort.parent=detail;
			      fort.setArguments(bundle);
			      pages.add(fort);
			      
			      
			      addPage(page,"forum",keys, icons, pages);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    // Returns total number of pages
	    @Override
	    public int getCount() {
	        // Must equal pages.size(), which the parallel adds keep true.
	        return keys.size();
	    }
	    // Returns the fragment to display for that page
	    @Override
	    public Fragment getItem(int position) {
	    	return pages.get(position);
	    }
	    // A page is known by its fragment, not by its position, so a page inserted at 0 while
	    // polling moves the others along instead of taking their places.
	    @Override
	    public long getItemId(int position) {
	    	return pages.get(position).hashCode();
	    }
	    /**
	     * After an insert at 0, each fragment reports its new index, so ViewPager moves the
	     * existing fragments along.
	     */
	    @Override
	    public int getItemPosition(Object object) {
	    	return pages.indexOf(object);
	    }
	    // Returns the page title for the top indicator
	    @Override
	    public CharSequence getPageTitle(int position) {
	        return "Page " + position;
	    }
	}
	/**
	 * Adds the single "page" advertorial at most once per build, since each slot name is distinct;
	 * it needs a title for the current language and a "yer" equal to simdiki. The content comes
	 * from detdata's "page", the same object the constructor passes as pg.
	 */
	public static void addPage(JSONObject pg,String simdiki,ArrayList<String> keys,ArrayList<String> icons,ArrayList<Fragment> pages) throws JSONException{
		if(pg!=null && pg.getJSONObject("title").has(MkkSystem.lng)){
			if(pg.getString("yer").equals(simdiki) && pg.getJSONObject("title").has(MkkSystem.lng)){
				keys.add(MkkSystem.GetKeyText(detdata.getJSONObject("page"), "title"));icons.add("puant");
				Advertorial adv=new Advertorial();
				adv.data=detdata.getJSONObject("page");
				Bundle bundle=new Bundle();
		    	bundle.putString("mid", mid);
				adv.setArguments(bundle);
				pages.add(adv);
			}
		}
	}
	 /**
	  * index -1 appends the tab; the poll puts a summary tab it inserts at 0.
	  */
	 public void addTab(String label,String imgname,int index) {
	        // Passing -1 appends the tab; index 0 puts it first. It must be called in step with
	        // the adapter lists.
	        final LinearLayout lnrTab = (LinearLayout) findViewById(R.id.lnrTab);
	        LinearLayout lnr=(LinearLayout)getLayoutInflater().inflate(R.layout.detail_tab, null);
	        ImageView img=(ImageView)lnr.findViewById(R.id.img);
			// The drawable is looked up by name as "detail_tab_" plus imgname; if none exists,
			// getIdentifier returns 0 and no image is set.
			img.setImageResource(getBaseContext().getResources().getIdentifier("detail_tab_"+imgname,
		            "drawable", getPackageName()));
	        TextView txt=(TextView) lnr.findViewById(R.id.txt);
	        txt.setText(label);txt.setTypeface(tfb);txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
	        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        lnr.setLayoutParams(lParams);
	        lnr.setOnClickListener(new OnClickListener() {
		        public void onClick(View v) {
		        	// The index is read at tap time, so tabs shifted by an insert at 0 still open
		        	// their own page.
		        	selectTab(lnrTab.indexOfChild(v));
		        }
	        });
	        lnrTab.addView(lnr,index);
	        tabCount++;
	    }
	 /**
	  * Both taps and swipes end here: swipes arrive through onPageSelected, and for taps
	  * setCurrentItem below moves the pager. Every call after the first reloads the banner unless
	  * an advertorial title is set.
	  */
	 public void selectTab(int tab) {
	    	if(ilk) ilk=false;
	    	else {
	    		if(MkkSystem.detadvbaslik==null)
	    			bannerYukle();
	    	}
	    		
	        LinearLayout lnrTab = (LinearLayout) findViewById(R.id.lnrTab);
	        for(int i=0;i<lnrTab.getChildCount();i++){
		        LinearLayout l=(LinearLayout)lnrTab.getChildAt(i);
		        l.setBackgroundColor(getResources().getColor(R.color.main_light));
		        ImageView img=(ImageView)l.findViewById(R.id.img);
		        img.setSelected(false);
		        TextView txt=(TextView)l.findViewById(R.id.txt);
		        txt.setTextColor(getResources().getColor(R.color.white));
	        }
	        LinearLayout sel=(LinearLayout)lnrTab.getChildAt(tab);
	        sel.setBackgroundColor(getResources().getColor(R.color.main_dark));
	        ImageView img=(ImageView)sel.findViewById(R.id.img);
	        img.setSelected(true);
	        TextView txt=(TextView)sel.findViewById(R.id.txt);
	        txt.setTextColor(getResources().getColor(R.color.main_highlight));
	        
			ViewPager pager = (ViewPager) findViewById(R.id.pager);
			HorizontalScrollView vTab = (HorizontalScrollView)this.findViewById(R.id.vTab);
			// Centers the chosen tab in the strip; with left 600, a 720 px screen and a 200 px
			// tab, it scrolls to 600 - (720 - 200) / 2 = 340.
			vTab.smoothScrollTo(sel.getLeft()-(getWindowManager().getDefaultDisplay().getWidth()-sel.getMeasuredWidth())/2, 0);
	        pager.setCurrentItem(tab,true);
	        selectedTab=tab;
	    }
	  int tabCount;
	  int selectedTab;
	
    /**
     * Each run fetches the match by mid, applies the reply when it arrives, and decides right away
     * whether to queue the next run.
     */
    public Runnable dUpdateTimeTask = new Runnable() {
		public void run() {
    		  String link="det.php?mid="+mid;
    		Utility.GetDataFromServer(Detail.this,link, new AsyncHttpResponseHandler() {
    			public void onSuccess(String response) {
    				try {
    					// detdata is replaced before setData, which needs the fresh "sd".
    					detdata = new JSONObject(response);
    			      	final JSONObject details=detdata.getJSONObject("details");//güncel müsabaka verileri
    			      	setData();
    			      	//istatistik
						if(adapterViewPager.icons.contains("istatistik")){
							int ist=adapterViewPager.icons.indexOf("istatistik");
			      			final StatsTable stats=(StatsTable)adapterViewPager.pages.get(ist);
			      			stats.arrStats=details.getJSONArray("it");
			      			try {stats.reloadData();} catch (Exception e) {e.printStackTrace();}
						}
						//details
						if(adapterViewPager.icons.contains("detay")){
					      // The cast expects the existing summary page to have been built for the
					      // same type as the new data.
					      if(details.getString("tp").equals("1"))
					      {
			      			int dty=adapterViewPager.icons.indexOf("detay");
			      			final DetailTable dt=(DetailTable)adapterViewPager.pages.get(dty);
			      			dt.arrDetails=details.getJSONArray("dt");
			      			try {dt.reloadData();} catch (Exception e) {e.printStackTrace();}
					      }
					      else
					      {
			      			int dty=adapterViewPager.icons.indexOf("detay");
			      			final BasDetailTable dt=(BasDetailTable)adapterViewPager.pages.get(dty);
			      			int row=0;
			      	    	for(int i=1;i<5;i++){if(!details.getString("q"+i).equals("-")){row++;}}
			      	    	dt.row=row;
			      			dt.details=details;
			      			try {dt.reloadData();} catch (Exception e) {e.printStackTrace();}
					      }
						}
						else{
					      // A summary page that did not exist at first is inserted at position 0
					      // once data for it arrives, with its tab at 0 too, so each tab keeps
					      // opening its own page.
					      Bundle bundle=new Bundle();
					      bundle.putString("mid", mid);
					      if(details.getString("tp").equals("1") && details.getJSONArray("dt")!=null && details.getJSONArray("dt").length()!=0){
								adapterViewPager.keys.add(0,MkkSystem.GetText("Maç Özeti"));adapterViewPager.icons.add(0,"detay");
								DetailTable dt=new DetailTable();
								dt.setArguments(bundle);
								dt.arrDetails=details.getJSONArray("dt");
								adapterViewPager.pages.add(0,dt);
								addTab(MkkSystem.GetText("Maç Özeti"),"detay",0);
								adapterViewPager.notifyDataSetChanged();
					      }
					      if(details.getString("tp").equals("2")){
							BasDetailTable dt=new BasDetailTable();
							dt.setArguments(bundle);
					    	int row=0;
					    	for(int i=1;i<5;i++){if(!details.getString("q"+i).equals("-")){row++;}}
							dt.row=row;
							dt.details=details;
							if(row>0){
								adapterViewPager.keys.add(0,MkkSystem.GetText("Maç Özeti"));adapterViewPager.icons.add(0,"detay");
								adapterViewPager.pages.add(0,dt);
								addTab(MkkSystem.GetText("Maç Özeti"),"detay",0);
								adapterViewPager.notifyDataSetChanged();
							}
					      }
						}
						Utility.HideLoading(Detail.this);
		      		} catch (JSONException e) {
		      			e.printStackTrace();
		      		}	
    				}});
    		// keep polling unless the match status is one of these
    		if(dr!=MacDurumu.MD_ERTELENDI && dr!=MacDurumu.MD_PENALTILARLA_TAMAMLANDI && dr!=MacDurumu.MD_TAMAMLANDI && dr!=MacDurumu.MD_UZATMALARLA_BITTI)
    		  handler.postDelayed(this, MainActivity.TIMER_INTERVAL);
		}
	};
	/**
	 * Replaced on each admobInterstitalYukle call.
	 */
	InterstitialAd interstitialAd;
}
