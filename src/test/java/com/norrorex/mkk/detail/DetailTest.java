/*
 * Exercises the Detail match screen under Robolectric. setUp feeds a get.php reply into
 * MkkSystem.DataGuncelle, and each test fetches a det.php reply the same way and starts Detail
 * with it in the "detstr" extra. The helpers drive the screen by hand: until and frames advance
 * the main looper, tap and swipe change the ViewPager page through the tab strip or touch events,
 * and page and texts read the current page's visible strings. answer plays an activity that Detail
 * starts for a result, tick calls get.php so the next poll reply differs, and stall holds the
 * StubServer class monitor to delay replies.
 */
package com.norrorex.mkk.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.Harness;
import com.norrorex.mkk.helper.MessageBox;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.SelectionList;
import com.norrorex.mkk.helper.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The qualifiers fix a tall 400 by 1600 dp screen for every test here. swipe derives its distances
 * from the pager size this gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DetailTest {

	/**
	 * The application context, set in setUp and used for requests and intents.
	 */
	Context ctx;

	@Before
	public void setUp() throws Exception {
		Harness.fresh();
		ctx = RuntimeEnvironment.getApplication();
		// The get.php data reaches MkkSystem before any test builds a Detail.
		MkkSystem.DataGuncelle(new JSONObject(Utility.GetSyncDataFromServer(ctx, "get.php", false)), ctx);
	}

	/** Opens Detail as a match row does: det.php fetched with RequestTask, the reply in "detstr". */
	Detail open(String mid) throws Exception {
		// The reply string passes through unchanged, so show also accepts an edited reply, as
		// formShowsAMatchNotYetPlayed uses.
		return show(Utility.GetSyncDataFromServer(ctx, "det.php?mid=" + mid, false));
	}

	Detail show(String detstr) throws Exception {
		Detail d = Robolectric.buildActivity(Detail.class, intent(detstr)).setup().get();
		// until(() -> true) still runs at least five idle rounds, letting work posted during setup
		// run.
		until(() -> true);
		return d;
	}

	Intent intent(String detstr) {
		return new Intent(ctx, Detail.class).putExtra("detstr", detstr);
	}

	/** A slow network: the stand-in server answers nothing (its lock is held) until the returned latch is counted down, at most 20 s. */
	static CountDownLatch stall() throws InterruptedException {
		// held signals that the thread owns the monitor, and go releases it.
		CountDownLatch held = new CountDownLatch(1), go = new CountDownLatch(1);
		new Thread(() -> {
			// Synchronizing on the StubServer class takes the same monitor as any synchronized
			// static method of that class.
			synchronized (stubs.server.StubServer.class) {
				held.countDown();
				try {
					// The wait gives up after 20 s, so the monitor is released even if the caller
					// never counts down. An interrupt also ends the wait.
					go.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		// Returns only after held, so the caller's next request surely finds the monitor taken.
		held.await();
		return go;
	}

	/** Runs the main looper with its clock moving (layout passes, replies) until cond holds, at most 10 s. */
	static void until(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// The loop runs at least 5 times even when cond already holds, and past that until cond is
		// true. Each round advances the looper clock by 20 ms and then sleeps 10 ms, so background
		// threads can post their replies.
		for (int n = 0; n < 5 || !cond.getAsBoolean(); n++) {
			// Checked before each round, so a condition still false after 10000 ms fails with
			// "timed out".
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/** A get.php timer call: the stand-in server's next live match in turn scores. */
	void tick() {
		// Only the server-side effect matters, so the reply is discarded.
		Utility.GetSyncDataFromServer(ctx, "get.php?slc=&dctver=&pno=1&refresh=no", false);
	}

	/** The 30 s poll: runs it and waits for its reply to reach the header. */
	static void poll(Detail d, String score) throws InterruptedException {
		// idleMainLooper moves the looper clock ahead 30 s and runs the callbacks due in that
		// span. until then waits for the reply to change the score.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		until(() -> text(d, R.id.txScore).equals(score));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static LinearLayout tabs(Detail d) {
		return (LinearLayout) d.findViewById(R.id.lnrTab);
	}

	static List<String> tabLabels(Detail d) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < tabs(d).getChildCount(); i++)
			l.add(((TextView) tabs(d).getChildAt(i).findViewById(R.id.txt)).getText().toString());
		return l;
	}

	static void tap(Detail d, String label) throws InterruptedException {
		// An unknown label gives index -1, getChildAt(-1) returns null, and the click then throws
		// NullPointerException.
		tabs(d).getChildAt(tabLabels(d).indexOf(label)).performClick();
		frames(d);
	}

	/** Lets the screen draw frames for a while, so the pager's scroll to its page ends. */
	static void frames(Detail d) throws InterruptedException {
		ViewPager p = (ViewPager) d.findViewById(R.id.pager);
		// 50 rounds of 20 ms give the pager 1 s of clock. computeScroll is called by hand because
		// no real draw pass advances its scroller.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			p.computeScroll();
		}
		until(() -> true);
	}

	/** The label of the highlighted tab. */
	static String selectedTab(Detail d) {
		for (int i = 0; i < tabs(d).getChildCount(); i++)
			if (tabs(d).getChildAt(i).findViewById(R.id.img).isSelected())
				return tabLabels(d).get(i);
		// Returns null when no tab's img is selected.
		return null;
	}

	/** The view of the page the pager shows at its current item. */
	static View page(Detail d) {
		ViewPager p = (ViewPager) d.findViewById(R.id.pager);
		// FragmentPagerAdapter tags each fragment it adds as "android:switcher:" + container id +
		// ":" + item id. For example, item id 3 in a pager with id P gives "android:switcher:P:3".
		return d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + ((FragmentPagerAdapter) p.getAdapter()).getItemId(p.getCurrentItem())).getView();
	}

	/** The texts of the visible TextViews under v, in order. */
	static List<String> texts(View v) {
		List<String> l = new ArrayList<>();
		// Only a view's own visibility is checked, but a non-VISIBLE group is never entered, so
		// everything under a hidden parent is skipped.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			l.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				l.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return l;
	}

	/** Drags the pager by most of its width: towards the next page when left is true. */
	static void swipe(Detail d, boolean left) throws InterruptedException {
		ViewPager p = (ViewPager) d.findViewById(R.id.pager);
		// from starts 10% in from the edge the drag leaves, and each of the 10 moves covers 8% of
		// the width, so the finger travels 80% of w. For example, with w = 1000 a left drag goes
		// from 900 to 100.
		float w = p.getWidth(), y = p.getHeight() / 2f, from = left ? w * 0.9f : w * 0.1f, step = (left ? -w : w) * 0.08f;
		long t = SystemClock.uptimeMillis();
		// All events share down time t and go straight to the pager, so no parent's
		// onInterceptTouchEvent sees them.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++)
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + i * step, y, 0));
		// The up event comes 110 ms after the down, at the last move's position.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, from + 10 * step, y, 0));
		frames(d);
	}

	/** Plays the activity that d started for result req: act works it, and its result goes back to d. */
	static <T extends Activity> void answer(Detail d, Class<T> c, int req, Act<T> act) throws Exception {
		// Both the target class and the request code are checked before the activity is built, so
		// a different screen or code fails here.
		ShadowActivity.IntentForResult r = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		assertEquals(req, r.requestCode);
		T a = Robolectric.buildActivity(c, r.intent).setup().get();
		until(() -> true);
		act.run(a);
		// isFinishing proves the act closed the activity before its result is read back.
		assertTrue(a.isFinishing());
		shadowOf(d).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/**
	 * A callback type for the act lambdas, since unlike Consumer its run may throw checked
	 * exceptions.
	 */
	interface Act<T> {
		void run(T a) throws Exception;
	}

	@Test
	public void openFootballMatchWithEveryTab() throws Exception {
		// useAds("campaign") is set before the det.php request, and the tab list then starts with
		// Match Sponsor.
		stubs.server.StubServer.useAds("campaign");
		Detail d = open("101-1001");
		assertEquals("Northbridge FC", text(d, R.id.txT1));
		assertEquals("Eastham Rovers", text(d, R.id.txT2));
		assertEquals("1-1", text(d, R.id.txScore));
		assertEquals("HT: 1-0", text(d, R.id.txHStatus));
		assertEquals("Northbridge Park", text(d, R.id.txSaha));
		assertEquals("R. Hale", text(d, R.id.txHakem));
		assertEquals("Partly cloudy 14°C", text(d, R.id.txHv));
		assertEquals("Premier League - 101", text(d, R.id.txMk));
		assertNotNull(((ImageView) d.findViewById(R.id.imgT1)).getDrawable());
		assertEquals(Arrays.asList("Match Sponsor", "Summary", "Highlights", "Squad", "Injured/Suspended", "Statistics", "Odds", "Preview",
				"Head to Head", "Standings", "Form", "Forum"), tabLabels(d));
		assertEquals("Match Sponsor", selectedTab(d));
		// Each pair is a tab and the tab value its WebView must load. The ad URL carries no match
		// id, while the other two carry id=1001, the part of the match key after the dash.
		for (String[] t : new String[][] {{"Match Sponsor", "ad"}, {"Highlights", "video"}, {"Preview", "page"}}) {
			tap(d, t[0]);
			WebView web = (WebView) page(d).findViewById(R.id.detadv);
			assertEquals("http://api-server.example/adv.php?" + (t[1].equals("ad") ? "" : "id=1001&") + "tab=" + t[1], shadowOf(web).getLastLoadedUrl());
		}
		tap(d, "Summary");
		// The Summary page begins with the minute, then the scorer.
		assertEquals(Arrays.asList("23'", "T. Reed"), texts(page(d)).subList(0, 2));
		tap(d, "Injured/Suspended");
		assertTrue(texts(page(d)).containsAll(Arrays.asList("V. Stone", "Injured", "L. Ford", "Suspended")));
	}

	@Test
	public void openBasketballMatch() throws Exception {
		Detail d = open("201-2001");
		assertEquals("12-9", text(d, R.id.txScore));
		assertEquals("", text(d, R.id.txSaha));
		// Compared with the football list, the basketball tab list keeps only Summary and the last
		// four tabs.
		assertEquals(Arrays.asList("Summary", "Head to Head", "Standings", "Form", "Forum"), tabLabels(d));
		assertEquals(Arrays.asList("12", "1st Quarter", "9"), texts(page(d)));
		tap(d, "Standings");
		List<String> l = texts(page(d));
		// the top header and the subheader before the second group, both translated and without the draw column
		assertEquals(Arrays.asList("Pts", "GD", "L", "W", "P"), l.subList(0, 5));
		assertEquals(Arrays.asList("Pts", "GD", "L", "W", "P", "5"), l.subList(l.lastIndexOf("Pts"), l.lastIndexOf("Pts") + 6));
	}

	@Test
	public void switchTabsByTapAndSwipe() throws Exception {
		Detail d = open("101-1001");
		tap(d, "Statistics");
		assertEquals("Statistics", selectedTab(d));
		assertEquals(Arrays.asList("56%", "Possession", "44%"), texts(page(d)).subList(0, 3));
		// A left drag moves to the next tab, Odds, and the right drag returns, with the tab strip
		// following both.
		swipe(d, true);
		assertEquals("Odds", selectedTab(d));
		assertEquals("Pick an odd to add the match to your favourites.", texts(page(d)).get(0));
		swipe(d, false);
		assertEquals("Statistics", selectedTab(d));
		assertEquals("Possession", texts(page(d)).get(1));
	}

	@Test
	public void starAddsMatchToFavourites() throws Exception {
		Detail d = open("101-1001");
		assertFalse(d.findViewById(R.id.btnFav).isSelected());
		// The star opens a SelectionList with request code 100.
		d.findViewById(R.id.btnFav).performClick();
		answer(d, SelectionList.class, 100, a -> {
			AbsListView list = (AbsListView) a.findViewById(R.id.tbItems);
			assertEquals(Arrays.asList("Northbridge FC - Eastham Rovers", "Add Match to Favourites", "Add Northbridge FC to Favourites",
					"Add Eastham Rovers to Favourites"), texts(a.getWindow().getDecorView()));
			// getChildAt(0) is the first row on screen, reported as position 0 and id 0.
			list.performItemClick(list.getChildAt(0), 0, 0);
		});
		until(() -> d.findViewById(R.id.btnFav).isSelected());
		// The list compare also fails on any extra entry, so FavMacIds must hold exactly this
		// match key.
		assertEquals(Arrays.asList("101-1001"), MkkSystem.FavMacIds);
	}

	@Test
	public void pickOddAndConfirm() throws Exception {
		Detail d = open("101-1001");
		tap(d, "Odds");
		// the third column's header is translated like the other two
		assertTrue(texts(page(d)).containsAll(Arrays.asList("Total Goals", "0-1 Goals", "2-3 Goals", "4-6 Goals")));
		// The odds cell opens MessageBox with request code 200 to confirm the pick.
		page(d).findViewById(R.id.txBas1).performClick();
		answer(d, MessageBox.class, 200, a -> {
			assertEquals("Do you want to add this match to your favorites as MS1?", text(a, R.id.txText));
			a.findViewById(R.id.btnTamam).performClick();
		});
		until(() -> d.findViewById(R.id.btnFav).isSelected());
		// FavMacOdds maps the match key to the picked odd's label.
		assertEquals("MS1", MkkSystem.FavMacOdds.get("101-1001"));
	}

	@Test
	public void liveMatchSummaryShowsNewEventAfterPoll() throws Exception {
		Detail d = open("101-1001");
		tap(d, "Summary");
		// One scoring event before the tick, and after the poll the same scorer must appear twice.
		assertEquals(1, count(texts(page(d)), "T. Reed"));
		tick();
		poll(d, "2-1");
		until(() -> count(texts(page(d)), "T. Reed") == 2);
	}

	@Test
	public void pollKeepsStatisticsFiltered() throws Exception {
		Detail d = open("101-1001");
		tap(d, "Statistics");
		tick();
		poll(d, "2-1");
		assertEquals(Arrays.asList("56%", "Possession", "44%"), texts(page(d)).subList(0, 3));
		// After the poll, the page must still start with the same three statistics texts and must
		// not list "OO".
		assertFalse(texts(page(d)).contains("OO"));
	}

	@Test
	public void pollDrawsQuarterBarsOnce() throws Exception {
		Detail d = open("201-2001");
		// Five get.php calls are made before one poll, which must then report 14-9.
		for (int i = 0; i < 5; i++)
			tick();
		poll(d, "14-9");
		until(() -> texts(page(d)).get(0).equals("14"));
		ViewGroup row = (ViewGroup) ((ViewGroup) page(d).findViewById(R.id.tbDetails)).getChildAt(0);
		// The count must stay at 3 + 2 after the poll, so bars added again on each poll would push
		// it higher.
		assertEquals(3 + 2, row.getChildCount());
	}

	@Test
	public void pollInsertsSummaryWithItsOwnTab() throws Exception {
		Detail d = open("102-1002");
		// Before any event, this match has no Summary tab.
		assertEquals(Arrays.asList("Head to Head", "Standings", "Form", "Forum"), tabLabels(d));
		tap(d, "Standings");
		tick();
		tick();
		poll(d, "0-1");
		until(() -> tabLabels(d).size() == 5);
		assertEquals(Arrays.asList("Summary", "Head to Head", "Standings", "Form", "Forum"), tabLabels(d));
		// The inserted tab shifts every position by one, but the highlight and the page must stay
		// on Standings.
		assertEquals("Standings", selectedTab(d));
		assertEquals("Pts", texts(page(d)).get(0));
		tap(d, "Summary");
		assertEquals("D. Orme", texts(page(d)).get(1));
		tap(d, "Form");
		// From Form, a left drag reaches Forum, the last page, and a second drag must leave it
		// there.
		swipe(d, true);
		assertEquals("Forum", selectedTab(d));
		swipe(d, true);
		assertEquals("Forum", selectedTab(d));
	}

	@Test
	public void screenShowsWhileTeamIconsLoadAndPagesGetThemLater() throws Exception {
		Intent i = intent(Utility.GetSyncDataFromServer(ctx, "det.php?mid=102-1002", false));
		// stall starts after the det.php reply is in hand, so only requests the screen makes
		// itself wait on the monitor.
		CountDownLatch slow = stall();
		Detail d = Robolectric.buildActivity(Detail.class, i).setup().get();
		until(() -> true);
		assertEquals("Kingsport City", text(d, R.id.txT1));
		// The progress view is still visible while the icon request waits, yet the team name
		// already shows.
		assertEquals(View.VISIBLE, d.findViewById(R.id.prgT1).getVisibility());
		// Releasing the monitor lets waiting requests finish, and both progress views turning GONE
		// marks both icons done.
		slow.countDown();
		until(() -> d.findViewById(R.id.prgT1).getVisibility() == View.GONE && d.findViewById(R.id.prgT2).getVisibility() == View.GONE);
		// the Form page was drawn before the icons came; its team headers show them now
		tap(d, "Form");
		assertNotNull(((BitmapDrawable) ((ImageView) page(d).findViewById(R.id.imgHeader)).getDrawable()).getBitmap());
	}

	@Test
	public void closingBeforeTheForumTabRepliesIsSafe() throws Exception {
		ActivityController<Detail> c = Robolectric.buildActivity(Detail.class, intent(Utility.GetSyncDataFromServer(ctx, "det.php?mid=102-1002", false))).setup();
		until(() -> true);
		// The monitor is taken before the tap, so the Forum request is still pending when the
		// activity is destroyed.
		CountDownLatch slow = stall();
		tap(c.get(), "Forum");
		c.pause().stop().destroy();
		slow.countDown();
		// Harness.settle(1000) runs after the release. The test makes no assertion here, so it
		// passes unless something throws.
		Harness.settle(1000);
	}

	@Test
	public void formShowsAMatchNotYetPlayed() throws Exception {
		JSONObject det = new JSONObject(Utility.GetSyncDataFromServer(ctx, "det.php?mid=101-1001", false));
		// Sets both "ms" and "iy" of the first t1 form match to "-", and the Form page must then
		// show " - ".
		det.getJSONObject("matches").getJSONArray("t1").getJSONObject(0).put("ms", "-").put("iy", "-");
		Detail d = show(det.toString());
		tap(d, "Form");
		assertTrue(texts(page(d)).contains(" - "));
	}

	static int count(List<String> l, String s) {
		// Counts exact matches only, not substrings.
		int n = 0;
		for (String x : l)
			n += x.equals(s) ? 1 : 0;
		return n;
	}
}
