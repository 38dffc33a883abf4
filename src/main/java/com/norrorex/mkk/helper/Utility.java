/*
 * Static helpers shared across the app: building and sending API requests, finding a league name
 * in a nested sport list, swapping some Turkish capital letters for two-letter codes,
 * density-based sizing, a custom toast, a loading overlay, a connectivity check and a confirm
 * dialog. Both request methods add the same query parameters through AddQueryParam: the device
 * Android ID, the app tag, the language from MkkSystem.lng and the app version. The loading
 * overlay and the confirm dialog need an Activity; the overlay also needs lytLoading and prg in
 * that Activity's layout.
 */
package com.norrorex.mkk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norrorex.ls.R;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
	
	/**
	 * Runs the request on a RequestTask and waits on get() for its result string. If the wait is
	 * interrupted, the task fails or the package info lookup fails, it returns "" instead.
	 */
	public static String GetSyncDataFromServer(Context ctx, String url, boolean show_loading) {
		String baseURL = "http://api-server.example/";
		String result = "";
		try {
			url = AddQueryParam(url, "code="+Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
			url = AddQueryParam(url, "app=mkk");
			url = AddQueryParam(url, "lng=" + MkkSystem.lng);			
			url = AddQueryParam(url, "vers=" + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
			
			System.out.println(baseURL + url);
			
			RequestTask task = new RequestTask(ctx, show_loading);
			result = task.execute(baseURL + url).get();
					    
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Sends a POST with empty params to the built URL, and the handler receives the response.
	 * Paths containing "forum.php" go to the forum base URL instead of the API base URL.
	 */
	public static void GetDataFromServer(Context ctx, String url, AsyncHttpResponseHandler handler) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String baseURL = "http://api-server.example/";

			if (url.contains("forum.php")) {
				baseURL = "http://forum-server.example/mobile/";
			}
			
			try {
				url = AddQueryParam(url, "code="+Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
				url = AddQueryParam(url, "app=mkk");
				url = AddQueryParam(url, "lng=" + MkkSystem.lng);			
				url = AddQueryParam(url, "vers=" + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
				
				System.out.println(baseURL + url);
				
				// The loading overlay appears unless the caller's path already holds
				// "&refresh=no", so such requests run without it.
				if (!url.contains("&refresh=no"))
					ShowLoading(ctx);
				client.post(baseURL + url, params, handler);			    
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}			
	}
	
	// ligi has the form "sport-country-tournament"
	public static String GetLigAdi(String ligi, String slist) {
		String spor, ulke, lig, liga_adi;
		spor = ligi.split("-")[0];
		ulke = ligi.split("-")[1];
		lig = ligi.split("-")[2];
		
		liga_adi = "";
		try {
			JSONArray jspor = new JSONArray(slist);
			// If no sport id matches, the search carries on from the first sport.
			int spor_index = 0;
			for (int i = 0; i < jspor.length(); i++) {
				if (jspor.getJSONObject(i).getString("id").equals(spor)) {
					spor_index = i;
					break;
				}						
			}				
										
			JSONArray julke = jspor.getJSONObject(spor_index).getJSONArray("dt");
			int ulke_index = spor_index;					
			for (int i = 0; i < julke.length(); i++) {
				if (julke.getJSONObject(i).getString("id").equals(ulke)) {
					ulke_index = i;
					break;
				}						
			}				
										
			JSONArray jlig = julke.getJSONObject(ulke_index).getJSONArray("dt");
							
			lig_loop:
			for (int i = 0; i < jlig.length(); i++) {
				JSONObject json_item = jlig.getJSONObject(i);
				if (json_item.getString("id").equals(lig)) {
					// The league name comes from the "nm" key through MkkSystem.GetKeyText.
					liga_adi = MkkSystem.GetKeyText(json_item, "nm");
					break lig_loop;
				}						
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return liga_adi;
	}
	
	/**
	 * Starts the query with "?" only when the URL ends in ".php", and otherwise adds "&". For
	 * example, "list.php" plus "app=mkk" gives "list.php?app=mkk", and adding "lng=EN" next gives
	 * "list.php?app=mkk&lng=EN".
	 */
	public static String AddQueryParam(String url, String param) {
		String result = url;
		
		result += (url.endsWith(".php") ? "?" : "&");
		result += param;
		
		return result;
	}
	
	/**
	 * Maps five Turkish capitals to ASCII pairs, e.g. "ÇAY" becomes "CZAY"; DecodeChar maps the
	 * same pairs back.
	 */
	public static String EncodeChar(String text) {
		return text.replace("Ç", "CZ")
				   .replace("İ", "IZ")
				   .replace("Ö", "OZ")
				   .replace("Ü", "UZ")
				   .replace("Ş", "SZ");
	}
	
	/**
	 * Any "CZ", "IZ", "OZ", "UZ" or "SZ" pair in the text is turned into the matching Turkish
	 * letter, whether or not EncodeChar produced it.
	 */
	public static String DecodeChar(String text) {
		return text.replace("CZ", "Ç")
				   .replace("IZ", "İ")
				   .replace("OZ", "Ö")
				   .replace("UZ", "Ü")
				   .replace("SZ", "Ş");
	}
	
	public static int getDPMetric(Context context, int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}
	
	public static int getNormalMetric(Context context, int value) {
		// With the pixel unit, applyDimension returns the value unchanged, so this only casts it
		// to int.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, value, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Shows a custom toast: a resourceId of 0 hides the icon, type is the Toast duration, and y is
	 * the offset from the bottom edge, scaled by AdjustMetric.
	 */
	public static void ShowToast(Activity act, int resourceId, String text, int type, int y) {
        
		View layout = act.getLayoutInflater().inflate(R.layout.custom_toast, null);
		
		Typeface tfb = Typeface.createFromAsset(act.getAssets(),"RobotoCondensed-Bold.ttf");
		TextView txToast = (TextView) layout.findViewById(R.id.txToast);
		txToast.setTypeface(tfb);
		txToast.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		txToast.setText(text);
		
		ImageView imgToast = (ImageView) layout.findViewById(R.id.imgToast);
		if (resourceId != 0)
			imgToast.setImageResource(resourceId);
		else
			imgToast.setVisibility(View.GONE);
		
        Toast toast = new Toast(act.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, AdjustMetric(act, y));
        toast.setDuration(type);
        toast.setView(layout);
        toast.show();
	}
	
	public static void ShowToast(Activity act, int resourceId, String text, int type) {
		ShowToast(act, resourceId, text, type, 160);
	}
	
	/**
	 * Scales y up only on screens denser than DENSITY_HIGH (240 dpi), in proportion to the
	 * density: at 480 dpi, y=160 becomes 320. At 240 dpi or less, y is returned unchanged.
	 */
	public static int AdjustMetric(Context context, int y) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int density = (int)(metrics.density * DisplayMetrics.DENSITY_DEFAULT);
		
		if (density > DisplayMetrics.DENSITY_HIGH)
			y = (y * density) / DisplayMetrics.DENSITY_HIGH;
		
		return y;
	}
	
	public static void ShowLoading(Context activity) {		
		// The context is cast to Activity, so passing an application context fails here.
		View lDialogView = ((Activity)activity).getWindow().getDecorView().findViewById(android.R.id.content);
		LinearLayout lytLoading = (LinearLayout) lDialogView.findViewById(R.id.lytLoading);
    	
    	ProgressBar prg = (ProgressBar) lDialogView.findViewById(R.id.prg);
    	// Tints the spinner with the app's highlight colour each time the overlay is shown.
    	prg.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.main_highlight), PorterDuff.Mode.MULTIPLY);
        
        lytLoading.setVisibility(View.VISIBLE);
	}
	
	public static void HideLoading(Context activity) {
		View lDialogView = ((Activity)activity).getWindow().getDecorView().findViewById(android.R.id.content);
		LinearLayout lytLoading = (LinearLayout) lDialogView.findViewById(R.id.lytLoading);
		
		lytLoading.setVisibility(View.GONE);		
	}
	
	public static boolean IsConnected(Context c) {
		boolean connected = false;
		
	    ConnectivityManager connMgr = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    
	    // Returns true while the active network is connecting as well as when it is connected, so
	    // a request can still fail right after this check.
	    if (networkInfo != null && networkInfo.isConnectedOrConnecting())
	       connected = true;
	    
	    return connected;
	}

	/**
	 * These fields hold the callbacks of the last Confirm call. The dialog buttons read them only
	 * when clicked, so a new Confirm call before a dialog is answered changes what that dialog
	 * runs.
	 */
	public static Runnable ans_true = null;
	public static Runnable ans_false = null;
	
	public static void Confirm(Activity act, String Title, String ConfirmText, String CancelBtn, String OkBtn, 
			Runnable aProcedure, Runnable bProcedure) {
		
		ans_true = aProcedure;
		ans_false = bProcedure;
		
		AlertDialog alertDialog = new AlertDialog.Builder(act).create();

        alertDialog.setTitle(Title);
        alertDialog.setMessage(ConfirmText);
        // The dialog cannot be dismissed with Back or an outside tap, so exactly one of the two
        // callbacks runs.
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, OkBtn, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		ans_true.run();
        	}
        });
        
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, CancelBtn, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		ans_false.run();
        	}
        });
        
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
	}
	
	/**
	 * The texts are Turkish when MkkSystem.lng is "TR" and English otherwise; OK runs ans_true,
	 * meant as a retry, and Cancel runs ans_false.
	 */
	public static void ConnectionError(Activity act, Runnable ans_true, Runnable ans_false) {	
		Confirm(act,
	    		MkkSystem.lng.equals("TR") ? "İnternet bağlantısı kurulamadı." : "Network connection could not be established.", 
	    		MkkSystem.lng.equals("TR") ? "Tekrar dene?" : "Try again?",
	    		MkkSystem.lng.equals("TR") ? "Vazgeç" : "Cancel", 
	    		MkkSystem.lng.equals("TR") ? "Tamam" : "OK",
	    		ans_true, 
	    		ans_false);
	}	
}
