/*
 * Robolectric tests for favourites: adding a match or a team from the Current list, removing and
 * bulk-deleting on the Favourites tab, row rebinding, pick colouring and opening a match.
 * Favourites are either added through the UI or placed on the stub server with seed before the app
 * starts; the Favourites tab is then opened and read. The h2000dp qualifier gives a screen tall
 * enough for every row to be laid out, so row and lines can search the list's children directly.
 * Favourite menus open a SelectionList for result, which choose builds, clicks and answers back by
 * hand.
 */
package com.norrorex.mkk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.detail.Detail;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.SelectionList;
import com.norrorex.mkk.helper.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FavoriteTest {

	@Before
	public void setUp() throws Exception {
		Harness.fresh();
	}

	/** The laid-out row of list whose first team reads t1 (group headers hold no lblT1), or null. */
	public static View row(ExpandableListView list, String t1) {
		// Only laid-out children are searched; the null result lets waitFor poll for a row to
		// disappear.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.lblT1);
			if (t != null && t.getText().toString().equals(t1))
				return list.getChildAt(i);
		}
		return null;
	}

	/** What the list shows, header and first team per line, e.g. "#Matches You Follow", "Northbridge FC". */
	public static List<String> lines(ExpandableListView list) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.lblT1);
			// A child without lblT1 is taken as a header, and its lblHeader text is prefixed with
			// "#".
			r.add(t != null ? t.getText().toString() : "#" + ((TextView) list.getChildAt(i).findViewById(R.id.lblHeader)).getText());
		}
		return r;
	}

	/** Picks the entry reading text in the SelectionList that from started, and hands its result back to from. */
	static void choose(Activity from, String text) throws Exception {
		IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(SelectionList.class.getName(), req.intent.getComponent().getClassName());
		SelectionList sel = Robolectric.buildActivity(SelectionList.class, req.intent).setup().get();
		// Waits briefly so the SelectionList's rows exist before its children are read.
		Harness.settle(50);
		ListView items = (ListView) sel.findViewById(R.id.tbItems);
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < items.getChildCount(); i++) {
			String s = ((TextView) items.getChildAt(i).findViewById(R.id.txItem)).getText().toString();
			seen.add(s);
			if (s.equals(text)) {
				items.performItemClick(items.getChildAt(i), i, 0);
				// Clicking an entry must finish the SelectionList. Its result code and intent are
				// then passed back to from by hand, because Robolectric does not deliver them.
				assertTrue(sel.isFinishing());
				shadowOf(from).receiveResult(req.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
				return;
			}
		}
		// Lists every entry seen when text is not among them.
		fail(text + " not in " + seen);
	}

	static ExpandableListView currentList() {
		return (ExpandableListView) MainActivity.current.getView().findViewById(R.id.tbMatches);
	}

	static ExpandableListView openFavorites(MainActivity act) throws Exception {
		((ViewGroup) act.findViewById(R.id.lnTabs)).getChildAt(1).performClick();
		// Tab child 1 opens Favourites. The wait ends once the fragment exists and FollowList is
		// filled, and settle then lets the list lay out.
		assertTrue(Harness.waitFor(() -> MainActivity.favorite != null && MainActivity.favorite.FollowList != null, 10000));
		Harness.settle(100);
		return (ExpandableListView) MainActivity.favorite.getView().findViewById(R.id.tbMatches);
	}

	/** Favourites as the server holds them for this device before the app starts (as if added earlier). */
	static void seed(String query) {
		// Called before startMain, so the app finds these favourites already stored on the stub.
		Utility.GetSyncDataFromServer(RuntimeEnvironment.getApplication(), "set.php?" + query, false);
	}

	static int star(View row) {
		// Returns the resource id the star's drawable was created from, so tests compare it with
		// R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.ivFav)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void addMatchThenTeamFromCurrentShowsBothGroups() throws Exception {
		MainActivity act = Harness.startMain();
		ExpandableListView cur = currentList();
		// A match not yet followed shows the plain star.
		assertEquals(R.drawable.favorite, star(row(cur, "Northbridge FC")));

		row(cur, "Northbridge FC").findViewById(R.id.vFav).performClick();
		choose(act, "Add Match to Favourites");
		assertTrue(Harness.waitFor(() -> star(row(cur, "Northbridge FC")) == R.drawable.favorite_on, 5000));

		row(cur, "Kingsport City").findViewById(R.id.vFav).performClick();
		choose(act, "Add Ashford United to Favourites");
		// Following a team colours that row's lblT2 main_dark but leaves the match's star plain,
		// since only the team is followed.
		int dark = act.getResources().getColor(R.color.main_dark);
		assertTrue(Harness.waitFor(() -> ((TextView) row(cur, "Kingsport City").findViewById(R.id.lblT2)).getCurrentTextColor() == dark, 5000));
		assertEquals(R.drawable.favorite, star(row(cur, "Kingsport City")));

		ExpandableListView fav = openFavorites(act);
		// The followed match comes under the first header and the followed team's match under the
		// second.
		assertEquals(List.of("#Matches You Follow", "Northbridge FC", "#Your Favourite Teams' Matches", "Kingsport City"), lines(fav));
		assertEquals(dark, ((TextView) row(fav, "Kingsport City").findViewById(R.id.lblT2)).getCurrentTextColor());
	}

	@Test
	public void removeOneFromFavoritesTab() throws Exception {
		// mid takes a comma-separated list, so both matches are followed with one request.
		seed("type=FV&add=1&mid=1001,1010");
		MainActivity act = Harness.startMain();
		ExpandableListView fav = openFavorites(act);
		assertEquals(List.of("#Matches You Follow", "Northbridge FC", "Westmoor Town", "#Your Favourite Teams' Matches"), lines(fav));

		// On the Favourites tab the row's menu opens from vFavOdd rather than vFav.
		row(fav, "Westmoor Town").findViewById(R.id.vFavOdd).performClick();
		choose(act, "Remove Match from Favourites");
		assertTrue(Harness.waitFor(() -> row(fav, "Westmoor Town") == null, 5000));
		assertEquals(List.of("#Matches You Follow", "Northbridge FC", "#Your Favourite Teams' Matches"), lines(fav));
		assertEquals(List.of("101-1001"), MkkSystem.FavMacIds);
	}

	@Test
	public void deleteMenuRemovesFinishedThenAll() throws Exception {
		// 1006, 1018 and 1019 finished (dr 5, 9, 11), 1001 live, 1010 not started
		seed("type=FV&add=1&mid=1006,1018,1019,1001,1010");
		MainActivity act = Harness.startMain();
		ExpandableListView fav = openFavorites(act);
		// Two headers plus the five seeded matches.
		assertEquals(7, lines(fav).size());

		MainActivity.favorite.getView().findViewById(R.id.imgSil).performClick();
		choose(act, "Delete Finished Matches");
		// Four lines remain: the two headers with the live match and the not-started match.
		assertTrue(Harness.waitFor(() -> lines(fav).size() == 4, 5000));
		assertEquals(List.of("#Matches You Follow", "Northbridge FC", "Westmoor Town", "#Your Favourite Teams' Matches"), lines(fav));

		MainActivity.favorite.getView().findViewById(R.id.imgSil).performClick();
		choose(act, "Delete All Matches");
		// Only the two headers remain.
		assertTrue(Harness.waitFor(() -> lines(fav).size() == 2, 5000));
		assertTrue(MkkSystem.FavMacIds.isEmpty());
	}

	@Test
	public void deleteChosenBeforeTheListArrivesDeletesNothing() throws Exception {
		seed("type=FV&add=1&mid=1001");
		MainActivity act = Harness.startMain();
		((ViewGroup) act.findViewById(R.id.lnTabs)).getChildAt(1).performClick();
		// Runs the tab switch at once, so the Favourites view exists before the stub's list reply
		// is handled.
		act.getSupportFragmentManager().executePendingTransactions();
		// The list's reply has not been handled yet.
		MainActivity.favorite.getView().findViewById(R.id.imgSil).performClick();
		IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		// The result carrying selectedRef "200" is delivered directly, with no SelectionList
		// built.
		shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("selectedRef", "200"));
		// Once the list arrives, Northbridge FC must still be there: a delete chosen before the
		// list was loaded removes nothing.
		assertEquals(List.of("#Matches You Follow", "Northbridge FC", "#Your Favourite Teams' Matches"), lines(openFavorites(act)));
	}

	@Test
	public void cardCountClearsWhenTheRowIsBoundAgain() throws Exception {
		seed("type=FV&add=1&mid=1001");
		ExpandableListView fav = openFavorites(Harness.startMain());
		// Takes the stored JSON of the only followed match, so k1 can be changed without a server
		// reply.
		JSONObject mac = MainActivity.favorite.FollowList.getJSONObject(0);
		// The order 2 then 0 matters: binding with 0 after 2 checks that lblKr1 is hidden again
		// instead of keeping the earlier VISIBLE state.
		for (int k1 : new int[] { 2, 0 }) {
			mac.put("k1", k1);
			MainActivity.favorite.adapter.notifyDataSetChanged();
			Harness.settle(100);
			TextView kr = (TextView) row(fav, "Northbridge FC").findViewById(R.id.lblKr1);
			assertEquals(k1 == 2 ? View.VISIBLE : View.GONE, kr.getVisibility());
		}
	}

	@Test
	public void finishedFavouriteWithTotalGoalsPlusPickIsColoured() throws Exception {
		// Both ended 1-1 after 90 minutes yesterday: "TG+2" (two goals or more) won, "TG+3" lost.
		seed("type=FV&add=1&mid=1018&scm=TG%2B2");
		seed("type=FV&add=1&mid=1019&scm=TG%2B3");
		MainActivity act = Harness.startMain();
		ExpandableListView fav = openFavorites(act);
		TextView won = (TextView) row(fav, "Northbridge FC").findViewById(R.id.lblOddCode);
		TextView lost = (TextView) row(fav, "Eastham Rovers").findViewById(R.id.lblOddCode);
		assertEquals("TG+2", won.getText().toString());
		// A 1-1 result is two goals, so TG+2 is coloured match_green and TG+3 match_red.
		assertEquals(act.getResources().getColor(R.color.match_green), won.getCurrentTextColor());
		assertEquals(act.getResources().getColor(R.color.match_red), lost.getCurrentTextColor());
	}

	@Test
	public void rowOpensMatchDetail() throws Exception {
		seed("type=FV&add=1&mid=1001");
		MainActivity act = Harness.startMain();
		ExpandableListView fav = openFavorites(act);
		View r = row(fav, "Northbridge FC");
		// The click position is the child index plus the first visible position.
		fav.performItemClick(r, fav.indexOfChild(r) + fav.getFirstVisiblePosition(), 0);
		Intent det = shadowOf(act).getNextStartedActivity();
		assertEquals(Detail.class.getName(), det.getComponent().getClassName());
		// The Detail intent carries the match as JSON in detstr, and that JSON must include id
		// 1001.
		assertTrue(det.getStringExtra("detstr").contains("\"id\":\"1001\""));
	}
}
