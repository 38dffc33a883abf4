package com.norrorex.mkk.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norrorex.mkk.MainActivity;
import com.norrorex.mkk.detail.Detail;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.Utility;

/**
 * Opens the match detail screen for a match id passed in the intent, then closes itself once the
 * user comes back to it.
 */
public class OpenDetail extends Activity {

	boolean acildi = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().hasExtra("macid")) {
			System.out.println("ilk macid : " + getIntent().getStringExtra("macid"));
			if (MkkSystem.FavMacIds == null) {
				// The notification was tapped in a process whose start-up load has not run, so the
				// favourites are not known yet: MainActivity loads and then opens the match itself.
				Intent ana = new Intent(OpenDetail.this, MainActivity.class);
				ana.putExtra("macid", getIntent().getStringExtra("macid"));
				startActivity(ana);
				finish();
				return;
			}
			String macid = "";
			for(int i=0;i<MkkSystem.FavMacIds.size();i++) {
				// Favourite ids are "mk-id": the one whose id is the passed id wins; if none is, nothing
				// is opened.
				if(MkkSystem.FavMacIds.get(i).endsWith("-" + getIntent().getStringExtra("macid"))) {
					macid = MkkSystem.FavMacIds.get(i);
				}
			}
			
			System.out.println("macid : " + macid);
			if(macid.equals("")) {
				finish();
				return;
			}
			
			final String link = "det.php?mid=" + macid;
			// Fetched on a worker thread so onCreate does not block; Detail opens on the main thread
			// once the server answers.
			new Thread(new Runnable() {
				public void run() {
					final String detstr = Utility.GetSyncDataFromServer(OpenDetail.this, link, false);
					runOnUiThread(new Runnable() {
						public void run() {
							Intent det = new Intent(OpenDetail.this, Detail.class);
							det.putExtra("detstr", detstr);
							startActivity(det);
							
							acildi = true;
						}
					});
				}
			}).start();
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Set only after Detail was started, so the first onResume after creation does not close
		// this activity; the next resume, on return from Detail, does.
		if(acildi) {
			acildi = false;
			
			onBackPressed();
		}
	}
}
