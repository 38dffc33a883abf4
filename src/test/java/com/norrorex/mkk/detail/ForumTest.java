/*
 * Robolectric tests of the match forum in three places: the forum tab inside Detail, the Forum
 * activity opened with one match's details, and the ForumUserDef sign-up form. Each test begins
 * from Harness.fresh. Most then run Harness.startMain and open screens with intents built from the
 * det.php reply, which is fetched through the app's own Utility helper. Screens are driven by
 * setting text, clicking, and sending synthetic touch drags. Results are read back through rows(),
 * which renders each laid-out comment as "user: text". The device code set with device() and the
 * preferences forumusername and useractive decide how a send is handled.
 */
package com.norrorex.mkk.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.Harness;
import com.norrorex.mkk.helper.MessageBox;
import com.norrorex.mkk.helper.Utility;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {

	/**
	 * The match id passed to det.php and forum.php. The tests expect that match's detail reply to
	 * carry mk "101".
	 */
	static final String MID = "101-1001";

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so no test depends on preferences, server data or statics left
		// behind by an earlier one.
		Harness.fresh();
	}

	/** The device's code (ANDROID_ID) the app sends; the stand-in server keeps users per code. */
	static void device(String code) {
		// Writes ANDROID_ID into Robolectric's secure settings, so later reads of that setting
		// through the application's content resolver return this code. The tests call it before
		// Harness.startMain.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, code);
	}

	/** A plain HTTP call to the stand-in server, as another device or the activation mail's link would make. */
	static String call(String url) throws Exception {
		// The request goes straight through java.net.URL and bypasses the app's code. The whole
		// body is read and decoded as UTF-8, and try-with-resources closes the stream even when
		// the read fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static String det(String mid) {
		// A synchronous fetch through the app's helper, with the flag passed as false. It returns
		// the raw reply, which openForum and forumTab parse or pass on as it stands.
		return Utility.GetSyncDataFromServer(RuntimeEnvironment.getApplication(), "det.php?mid=" + mid, false);
	}

	/** Forum opened as the detail's forum button does, waiting for its first page. */
	static Forum openForum(String mid) throws Exception {
		// Forum takes the "details" object of the det.php reply, serialised back to a string,
		// under the extra "mac". Detail instead takes the whole reply under "detstr".
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Forum.class);
		i.putExtra("mac", new JSONObject(det(mid)).getJSONObject("details").toString());
		Forum f = Robolectric.buildActivity(Forum.class, i).setup().get();
		// setup() runs the activity through create, start and resume. The wait then needs both at
		// least one comment row and the loading layout gone, for up to 10 s, so callers start from
		// a finished first page.
		assertTrue(Harness.waitFor(() -> rows(f).size() > 0 && f.findViewById(R.id.lytLoading).getVisibility() == View.GONE, 10000));
		return f;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.tbForum);
	}

	/** The comment rows on screen as "user: text". */
	static List<String> rows(Activity a) {
		List<String> r = new ArrayList<>();
		ListView l = list(a);
		for (int k = 0; k < l.getChildCount(); k++) {
			TextView u = (TextView) l.getChildAt(k).findViewById(R.id.txUsername);
			if (u != null)
				r.add(u.getText() + ": " + ((TextView) l.getChildAt(k).findViewById(R.id.txPost)).getText());
		}
		return r;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, String s) {
		((EditText) a.findViewById(R.id.txMessage)).setText(s);
	}

	static void drag(View v, float fromY, float toY) {
		// Sends one DOWN event at x=100, ten MOVE events 10 ms apart, and an UP event at 120 ms.
		// For a drag from 5 to 600, the moves land at 5 + 595·k/10: 64.5, 124, and so on up to
		// 600.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int k = 1; k <= 10; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * k / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Opens the match's detail on its last tab, the forum. */
	private static Detail forumTab() throws Exception {
		// Main is started first, then Detail is given the full det.php reply. The forum is
		// whichever tab is last in lnrTab, so the last child is clicked.
		Harness.startMain();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Detail.class);
		i.putExtra("detstr", det(MID));
		Detail d = Robolectric.buildActivity(Detail.class, i).setup().get();
		LinearLayout tabs = (LinearLayout) d.findViewById(R.id.lnrTab);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		return d;
	}

	@Test
	public void tabShowsFirstPageAndAddCommentOpensForum() throws Exception {
		Detail d = forumTab();
		// The wait covers both the btnYorumYaz button and the first rows, because the tab fills in
		// after Detail's setup returns.
		assertTrue(Harness.waitFor(() -> d.findViewById(R.id.btnYorumYaz) != null && !rows(d).isEmpty(), 10000));
		assertEquals("kemal: Who scores next?", rows(d).get(0));
		// Here the adapter count is compared directly with 10. The Forum screen tests below
		// subtract one extra adapter entry from their counts.
		assertEquals(10, list(d).getAdapter().getCount());
		TextView btn = (TextView) d.findViewById(R.id.btnYorumYaz);
		assertEquals("Add Comment", btn.getText().toString());
		btn.performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(Forum.class.getName(), next.getComponent().getClassName());
		// The button hands Forum the match details under "mac", and its mk value is checked to be
		// the same match.
		assertEquals("101", new JSONObject(next.getStringExtra("mac")).getString("mk"));
	}

	@Test
	public void tabRowWhoseDateCannotBeReadShowsItsOwnPost() throws Exception {
		Detail d = forumTab();
		assertTrue(Harness.waitFor(() -> !rows(d).isEmpty(), 10000));
		// a reply whose first post has its date in another form, bound into the row that showed kemal's
		ForumTable t = (ForumTable) Detail.adapterViewPager.pages.get(((LinearLayout) d.findViewById(R.id.lnrTab)).getChildCount() - 1);
		// The forum page is looked up at the same index as the last tab. Item 0 of its adapter is
		// replaced with a post whose "tr" is "dd.MM.yyyy HH:mm" text; the row must show that text
		// unchanged and still bind the new user and post.
		t.adapter.arrList.set(0, new JSONObject().put("tr", "05.03.2014 18:30").put("kk", "deniz").put("yr", "Hello all"));
		t.adapter.notifyDataSetChanged();
		assertTrue(Harness.waitFor(() -> rows(d).get(0).equals("deniz: Hello all"), 3000));
		assertEquals("05.03.2014 18:30", ((TextView) list(d).getChildAt(0).findViewById(R.id.txDate)).getText().toString());
	}

	@Test
	public void forumShowsHeaderAndNewestCommentsFirst() throws Exception {
		Harness.startMain();
		Forum f = openForum(MID);
		assertEquals("Northbridge FC", text(f, R.id.lblFT1));
		assertEquals("Eastham Rovers", text(f, R.id.lblFT2));
		assertEquals("1-1", text(f, R.id.lblSkor));
		assertEquals("101", text(f, R.id.lblKod));
		// Passes only for digits followed by an apostrophe, such as 67'. The actual text is used
		// as the failure message.
		assertTrue(text(f, R.id.lblDurum), text(f, R.id.lblDurum).matches("\\d+'"));
		assertEquals("Write your comment", ((TextView) f.findViewById(R.id.txMessage)).getHint().toString());
		// An empty message leaves the whole 140-character allowance on the counter.
		assertEquals("140", text(f, R.id.txCount));
		// The first page is listed newest first, so the latest post by kemal comes before older
		// ones.
		assertEquals(Arrays.asList("kemal: Who scores next?", "ayse: Game on now.", "mert: Grant equalises!"), rows(f).subList(0, 3));
		TextView date = (TextView) list(f).getChildAt(1).findViewById(R.id.txDate);
		// Expects two digits, a space, three word characters, a space, four digits, a space, and
		// HH:mm, for example "05 Mar 2014 18:30".
		assertTrue(date.getText().toString(), date.getText().toString().matches("\\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d"));
	}

	@Test
	public void registeredUserSendsByButtonAndSeesComment() throws Exception {
		// dev-ayse is a device the server already knows as user ayse, so a send posts directly
		// without a sign-up prompt.
		device("dev-ayse");
		Harness.startMain();
		Forum f = openForum(MID);
		type(f, "Late winner coming");
		f.findViewById(R.id.btnGonder).performClick();
		assertTrue(Harness.waitFor(() -> rows(f).get(0).equals("ayse: Late winner coming"), 10000));
		assertEquals("kemal: Who scores next?", rows(f).get(1));
		// A successful send clears the input and starts no other activity.
		assertEquals("", text(f, R.id.txMessage));
		assertNull(shadowOf(f).getNextStartedActivity());
	}

	@Test
	public void counterCountsDownAndStopsAtTheLimit() throws Exception {
		device("dev-ayse");
		Harness.startMain();
		Forum f = openForum(MID);
		type(f, "Goal!");
		// The counter shows 140 minus the text length: "Goal!" has 5 characters, so it reads 135.
		assertEquals("135", text(f, R.id.txCount));
		StringBuilder s = new StringBuilder();
		for (int k = 0; k < 150; k++)
			s.append('x');
		// 150 characters are typed but only 140 are kept, so the counter bottoms out at 0 rather
		// than going negative.
		type(f, s.toString());
		assertEquals(140, text(f, R.id.txMessage).length());
		assertEquals("0", text(f, R.id.txCount));
	}

	@Test
	public void pullToRefreshAddsAnotherDevicesPostOnTop() throws Exception {
		Harness.startMain();
		Forum f = openForum(MID);
		// Posts as another device straight to the forum endpoint, so the open Forum knows nothing
		// of the new post until it refreshes.
		call("http://forum-server.example/mobile/forum.php?id=" + MID + "&yorum=" + URLEncoder.encode("From the stands", "UTF-8") + "&kulkod=ayse&code=dev-ayse");
		// A downward drag from y=5 to y=600 starting at the list top is what triggers
		// pull-to-refresh.
		drag(list(f), 5, 600);
		assertTrue(Harness.waitFor(() -> rows(f).get(0).equals("ayse: From the stands"), 10000));
		assertEquals("kemal: Who scores next?", rows(f).get(1));
		// 10 comments from the first page plus the 1 new post gives 11. The minus one removes the
		// list's extra adapter entry.
		assertEquals(11, list(f).getAdapter().getCount() - 1);
		// A completed refresh sets the pull header's timestamp label.
		assertTrue(text(f, R.id.pull_to_refresh_updated_at).startsWith("Last Updated: "));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		Harness.startMain();
		Forum f = openForum(MID);
		ListView l = list(f);
		assertEquals(10, l.getAdapter().getCount() - 1);
		// Typing a draft first lets the last assertion check that a page load leaves the input
		// untouched.
		type(f, "Draft");
		// Drags upward from near the bottom, up to 20 times, stopping as soon as the count moves
		// away from 10. settle gives each drag time to trigger a load.
		for (int k = 0; k < 20 && l.getAdapter().getCount() - 1 == 10; k++) {
			drag(l, l.getHeight() - 10, 10);
			Harness.settle(100);
		}
		// The second page brings the total to 12 comments.
		assertTrue(Harness.waitFor(() -> l.getAdapter().getCount() - 1 == 12, 10000));
		// Five more drags confirm nothing is loaded past the end: the oldest post stays last and
		// the count stays 12.
		for (int k = 0; k < 5; k++) {
			drag(l, l.getHeight() - 10, 10);
			Harness.settle(100);
		}
		assertEquals("kemal: Northbridge to win it, 2-0.", rows(f).get(rows(f).size() - 1));
		assertEquals(12, l.getAdapter().getCount() - 1);
		// a page load leaves the comment being typed alone
		assertEquals("Draft", text(f, R.id.txMessage));
	}

	@Test
	public void unregisteredUserIsAskedAndThenGetsTheNameScreen() throws Exception {
		// No device code is set here, so the server has no user for this device and the send must
		// ask before posting.
		Harness.startMain();
		Forum f = openForum(MID);
		type(f, "Hello");
		f.findViewById(R.id.btnGonder).performClick();
		// The question is opened for a result. Its answer comes back only when the test relays it
		// with receiveResult below.
		ShadowActivity.IntentForResult ask = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(MessageBox.class.getName(), ask.intent.getComponent().getClassName());
		MessageBox box = Robolectric.buildActivity(MessageBox.class, ask.intent).setup().get();
		assertEquals("You need to sign up to comment in the forum. Sign up now?", text(box, R.id.txText));
		assertEquals("Yes", text(box, R.id.btnTamam));
		box.findViewById(R.id.btnTamam).performClick();
		assertTrue(box.isFinishing());
		// Hands the box's result code and intent back to Forum, as Android would when the box
		// finishes. Forum then opens the name form.
		shadowOf(f).receiveResult(ask.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
		assertEquals(ForumUserDef.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		// Answering the prompt leaves the loaded comments as they were.
		assertEquals(10, list(f).getAdapter().getCount() - 1);
	}

	@Test
	public void userWithNoStoredStateIsAskedToSignUp() throws Exception {
		Harness.startMain();
		// a start-up reply without "usr" stores no useractive
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("useractive").commit();
		Forum f = openForum(MID);
		type(f, "Hello");
		f.findViewById(R.id.btnGonder).performClick();
		assertEquals(MessageBox.class.getName(), shadowOf(f).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void registerNameThenTakenNameIsRefused() throws Exception {
		Harness.startMain();
		ForumUserDef u = Robolectric.buildActivity(ForumUserDef.class).setup().get();
		assertEquals("Forum User Name", text(u, R.id.txHeader));
		((EditText) u.findViewById(R.id.txKulAdi)).setText("deniz");
		((EditText) u.findViewById(R.id.txEPosta)).setText("deniz@mail.example");
		// Registration answers asynchronously, so the test waits for the activation box to be
		// started for a result.
		u.findViewById(R.id.btnTamam).performClick();
		assertTrue(Harness.waitFor(() -> shadowOf(u).peekNextStartedActivityForResult() != null, 10000));
		ShadowActivity.IntentForResult ok = shadowOf(u).getNextStartedActivityForResult();
		// the started-activity list is shared; take the activation box off it too, so the wait below sees u2's reply
		shadowOf(u).getNextStartedActivity();
		MessageBox box = Robolectric.buildActivity(MessageBox.class, ok.intent).setup().get();
		assertEquals("An activation e-mail has been sent for your user name.", text(box, R.id.txText));
		assertEquals("deniz", PreferenceManager.getDefaultSharedPreferences(u).getString("forumusername", ""));
		// Right after sign-up the stored state is 0. Elsewhere in these tests 1 goes with an
		// activated name and 2 with a disabled one.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(u).getInt("useractive", -1));
		box.findViewById(R.id.btnTamam).performClick();
		shadowOf(u).receiveResult(ok.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
		// Confirming the activation box closes the form as well.
		assertTrue(u.isFinishing());

		ForumUserDef u2 = Robolectric.buildActivity(ForumUserDef.class).setup().get();
		((EditText) u2.findViewById(R.id.txKulAdi)).setText("Ayse");
		((EditText) u2.findViewById(R.id.txEPosta)).setText("me@mail.example");
		u2.findViewById(R.id.btnTamam).performClick();
		assertTrue(Harness.waitFor(() -> shadowOf(u2).peekNextStartedActivity() != null, 10000));
		box = Robolectric.buildActivity(MessageBox.class, shadowOf(u2).getNextStartedActivity()).setup().get();
		// The refusal comes back as a plain started activity, not one started for a result. The
		// name stored from the first sign-up is kept.
		assertEquals("The user name Ayse is already taken. Please enter another one.", text(box, R.id.txText));
		assertEquals("deniz", PreferenceManager.getDefaultSharedPreferences(u2).getString("forumusername", ""));
		// the form stays open for another name, as the message asks
		assertFalse(u2.isFinishing());
	}

	@Test
	public void offlineOpenWithStoredNameLoadsCommentsOnRetry() throws Exception {
		device("dev-ayse");
		Harness.startMain();
		// The current NetworkInfo is saved before it is cleared, so the test can later put the
		// same connection back.
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		net.setActiveNetworkInfo(null);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Forum.class);
		i.putExtra("mac", new JSONObject(det(MID)).getJSONObject("details").toString());
		Forum f = Robolectric.buildActivity(Forum.class, i).setup().get();
		// With no active network, opening Forum shows an AlertDialog asking to retry instead of
		// loading.
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Try again?", shadowOf(dlg).getMessage().toString());
		net.setActiveNetworkInfo(online);
		// Clicking the positive button after restoring the network loads the first page as usual.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Harness.waitFor(() -> !rows(f).isEmpty(), 10000));
		assertEquals("kemal: Who scores next?", rows(f).get(0));
	}

	@Test
	public void notActivatedAndDisabledNamesAreToldWhyTheyCannotPost() throws Exception {
		device("dev-mert");
		Harness.startMain();
		Forum f = openForum(MID);
		type(f, "Let me in");
		f.findViewById(R.id.btnGonder).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(f).getNextStartedActivityForResult();
		// For a name that is not yet active, the send opens the question for a result under
		// request code 1000.
		assertEquals("Your user name is not activated yet. Sign up with another user name?", ask.intent.getStringExtra("text"));
		assertEquals(1000, ask.requestCode);

		// a name stored as enabled that the server has since disabled
		PreferenceManager.getDefaultSharedPreferences(f).edit().putString("forumusername", "kemal").putInt("useractive", 1).commit();
		Forum g = openForum(MID);
		// A stored 1 is replaced by 2 once the stored name is checked against the server on open.
		// The test waits for that before sending.
		assertTrue(Harness.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(g).getInt("useractive", -1) == 2, 5000));
		type(g, "Still here");
		g.findViewById(R.id.btnGonder).performClick();
		Intent told = shadowOf(g).getNextStartedActivity();
		assertEquals("Your user name has been disabled.", told.getStringExtra("text"));
		// The disabled notice is opened with vazgecGoster false, the loading layout is hidden
		// again, and the list is left as it was.
		assertFalse(told.getBooleanExtra("vazgecGoster", true));
		assertEquals(View.GONE, g.findViewById(R.id.lytLoading).getVisibility());
		assertEquals("kemal: Who scores next?", rows(g).get(0));
	}

	@Test
	public void storedNameIsCheckedSoAnActivatedNameCanPost() throws Exception {
		// registered earlier on this device with a name that needs encoding, then activated from the mail
		call("http://api-server.example/set.php?type=UN&name=Deniz+Kaya&mail=deniz%40mail.example&code=null");
		// The set.php call above used code=null, which matches the device key String.valueOf gives
		// for an unset ANDROID_ID. Main starts only after that registration exists.
		Harness.startMain();
		call("http://api-server.example/activate.php?name=Deniz+Kaya");
		Forum f = openForum(MID);
		// After activation by mail, the check on open turns the stored state to 1, which lets the
		// send go through.
		assertTrue(Harness.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(f).getInt("useractive", -1) == 1, 5000));
		type(f, "Activated at last");
		f.findViewById(R.id.btnGonder).performClick();
		// The posted row shows the name with its space, though the URLs above carry it encoded as
		// Deniz+Kaya.
		assertTrue(Harness.waitFor(() -> rows(f).get(0).equals("Deniz Kaya: Activated at last"), 10000));
	}

	@Test
	public void emptyTextSendsNothing() throws Exception {
		device("dev-ayse");
		Harness.startMain();
		Forum f = openForum(MID);
		List<String> before = rows(f);
		// Sending with an empty input must not show the loading layout, post anything or open any
		// prompt.
		f.findViewById(R.id.btnGonder).performClick();
		assertEquals(View.GONE, f.findViewById(R.id.lytLoading).getVisibility());
		// Waits half a second so any late reply would have changed the rows before they are
		// compared.
		Harness.settle(500);
		assertEquals(before, rows(f));
		assertNull(shadowOf(f).getNextStartedActivity());
	}
}
