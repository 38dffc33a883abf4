/*
 * Tests the Search screen opened from the Current tab: open() starts MainActivity, clicks
 * btnSearch and builds Search from the recorded intent. Queries by team name or match code go to
 * the StubServer through the keyboard's search action or btnStartSearch, and found() treats
 * results as shown once txSonuc is GONE and the list has children. The h2000dp qualifier gives a
 * tall screen so result rows are laid out, and FavoriteTest helpers read rows, lines and star
 * icons.
 */
package com.norrorex.mkk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.detail.Detail;
import com.norrorex.mkk.helper.MkkSystem;

import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchTest {

	@Before
	public void setUp() throws Exception {
		Harness.fresh();
	}

	/** Search as opened from the Current tab's search button. */
	static Search open() throws Exception {
		MainActivity act = Harness.startMain();
		MainActivity.current.getView().findViewById(R.id.btnSearch).performClick();
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(Search.class.getName(), i.getComponent().getClassName());
		// Robolectric only records startActivity, so Search is built by hand from that intent.
		return Robolectric.buildActivity(Search.class, i).setup().get();
	}

	static ExpandableListView list(Search s) {
		return (ExpandableListView) s.findViewById(R.id.tbMatches);
	}

	static boolean found(Search s) {
		return s.findViewById(R.id.txSonuc).getVisibility() == View.GONE && list(s).getChildCount() > 0;
	}

	@Test
	public void teamNameByImeActionListsMatchesByLeagueAndOpensOne() throws Exception {
		Search s = open();
		EditText tx = (EditText) s.findViewById(R.id.txMessage);
		tx.setText("eastham");
		// The keyboard's search action runs the query without tapping btnStartSearch.
		tx.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Harness.waitFor(() -> found(s), 5000));
		Harness.settle(100);
		ExpandableListView l = list(s);
		// Eastham Rovers plays 1001 in the league today and 1019 in the cup yesterday.
		assertEquals(List.of("#FA Cup", "Eastham Rovers", "#Premier League", "Northbridge FC"), FavoriteTest.lines(l));

		View r = FavoriteTest.row(l, "Northbridge FC");
		// The adapter position is the child index plus the first visible position, the value a
		// real tap passes.
		l.performItemClick(r, l.indexOfChild(r) + l.getFirstVisiblePosition(), 0);
		// The detail is fetched in the background: the tap returns before the reply.
		assertNull(shadowOf(s).peekNextStartedActivity());
		assertTrue(Harness.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null, 5000));
		Intent det = shadowOf(s).getNextStartedActivity();
		assertEquals(Detail.class.getName(), det.getComponent().getClassName());
		// The reply is handed to Detail in the detstr extra, which must name match 1001.
		assertTrue(det.getStringExtra("detstr").contains("\"id\":\"1001\""));
	}

	@Test
	public void tournamentWithoutCodeShowsPlainIcon() throws Exception {
		Search s = open();
		((EditText) s.findViewById(R.id.txMessage)).setText("101");
		s.findViewById(R.id.btnStartSearch).performClick();
		assertTrue(Harness.waitFor(() -> found(s), 5000));
		// The same result as if the server had sent the match without its tournament code.
		TreeMap<Object, Object> m = new TreeMap<>();
		// replaceAll keeps each key up to and including its '#' and drops the rest, so the adapter
		// sees keys without a tournament code.
		for (Object k : s.cMap.keySet())
			m.put(((String) k).replaceAll("#.*", "#"), s.cMap.get(k));
		s.cMap = m;
		s.adapter.notifyDataSetChanged();
		Harness.settle(100);
		assertEquals(List.of("#Premier League", "Northbridge FC"), FavoriteTest.lines(list(s)));
		ImageView icon = (ImageView) list(s).getChildAt(0).findViewById(R.id.imgHeader);
		// With no code the header icon falls back to drawable b10.
		assertEquals(R.drawable.b10, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void starInResultsOpensFavouriteMenu() throws Exception {
		Search s = open();
		((EditText) s.findViewById(R.id.txMessage)).setText("101");
		s.findViewById(R.id.btnStartSearch).performClick();
		assertTrue(Harness.waitFor(() -> found(s), 5000));
		Harness.settle(100);
		View r = FavoriteTest.row(list(s), "Northbridge FC");
		// The star starts as favorite; choosing the menu entry must turn it to favorite_on and add
		// "101-1001" to FavMacIds.
		assertEquals(R.drawable.favorite, FavoriteTest.star(r));
		r.findViewById(R.id.vFav).performClick();
		FavoriteTest.choose(s, "Add Match to Favourites");
		assertTrue(Harness.waitFor(() -> FavoriteTest.star(FavoriteTest.row(list(s), "Northbridge FC")) == R.drawable.favorite_on, 5000));
		assertTrue(MkkSystem.FavMacIds.contains("101-1001"));
	}

	@Test
	public void emptyTextAsksForInputUnknownFindsNothingCloseReturns() throws Exception {
		Search s = open();
		TextView sonuc = (TextView) s.findViewById(R.id.txSonuc);
		((EditText) s.findViewById(R.id.txMessage)).setText("   ");
		s.findViewById(R.id.btnStartSearch).performClick();
		Harness.settle(300);
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txToast);
		assertEquals("Please enter team name or match code.", toast.getText().toString());
		assertEquals("Enter a team name or match code.", sonuc.getText().toString());

		((EditText) s.findViewById(R.id.txMessage)).setText("zzz");
		// An unknown term reaches the server and ends with "No matches found" shown in txSonuc.
		s.findViewById(R.id.btnStartSearch).performClick();
		assertTrue(Harness.waitFor(() -> sonuc.getText().toString().equals("No matches found"), 5000));
		assertEquals(View.VISIBLE, sonuc.getVisibility());

		// btnCloseSearch finishes Search.
		s.findViewById(R.id.btnCloseSearch).performClick();
		assertTrue(s.isFinishing());
	}
}
