/*
 * Tests of MkkSystem's static state after DataGuncelle applies the get.php start-up reply: the
 * football and basketball lists, the favourites, the text dictionary and madkey. Also tests
 * MacOraniTuttu on handicap and total-goals bets for a 1-1 match.
 */
package com.norrorex.mkk.helper;

import static org.junit.Assert.*;

import com.norrorex.mkk.Harness;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class MkkSystemTest {

	@Before
	public void setUp() throws Exception {
		Harness.fresh();
	}

	@Test
	public void startUpReplyFillsListsFavouritesAndDictionary() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String reply = Utility.GetSyncDataFromServer(ctx, "get.php", false);
		MkkSystem.DataGuncelle(new JSONObject(reply), ctx);

		assertFalse(MkkSystem.FootballList.isEmpty());
		assertFalse(MkkSystem.BasketballList.isEmpty());
		// Each match is checked to be filed under its type: tp 1 in FootballList and tp 2 in
		// BasketballList.
		for (JSONObject m : MkkSystem.FootballList.values())
			assertEquals(1, m.getInt("tp"));
		for (JSONObject m : MkkSystem.BasketballList.values())
			assertEquals(2, m.getInt("tp"));
		// A fresh device has marked nothing, so both favourite sets come back empty, not null.
		assertTrue(MkkSystem.FavTeamIds.isEmpty());
		assertTrue(MkkSystem.FavMacIds.isEmpty());
		assertEquals("Yesterday", MkkSystem.GetText("Dün"));
		assertNotNull(MkkSystem.madkey);
	}

	@Test
	public void firstReplyWithoutDictionaryStillAppliesItsMatches() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		JSONObject data = new JSONObject(Utility.GetSyncDataFromServer(ctx, "get.php", false));
		data.remove("dctdata");
		MkkSystem.DataGuncelle(data, ctx);
		assertFalse(MkkSystem.FootballList.isEmpty());
		// Without dctdata the matches still load, and GetText returns its key unchanged.
		assertEquals("Dün", MkkSystem.GetText("Dün"));
	}

	@Test
	public void handicapAndAtLeastGoalsBets() throws Exception {
		// ms is the final score; 1-1 makes two goals in total.
		JSONObject mac = new JSONObject().put("ms", "1-1").put("iy", "0-0");
		assertTrue("-1 on the first side: 1-2", MkkSystem.MacOraniTuttu(mac, "HS2", "-1"));
		assertTrue("+1 on the first side: 2-1", MkkSystem.MacOraniTuttu(mac, "HS1", "1"));
		// Two goals in total meet TG+2 but fall short of TG+3.
		assertTrue(MkkSystem.MacOraniTuttu(mac, "TG+2", ""));
		assertFalse(MkkSystem.MacOraniTuttu(mac, "TG+3", ""));
	}
}
