/*
 * Drives MainActivity under Robolectric against the StubServer on port 80. Each test first clears
 * app and server state with Harness.fresh, then builds the activity and advances the main looper,
 * sometimes by 30 simulated seconds to reach the periodic refresh, polling with bounded waits
 * until the expected rows appear. Connectivity is toggled by replacing the ConnectivityManager's
 * active network info, and outages by stopping and restarting the server, so the retry dialogs can
 * be exercised. Assertions read tab labels, splash visibility, selectedPage, toasts and list lines
 * from the Current and Favorites fragments held in MainActivity's static fields.
 */
package com.norrorex.mkk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.Utility;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * online holds the network info present before any test changes it, so a test can go offline
	 * with setActiveNetworkInfo(null) and later restore the same connection.
	 */
	ConnectivityManager cm;
	NetworkInfo online;

	@Before
	public void setUp() throws Exception {
		// Must run before any activity is built: it clears the static lists, the language and
		// back_pressed left by earlier tests, and resets the server's state.
		Harness.fresh();
		cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		online = cm.getActiveNetworkInfo();
	}

	/**
	 * Each child of lnTabs is a LinearLayout whose second child is the label TextView, so index 0
	 * reads CURRENT and 1 reads FAVORITES.
	 */
	static String tab(MainActivity act, int i) {
		return ((TextView) ((LinearLayout) ((LinearLayout) act.findViewById(R.id.lnTabs)).getChildAt(i)).getChildAt(1)).getText().toString();
	}

	/** The Current tab of act is on screen. */
	static boolean shown(MainActivity act) {
		// Comparing current's activity with act rejects a fragment left in the static field by an
		// earlier activity instance; getView() is non-null only once the fragment's view exists.
		return act.selectedPage == 0 && MainActivity.current.getActivity() == act && MainActivity.current.getView() != null;
	}

	/**
	 * Throws NullPointerException while the Favorites fragment has no view, so callers wait for
	 * getView() or call this after the tab is shown.
	 */
	static List<String> favorites() {
		return CurrentTest.lines((ExpandableListView) MainActivity.favorite.getView().findViewById(R.id.tbMatches));
	}

	@Test
	public void startShowsSplashThenTodaysMatchesByTournament() throws Exception {
		// setup() runs create, start and resume, but the start-up load has not finished yet, so
		// the splash is visible and selectedPage is still -1.
		final MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View splash = act.findViewById(R.id.imgBackground);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(-1, act.selectedPage);

		// One simulated second lets the delayed start-up work run; the wait then polls until the
		// Current tab is shown.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(Harness.waitFor(() -> shown(act), 10000));
		assertEquals("CURRENT", tab(act, 0));
		assertEquals("FAVORITES", tab(act, 1));
		// Another simulated second runs before the splash is expected to be GONE, which is checked
		// only after the tabs exist.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(Harness.waitFor(() -> splash.getVisibility() == View.GONE, 5000));

		List<String> l = CurrentTest.lines();
		// Lines are '#'-prefixed tournament headers followed by their match lines, so index 0 is
		// the first tournament and index 1 its first match.
		assertEquals("#Premier League", l.get(0));
		assertTrue(l.get(1), l.get(1).contains("Northbridge FC 1 - 1 1-0 Eastham Rovers"));
		assertTrue(l.contains("#FA Cup") && l.contains("#Super League"));
		assertTrue(CurrentTest.shows(l, "Boğaziçi SK"));
	}

	@Test
	public void refreshAfter30sAppliesTheNextPackage() throws Exception {
		Harness.startMain();
		assertTrue(CurrentTest.shows(CurrentTest.lines(), "Northbridge FC 1 - 1 1-0 Eastham Rovers"));
		// The server's next package: the first live match's home side scores.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		// Thirty simulated seconds later the refresh fetches the server's next package, and the
		// same match line changes from 1 - 1 to 2 - 1.
		assertTrue(Harness.waitFor(() -> CurrentTest.shows(CurrentTest.lines(), "Northbridge FC 2 - 1 1-0 Eastham Rovers"), 10000));
	}

	@Test
	public void backOnceToastsTwiceWithin2sLeaves() throws Exception {
		MainActivity act = Harness.startMain();
		// back_pressed is 0 after Harness.fresh, so this first press only toasts.
		act.onBackPressed();
		assertEquals("Press back again to leave!", CurrentTest.toast());
		assertFalse(act.isFinishing());
		// Thread.sleep passes real time, taking the next press beyond the 2 s window so it counts
		// as a first press again; only the immediate press after it finishes the activity.
		Thread.sleep(2100);
		act.onBackPressed();
		assertFalse("a press more than 2 s later only toasts again", act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void offlineStartOffersRetryAndExit() throws Exception {
		// A stored push registration: the background registration would find no network too.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
				.putString("registration_id", "r1").putInt("appVersion", 20).commit();
		// With no active network the start-up shows the retry dialog instead of loading, so
		// selectedPage stays -1.
		shadowOf(cm).setActiveNetworkInfo(null);
		final MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Network connection could not be established.", shadowOf(d).getTitle().toString());
		assertEquals("OK", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The other button ends the process (System.exit), so it is only looked at here.
		assertEquals("Cancel", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals(-1, act.selectedPage);

		// The network is restored before OK is pressed, so the retried load succeeds and shows the
		// Current tab.
		shadowOf(cm).setActiveNetworkInfo(online);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Harness.waitFor(() -> shown(act), 10000));
		assertTrue(CurrentTest.shows(CurrentTest.lines(), "Northbridge FC"));
	}

	@Test
	public void unreadableStartReplyOffersRetry() throws Exception {
		// Stopping the server makes the start-up request fail, which must lead to the same dialog
		// as having no network.
		StubServer.start(80).stop();
		final MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d != null && d.isShowing());
		assertEquals("Network connection could not be established.", shadowOf(d).getTitle().toString());

		// Restarting before the retry lets the second request succeed.
		StubServer.start(80);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Harness.waitFor(() -> shown(act), 10000));
	}

	@Test
	public void pauseAfterAFailedStartStartsNoRefresh() throws Exception {
		StubServer.start(80).stop();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		StubServer.start(80);
		// The pause/resume cycle is where a refresh could be scheduled; the server is running
		// again, so any refresh request would be answered.
		c.pause().resume();
		// A refresh reply would reach the Current list, which no load has made.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		Harness.settle(1000);
		// After 30 simulated seconds and a further real second, selectedPage is still -1, so
		// nothing was loaded or shown.
		assertEquals(-1, c.get().selectedPage);
	}

	@Test
	public void storedDictionaryVersionWithoutSelectionListStillLoads() throws Exception {
		// Only dctver stored: the start-up URL must open its query with "?" (get.php?dctver=...).
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("dctverEN", "0").commit();
		// The key ends in EN, the language Harness.fresh sets, so the start-up request carries
		// only this version parameter.
		Harness.startMain();
		assertEquals("#Premier League", CurrentTest.lines().get(0));
	}

	@Test
	public void favoritesTabRefreshShowsEveryFavouriteWithItsNewScore() throws Exception {
		// Adds matches 1001 and 1002 as favourites on the server before the activity starts.
		Utility.GetSyncDataFromServer(RuntimeEnvironment.getApplication(), "set.php?type=FV&add=1&mid=1001,1002", false);
		MainActivity act = Harness.startMain();
		((LinearLayout) act.findViewById(R.id.lnTabs)).getChildAt(1).performClick();
		// Waits for Kingsport City, checked below as the last favourite of the reply, so every
		// favourite row has been built.
		assertTrue(Harness.waitFor(() -> MainActivity.favorite.getView() != null && CurrentTest.shows(favorites(), "Kingsport City"), 10000));
		assertTrue(CurrentTest.shows(favorites(), "Northbridge FC 1 - 1"));
		// Another poll moves the server on a package: Northbridge FC scores.
		Utility.GetSyncDataFromServer(act, "get.php?pno=1&refresh=no", false);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertTrue(Harness.waitFor(() -> CurrentTest.shows(favorites(), "Northbridge FC 2 - 1"), 10000));
		assertTrue("the last favourite of the reply too", CurrentTest.shows(favorites(), "Kingsport City 0 - 0"));
	}

	@Test
	public void favoritesOfflineRetryLoadsTheTabAgain() throws Exception {
		Utility.GetSyncDataFromServer(RuntimeEnvironment.getApplication(), "set.php?type=FV&add=1&mid=1001", false);
		MainActivity act = Harness.startMain();
		// Going offline before the tab click makes the Favorites load show the retry dialog and
		// leave the favourite unshown.
		shadowOf(cm).setActiveNetworkInfo(null);
		((LinearLayout) act.findViewById(R.id.lnTabs)).getChildAt(1).performClick();
		Harness.settle(100);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertFalse(CurrentTest.shows(favorites(), "Northbridge FC"));

		shadowOf(cm).setActiveNetworkInfo(online);
		// OK retries the Favorites load rather than the start-up one, so selectedPage stays 1 and
		// only the Favorites fragment is visible.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(Harness.waitFor(() -> CurrentTest.shows(favorites(), "Northbridge FC 1 - 1"), 10000));
		assertEquals(1, act.selectedPage);
		assertTrue(MainActivity.favorite.isVisible() && !MainActivity.current.isVisible());
	}
}
