/*
 * Robolectric tests that start MainActivity or Detail against the stub server and check which ad
 * view ends up visible. Each test sets MkkSystem.lng and, where needed, an ad reply through
 * StubServer.useAds before starting the app, then polls with Harness.waitFor until the expected
 * slot holds text containing "Ad". The helpers openMatch, web and texts find match rows, the
 * campaign WebView and shown text in the view tree.
 */
package com.norrorex.mkk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.norrorex.ls.R;
import com.norrorex.mkk.detail.Detail;
import com.norrorex.mkk.helper.MkkSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import stubs.server.StubServer;

/** The app's ad slots: the SDK banner and its AdMob fallback, the SDK interstitial in Detail, the campaign row. */
@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest {

	@Before
	public void setUp() throws Exception {
		// Called before each test, so each test starts from Harness.fresh() rather than from state
		// left by an earlier test.
		Harness.fresh();
	}

	@Test
	public void turkishMainScreenShowsTheSdkBanner() throws Exception {
		MkkSystem.lng = "TR";
		MainActivity act = Harness.startMain();
		View sAd = act.findViewById(R.id.sAd), vAd = act.findViewById(R.id.vAd);
		// The banner counts as shown only once it is visible and its subtree holds text containing
		// "Ad"; waitFor keeps polling this up to its 10000 limit.
		assertTrue("SDK banner shown", Harness.waitFor(() -> sAd.getVisibility() == View.VISIBLE && texts(sAd).contains("Ad"), 10000));
		assertEquals(View.GONE, vAd.getVisibility());
	}

	@Test
	public void manifestWithoutBannerFallsBackToAdMob() throws Exception {
		// With the "nobanner" reply and Turkish selected, the AdMob view is expected instead, and
		// the SDK banner must stay GONE.
		StubServer.useAds("nobanner");
		MkkSystem.lng = "TR";
		MainActivity act = Harness.startMain();
		View sAd = act.findViewById(R.id.sAd), vAd = act.findViewById(R.id.vAd);
		assertTrue("AdMob shown", Harness.waitFor(() -> vAd.getVisibility() == View.VISIBLE && texts(vAd).contains("Ad"), 10000));
		assertEquals(View.GONE, sAd.getVisibility());
	}

	@Test
	public void englishMainScreenShowsAdMob() throws Exception {
		// MkkSystem.lng keeps the value it has after setUp, and the test expects that value to
		// select AdMob rather than the SDK banner.
		MainActivity act = Harness.startMain();
		View sAd = act.findViewById(R.id.sAd), vAd = act.findViewById(R.id.vAd);
		assertTrue("AdMob shown", Harness.waitFor(() -> vAd.getVisibility() == View.VISIBLE && texts(vAd).contains("Ad"), 10000));
		assertEquals(View.GONE, sAd.getVisibility());
	}

	@Test
	public void secondDetailPastTheIntervalShowsTheSdkInterstitial() throws Exception {
		MkkSystem.lng = "TR";
		MainActivity act = Harness.startMain();
		Detail first = openMatch(act, 0);
		View sAd = first.findViewById(R.id.sAd);
		assertTrue("first detail: SDK banner", Harness.waitFor(() -> sAd.getVisibility() == View.VISIBLE, 10000));
		// The second detail's checks only prove something if neither a dialog nor an "ad
		// interstitial" request exists after the first detail.
		assertNull("no interstitial on the first detail", ShadowDialog.getLatestDialog());
		assertFalse(StubServer.adLog().contains("ad interstitial"));
		// The first Detail is finished before the second is opened, so only one Detail is live
		// when the interstitial is expected.
		first.finish();
		openMatch(act, 1);
		assertTrue("interstitial shown", Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		// The dialog's whole decor view must read exactly "Ad", so no other text may appear in it.
		assertEquals("Ad", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		assertTrue("from the SDK", StubServer.adLog().contains("ad interstitial"));
	}

	@Test
	public void campaignReplyShowsTheCampaignRowAndNoBanner() throws Exception {
		StubServer.useAds("campaign");
		MainActivity act = Harness.startMain();
		ExpandableListView list = (ExpandableListView) MainActivity.current.getView().findViewById(R.id.tbMatches);
		assertTrue("campaign row", Harness.waitFor(() -> web(list) != null, 5000));
		WebView web = web(list);
		// The campaign WebView must have loaded the URL held in MkkSystem.curadvurl.
		assertEquals(MkkSystem.curadvurl, shadowOf(web).getLastLoadedUrl());
		// Settling first gives a late banner time to appear, so the GONE checks cannot pass just
		// by running too early.
		Harness.settle(500);
		assertEquals(View.GONE, act.findViewById(R.id.sAd).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.vAd).getVisibility());
	}

	/** Clicks the n-th match row on the Current list and starts the Detail it asks for. */
	static Detail openMatch(Activity act, int n) throws Exception {
		ExpandableListView list = (ExpandableListView) MainActivity.current.getView().findViewById(R.id.tbMatches);
		int seen = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows without lblT1 (group headers) are skipped, so n counts match rows only and is
			// zero-based.
			if (row.findViewById(R.id.lblT1) != null && seen++ == n) {
				// Child indexes are relative to the first visible row, so the adapter position
				// adds getFirstVisiblePosition.
				int pos = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				// Robolectric only records the started intent; the Detail is then built and set up
				// from that intent by hand.
				Intent intent = shadowOf(act).getNextStartedActivity();
				assertEquals(Detail.class.getName(), intent.getComponent().getClassName());
				return Robolectric.buildActivity(Detail.class, intent).setup().get();
			}
		}
		// Reached when fewer than n+1 match rows are laid out.
		throw new AssertionError("no match row " + n);
	}

	/**
	 * Searches depth-first for the view with id curadv, returning null when no laid-out child has
	 * it.
	 */
	static WebView web(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v.getId() == R.id.curadv)
				return (WebView) v;
			// A WebView is itself a ViewGroup, so its own children are not searched.
			if (v instanceof ViewGroup && !(v instanceof WebView)) {
				WebView w = web((ViewGroup) v);
				if (w != null)
					return w;
			}
		}
		return null;
	}

	/**
	 * Joins the text of every TextView in the subtree with no separators, hidden ones included;
	 * other leaf views add nothing.
	 */
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}
}
