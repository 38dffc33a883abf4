/*
 * Robolectric tests for the Current tab's match list: the header toolbar's sport, grouping and
 * filter buttons with their toasts, the tournament header menu, headers without a tournament code,
 * and the live-minute label. Helpers lay the ExpandableListView out and turn it into one string
 * per row, with headers marked by "#", so tests can compare what is shown as plain lists. Menus
 * open a SelectionList for result. choose builds that activity from the recorded intent, clicks an
 * entry and feeds the result back to the opener, and menu pairs a header click with choose.
 */
package com.norrorex.mkk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.SelectionList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CurrentTest {
	/**
	 * Set by each UI test from Harness.startMain(); menu passes it to choose as the activity that
	 * started the SelectionList.
	 */
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		Harness.fresh();
	}

	/** What a list shows, laid out on a tall screen: per row its shown texts joined by spaces ("57' Northbridge FC 1 - 1 1-0 Eastham Rovers 101"), a header as "#" and its title. */
	static List<String> lines(ExpandableListView l) {
		// A ListView only creates child views for rows that fit, so a 40000-tall layout makes
		// every row a child and child index i matches line i.
		l.forceLayout();
		l.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40000, MeasureSpec.EXACTLY));
		l.layout(0, 0, 720, 40000);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getChildCount(); i++) {
			View c = l.getChildAt(i);
			// A child holding lblHeader is taken as a header; every other child becomes its joined
			// visible texts.
			r.add(c.findViewById(R.id.lblHeader) != null ? "#" + ((TextView) c.findViewById(R.id.lblHeader)).getText() : texts(c).trim());
		}
		return r;
	}

	static String texts(View v) {
		// Views that are INVISIBLE or GONE contribute nothing, so lines reflect only what is
		// shown.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + " " : "";
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static ExpandableListView list() {
		return (ExpandableListView) MainActivity.current.getView().findViewById(R.id.tbMatches);
	}

	static List<String> lines() {
		return lines(list());
	}

	/**
	 * True when any line contains text as a substring, so a team name matches inside a whole row.
	 */
	static boolean shows(List<String> lines, String text) {
		for (String s : lines)
			if (s.contains(text))
				return true;
		return false;
	}

	static List<String> headers() {
		List<String> r = new ArrayList<>();
		for (String s : lines())
			if (s.startsWith("#"))
				r.add(s.substring(1));
		return r;
	}

	static String toast() {
		// Reads the latest toast's custom txToast view, so the toast must have been built with
		// that layout.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txToast)).getText().toString();
	}

	/** Clicks the header's child i (0 sport, 1 grouping, 3 all, 4 next, 5 live, 6 result) and returns the toast it shows. */
	static String tool(int i) {
		((ViewGroup) MainActivity.current.getView().findViewById(R.id.vHeader)).getChildAt(i).performClick();
		return toast();
	}

	/** Clicks the tournament's header on the Current tab and picks the menu entry reading item. */
	void menu(String tournament, String item) throws Exception {
		ExpandableListView l = list();
		// Because lines has just laid the list out, index i is also the header's child index; its
		// adapter position adds the first visible position.
		int i = lines(l).indexOf("#" + tournament);
		assertTrue(tournament, i >= 0);
		l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
		choose(main, item);
		// Lets the list be rebuilt after the result before the caller checks it.
		Harness.settle(100);
	}

	/** Picks the entry reading item in the SelectionList that from started and hands its result back. */
	static void choose(Activity from, String item) throws Exception {
		IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(SelectionList.class.getName(), req.intent.getComponent().getClassName());
		// Robolectric does not launch the SelectionList, so it is built from the recorded intent
		// and set up so its rows exist.
		SelectionList sel = Robolectric.buildActivity(SelectionList.class, req.intent).setup().get();
		ListView items = (ListView) sel.findViewById(R.id.tbItems);
		// Laid out 4000 tall so every entry becomes a child before the texts are read.
		items.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		items.layout(0, 0, 720, 4000);
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < items.getChildCount(); i++)
			seen.add(((TextView) items.getChildAt(i).findViewById(R.id.txItem)).getText().toString());
		int i = seen.indexOf(item);
		assertTrue(item + " not in " + seen, i >= 0);
		items.performItemClick(items.getChildAt(i), i, 0);
		// Robolectric does not deliver the result, so the picked entry's result code and intent
		// are passed back to from by hand.
		shadowOf(from).receiveResult(req.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
	}

	@Test
	public void sportAndGroupingTogglesChangeTheListWithToast() throws Exception {
		main = Harness.startMain();
		assertEquals(Arrays.asList("Premier League", "FA Cup", "Super League"), headers());
		assertTrue(shows(lines(), "Northbridge FC 1 - 1 1-0 Eastham Rovers"));

		// tool(0) switches the sport; the first press goes to basketball and a later press returns
		// to football.
		assertEquals("Basketball Matches", tool(0));
		List<String> l = lines();
		assertEquals(Arrays.asList("Basketball Super League"), headers());
		assertTrue(shows(l, "Başkent BK"));
		assertFalse(shows(l, "Northbridge FC"));

		assertEquals("By Kick-off Time", tool(1));
		l = lines();
		// Grouped by kick-off time, the first header must be two digits, two words and an hh:mm
		// time instead of a tournament name.
		assertTrue(l.get(0), l.get(0).matches("#\\d\\d \\S+ \\S+ \\d\\d:\\d\\d"));
		assertFalse(l.contains("#Basketball Super League"));
		assertTrue(shows(l, "Başkent BK"));

		assertEquals("Football Matches", tool(0));
		assertTrue(shows(lines(), "Northbridge FC"));
	}

	@Test
	public void allNextLiveResultButtonsFilterWithToast() throws Exception {
		main = Harness.startMain();
		// Kingsport City plays live (dr 2), Oakham Wanderers' match is in the extra-time break (dr 7),
		// Kapadokya Spor plays later, Karadeniz FK has finished.
		assertEquals("Finished Matches", tool(6));
		List<String> l = lines();
		assertTrue(shows(l, "Karadeniz FK"));
		assertFalse(shows(l, "Kingsport City") || shows(l, "Kapadokya Spor") || shows(l, "Oakham Wanderers"));

		assertEquals("Live Matches", tool(5));
		l = lines();
		assertTrue(shows(l, "Kingsport City"));
		assertTrue("dr 7 counts as live", shows(l, "Oakham Wanderers"));
		assertFalse(shows(l, "Karadeniz FK") || shows(l, "Kapadokya Spor"));

		assertEquals("Upcoming Matches", tool(4));
		l = lines();
		assertTrue(shows(l, "Kapadokya Spor"));
		assertFalse(shows(l, "Karadeniz FK") || shows(l, "Kingsport City"));

		// All brings back every match, including the one in the extra-time break.
		assertEquals("All Matches", tool(3));
		l = lines();
		assertTrue(shows(l, "Karadeniz FK") && shows(l, "Kingsport City") && shows(l, "Kapadokya Spor") && shows(l, "Oakham Wanderers"));
	}

	@Test
	public void tournamentMenuPrioritiesHideDefaultAndKnowledgeBase() throws Exception {
		main = Harness.startMain();
		// The expected orders put prioritised headers first, by rank, ahead of the rest. Super
		// League at 3rd passes the unprioritised FA Cup; FA Cup at 2nd then passes it back;
		// removing Premier League's priority sends it last; Super League at 1st then leads.
		menu("Super League", "3rd Priority");
		assertEquals(Arrays.asList("Premier League", "Super League", "FA Cup"), headers());
		menu("FA Cup", "2nd Priority");
		assertEquals(Arrays.asList("Premier League", "FA Cup", "Super League"), headers());
		menu("Premier League", "Remove Priority");
		assertEquals(Arrays.asList("FA Cup", "Super League", "Premier League"), headers());
		menu("Super League", "1st Priority");
		assertEquals(Arrays.asList("Super League", "FA Cup", "Premier League"), headers());

		// Hiding FA Cup removes its header and its matches as well, such as Harbury's.
		menu("FA Cup", "Hide Tournament");
		assertEquals(Arrays.asList("Super League", "Premier League"), headers());
		assertFalse(shows(lines(), "Harbury"));

		// Making a tournament the default switches to page 2, the Statistics page, and stores its
		// code in settings under defaulttournament.
		menu("Super League", "Make Default Tournament");
		assertEquals(2, main.selectedPage);
		assertTrue(Harness.waitFor(() -> league().equals("Super League"), 5000));
		assertEquals("1-12-1", main.settings.getString("defaulttournament", ""));

		// Back on Current, the Statistics tab already built: it shows the newly chosen tournament.
		((LinearLayout) main.findViewById(R.id.lnTabs)).getChildAt(0).performClick();
		// Lets the tab switch finish before the header menu is used again.
		Harness.settle(100);
		menu("Premier League", "Go to Stats Centre");
		assertEquals(2, main.selectedPage);
		assertTrue(Harness.waitFor(() -> league().equals("Premier League"), 5000));
		assertTrue(MainActivity.statistic.isVisible() && !MainActivity.current.isVisible());
	}

	@Test
	public void headersWithoutTournamentCodeShowAndOpenNoMenu() throws Exception {
		// The "campaign" ad reply adds a "Season tickets" header, which the test expects first and
		// without a menu.
		StubServer.useAds("campaign");
		main = Harness.startMain();
		// Northbridge FC's match comes without a tournament code.
		for (JSONObject mac : MkkSystem.FootballList.values())
			if (mac.getString("id").equals("1001"))
				mac.put("ba", "");
		// Clearing ba on the stored match and rebuilding the list splits Premier League into two
		// groups.
		MainActivity.current.RefreshList();
		List<String> h = headers();
		assertEquals("Season tickets", h.get(0));
		assertEquals(2, Collections.frequency(h, "Premier League"));
		ExpandableListView l = list();
		// The code-less Premier League group follows the prioritised one.
		for (String header : new String[] { "#Season tickets", "#Premier League" }) {
			// lastIndexOf reaches the later of the two groups; after clicking either header, no
			// activity may have been started for result.
			int i = lines(l).lastIndexOf(header);
			l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
			assertNull(header, shadowOf(main).getNextStartedActivityForResult());
		}
	}

	static String league() {
		View v = MainActivity.statistic.getView();
		// Returns "" until the Statistics fragment has a view, so waitFor keeps polling instead of
		// failing on null.
		return v == null ? "" : ((TextView) v.findViewById(R.id.lblLeague)).getText().toString();
	}

	@Test
	public void liveMinuteRoundsUpInEveryPeriod() throws Exception {
		// Fixes the server clock, so each case's elapsed time is known.
		MkkSystem.setServerDate("2026-03-01 12:00:00");
		// dr: period start field, start time, expected label (125 s into the first half is its 3rd minute)
		Object[][] cases = { { 2, "s1", "11:57:55", "3'" }, { 3, "s2", "11:50:30", "55'" }, { 6, "s3", "11:58:59", "92'" }, { 8, "s4", "11:59:01", "106'" } };
		for (Object[] c : cases) {
			// Each label counts whole minutes rounded up from its period's start and adds the
			// period's offset. For example, 570 s after s2 is 9.5 minutes, the 10th minute of the
			// second half, giving 55'. Likewise 61 s after s3 gives 92' and 59 s after s4 gives
			// 106'.
			JSONObject mac = new JSONObject().put("dr", c[0]).put((String) c[1], "2026-03-01 " + c[2]);
			assertEquals("dr " + c[0], c[3], MkkSystem.MacDurumuGetir(mac));
		}
	}
}
