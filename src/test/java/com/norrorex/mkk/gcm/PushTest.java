/*
 * Robolectric tests of push messaging. They cover registration with the server, turning a pushed
 * message into a notification, and opening the pushed match's Detail through OpenDetail, both when
 * the app is running and when it is not yet started. The server's per-device records are read
 * through reflection on StubServer's private static devices map. Those reads lock
 * StubServer.class, the same monitor one test holds to keep the server busy. The app's
 * registration id and stored appVersion live in the preferences file named after MainActivity.
 */
package com.norrorex.mkk.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.norrorex.mkk.Harness;
import com.norrorex.mkk.MainActivity;
import com.norrorex.mkk.detail.Detail;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.Utility;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The broadcast action that Google Play services uses to deliver push messages.
	 */
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	Application app;

	@Before
	public void setUp() throws Exception {
		Harness.fresh();
		app = RuntimeEnvironment.getApplication();
	}

	/** The push id the stand-in server keeps for this device, or null. */
	String keptOnServer() {
		try {
			// The devices map is keyed by String.valueOf(ANDROID_ID), so an unset id looks up the
			// key "null". Each entry is itself a map whose "push" value is the registration id.
			Field f = StubServer.class.getDeclaredField("devices");
			f.setAccessible(true);
			synchronized (StubServer.class) {
				Map<?, ?> dev = (Map<?, ?>) ((Map<?, ?>) f.get(null)).get(String.valueOf(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID)));
				return dev == null ? null : (String) dev.get("push");
			}
		} catch (ReflectiveOperationException e) {
			// Turns a reflection failure into a test failure instead of a null result that could
			// make an assertion pass by mistake.
			throw new AssertionError(e);
		}
	}

	boolean serverKeeps(String id) throws Exception {
		return Harness.waitFor(() -> id.equals(keptOnServer()), 10000);
	}

	SharedPreferences gcmPrefs() {
		// The private preferences file named after MainActivity's simple name holds
		// PROPERTY_REG_ID and appVersion.
		return app.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/** Waits until the app has kept a registration id and the server keeps the same; returns it. */
	String registered() throws Exception {
		// First waits for the app to store a non-empty id, then checks that the server ended up
		// with that same id.
		assertTrue(Harness.waitFor(() -> !gcmPrefs().getString(MainActivity.PROPERTY_REG_ID, "").isEmpty(), 10000));
		String id = gcmPrefs().getString(MainActivity.PROPERTY_REG_ID, "");
		assertTrue(serverKeeps(id));
		return id;
	}

	/** Starts MainActivity afresh, as a new process would, against a server that has forgotten the device. */
	void restart() throws Exception {
		Harness.fresh();
		Harness.startMain();
	}

	/** Delivers a push for match macid as Google Play services would: to this package, for holders of C2D_MESSAGE. */
	void push(String macid, String message) {
		// Aims the broadcast at this package with the package name as its category, and sends it
		// only to receivers holding C2D_MESSAGE. Idling the main looper runs the receiver before
		// push returns.
		Intent i = new Intent(RECEIVE).setPackage(app.getPackageName()).addCategory(app.getPackageName());
		i.putExtra("macid", macid).putExtra("message", message);
		app.sendBroadcast(i, com.norrorex.ls.Manifest.permission.C2D_MESSAGE);
		ShadowLooper.idleMainLooper();
	}

	static List<Notification> shown() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Waits until from has started Detail and returns the detail reply it was handed. */
	static JSONObject detailStartedBy(Activity from) throws Exception {
		// The one-element array lets the lambda store the match it finds. Each poll takes one
		// started intent off the list and skips any that are not Detail.
		Intent[] det = new Intent[1];
		assertTrue("no detail opened", Harness.waitFor(() -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(Detail.class.getName()))
				det[0] = i;
			return det[0] != null;
		}, 10000));
		return new JSONObject(det[0].getStringExtra("detstr")).getJSONObject("details");
	}

	@Test
	public void nextStartRegistersAgainOnlyWhenTheAppVersionChanged() throws Exception {
		Harness.startMain();
		// The first start registers, and the id is kept for comparison later.
		String id = registered();

		restart();
		Harness.settle(2000);
		// After a restart the server has forgotten the device. Two seconds without a new
		// registration shows the app relied on its stored id.
		assertNull("registered again", keptOnServer());

		// Storing appVersion 19 makes the next start register again, and it sends the same stored
		// id.
		gcmPrefs().edit().putInt("appVersion", 19).commit();
		restart();
		assertTrue(serverKeeps(id));
	}

	@Test
	public void pushForFavouriteNotifiesAndItsTapOpensTheMatch() throws Exception {
		// Marks match 1001 as a favourite on the server before Main starts, so the push below is
		// for a favourite match.
		Utility.GetSyncDataFromServer(app, "set.php?type=FV&add=1&mid=1001", false);
		Harness.startMain();
		push("1001", "GOL! 2-1");

		// Exactly one notification is expected, with the pushed message as its text.
		assertEquals(1, shown().size());
		Notification n = shown().get(0);
		assertEquals("GOL! 2-1", n.extras.getString(Notification.EXTRA_TEXT));

		// Firing the notification's PendingIntent puts OpenDetail on the application's list of
		// started activities.
		n.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(OpenDetail.class.getName(), tap.getComponent().getClassName());
		OpenDetail open = Robolectric.buildActivity(OpenDetail.class, tap).setup().get();
		JSONObject det = detailStartedBy(open);
		assertEquals("1001", det.getString("id"));
		assertEquals("101", det.getString("mk"));
	}

	@Test
	public void tapDoesNotHoldTheScreenWhileTheServerAnswers() throws Exception {
		Utility.GetSyncDataFromServer(app, "set.php?type=FV&add=1&mid=1001", false);
		Harness.startMain();
		// busy signals that the helper thread holds the server lock. done is released once
		// OpenDetail's setup returns. waited becomes true only if the helper gave up after 5 s,
		// meaning setup blocked on the locked server.
		CountDownLatch busy = new CountDownLatch(1), done = new CountDownLatch(1);
		AtomicBoolean waited = new AtomicBoolean();
		// The server is busy (holds its lock) until the tapped screen is up, or 5 s at most.
		new Thread(() -> {
			synchronized (StubServer.class) {
				busy.countDown();
				try {
					waited.set(!done.await(5, TimeUnit.SECONDS));
				} catch (InterruptedException e) {
				}
			}
		}).start();
		busy.await();
		// OpenDetail is built on the test thread while the server is locked. Setup must return
		// without a reply; the Detail check afterwards runs once the lock is free.
		OpenDetail open = Robolectric.buildActivity(OpenDetail.class, new Intent().putExtra("macid", "1001")).setup().get();
		done.countDown();
		assertFalse("the screen waited for the server", waited.get());
		assertEquals("1001", detailStartedBy(open).getString("id"));
	}

	@Test
	public void tapBeforeStartUpOpensTheMatchAfterMainHasLoaded() throws Exception {
		Utility.GetSyncDataFromServer(app, "set.php?type=FV&add=1&mid=1001", false);
		// Clearing FavMacIds makes the app look as if start-up never ran. OpenDetail then starts
		// MainActivity with its own intent and finishes itself.
		MkkSystem.FavMacIds = null;
		OpenDetail open = Robolectric.buildActivity(OpenDetail.class, new Intent().putExtra("macid", "1001")).setup().get();
		Intent main = shadowOf(open).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(open.isFinishing());

		MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// Main loads first; idling the looper for one second lets it go on to open the pending
		// match's Detail.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		JSONObject det = detailStartedBy(m);
		assertEquals("1001", det.getString("id"));
	}
}
