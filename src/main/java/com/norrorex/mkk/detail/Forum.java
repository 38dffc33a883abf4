/*
 * Shows the forum thread of one match, passed in as the "mac" JSON extra, and lets a user with a
 * stored username post to it. onCreate picks an ad source, reads the stored username and its
 * state, fills the header labels and wires the list for pull-to-refresh and scroll-to-end paging
 * before the first load. dataGetir builds each forum.php request from the shared fields page and
 * sont plus an optional comment fragment. The reply updates page and infiniteLock and goes to
 * listeDoldur, which replaces, prepends or appends rows. YorumGonder allows a post only in the
 * state usernameControl stores, and otherwise opens a MessageBox whose confirmation
 * onActivityResult turns into the signup screen.
 */
package com.norrorex.mkk.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentavik.seamless.BannerManager;
import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.view.SeamlessMMAView;
import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MessageBox;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.PullToRefreshListView;
import com.norrorex.mkk.helper.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forum extends Activity {

	BannerManager bannerManager;
	AdView adView;
	String page="0";
	/**
	 * Adapter over the comment objects, each a JSONObject carrying "kk" (name), "yr" (post text)
	 * and "tr" (date); fonts are loaded from assets once per adapter, not per row.
	 */
	public class ForumAdapter extends ArrayAdapter<JSONObject> {
		LayoutInflater inflater;
		Typeface tfb, tf;

 ArrayList<JSONObject> arrList;
		public ForumAdapter(ArrayList<JSONObject> arr) {
			super(getBaseContext(), R.layout.line_forum_row, arr);
			inflater = getLayoutInflater();
			tfb = Typeface.createFromAsset(getAssets(),
					"RobotoCondensed-Bold.ttf");

			tf = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");
			arrList=arr;
		}

		/**
		 * Rows are read through the activity's current adapter field rather than this instance,
		 * which agrees because listeDoldur builds each new adapter over adapter.arrList.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view already has its holder and fonts, so only its text and padding are
			// set again below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.comment, null);
				holder = new ViewHolder();

				holder.txUsername=(TextView) convertView
						.findViewById(R.id.txUsername);
				holder.txUsername.setTypeface(tfb);
				holder.txUsername.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				
				holder.imgAvatar = (ImageView) convertView
						.findViewById(R.id.imgAvatar);
				
				holder.txDate = (TextView) convertView.findViewById(R.id.txDate);
				holder.txDate.setTypeface(tfb);
				holder.txDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				
				holder.txPost=(TextView) convertView
						.findViewById(R.id.txPost);
				holder.txPost.setTypeface(tfb);
				holder.txPost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			// Padding is set in both branches because a recycled first row would otherwise keep
			// its 4dp top gap at another position, or lose it at position 0.
			if (position==0) {
				convertView.setPadding(0, Utility.getDPMetric(getContext(), 4),
						0, 0);
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}
			try {
				JSONObject mesaj = adapter.arrList.get(position);
				String tarih = mesaj.getString("tr");

				// The server's "tr" string is parsed with MkkSystem.dateFormatter and shown as,
				// for example, "05 Mar 2014 18:30". If parsing fails, it is shown as it came and
				// the name and post are still set.
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
				try {
					tarih = sdf.format(MkkSystem.dateFormatter.parse(tarih));
				} catch (ParseException e) {
					e.printStackTrace();
				}


				String kk = mesaj.getString("kk");
				String yr = mesaj.getString("yr");
				
				holder.txUsername.setText(kk);
				holder.txPost.setText(yr);
				holder.txDate.setText(tarih);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * One holder serves the row layout; getView fills only the last four fields.
	 */
	static class ViewHolder {
		TextView txTarih;
		TextView txKulAdi1;
		TextView txKulAdi2;
		TextView txMesaj1;
		TextView txMesaj2;
		ImageView imgAvatar1;
		ImageView imgAvatar2;
		
		
		TextView txUsername;
		TextView txDate;
		TextView txPost;
		ImageView imgAvatar;
		
		
	}
	/**
	 * Hides the other banner view and shows the AdMob view only once an ad has loaded; it also
	 * assigns adView, which stays null until this runs, hence the null checks in the lifecycle
	 * methods.
	 */
	public void admobYukle(final SeamlessMMAView sAd) {
		adView = (AdView) findViewById(R.id.vAd);
		sAd.setVisibility(View.GONE);
		adView.setAdListener(new AdListener(){
		    @Override
		    public void onAdLoaded() {
		        super.onAdLoaded();
		        adView.setVisibility(View.VISIBLE);
				sAd.setVisibility(View.GONE);
		}
		});
		
		adView.loadAd(new AdRequest.Builder().build());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on while the thread is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.detail_forum);
		
		
		
		BannerManagerListener bannerManagerListener;
		SeamlessMMAView sAd=(SeamlessMMAView)findViewById(R.id.sAd);
		System.out.println("Forum Kampanya yok banner gösterilecek");
	
		// With language "EN" AdMob is used directly; otherwise the other banner manager is tried
		// first and falls back to admobYukle when it fails.
		if(MkkSystem.lng.equals("EN")) {
			admobYukle(sAd);
		} else {
			
		
			bannerManagerListener=	new BannerManagerListener() {
				
				
				@Override
				public void onBannerLoad(FrameLayout bannerView) {
					System.out.println("seamless yüklendi");
						// adView is null unless admobYukle already ran, so this guard only hides
						// an AdMob view that was shown.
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
					bannerManager = new BannerManager.Builder(this)
					.entity("forum")
					.category(MkkSystem.getAdCaregory(MkkSystem.forumslcategory))
					.listener(bannerManagerListener)
					.build();
		}

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		editor = settings.edit();

		forumusername = settings.getString("forumusername", "");
		// -1 marks a name whose state was never stored, which YorumGonder treats as neither
		// active, pending nor disabled.
		useractive = settings.getInt("useractive", -1);

		ImageView imgCancel = (ImageView) findViewById(R.id.imgCancel);
		imgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Typeface tf, tfb;
		tfb = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
		tf = Typeface.createFromAsset(getAssets(),
				"RobotoCondensed-Regular.ttf");

		TextView lblFT1 = (TextView) findViewById(R.id.lblFT1);
		lblFT1.setTypeface(tfb);
		lblFT1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		txCount = (TextView) findViewById(R.id.txCount);
		txCount.setTypeface(tfb);
		txCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		TextView lblFT2 = (TextView) findViewById(R.id.lblFT2);
		lblFT2.setTypeface(tfb);
		lblFT2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		TextView lblDurum = (TextView) findViewById(R.id.lblDurum);
		lblDurum.setTypeface(tfb);
		lblDurum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		TextView lblSkor = (TextView) findViewById(R.id.lblSkor);
		lblSkor.setTypeface(tfb);
		lblSkor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		TextView lblKod = (TextView) findViewById(R.id.lblKod);
		lblKod.setTypeface(tfb);
		lblKod.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		txMessage = (EditText) findViewById(R.id.txMessage);
		txMessage.setTypeface(tfb);
		txMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// The layout's hint is passed through MkkSystem.GetText before it is shown.
		txMessage
				.setHint(MkkSystem.GetText(txMessage.getHint().toString()));

		txMessage.addTextChangedListener(new TextWatcher() {
			// For example, 25 typed characters show "115".
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// remaining characters out of 140
				txCount.setText(""
						+ (140 - txMessage.getEditableText().length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// If the extra fails to parse, the labels keep their layout text and id stays "", so
		// requests are sent with an empty id.
		try {
			String macdata = getIntent().getStringExtra("mac");
			JSONObject mac = new JSONObject(macdata);
			lblFT1.setText(MkkSystem.GetKeyText(mac, "t1"));
			lblFT2.setText(MkkSystem.GetKeyText(mac, "t2"));
			lblSkor.setText(mac.getString("sa"));
			lblKod.setText(mac.getString("mk"));
			
			lblDurum.setText(MkkSystem.MacDurumuGetir(mac));
			// The thread key is "mk-id", for example mk "7" and id "15" give "7-15", and every
			// forum.php request uses it.
			id = mac.getString("mk") + "-" + mac.getString("id");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The list starts empty, so the first dataGetir finds no rows and sends no "sont".
		adapter = new ForumAdapter(new ArrayList<JSONObject>());
		list = (PullToRefreshListView) findViewById(R.id.tbForum);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				 // Fires when the last row is visible: first 5 plus 10 visible equals 15 total.
				 // The visibleItemCount check stops an empty list (0 + 0 == 0) from firing, and
				 // the lock stops repeat calls until a reply arrives.
				 if( visibleItemCount>0 && firstVisibleItem + visibleItemCount == totalItemCount && !infiniteLock ){
					 infiniteLock=true;
					 	dataGetir(false,"");
			           
				       }
				
			}
		});
		// A pull always asks as a fresh load, which dataGetir turns into a "sont" request when
		// rows exist.
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				dataGetir(true,"");
			}
		});

		Button btnGonder = (Button) findViewById(R.id.btnGonder);
		btnGonder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				YorumGonder();
			}
		});

		txMessage.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					YorumGonder();

					return true;
				}
				return false;
			}
		});

		// Returning false leaves the long press unconsumed, so nothing happens here.
		list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				return false;
			}
		});

		// The server check runs only for a stored name; without one, the load below still checks
		// the connection itself.
		if (!forumusername.equals("")) {
			if (!Utility.IsConnected(this)) {
				Utility.ConnectionError(this, new Runnable() {
					@Override
					public void run() {
						usernameControl();
						dataGetir(true,"");
					}
				}, new Runnable() {
					@Override
					public void run() {
						
					}
				});
				// Returning here skips the first load; the retry checks the name and loads the
				// first page.
				return;
			} else
				usernameControl();
		}

		dataGetir(true,"");
	}

	/**
	 * Set in onCreate to the "mk-id" thread key.
	 */
	String id = "";
	EditText txMessage;

	boolean yenilendi = true;
	PullToRefreshListView list;
	ForumAdapter adapter;

	/**
	 * Maps the server's status to useractive (ENABLED 1, NOTACTIVATED 0, DISABLED 2) and stores
	 * it; any other status leaves both unchanged. Until the reply arrives, YorumGonder uses the
	 * value read from preferences.
	 */
	public void usernameControl() {
		Utility.GetDataFromServer(this, "set.php?type=UNCHK&name="
				+ Uri.encode(forumusername), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				try {
					JSONObject reply = new JSONObject(content);
					if (reply.getString("status").equals("ENABLED")) {
						useractive = 1;
						editor.putInt("useractive", 1);
					} else if (reply.getString("status").equals("NOTACTIVATED")) {
						useractive = 0;
						editor.putInt("useractive", 0);
					} else if (reply.getString("status").equals("DISABLED")) {
						useractive = 2;
						editor.putInt("useractive", 2);
					}
					editor.commit();

				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * Shows at most one MessageBox, then sends only when the name is active; a name in state -1
	 * gets neither a message nor a post.
	 */
	private void YorumGonder() {
		// A user with no name is asked to sign up, whatever useractive holds (its states 0, 1
		// and 2 belong to a stored name); a name is told its state 0 or 2.
		if (forumusername.equals("")) {
			
			Intent msgbox = new Intent(this, MessageBox.class);
			msgbox.putExtra("header",
					MkkSystem.GetText("Forum Kullanıcı Adı"));
			msgbox.putExtra(
					"text",
					MkkSystem.GetText("Forumda yorum yapabilmek için kaydolmanız gerekmektedir. Şimdi kaydolmak ister misiniz?"));
			msgbox.putExtra("bTamamText",
					MkkSystem.GetText("Evet"));
			msgbox.putExtra("bVazgecText",
					MkkSystem.GetText("Vazgeç"));
			// Request code 1000 is the one onActivityResult answers by opening the signup screen.
			startActivityForResult(msgbox, 1000);
			
		} else if (!forumusername.equals("") && useractive == 0) {
			
			Intent msgbox = new Intent(this, MessageBox.class);
			msgbox.putExtra("header",
					MkkSystem.GetText("Forum Kullanıcı Adı"));
			msgbox.putExtra(
					"text",
					MkkSystem.GetText("Kullanıcı adınız henüz aktifleştirilmemiş. Başka kullanıcı adı ile kayıt olmak ister misiniz?"));
			msgbox.putExtra("bTamamText",
					MkkSystem.GetText("Evet"));
			msgbox.putExtra("bVazgecText",
					MkkSystem.GetText("Vazgeç"));
			startActivityForResult(msgbox, 1000);
		} else if (useractive == 2) {

			Intent msgbox = new Intent(this, MessageBox.class);
			msgbox.putExtra("header",
					MkkSystem.GetText("Forum Kullanıcı Adı"));
			msgbox.putExtra("text",
					MkkSystem
							.GetText("Kullanıcı adınız devre dışı bırakılmış."));
			msgbox.putExtra("bTamamText",
					MkkSystem.GetText("Evet"));
			
			// This message is started without a result and passes vazgecGoster false, so no answer
			// comes back to onActivityResult.
			msgbox.putExtra("vazgecGoster",false);
			startActivity(msgbox);
			
		}

		

		// A comment is sent only by an active user with a non-empty message. The text and the
		// username are URL-encoded.
		if (!forumusername.equals("") && useractive == 1
				&& !txMessage.getEditableText().toString().equals("")) {

			String yorum = txMessage.getEditableText().toString();

			try {
				// URLEncoder writes spaces as "+", so "hi all" becomes
				// "&yorum=hi+all&kulkod=<encoded name>"; UTF-8 is supported on every Java
				// platform.
				yorum = URLEncoder.encode(yorum, "UTF-8");
				yorum = "&yorum=" + yorum + "&kulkod=" + URLEncoder.encode(forumusername, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			dataGetir(true,yorum);
		}
	}

	/**
	 * Reads the sont field as last set by dataGetir to choose between replacing the list (fresh
	 * load without sont), prepending newer rows (fresh load with sont) or appending a further
	 * page.
	 */
	private void listeDoldur( boolean yeni, JSONArray array, boolean gonderildi) {

		if (yeni &&sont.equals(""))
			adapter.arrList = new ArrayList<JSONObject>();

		for (int i = 0; i < array.length(); i++) {

			try {
				// Each item goes to index 0, so the order reverses: list [c] with array [a, b]
				// becomes [a, c], then [b, a, c].
				if(yeni && !sont.equals(""))
					adapter.arrList.add(0,array.getJSONObject(i));
				else{
					adapter.arrList.add(array.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(yeni){
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String currentDateandTime = sdf.format(new Date());
			list.onRefreshComplete(""
					+ (MkkSystem.lng.equals("TR") ? "Son Yenilenme: "
							: "Last Updated: ")
					+ currentDateandTime);
			// A fresh load may have replaced adapter.arrList with a new list, so a new adapter is
			// built over it and set on the list.
			adapter = new ForumAdapter(adapter.arrList);
			list.setAdapter(adapter);	
	
			
		
		}
		
		// A completed post clears the message box and hides the keyboard; page loads and
		// refreshes leave a comment being typed alone.
		if (gonderildi) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getWindow().getDecorView()
					.getApplicationWindowToken(), 0);
			txMessage.setText("");
		}
		adapter.notifyDataSetChanged();
	}
/**
 * The "&sont=..." query fragment of the last request, or "" when none was sent; listeDoldur reads
 * it too.
 */
String sont="";
	/**
	 * yeni marks a fresh load or post as opposed to a next page, and yorum is the encoded comment
	 * fragment or "". With no connection, the dialog's retry repeats the same call.
	 */
	private void dataGetir(final boolean yeni,final String yorum) {
		if (!Utility.IsConnected(this)) {

			Utility.ConnectionError(this, new Runnable() {

				@Override
				public void run() {
					dataGetir(yeni,yorum);
				}
			}, new Runnable() {

				@Override
				public void run() {

				}
			});
		} else {
			String pagestr="";
			
			// page holds the server's last "dv" value, and "0" sends no page parameter.
			if(page.equals("0"))
				pagestr="";
			else
				pagestr="&page="+page;
	
			
			// a page value of "0" or "1" means there is nothing further to load
			if(yeni || !page.equals("0") && !page.equals("1")){
				
				// A fresh load with rows asks only for posts newer than the first row's "tr", with
				// spaces sent as %20.
				if(yeni && adapter.arrList.size()>0){
					try {
						sont="&sont="+adapter.arrList.get(0).getString("tr").replace(" ", "%20");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					sont="";
				}
				// A post clears both fragments, so its reply replaces the whole list.
				if(!yorum.equals(""))
					{sont=""; pagestr="";}
		// For example, a next-page load with id "7-15" and page "3" requests
		// "forum.php?id=7-15&page=3", and a post requests
		// "forum.php?id=7-15&yorum=...&kulkod=...".
		Utility.GetDataFromServer(this, "forum.php?"+
						"id=" + id+pagestr+sont + yorum, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json) {
						// The loading indicator is hidden before parsing, so a reply that fails to
						// parse still clears it.
						Utility.HideLoading(Forum.this);
	
						Forum.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
	
									JSONObject gelen = new JSONObject(json);
									System.out.println("gelen "+gelen);
									if(gelen.has("dv"))
										page=gelen.getString("dv");
									
									// Paging stays locked when the server gives "0" or "1" and
									// opens for the next scroll otherwise; this is set before "ls"
									// is read, so a reply without "ls" still updates it.
									infiniteLock=page.equals("0")||page.equals("1");
									System.out.println("page "+page);
									
									JSONArray tumu = gelen.getJSONArray("ls");
									System.out.println("tumu "+tumu);
									// A non-empty comment fragment marks this reply as a completed
									// post.
									listeDoldur(yeni,tumu,!yorum.equals(""));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
			}
			
		}
	}
// Locked until the first page arrives, so the scroll callback of the first layout asks for no
// page (offline it would put up a second connection dialog whose retry replaces the first one's).
boolean infiniteLock=true;
	
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	/**
	 * Read from preferences in onCreate; "" means no name was registered.
	 */
	String forumusername = "";
	/**
	 * 0 pending, 1 active, 2 disabled, -1 unknown; onCreate replaces this initial 0 with the
	 * stored value.
	 */
	int useractive = 0;

	/**
	 * The AdMob view is paused before the activity and resumed after it, and only exists on the
	 * AdMob path.
	 */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Both ad sources are released, each only if it was created.
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (bannerManager != null) {
			bannerManager.destroyAd();
		}
		super.onDestroy();
	}

	TextView txCount;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the MessageBox started with request code 1000 leads to the signup screen, and only
		// when its confirm answer returns RESULT_OK.
		if(requestCode == 1000) {
			
			if(resultCode == Activity.RESULT_OK){
				Intent frm = new Intent(Forum.this,
						ForumUserDef.class);
				startActivity(frm);
				
			}
		}
        adapter.notifyDataSetChanged();
	}

}
