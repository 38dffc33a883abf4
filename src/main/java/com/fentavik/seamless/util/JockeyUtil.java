/*
 * Registers native handlers on a Jockey bridge so that script in an interstitial web view can
 * drive the hosting activity: vibration, screen brightness, flashlight, SMS, email and share
 * intents, a survey upload, a device-name query and closing the activity. Each handler gets the
 * event payload as a map and pulls strings out of it, either by key or by the map's iteration
 * order. It then starts an intent or calls SeamlessActionsUtils. The handlers for package-pinned
 * shares answer the page by clearing the incoming payload map, putting a "status" entry in it and
 * sending it back through the same Jockey instance to the given web view.
 */
package com.fentavik.seamless.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.internal.LinkedTreeMap;
import com.jockeyjs.Jockey;
import com.jockeyjs.JockeyHandler;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdsManager;
import com.fentavik.seamless.mopub.mobileads.HtmlInterstitialWebView;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Util class for handling jockey js object's functions and events
 */
public class JockeyUtil {

	/**
	 * Milliseconds passed to Vibrator.vibrate by the vibrate handler.
	 */
	public static final int DEFAULT_VIBRATION_DURATION = 400;

	/* Jockey events keys */
	public static final String KEY_JS_EVENT_OPEN_FLASHLIGHT = "openTorchlight";
	/**
	 * This and the neighbouring KEY_JS_EVENT_ constants are the event names the page fires.
	 * setJockeyEvents binds each one to exactly one handler, so the page must use the same
	 * spelling.
	 */
	public static final String KEY_JS_EVENT_CLOSE_FLASHLIGHT = "closeTorchlight";
	public static final String KEY_JS_EVENT_VIBRATE = "vibrate";
	public static final String KEY_JS_EVENT_BRIGHTNESS = "brightness";
	public static final String KEY_JS_EVENT_MAIL = "composeEmail";
	public static final String KEY_JS_EVENT_SMS = "composeSms";
	public static final String KEY_JS_EVENT_WHATSAPP = "composeWhatsapp";
	public static final String KEY_JS_EVENT_TWITTER = "composeTwit";
	public static final String KEY_JS_EVENT_FACEBOOK = "composeFacebookPost";
	public static final String KEY_JS_EVENT_SENDSURVEY = "sendSurvey";
	/**
	 * Handled by finishing the whole hosting activity, not by acting on the web view itself.
	 */
	public static final String KEY_JS_EVENT_CLOSEWEBVIEW = "closeWebView";
	/**
	 * Shares plain text through the system chooser with no package pinned, unlike the
	 * package-specific share events.
	 */
	public static final String KEY_JS_EVENT_OTHERS = "composeAll";

	/* Jockey serialized JSON (POST) keys */
	// email composer key values
	public static final String KEY_EMAIL_EMAIL = "recipients";
	/**
	 * The email handler does anything only when recipients, subject and body are all present in
	 * the payload.
	 */
	public static final String KEY_EMAIL_SUBJECT = "subject";
	public static final String KEY_EMAIL_MESSAGE = "body";

	// brightness key value
	public static final String KEY_BRIGHTNESS = "brightness";

	// generic text value to be shared
	public static final String KEY_OTHERS = "text";

	// whatsapp key values
	public static final String KEY_WHATSAPP_MESSAGE = "text";
	/**
	 * Used both for the isAppInstalled check and as the setPackage target, so the send intent can
	 * only resolve to that app.
	 */
	public static final String KEY_WHATSAPP_PACKAGE = "com.whatsapp";

	// facebook share key values
	public static final String KEY_FACEBOOK_MESSAGE = "text";
	public static final String KEY_FACEBOOK_PACKAGE = "com.facebook.katana";

	// twitter share key values
	public static final String KEY_TWITTER_MESSAGE = "text";
	public static final String KEY_TWITTER_PACKAGE = "com.twitter.android";

	/**
	 * activity supplies system services, the window and startActivity. webView is only the
	 * destination of the status and device-name replies sent back through jockey.
	 */
	public static void setJockeyEvents(final Activity activity,
			final Jockey jockey, final HtmlInterstitialWebView webView) {

		jockey.on(KEY_JS_EVENT_VIBRATE, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				// The payload is ignored, so every vibrate event buzzes for
				// DEFAULT_VIBRATION_DURATION.
				Vibrator vibrator = (Vibrator) activity
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(DEFAULT_VIBRATION_DURATION);
			}
		});

		jockey.on(KEY_JS_EVENT_BRIGHTNESS, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				// The value is applied only when it is a Double. The loop re-reads the same
				// brightness key for each String-keyed entry, so the result is that one value; a
				// non-Double value breaks out and leaves brightness as it was. For example,
				// {brightness: 0.5} sets screenBrightness to 0.5f. WindowManager reads 0 to 1 as a
				// level and a negative value as no override.
				if (payload != null && payload.containsKey(KEY_BRIGHTNESS)) {
					WindowManager.LayoutParams layoutParams = activity.getWindow()
							.getAttributes();
					Set<?> set = payload.entrySet();
					Iterator<?> iterator = set.iterator();
					while (iterator.hasNext()) {
						Map.Entry mentry = (Map.Entry) iterator.next();
						if (mentry.getKey() instanceof String) {
							if (payload.get(KEY_BRIGHTNESS) instanceof Double) {
								Double brightness = (Double) payload
										.get(KEY_BRIGHTNESS);
								layoutParams.screenBrightness = brightness.floatValue();
							} else {
								break;
							}
						}
					}
					// The attributes object from getAttributes is only a copy to edit, and writing
					// it back is what makes the window apply the change.
					activity.getWindow().setAttributes(layoutParams);
				}
			}
		});

		jockey.on(KEY_JS_EVENT_SMS, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {

				if (payload != null) {

					// Strings are collected in the map's iteration order; for a non-empty list,
					// only its first element is taken. The first collected string becomes
					// sendSMS's second argument and the second becomes its third, with "" when
					// missing. For example, {a:"x", b:"y"} calls sendSMS(activity, "x", "y").
					ArrayList<String> stringArray = new ArrayList<String>();
					Set<?> set = payload.entrySet();
					Iterator<?> iterator = set.iterator();

					while (iterator.hasNext()) {
						Map.Entry mentry = (Map.Entry) iterator.next();

						if (mentry.getValue() instanceof String) {
							stringArray.add((String) mentry.getValue());
						} else if (mentry.getValue() instanceof ArrayList<?>
								&& !((ArrayList<?>) mentry.getValue()).isEmpty()) {
							String text = ((ArrayList<String>) mentry
									.getValue()).get(0);
							stringArray.add(text);
						}
					}
					SeamlessActionsUtils.sendSMS(activity,
							stringArray.size() > 0 ? stringArray.get(0) : "",
							stringArray.size() > 1 ? stringArray.get(1) : "");
				}
			}
		});

		jockey.on(KEY_JS_EVENT_OPEN_FLASHLIGHT, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				// Both flashlight events ignore the payload and only delegate to
				// SeamlessActionsUtils.
				SeamlessActionsUtils.toggleFlashlightOn(activity);
			}
		});

		jockey.on(KEY_JS_EVENT_CLOSE_FLASHLIGHT, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				SeamlessActionsUtils.toggleFlashlightOff(activity);
			}
		});

		jockey.on(KEY_JS_EVENT_FACEBOOK, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {

				// The presence of the text key gates the handler, but values are then taken by
				// position. In iteration order, the first three strings become title, link and
				// image, and any further strings overwrite image. The walk stops at the first
				// value that is neither a String nor a list. For example, {text:"T", link:"L"}
				// gives title "T", link "L" and image "".
				if (payload != null && payload.containsKey(KEY_FACEBOOK_MESSAGE)) {

					ArrayList<String> stringArray = new ArrayList<String>();
					Set<?> set = payload.entrySet();
					Iterator<?> iterator = set.iterator();

					while (iterator.hasNext()) {
						Map.Entry mentry = (Map.Entry) iterator.next();

						if (mentry.getValue() instanceof String) {
							stringArray.add((String) mentry.getValue());
						} else if (mentry.getValue() instanceof ArrayList<?>) {

							ArrayList mentryArr = (ArrayList) mentry
									.getValue();
							if (!mentryArr.isEmpty()) {
								String text = (String) mentryArr.get(0);
								stringArray.add(text);
							}
						} else {
							break;
						}
					}

					String title = "", link = "", image = "";
					for (int i = 0; i < stringArray.size(); i++) {
						if (i == 0) {
							title = stringArray.get(i);
						} else if (i == 1) {
							link = stringArray.get(i);
						} else {
							image = stringArray.get(i);
						}
					}

					// With an image, saveImage performs the share. Otherwise the link alone is
					// sent as plain text to the pinned package.
					if (SeamlessActionsUtils.isAppInstalled(activity, KEY_FACEBOOK_PACKAGE)) {
						if (!TextUtils.isEmpty(image)) {
							SeamlessActionsUtils.saveImage(activity, image, "", "facebook");
						} else {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, link);
							intent.setPackage(KEY_FACEBOOK_PACKAGE);
							activity.startActivity(intent);
						}
						// The page gets "true" once a share has been started and "false" when the
						// package is not installed; the payload map is reused as the reply.
						payload.clear();
						payload.put("status", "true");
						jockey.send("facebookStatus", webView, payload);
					} else {
						payload.clear();
						payload.put("status", "false");
						jockey.send("facebookStatus", webView, payload);
					}
				}
			}
		});

		// Replies on the deviceName event with the current device's name, whatever the payload
		// holds.
		jockey.on("getDeviceName", new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("deviceName", DeviceUtilities.getCurrentDevice().getName());
				jockey.send("deviceName", webView, map);
			}
		});

		jockey.on(KEY_JS_EVENT_TWITTER, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				// Extracts values by position exactly as the facebook handler does, here into
				// title, url and imageUrl.
				if (payload != null && payload.containsKey(KEY_TWITTER_MESSAGE)) {

					ArrayList<String> stringArray = new ArrayList<String>();
					Set<?> set = payload.entrySet();
					Iterator<?> iterator = set.iterator();

					while (iterator.hasNext()) {
						Map.Entry mentry = (Map.Entry) iterator.next();
						if (mentry.getValue() instanceof String) {
							stringArray.add((String) mentry.getValue());
						} else if (mentry.getValue() instanceof ArrayList<?>) {

							ArrayList mentryArr = (ArrayList) mentry
									.getValue();
							if (!mentryArr.isEmpty()) {
								String text = (String) mentryArr.get(0);
								stringArray.add(text);
							}
						} else {
							break;
						}
					}

					String title = "", url = "", imageUrl = "";
					for (int i = 0; i < stringArray.size(); i++) {
						if (i == 0) {
							title = stringArray.get(i);
						} else if (i == 1) {
							url = stringArray.get(i);
						} else {
							imageUrl = stringArray.get(i);
						}
					}

					if (SeamlessActionsUtils.isAppInstalled(activity, KEY_TWITTER_PACKAGE)) {
						if (!TextUtils.isEmpty(imageUrl)) {
							SeamlessActionsUtils.saveImage(activity, imageUrl,
									title + " " + url, "twitter");
						} else {
							Intent twitIntent = new Intent();
							twitIntent.setAction(Intent.ACTION_SEND);
							twitIntent.putExtra(Intent.EXTRA_TEXT, title + " "
									+ url);
							twitIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.parse(imageUrl));
							twitIntent.setType("*/*");
							twitIntent.setPackage(KEY_TWITTER_PACKAGE);
							activity.startActivity(twitIntent);
						}
						// Reports back on twitterStatus with the same true/false convention as
						// facebookStatus.
						payload.clear();
						payload.put("status", "true");
						jockey.send("twitterStatus", webView, payload);
					} else {
						payload.clear();
						payload.put("status", "false");
						jockey.send("twitterStatus", webView, payload);
					}
				}
			}
		});

		jockey.on(KEY_JS_EVENT_WHATSAPP, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				// Unlike the other two share handlers, this one reads the text value directly by
				// key and sends its toString form, with no positional extraction.
				if (payload != null
						&& payload.containsKey(KEY_WHATSAPP_MESSAGE)) {

					if (SeamlessActionsUtils.isAppInstalled(activity,
							KEY_WHATSAPP_PACKAGE)) {
						Intent whatsappIntent = new Intent();
						whatsappIntent.setAction(Intent.ACTION_SEND);
						whatsappIntent.putExtra(Intent.EXTRA_TEXT, payload.get(
								KEY_WHATSAPP_MESSAGE).toString());
						whatsappIntent.setType("text/plain");
						whatsappIntent.setPackage(KEY_WHATSAPP_PACKAGE);
						activity.startActivity(whatsappIntent);
						payload.clear();
						payload.put("status", "true");
						jockey.send("whatsappStatus", webView, payload);
					} else {
						payload.clear();
						payload.put("status", "false");
						jockey.send("whatsappStatus", webView, payload);
					}
				}
			}
		});

		jockey.on(KEY_JS_EVENT_MAIL, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				// If any of the three keys is missing, the event does nothing. The recipients
				// value is turned into one string and wrapped in a one-element array, because
				// EXTRA_EMAIL expects a String array. message/rfc822 is the MIME type for email
				// messages, and it steers the chooser toward mail apps.
				if (payload != null && payload.containsKey(KEY_EMAIL_SUBJECT)
						&& payload.containsKey(KEY_EMAIL_MESSAGE)
						&& payload.containsKey(KEY_EMAIL_EMAIL)) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(
							android.content.Intent.EXTRA_EMAIL, new String[] {payload.get(
									KEY_EMAIL_EMAIL).toString()});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							payload.get(KEY_EMAIL_SUBJECT).toString());
					emailIntent
							.putExtra(android.content.Intent.EXTRA_TEXT, payload
									.get(KEY_EMAIL_MESSAGE).toString());
					activity.startActivity(Intent.createChooser(emailIntent,
							"Send Email"));
				}
			}
		});

		jockey.on(KEY_JS_EVENT_OTHERS, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				// Without a text key nothing is shared; otherwise the user chooses the target app.
				if (payload != null && payload.containsKey(KEY_OTHERS)) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, payload.get(KEY_OTHERS)
							.toString());
					activity.startActivity(Intent.createChooser(intent,
							"Share to"));
					}
			}
		});

		jockey.on(KEY_JS_EVENT_SENDSURVEY, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				// Builds a JSONObject from the payload. Nested LinkedTreeMap values (how Gson
				// decodes JSON objects) become JSONObjects, ArrayList values become JSONArrays,
				// and anything else is put as is. A JSONException is logged and the loop moves on
				// to the next entry. Keys are cast to String, so every payload key must be a
				// String.
				if(payload != null) {
					JSONObject resultobject = new JSONObject();

					for (Map.Entry<Object, Object> param : payload.entrySet()) {
						try {
							if (param.getValue() instanceof LinkedTreeMap) {
								LinkedTreeMap item = ((LinkedTreeMap) param.getValue());
								Set set = item.keySet();
								JSONObject itemObject = new JSONObject();
								for (Iterator iter = set.iterator(); iter.hasNext();) {
									Object entry = iter.next();
									itemObject.put(entry.toString(), item.get(entry));
									// This put runs inside the inner loop and stores the same
									// itemObject again on each pass. An empty nested map therefore
									// never reaches it, and that key is left out of the result.
									resultobject.put((String) param.getKey(), itemObject);
								}

							} else if(param.getValue() instanceof ArrayList) {
								ArrayList arrItems = ((ArrayList)param.getValue());
								JSONArray array = new JSONArray();
								Object[] items = arrItems.toArray();

								for(int i = 0; i<items.length; i++) {
									array.put(items[i]);
								}
								resultobject.put((String) param.getKey(), array);

							} else {
								resultobject.put((String) param.getKey(), param.getValue());
							}
						} catch (JSONException e) {
							Log.i("Seamless", e.toString());
						}
					}
					// Posts the JSON as UTF-8. The completion listener does nothing, so the page
					// receives no reply for this event.
					RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), resultobject.toString());
					InstreamAdsManager.postOnSurvey(new OnJobDoneListener<Object>() {
						@Override
						public void onJobDone(int status, Object bundle) {
						}
					},activity,body);

				}else{
					new Throwable(new NullPointerException("No response from server!"));
				}
			}
		});

		jockey.on(KEY_JS_EVENT_CLOSEWEBVIEW, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				// Ignores the payload; closing the activity also removes the web view with it.
				activity.finish();
			}
		});
	}
}
