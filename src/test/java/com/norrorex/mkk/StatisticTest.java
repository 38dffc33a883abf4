/*
 * Drives the Statistics tab of MainActivity under Robolectric against StubServer data, with each
 * test starting after Harness.fresh(). openTab can store a default tournament in the shared
 * preferences before the activity starts, then clicks the third tab and waits for a page. The pick
 * helpers play each SelectionList the screen starts for a result: they choose a row by its visible
 * text and feed the result back to the host, so the tab reacts as it would to a real choice.
 * Assertions read the fragment's views through v and text, and they flatten lists into row strings
 * with rows, all and texts.
 */
package com.norrorex.mkk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.SelectionList;
import com.norrorex.mkk.statistic.TournamentSelection;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/**
 * The class uses the default Robolectric device, unlike Start and DetailTest, which fix their
 * screen qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticTest {
	/**
	 * Set by openTab or by a test itself, and passed to the pick helpers as the host whose started
	 * activities they answer. Statistic state is read from the static MainActivity.statistic, not
	 * through this field.
	 */
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test builds its activity only after Harness.fresh().
		Harness.fresh();
	}

	/** Starts the app with the default tournament trn (null: the app's own) and clicks the third tab. */
	void openTab(String trn) throws Exception {
		// commit(), unlike apply(), writes synchronously, so the value is already stored when
		// startMain runs.
		if (trn != null)
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("defaulttournament", trn).commit();
		main = Harness.startMain();
		((LinearLayout) main.findViewById(R.id.lnTabs)).getChildAt(2).performClick();
		// An empty league matches any label, because every String contains "", so this only waits
		// for some current page to show.
		waitPage("");
	}

	/** Waits until the Statistics tab shows one of its current pages and its league label holds league. */
	void waitPage(String league) throws Exception {
		// Harness.waitFor gets the condition and a 10000 ms limit, and a false result fails the
		// test here.
		assertTrue(Harness.waitFor(() -> {
			Statistic st = MainActivity.statistic;
			// Each link is null-checked because the fragment, its view or the child page may not
			// exist yet while the tab loads. The page sits in lytPage of the child fragment
			// manager.
			Fragment f = st == null || st.getView() == null ? null : st.getChildFragmentManager().findFragmentById(R.id.lytPage);
			// The identity checks accept only a fragment that is one of Statistic's four current
			// page fields.
			return f != null && f.getView() != null && (f == st.table || f == st.fixture || f == st.team || f == st.player) && text(R.id.lblLeague).contains(league);
		}, 10000));
		// Harness.settle(100) is called once the condition holds, before the caller asserts on the
		// page.
		Harness.settle(100);
	}

	View v(int id) {
		// Ids are looked up inside the Statistic fragment's view rather than the activity's. This
		// throws NullPointerException while the tab has no view.
		return MainActivity.statistic.getView().findViewById(id);
	}

	String text(int id) {
		// The id must name a TextView or a subclass such as Button; any other view gives
		// ClassCastException.
		return ((TextView) v(id)).getText().toString();
	}

	/** Clicks button, which opens a SelectionList for a result from host, picks the row showing text and hands the result back. */
	static void pick(Activity host, View button, String text) throws Exception {
		// The click is passed as a method reference, so pickAfter can also serve callers that open
		// the list some other way.
		pickAfter(host, button::performClick, text);
	}

	static void pickAfter(Activity host, Runnable click, String text) throws Exception {
		click.run();
		// This is the next intent the host started for a result; if the click started nothing, it
		// is null and the next line throws.
		IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(SelectionList.class.getName(), started.intent.getComponent().getClassName());
		// SelectionList is built from that same intent, so it sees the extras the screen under
		// test passed, and setup() takes it to resumed.
		SelectionList sel = Robolectric.buildActivity(SelectionList.class, started.intent).setup().get();
		ListView items = (ListView) sel.findViewById(R.id.tbItems);
		// The whole trimmed row must equal text: every visible string of the row joined by single
		// spaces. For example, a row whose only TextView shows "Group B" reads "Group B".
		int i = rows(items).indexOf(text);
		assertTrue(text + " not in " + rows(items), i >= 0);
		// The clicked view is a fresh one from getView, not the row on screen. The item click
		// listener receives position i and id i.
		items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
		// The list's result code and data go back with the original intent, which Robolectric
		// matches to the pending request, so the host's onActivityResult runs.
		shadowOf(host).receiveResult(started.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		Harness.settle(100);
	}

	/** The visible texts of each row of a list, as a user reads them. */
	static java.util.List<String> rows(ListView l) {
		java.util.List<String> r = new java.util.ArrayList<>();
		// Every adapter item is inflated anew, whether or not it is on screen. For an
		// ExpandableListView, this is the flattened adapter, so group headers and expanded
		// children both count.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			r.add(texts(l.getAdapter().getView(i, null, l)).trim());
		return r;
	}

	static String texts(View v) {
		// A view that is INVISIBLE or GONE drops out together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// Each TextView adds its text plus one space, so cells "A", "1 - 0" and "B" give "A 1 - 0
		// B ", which rows then trims. A TextView's own children, if any, are not searched.
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	String all(int list) {
		// Rows are joined with newlines so that has and some can search the whole list as one
		// string. The id must name a ListView.
		return String.join("\n", rows((ListView) v(list)));
	}

	/**
	 * Each name is checked on its own against yes: true needs every name present, false needs
	 * every name absent. Substrings count, so a short name can match inside a longer one.
	 */
	static void has(String s, boolean yes, String... names) {
		for (String n : names)
			assertEquals(n + " in " + s, yes, s.contains(n));
	}

	/**
	 * Passes as soon as any one name is found. With no names it always fails.
	 */
	static void some(String s, String... names) {
		for (String n : names)
			if (s.contains(n))
				return;
		fail("none of " + String.join(", ", names) + " in " + s);
	}

	@Test
	public void openTabShowsDefaultTournamentStandings() throws Exception {
		// null leaves the preference untouched, so the tab opens the app's own default tournament.
		openTab(null);
		assertEquals("Premier League", text(R.id.lblLeague));
		assertEquals("Standings", text(R.id.lblPage));
		// The count covers all adapter rows, not only those on screen.
		assertEquals(6, rows((ListView) v(R.id.tbTable)).size());
		has(all(R.id.tbTable), true, "Northbridge FC", "Eastham Rovers");
		assertEquals(View.GONE, v(R.id.btnStages).getVisibility());
		// Compared with the value MkkSystem.GetText returns for the key, not with a fixed word.
		assertEquals(MkkSystem.GetText("Puan"), text(R.id.lblPnt));
	}

	@Test
	public void pickAnotherTournament() throws Exception {
		openTab(null);
		v(R.id.lblLeague).performClick();
		// The league label starts TournamentSelection for a result, and the test plays that
		// activity itself.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		TournamentSelection ts = Robolectric.buildActivity(TournamentSelection.class, started.intent).setup().get();
		Button sport = (Button) ts.findViewById(R.id.btnSport), country = (Button) ts.findViewById(R.id.btnCountry), tour = (Button) ts.findViewById(R.id.btnTournament);
		assertEquals("Football England Premier League", sport.getText() + " " + country.getText() + " " + tour.getText());
		// A new sport clears country and tournament; showing then gives no result.
		pick(ts, sport, "Basketball");
		assertEquals("Select Select", country.getText() + " " + tour.getText());
		ts.findViewById(R.id.btnGoster).performClick();
		// Without a full choice, the show button leaves the result code at RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ts).getResultCode());
		// Feeding the cancel back with null data must leave the first tournament's label in place.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Premier League", text(R.id.lblLeague));

		v(R.id.lblLeague).performClick();
		started = shadowOf(main).getNextStartedActivityForResult();
		ts = Robolectric.buildActivity(TournamentSelection.class, started.intent).setup().get();
		pick(ts, ts.findViewById(R.id.btnSport), "Basketball");
		pick(ts, ts.findViewById(R.id.btnCountry), "Turkey");
		pick(ts, ts.findViewById(R.id.btnTournament), "Basketball Super League");
		ts.findViewById(R.id.btnGoster).performClick();
		// isFinishing shows that the show button closed the selection screen after setting its
		// result.
		assertTrue(ts.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(ts).getResultCode(), shadowOf(ts).getResultIntent());
		// Waiting on the new league name makes sure the new tournament's page has replaced the old
		// one.
		waitPage("Basketball Super League");
		assertEquals("Standings", text(R.id.lblPage));
		assertEquals("Regular Season", text(R.id.btnStages));
		has(all(R.id.tbTable), true, "Boğaziçi Basket", "Çukurova Basket");
	}

	@Test
	public void tableStagePickerShowsTheStagesRows() throws Exception {
		// The assertion below shows this tournament opens on a stage whose table has 8 rows.
		openTab("23-12-1");
		assertEquals(8, rows((ListView) v(R.id.tbTable)).size());
		// The play-offs have 4 teams: the list must not keep the regular season's 8 rows.
		pick(main, v(R.id.btnStages), "Play-offs");
		assertEquals("Play-offs", text(R.id.btnStages));
		assertEquals(4, rows((ListView) v(R.id.tbTable)).size());
		has(all(R.id.tbTable), true, "Ege Basket", "Akdeniz BK", "Trakya Basket", "Boğaziçi Basket");
		// Opened again, the picker marks the play-offs, not the stage first shown.
		v(R.id.btnStages).performClick();
		// The picker is reopened without pickAfter, so its rows can be inspected instead of
		// clicked.
		SelectionList sel = Robolectric.buildActivity(SelectionList.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		ListView items = (ListView) sel.findViewById(R.id.tbItems);
		// isSelected on a freshly inflated view shows that the adapter itself marks the current
		// stage, not a click on the list.
		assertTrue(items.getAdapter().getView(rows(items).indexOf("Play-offs"), null, items).isSelected());
		assertFalse(items.getAdapter().getView(rows(items).indexOf("Regular Season"), null, items).isSelected());
	}

	@Test
	public void fixturePageStagesAndSubStages() throws Exception {
		openTab("23-12-1");
		pick(main, v(R.id.lblPage), "Fixture");
		assertEquals("Regular Season", text(R.id.btnStages));
		assertEquals("Group A", text(R.id.btnSubStages));
		// a and b are the two groups' teams. some needs at least one team of the shown group, and
		// has(false) needs none of the other, so a fixture listing both groups fails.
		String[] a = {"Boğaziçi Basket", "Ege Basket", "Başkent BK", "Marmara Basket"}, b = {"Akdeniz BK", "Trakya Basket", "Fırat BK", "Çukurova Basket"};
		String s = all(R.id.tbMatches);
		some(s, a);
		has(s, false, b);
		pick(main, v(R.id.btnSubStages), "Group B");
		assertEquals("Group B", text(R.id.btnSubStages));
		s = all(R.id.tbMatches);
		some(s, b);
		has(s, false, a);
		pick(main, v(R.id.btnStages), "Play-offs");
		assertEquals("Play-offs", text(R.id.btnStages));
		// The play-off stage has no sub-stages, so its button must be hidden rather than left
		// showing a group.
		assertEquals(View.GONE, v(R.id.btnSubStages).getVisibility());
		s = all(R.id.tbMatches);
		some(s, "Ege Basket", "Akdeniz BK", "Trakya Basket", "Boğaziçi Basket");
		has(s, false, "Başkent BK", "Marmara Basket", "Fırat BK", "Çukurova Basket");
		// Back to the regular season: its sub-stage picker shows again and picks a group.
		pick(main, v(R.id.btnStages), "Regular Season");
		// After leaving a stage that hid them, both vTop3 and the sub-stage button must be visible
		// again.
		assertEquals(View.VISIBLE, v(R.id.vTop3).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.btnSubStages).getVisibility());
		pick(main, v(R.id.btnSubStages), "Group A");
		assertEquals("Group A", text(R.id.btnSubStages));
		s = all(R.id.tbMatches);
		some(s, a);
		has(s, false, b);
	}

	@Test
	public void fixturePageMonthPicker() throws Exception {
		openTab("1-2-7");
		// This tournament opens on Fixture with both top rows hidden, so only the month picker
		// remains.
		assertEquals("FA Cup", text(R.id.lblLeague));
		assertEquals("Fixture", text(R.id.lblPage));
		assertEquals(View.GONE, v(R.id.vTop2).getVisibility());
		assertEquals(View.GONE, v(R.id.vTop3).getVisibility());
		// The expected label comes from today's UTC date minus 84 days: the full English month
		// name, a space, then the year. It therefore moves with the day the test runs.
		LocalDate d = LocalDate.now(ZoneOffset.UTC).minusDays(84);
		String month = d.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, Locale.ENGLISH) + " " + d.getYear();
		pick(main, v(R.id.btnMonths), month);
		assertEquals(month, text(R.id.btnMonths));
		// The cast works because ExpandableListView extends ListView, and rows then reads its
		// flattened adapter.
		java.util.List<String> r = rows((ExpandableListView) v(R.id.tbMatches));
		assertEquals(2, r.size()); // the week header and its match
		has(r.get(1), true, "Northbridge FC", "1 - 0", "Eastham Rovers");
	}

	@Test
	public void teamPageSquadFixtureTeamAndSubTournament() throws Exception {
		openTab(null);
		pick(main, v(R.id.lblPage), "Teams");
		assertEquals("Squad", text(R.id.btnPages));
		pick(main, v(R.id.btnTeams), "Northbridge FC");
		assertEquals("Northbridge FC", text(R.id.btnTeams));
		assertEquals(View.VISIBLE, v(R.id.vHeader).getVisibility());
		// The chosen team's squad fills 15 rows, with the header view shown above the list.
		assertEquals(15, rows((ListView) v(R.id.tbTeams)).size());
		has(all(R.id.tbTeams), true, "S. Barlow", "T. Reed");
		pick(main, v(R.id.btnPages), "Fixture");
		assertEquals("Fixture", text(R.id.btnPages));
		// The Fixture sub-page hides the squad header and adds a sub-tournament button that starts
		// on the current league.
		assertEquals(View.GONE, v(R.id.vHeader).getVisibility());
		assertEquals("Premier League", text(R.id.btnSubTournaments));
		assertEquals(5, rows((ListView) v(R.id.tbMatches)).size());
		pick(main, v(R.id.btnSubTournaments), "FA Cup");
		assertEquals("FA Cup", text(R.id.btnSubTournaments));
		String s = all(R.id.tbMatches);
		// Switching the sub-tournament to the cup narrows the team's fixture from 5 rows to 3.
		assertEquals(3, rows((ListView) v(R.id.tbMatches)).size());
		has(s, true, "Westmoor Town", "Eastham Rovers", "1 - 0");
	}

	@Test
	public void playerPageTypePicker() throws Exception {
		openTab(null);
		pick(main, v(R.id.lblPage), "Players");
		assertEquals("Top Scorers", text(R.id.btnTypes));
		// Row 0 is the leader. "4" is matched as a substring, so any 4 in that row passes.
		has(rows((ListView) v(R.id.tbPlayers)).get(0), true, "T. Reed", "Northbridge FC", "4");
		pick(main, v(R.id.btnTypes), "Yellow Cards");
		assertEquals("Yellow Cards", text(R.id.btnTypes));
		has(rows((ListView) v(R.id.tbPlayers)).get(0), true, "L. Ford", "Eastham Rovers", "3");
	}

	@Test
	public void pageLabelBeforeTheFirstReply() throws Exception {
		Statistic.arrPages = null; // as on a fresh start
		main = Harness.startMain();
		((LinearLayout) main.findViewById(R.id.lnTabs)).getChildAt(2).performClick();
		// Runs the tab's fragment transaction now, so v() finds the Statistic view before any
		// server reply.
		main.getSupportFragmentManager().executePendingTransactions();
		v(R.id.lblPage).performClick();
		// Before the first reply there is no page list, so clicking the label must start nothing.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		waitPage("Premier League");
		assertEquals("Standings", text(R.id.lblPage));
	}

	@Test
	public void tournamentReplyWhileInTheBackground() throws Exception {
		openTab(null);
		v(R.id.lblLeague).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		TournamentSelection ts = Robolectric.buildActivity(TournamentSelection.class, started.intent).setup().get();
		pick(ts, ts.findViewById(R.id.btnSport), "Basketball");
		pick(ts, ts.findViewById(R.id.btnCountry), "Turkey");
		pick(ts, ts.findViewById(R.id.btnTournament), "Basketball Super League");
		ts.findViewById(R.id.btnGoster).performClick();
		shadowOf(main).receiveResult(started.intent, shadowOf(ts).getResultCode(), shadowOf(ts).getResultIntent());
		// The user leaves the app before the reply arrives; back in front, the new page shows.
		Statistic.arrPages = null;
		// A bare Instrumentation calls the lifecycle callbacks directly, taking the activity to
		// the background.
		Instrumentation ins = new Instrumentation();
		ins.callActivityOnPause(main);
		ins.callActivityOnStop(main);
		// After onSaveInstanceState, the support FragmentManager throws IllegalStateException on a
		// plain commit, and the reply arrives inside this window.
		ins.callActivityOnSaveInstanceState(main, new Bundle());
		// Statistic.arrPages turning non-null marks the reply for the new tournament arriving
		// while the activity is stopped.
		assertTrue(Harness.waitFor(() -> Statistic.arrPages != null, 10000));
		ins.callActivityOnRestart(main);
		ins.callActivityOnStart(main);
		ins.callActivityOnResume(main);
		waitPage("Basketball Super League");
		has(all(R.id.tbTable), true, "Boğaziçi Basket");
	}

	/** Picks page while the device is offline and the server unreachable, then taps the dialog's retry once both are back. */
	void pickOffline(String page) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		// StubServer is started and stopped on port 80, so the server is unreachable while the
		// page is picked.
		StubServer.start(80).stop();
		pick(main, v(R.id.lblPage), page);
		// Network and server are both restored before the retry, so the retry is the first attempt
		// that can succeed.
		shadowOf(cm).setActiveNetworkInfo(online);
		StubServer.start(80);
		// The latest AlertDialog is the one the failed load raised, and its positive button
		// retries.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.settle(200);
		assertEquals(page, text(R.id.lblPage));
	}

	@Test
	public void offlinePagesLoadOnRetry() throws Exception {
		openTab(null);
		pickOffline("Fixture");
		// Each offline pick is also checked for list content, so a retry that only changed the
		// label fails.
		assertFalse(rows((ExpandableListView) v(R.id.tbMatches)).isEmpty());
		pickOffline("Teams");
		assertEquals("Squad", text(R.id.btnPages));
		assertFalse(rows((ListView) v(R.id.tbTeams)).isEmpty());
		pickOffline("Players");
		has(rows((ListView) v(R.id.tbPlayers)).get(0), true, "T. Reed", "Northbridge FC", "4");
	}
}
