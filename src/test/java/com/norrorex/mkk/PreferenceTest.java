/*
 * Exercises the preferences tab (index 3) of MainActivity and the screens its rows start, against
 * the StubServer. setUp starts MainActivity through Harness; tap lays out the window, finds a row
 * by its lblText1 text and clicks it; open builds the started screen from the recorded intent
 * after pausing MainActivity; back waits for that screen to finish, hands its result to
 * MainActivity and resumes it, in Android's order. Assertions check ticked rows, hidden-tournament
 * summaries, the notification flags the server keeps for the device, read by reflection, and the
 * intents for feedback and rating.
 */
package com.norrorex.mkk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.detail.ForumUserDef;
import com.norrorex.mkk.helper.MessageBox;
import com.norrorex.mkk.preferences.NotificationPreferences;
import com.norrorex.mkk.preferences.TournamentSelection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		Harness.fresh();
		// Every test starts from a loaded Current tab, so lnTabs already holds its tabs when tab()
		// clicks one.
		main = Harness.startMain();
	}

	/** The user taps tab i of lnTabs. */
	void tab(int i) throws Exception {
		ViewGroup lnTabs = (ViewGroup) main.findViewById(R.id.lnTabs);
		lnTabs.getChildAt(i).performClick();
		// Running the looper lets the tab switch finish before the test reads the screen.
		Harness.settle(100);
	}

	/** Lays out the screen tall enough for every row and returns the shown texts of the views under root. */
	static List<String> texts(Activity a, int rootId) {
		View d = a.getWindow().getDecorView();
		// Measuring at 1080 by 8000 pixels gives adapter views room to create a child for every
		// row, which row() and collect() only find among laid-out children.
		d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 1080, 8000);
		List<String> r = new ArrayList<>();
		collect(a.findViewById(rootId), r);
		return r;
	}

	static void collect(View v, List<String> r) {
		// Hidden views and their subtrees are skipped, so the list holds only texts a user could
		// see.
		if (!v.isShown())
			return;
		if (v instanceof TextView)
			r.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), r);
	}

	/** The row of the list listId whose lblText1 reads text. */
	static View row(Activity a, int listId, String text) {
		// Called only for its layout, so getChildCount below covers every row.
		texts(a, listId);
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.lblText1);
			if (t != null && t.getText().toString().equals(text))
				return list.getChildAt(i);
		}
		// The message lists the visible texts, showing which rows did exist.
		throw new AssertionError("no row " + text + " in " + texts(a, listId));
	}

	/** The user taps the row reading text. */
	static void tap(Activity a, int listId, String text) throws Exception {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		View v = row(a, listId, text);
		// The position comes from getPositionForView, so the item-click listener receives the
		// adapter index a real tap would give.
		list.performItemClick(v, list.getPositionForView(v), 0);
		Harness.settle(50);
	}

	static boolean ticked(Activity a, String text) {
		// A row counts as ticked when its imgSelected is VISIBLE; row() throws if no row has that
		// text.
		return row(a, R.id.tbPreferences, text).findViewById(R.id.imgSelected).getVisibility() == View.VISIBLE;
	}

	/**
	 * Intent and request code of the screen last opened by open(), kept so back() can return its
	 * result to MainActivity.
	 */
	IntentForResult started;

	/** Opens the screen the tab just started, as Android does: MainActivity pauses while it is on top. */
	<T extends Activity> T open(Class<T> c) throws Exception {
		// Consumes the intent MainActivity recorded, so each open() needs a new tap first; the
		// assertion fails if another screen was started.
		started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(c.getName(), started.intent.getComponent().getClassName());
		// MainActivity is paused before the new screen is built, so its pause logic runs as on a
		// device.
		new Instrumentation().callActivityOnPause(main);
		T a = Robolectric.buildActivity(c, started.intent).setup().get();
		Harness.settle(50);
		return a;
	}

	/** The screen a has closed: MainActivity gets its result and resumes. */
	void back(Activity a) throws Exception {
		assertTrue(Harness.waitFor(a::isFinishing, 5000));
		// A negative request code marks a plain startActivity, which delivers no result, so only
		// screens started for a result get receiveResult.
		if (started.requestCode >= 0)
			shadowOf(main).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// Resume comes after the result, as Android orders them, and the settle lets
		// MainActivity's follow-up work run.
		new Instrumentation().callActivityOnResume(main);
		Harness.settle(100);
	}

	/** The notification flags the stand-in server holds for this device. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> serverFlags() throws Exception {
		// Reads StubServer's private static devices map and returns the nt map of the first device
		// that has one; null while no device has flags, which makes the callers' get() throw.
		Field f = StubServer.class.getDeclaredField("devices");
		f.setAccessible(true);
		for (Map<String, Object> dev : ((Map<String, Map<String, Object>>) f.get(null)).values())
			if (dev.containsKey("nt"))
				return (Map<String, Object>) dev.get("nt");
		return null;
	}

	@Test
	public void hiddenTournamentLeavesCurrentList() throws Exception {
		// Before any filter, the Current list shows Premier League.
		assertTrue(texts(main, R.id.tbMatches).contains("Premier League"));
		tab(3);
		// lytMainScreen covers the whole tab, so both the Football and Basketball summaries are
		// included.
		assertTrue(texts(main, R.id.lytMainScreen).contains("No tournaments hidden."));
		tap(main, R.id.tbPreferences, "Football Tournaments");
		TournamentSelection ts = open(TournamentSelection.class);
		assertTrue(ticked(ts, "Premier League"));
		tap(ts, R.id.tbPreferences, "Premier League");
		assertFalse(ticked(ts, "Premier League"));
		ts.findViewById(R.id.imgOK).performClick();
		back(ts);

		// One unticked tournament gives '1 tournaments hidden.'; the Current list must then drop
		// Premier League but keep Super League.
		assertTrue(texts(main, R.id.lytMainScreen).contains("1 tournaments hidden."));
		tab(0);
		List<String> shown = texts(main, R.id.tbMatches);
		assertFalse(shown.toString(), shown.contains("Premier League"));
		assertTrue(shown.toString(), shown.contains("Super League"));
	}

	@Test
	public void clearAllSelectAllAndCancelInTournamentFilter() throws Exception {
		tab(3);
		tap(main, R.id.tbPreferences, "Basketball Tournaments");
		TournamentSelection ts = open(TournamentSelection.class);
		// Clearing all unticks Basketball Super League, the only basketball row this test checks.
		ts.findViewById(R.id.lblTumunuKaldir).performClick();
		assertFalse(ticked(ts, "Basketball Super League"));
		ts.findViewById(R.id.imgOK).performClick();
		back(ts);
		// One summary reads 1 hidden while the other still reads none, so the counts are kept per
		// sport.
		assertTrue(texts(main, R.id.lytMainScreen).contains("1 tournaments hidden."));
		assertTrue(texts(main, R.id.lytMainScreen).contains("No tournaments hidden."));

		tap(main, R.id.tbPreferences, "Basketball Tournaments");
		ts = open(TournamentSelection.class);
		assertFalse(ticked(ts, "Basketball Super League"));
		// lblTumunuSec ticks every row again, but imgCancel discards the change, so the summary
		// stays at 1.
		ts.findViewById(R.id.lblTumunuSec).performClick();
		assertTrue(ticked(ts, "Basketball Super League"));
		ts.findViewById(R.id.imgCancel).performClick();
		back(ts);
		assertTrue(texts(main, R.id.lytMainScreen).contains("1 tournaments hidden."));

		tap(main, R.id.tbPreferences, "Football Tournaments");
		ts = open(TournamentSelection.class);
		ts.findViewById(R.id.lblTumunuKaldir).performClick();
		ts.findViewById(R.id.imgOK).performClick();
		back(ts);
		// Clearing all football tournaments hides 3, so one summary reads 3 and the basketball one
		// still reads 1.
		assertTrue(texts(main, R.id.lytMainScreen).contains("3 tournaments hidden."));
		// With every filter on, the empty list's message has an empty "drm=" value.
		tab(0);
		// With every tournament filtered out, the Current tab shows its txMacYok message.
		assertEquals(View.VISIBLE, main.findViewById(R.id.txMacYok).getVisibility());
	}

	@Test
	public void goalNotificationsOffAndOnAgain() throws Exception {
		tab(3);
		// The first pass turns Goals off and the second on again; want is the ntgl value the
		// server must then hold, while ntkr stays 1 to show that only the Goals flag changes.
		for (String want : new String[] {"0", "1"}) {
			tap(main, R.id.tbPreferences, "Notifications");
			NotificationPreferences np = open(NotificationPreferences.class);
			// Before the tap the row is ticked on pass one (want "0") and unticked on pass two
			// (want "1").
			assertEquals(want.equals("1"), !ticked(np, "Goals"));
			tap(np, R.id.tbPreferences, "Goals");
			assertEquals(want.equals("1"), ticked(np, "Goals"));
			np.findViewById(R.id.imgOK).performClick();
			back(np);
			assertEquals(want, serverFlags().get("ntgl"));
			assertEquals("1", serverFlags().get("ntkr"));
		}
	}

	@Test
	public void halfTimeAndFullTimeRowsSendTheirOwnFlags() throws Exception {
		tab(3);
		tap(main, R.id.tbPreferences, "Notifications");
		NotificationPreferences np = open(NotificationPreferences.class);
		tap(np, R.id.tbPreferences, "Half Time");
		assertFalse(ticked(np, "Half Time"));
		assertTrue(ticked(np, "Full Time"));
		np.findViewById(R.id.imgOK).performClick();
		back(np);
		// Half Time maps to ntdv and Full Time to ntbt: unticking only Half Time sends ntdv 0
		// while ntbt stays 1.
		assertEquals("0", serverFlags().get("ntdv"));
		assertEquals("1", serverFlags().get("ntbt"));

		tap(main, R.id.tbPreferences, "Notifications");
		np = open(NotificationPreferences.class);
		// The reopened screen shows Half Time unticked, as saved by the first round.
		assertFalse(ticked(np, "Half Time"));
		tap(np, R.id.tbPreferences, "Full Time");
		np.findViewById(R.id.imgOK).performClick();
		back(np);
		assertEquals("0", serverFlags().get("ntbt"));
		assertEquals("0", serverFlags().get("ntdv"));
	}

	@Test
	public void forumNameIsRegisteredAndShownNotActivated() throws Exception {
		tab(3);
		tap(main, R.id.tbPreferences, "Forum User Name");
		// The user fills in name and e-mail and confirms; ForumUserDef then starts a confirmation
		// screen for a result.
		ForumUserDef fud = open(ForumUserDef.class);
		((TextView) fud.findViewById(R.id.txKulAdi)).setText("Kartal");
		((TextView) fud.findViewById(R.id.txEPosta)).setText("kartal@mail.example");
		fud.findViewById(R.id.btnTamam).performClick();
		// ForumUserDef closes once its confirmation is accepted.
		assertTrue(Harness.waitFor(() -> shadowOf(fud).peekNextStartedActivityForResult() != null, 10000));
		// RESULT_OK on that confirmation lets ForumUserDef finish, which back() waits for.
		shadowOf(fud).receiveResult(shadowOf(fud).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		back(fud);
		TextView status = (TextView) row(main, R.id.tbPreferences, "Forum User Name").findViewById(R.id.lblText2);
		// A registered but inactive name is shown with the "(Not activated)" suffix in
		// match_yellow.
		assertEquals("Kartal (Not activated)", status.getText().toString());
		assertEquals(main.getResources().getColor(R.color.match_yellow), status.getCurrentTextColor());

		// A name not activated yet: the row asks first and opens registration only on "Yes".
		tap(main, R.id.tbPreferences, "Forum User Name");
		// Because the name is not activated, the tap starts a MessageBox for a result instead of
		// ForumUserDef.
		MessageBox box = open(MessageBox.class);
		assertEquals("Yes", ((TextView) box.findViewById(R.id.btnTamam)).getText().toString());
		box.findViewById(R.id.btnTamam).performClick();
		back(box);
		// Only after "Yes" does MainActivity start ForumUserDef.
		assertEquals(ForumUserDef.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedSaveHidesLoadingAndOffersRetry() throws Exception {
		tab(3);
		tap(main, R.id.tbPreferences, "Notifications");
		NotificationPreferences np = open(NotificationPreferences.class);
		tap(np, R.id.tbPreferences, "Goals");
		// Stopping the server just before OK makes the save fail; an alert must then appear with
		// lytLoading GONE.
		StubServer.start(80).stop();
		np.findViewById(R.id.imgOK).performClick();
		assertTrue(Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		assertEquals(View.GONE, np.findViewById(R.id.lytLoading).getVisibility());
		// With the server back, OK in the alert retries the save, so the server stores ntgl 0 and
		// the screen finishes.
		StubServer.start(80);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		back(np);
		assertEquals("0", serverFlags().get("ntgl"));
	}

	@Test
	public void forumRowOpensRegistrationWhenNoStatusWasStored() throws Exception {
		// Without a stored useractive value the row opens ForumUserDef directly, with no question
		// first.
		PreferenceManager.getDefaultSharedPreferences(main).edit().remove("useractive").commit();
		tab(3);
		tap(main, R.id.tbPreferences, "Forum User Name");
		Intent i = shadowOf(main).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(ForumUserDef.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void feedbackAndRatingRowsStartTheirIntents() throws Exception {
		tab(3);
		tap(main, R.id.tbPreferences, "Send Feedback");
		// Feedback opens a chooser that wraps an ACTION_SEND carrying the recipient and the
		// subject "Live Score".
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"feedback@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Live Score", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		tap(main, R.id.tbPreferences, "Rate the App");
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.norrorex.mkkv2", market.getDataString());

		// Without a store app the row says so instead of failing.
		shadowOf(main.getApplication()).checkActivities(true);
		tap(main, R.id.tbPreferences, "Rate the App");
		assertEquals("Google Play başlatılamadı.", ShadowToast.getTextOfLatestToast());
	}
}
