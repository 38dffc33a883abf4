package com.norrorex.mkk;

import com.norrorex.mkk.helper.MkkSystem;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/** Test support: the stand-in server on port 80, fresh app state per test, and bounded waits on the main looper. */
public final class Harness {

	/** Starts the stand-in server once, resets its state and the app's static state. */
	public static void fresh() throws Exception {
		StubServer.start(80);
		StubServer.reset();
		set(MkkSystem.class, "ilk", true);
		// Static fields can keep values from an earlier test in the same process, so each is reset
		// here.
		MkkSystem.FootballList = null;
		MkkSystem.BasketballList = null;
		MkkSystem.FavMacOdds = null;
		MkkSystem.Dictionary = null;
		MkkSystem.paketNum = 0;
		MkkSystem.lng = "EN";
		MkkSystem.intersitialGoster = 0;
		MkkSystem.curadvbaslik = null;
		MkkSystem.curadvurl = null;
		MkkSystem.curadvyuk = 0;
		MkkSystem.detadvbaslik = null;
		MkkSystem.detadvurl = null;
		MkkSystem.madkey = null;
		set(MainActivity.class, "back_pressed", 0L);
	}

	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper, letting network replies arrive, until cond holds or ms pass; returns cond. */
	public static boolean waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
		// The condition is checked before the deadline, so it runs at least once even when ms is
		// 0.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Replies posted to the main thread from background work are only handled when the
			// looper is idled here.
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			// Real sleep gives background network threads time to answer between looper runs.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for ms of wall time. */
	public static void settle(long ms) throws InterruptedException {
		// The condition never holds, so this always runs for the full ms.
		waitFor(() -> false, ms);
	}

	/** Starts MainActivity as Android would and waits until its start-up load has shown the Current tab. */
	public static MainActivity startMain() throws Exception {
		final MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Moves the looper clock 1 s so delayed start-up work runs.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		if (!waitFor(() -> act.selectedPage == 0 && MainActivity.current != null && MainActivity.current.getView() != null, 10000))
			throw new AssertionError("start-up load did not finish");
		// Gives the shown list time to lay out its rows.
		settle(200);
		return act;
	}
}
