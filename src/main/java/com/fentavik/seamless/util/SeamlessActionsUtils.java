/*
 * Static helpers that each start one device action: an SMS composer intent, a camera torch, an
 * installed-app check passed on to TargetingHelper, and an image share. Both torch methods share
 * the static camera field. Turning on opens the camera only when none is held, and turning off
 * releases it, so repeating either call does nothing more and a later on opens it again. saveImage
 * downloads and stores the image on an AsyncTask, then starts the share intent in onPostExecute.
 */
package com.fentavik.seamless.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.fentavik.seamless.instream.core.TargetingHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Device actions asked for by ad creatives through Jockey.
 */
public class SeamlessActionsUtils {

	/**
	 * Non-null exactly while the torch is on, and kept across calls and activities.
	 */
	private static Camera camera = null;

	public static void sendSMS(Activity activity, String phoneNumber, String message) {
		// The number is placed after smsto: as given; for example, 5551234 gives the data
		// smsto:5551234.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
		intent.putExtra("sms_body", message);
		activity.startActivity(intent);
	}

	public static void toggleFlashlightOn(Activity activity) {
		if (camera == null) {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			// The torch stays lit through a running preview, which is why turning it off calls
			// stopPreview before release.
			camera.startPreview();
		}
	}

	public static void toggleFlashlightOff(Activity activity) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		return TargetingHelper.isAppInstalled(context, packageName);
	}

	/**
	 * Downloads the image into the gallery, then shares it with the text to the target app
	 * ("facebook" or "twitter").
	 */
	public static void saveImage(final Activity activity, final String url, final String text, final String target) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					Bitmap bitmap = Picasso.with(activity).load(url).get();
					// insertImage returns the new image's URI as text, or null if the insert
					// fails. The target and text become the image's title and description.
					return MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, target, text);
				} catch (IOException e) {
					// A failed download gives null, which onPostExecute treats like a failed
					// insert, starting nothing.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String imageUri) {
				if (imageUri != null) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
					intent.putExtra(Intent.EXTRA_TEXT, text);
					// Any target other than "facebook", including null, goes to
					// JockeyUtil.KEY_TWITTER_PACKAGE.
					intent.setPackage("facebook".equals(target) ? JockeyUtil.KEY_FACEBOOK_PACKAGE : JockeyUtil.KEY_TWITTER_PACKAGE);
					activity.startActivity(intent);
				}
			}
		}.execute();
	}
}
