/*
 * Robolectric tests that call the SDK as an app would, against responses from StubServer. Before
 * each test, setUp resets Harness, starts a plain Activity and sets the app token. Feed tests
 * build a FeedManager over a 20-row ArrayAdapter and wait for the injection callback. Banner tests
 * fetch a Banner with BannerFetcher and put it in a BannerView. Jockey tests register the SDK's
 * handlers on FakeJockey and fire events as a page's script would. Each asynchronous step is
 * awaited with Harness.waitFor, given a condition and a timeout, before its results are asserted.
 */
package com.fentavik.seamless;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.fentavik.seamless.adapter.AdvertisementAdapter;
import com.fentavik.seamless.adapter.SeamlessAdapter;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.InstreamAdUtils;
import com.fentavik.seamless.listener.FeedListener;
import com.fentavik.seamless.lib.R;
import com.fentavik.seamless.model.Banner;
import com.fentavik.seamless.model.Device;
import com.fentavik.seamless.model.ImpressionObservable;
import com.fentavik.seamless.model.PlayerSource;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.mopub.mobileads.HtmlInterstitialWebView;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.util.BannerFetcher;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.JockeyUtil;
import com.fentavik.seamless.util.KeywordGenerator;
import com.fentavik.seamless.util.UnitConverter;
import com.fentavik.seamless.util.ViewImpressionObserver;
import com.fentavik.seamless.view.BannerView;
import com.fentavik.seamless.view.MaiaCardContainerView;
import com.google.gson.Gson;
import com.jockeyjs.Jockey;
import com.jockeyjs.JockeyHandler;
import com.norrorex.mkk.Harness;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import stubs.server.StubServer;

/** The SDK's entry points that no screen of the app uses yet, called as an app would. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

	Activity act;

	@Before
	public void setUp() throws Exception {
		Harness.fresh();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// Sets the shared token before any manifest request that a test starts.
		SeamlessConfig.setAppToken("mkk-demo-token", act);
	}

	/** A FeedManager over the app's 20-row list; answers go to got[0] (adapter), got[1] (click listener). */
	FeedManager feed(ListView list, Object[] got, List<Integer> injected, List<Integer> clicked) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 20; i++)
			rows.add("Row " + i);
		ArrayAdapter<String> own = new ArrayAdapter<>(act, android.R.layout.simple_list_item_1, rows);
		// Lets a test check whether the SDK handed back the app's own adapter unchanged.
		got[2] = own;
		// The manager is returned for tests such as maiaCardTakesTheCardBackground that call it
		// after build.
		return new FeedManager.Builder(act).entity("feed-sample").adapter(own).parentView(list)
				.onItemClickListener((p, v, pos, id) -> clicked.add(pos))
				.injectionListener(i -> injected.add(i))
				.listener(new FeedListener() {
					public void onAdLoad(ListAdapter a, AdapterView.OnItemClickListener l) {
						got[0] = a;
						got[1] = l;
					}

					// On failure there is no click listener, so got[1] stays null.
					public void onAdFailed(ListAdapter a) {
						got[0] = a;
					}
				}).build();
	}

	@Test
	public void feedPutsAdsAtTheManifestIndexesAndClicksReachTheAppsRow() throws Exception {
		ListView list = new ListView(act);
		act.setContentView(list);
		Object[] got = new Object[3];
		List<Integer> injected = new ArrayList<>(), clicked = new ArrayList<>();
		feed(list, got, injected, clicked);
		// The manifest's two ads sit at list indexes 3 and 8, so the adapter is used only after
		// both are injected.
		assertTrue("ads placed", Harness.waitFor(() -> injected.contains(3) && injected.contains(8), 10000));
		ListAdapter a = (ListAdapter) got[0];
		list.setAdapter(a);
		list.setOnItemClickListener((AdapterView.OnItemClickListener) got[1]);

		// 20 rows plus 2 ads gives 22.
		assertEquals(22, a.getCount());
		View maia = a.getView(3, null, list);
		assertNotNull(maia.findViewById(R.id.seamless_maia_container));
		assertEquals("Sponsored", ((TextView) maia.findViewById(R.id.maia_title)).getText().toString());
		assertTrue(((ViewGroup) a.getView(8, null, list)).getChildAt(0) instanceof MoPubView);
		// Positions 0 to 2 are rows 0 to 2 and 3 is the first ad, so 4 is Row 3. Positions 4 to 7
		// hold rows 3 to 6 and 8 is the second ad, so 9 is Row 7.
		assertEquals("Row 2", text(a.getView(2, null, list)));
		assertEquals("Row 3", text(a.getView(4, null, list)));
		assertEquals("Row 7", text(a.getView(9, null, list)));

		View row = a.getView(6, null, list);
		assertEquals("Row 5", text(row));
		// A click on list position 6 has to reach the app's listener as row 5, with the one ad
		// above it taken off.
		list.performItemClick(row, 6, a.getItemId(6));
		assertEquals(List.of(5), clicked);
	}

	@Test
	public void feedWithNoAdsHandsTheAppsAdapterBack() throws Exception {
		// Switches StubServer to its no-ads answer, so onAdFailed is the expected path.
		StubServer.useAds("noads");
		ListView list = new ListView(act);
		act.setContentView(list);
		Object[] got = new Object[3];
		feed(list, got, new ArrayList<>(), new ArrayList<>());
		assertTrue("adapter back", Harness.waitFor(() -> got[0] != null, 10000));
		// The very same adapter instance comes back, not a wrapper around it.
		assertSame(got[2], got[0]);
	}

	@Test
	public void playerManifestGivesAPlayerSourceWithItsTargeting() throws Exception {
		PlayerSource[] got = new PlayerSource[1];
		// The status argument is ignored, and only a non-null source ends the wait.
		InstreamAdUtils.newInstance().fetchLiveRailAdsAsynch(new OnJobDoneListener<PlayerSource>() {
			public void onJobDone(int status, PlayerSource s) {
				got[0] = s;
			}
		}, "player-sample", act);
		assertTrue("player source", Harness.waitFor(() -> got[0] != null, 10000));
		assertEquals("liverail", got[0].getType());
		assertEquals("demo-publisher", got[0].getPublisherID());
		assertEquals(1, got[0].getTargetList().size());
		assertEquals("passthrough", got[0].getTargetList().get(0).getType());
		assertEquals("video:live", got[0].getTargetList().get(0).getValue());
	}

	@Test
	public void surveyEventPostsToTheIntelligenceEndpoint() throws Exception {
		FakeJockey jockey = new FakeJockey();
		// Registers the SDK's Jockey handlers on FakeJockey, with a new interstitial web view as
		// the target of sends.
		JockeyUtil.setJockeyEvents(act, jockey, new HtmlInterstitialWebView(act));
		// fire parses the JSON with Gson, so answers arrives as a List and user as a nested Map,
		// as a page's script would send them.
		jockey.fire("sendSurvey", "{\"survey\": \"kits\", \"answers\": [\"home\", \"away\"], \"user\": {\"age\": \"30\"}}");
		assertTrue("survey posted", Harness.waitFor(() -> posted() != null, 10000));
		// Only the text after the first space is parsed, and the assertions check that the nested
		// array and object reach the posted body intact.
		JSONObject sent = new JSONObject(posted().substring(posted().indexOf(' ') + 1));
		assertEquals("kits", sent.getString("survey"));
		assertEquals("away", sent.getJSONArray("answers").getString(1));
		assertEquals("30", sent.getJSONObject("user").getString("age"));
	}

	@Test
	public void fetchedBannerShowsInABannerView() throws Exception {
		Banner banner = fetchBanner("mma-banner");
		assertTrue(banner.getImpressionUrls().contains("http://ads.mopub.com/m/imp?id=mma-banner&t=html"));
		BannerView view = new BannerView(act);
		act.setContentView(view);
		view.setBanner(banner);
		WebView web = (WebView) view.getChildAt(0);
		// Reads the HTML that the BannerView loaded, through Robolectric's shadow of the WebView.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Live Score - every goal as it happens"));
		assertFalse(html, html.contains("urls[i++]"));
	}

	@Test
	public void impressionCountsOnlyAfterTheInterval() throws Exception {
		Banner banner = fetchBanner("mma-banner");
		BannerView view = new BannerView(act);
		act.setContentView(view);
		List<ImpressionObservable> seen = new ArrayList<>();
		long start = System.currentTimeMillis();
		// The observer's callback adds each reported ad to seen.
		view.setBanner(banner, ViewImpressionObserver.newInstance((o, v) -> seen.add(o)));
		// 600 ms of looper time is short of the 1000 ms the next assertion allows, so nothing may
		// be reported yet unless a full second of wall time has passed.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertTrue("too soon", seen.isEmpty() || System.currentTimeMillis() - start >= 1000);
		// Advances the looper 100 ms on each poll until the impression is reported or 5 seconds
		// pass.
		assertTrue("impression", Harness.waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return !seen.isEmpty();
		}, 5000));
		assertSame(banner, seen.get(0));
	}

	@Test
	public void maiaCardTakesTheCardBackground() throws Exception {
		ListView list = new ListView(act);
		act.setContentView(list);
		Object[] got = new Object[3];
		List<Integer> injected = new ArrayList<>();
		FeedManager fm = feed(list, got, injected, new ArrayList<>());
		// Set after build and before the ads are waited for, and the card still has to show it.
		fm.setCardBackgroundID(com.norrorex.ls.R.color.main_dark);
		assertTrue("maia placed", Harness.waitFor(() -> injected.contains(3), 10000));
		list.setAdapter((ListAdapter) got[0]);
		MaiaCardContainerView card = card(list);
		assertNotNull(card);
		assertEquals(act.getResources().getColor(com.norrorex.ls.R.color.main_dark), ((ColorDrawable) card.getBackground()).getColor());
	}

	@Test
	public void notInstalledSharesReportFalseAndMailGetsARecipientArray() throws Exception {
		FakeJockey jockey = new FakeJockey();
		JockeyUtil.setJockeyEvents(act, jockey, new HtmlInterstitialWebView(act));
		jockey.fire("composeTwit", "{\"text\": \"Goal!\"}");
		jockey.fire("composeWhatsapp", "{\"text\": \"Goal!\"}");
		// With neither share app installed, each compose event answers with status false, in
		// firing order.
		assertEquals("twitterStatus false", jockey.sent.get(0));
		assertEquals("whatsappStatus false", jockey.sent.get(1));

		// A single recipient string has to become a one-element array, because EXTRA_EMAIL takes a
		// String array.
		jockey.fire("composeEmail", "{\"recipients\": \"fan@example.com\", \"subject\": \"Match\", \"body\": \"Tonight\"}");
		// The mail intent is wrapped in a chooser and read back from its EXTRA_INTENT.
		Intent chooser = shadowOf(act).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"fan@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void smsEventWithOneEntryOpensTheComposer() throws Exception {
		FakeJockey jockey = new FakeJockey();
		JockeyUtil.setJockeyEvents(act, jockey, new HtmlInterstitialWebView(act));
		jockey.fire("composeSms", "{\"number\": \"5551234\"}");
		assertEquals("smsto:5551234", shadowOf(act).getNextStartedActivity().getDataString());
	}

	@Test
	public void smsEventWithAFlagValueOpensTheComposer() throws Exception {
		FakeJockey jockey = new FakeJockey();
		JockeyUtil.setJockeyEvents(act, jockey, new HtmlInterstitialWebView(act));
		// An extra boolean field next to the number must not stop the composer, and the text
		// becomes sms_body.
		jockey.fire("composeSms", "{\"number\": \"5551234\", \"silent\": true, \"text\": \"Goal!\"}");
		assertEquals("Goal!", shadowOf(act).getNextStartedActivity().getStringExtra("sms_body"));
	}

	@Test
	public void replacedBannerCountsNoImpression() throws Exception {
		Banner first = fetchBanner("mma-banner"), second = fetchBanner("mma-banner");
		BannerView view = new BannerView(act);
		act.setContentView(view);
		List<ImpressionObservable> seen = new ArrayList<>();
		view.setBanner(first, ViewImpressionObserver.newInstance((o, v) -> seen.add(o)));
		// Replacing the banner before its interval ends must stop the first banner from being
		// counted.
		view.setBanner(second, ViewImpressionObserver.newInstance((o, v) -> seen.add(o)));
		assertTrue("impression", Harness.waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return seen.contains(second);
		}, 5000));
		// A further second of looper time lets any timer still pending for the first banner fire
		// before the check.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertFalse(seen.contains(first));
	}

	@Test
	public void twoAdsAtOneIndexLeaveTheLastFeedRowInReach() throws Exception {
		ArrayAdapter<String> own = new ArrayAdapter<>(act, android.R.layout.simple_list_item_1, List.of("Row 0", "Row 1", "Row 2"));
		// The count of 4 shows that only one of the two ads at index 1 takes a slot, so position 3
		// is still the last row.
		SeamlessAdapter a = new SeamlessAdapter(own, ads("{\"type\": \"native\", \"index\": 1}", "{\"type\": \"native\", \"index\": 1}"));
		assertEquals(4, a.getCount());
		assertEquals("Row 2", text(a.getView(3, null, new ListView(act))));
	}

	@Test
	public void maiaSlotsInATwoColumnGridReuseTheirEmptyFrame() throws Exception {
		GridView grid = new GridView(act);
		grid.setNumColumns(2);
		// Measured at 480 by 800, so the grid has its column layout before any view is requested.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		AdvertisementAdapter a = ads("{\"type\": \"maia\", \"index\": 0}", "{\"type\": \"maia\", \"index\": 4}");
		// Position 1 is requested with position 0's view as convertView and has to come back with
		// no children.
		View empty = a.getView(0, null, grid);
		assertEquals(0, ((ViewGroup) a.getView(1, empty, grid)).getChildCount());
	}

	@Test
	public void bannerInAnEmptyGridShowsItsAd() throws Exception {
		AdvertisementAdapter a = ads("{\"type\": \"mma\", \"index\": 0, \"size\": \"320x50\"}");
		// Even an unmeasured grid has to get the MoPubView inside the ad's frame.
		assertTrue(((ViewGroup) a.getView(0, null, new GridView(act))).getChildAt(0) instanceof MoPubView);
	}

	@Test
	public void freeStoragePercentTargetComparesPercents() throws Exception {
		Target t = Target.fromJson(new JSONObject("{\"type\": \"strgfreepcgt\", \"value\": \"1\"}"));
		assertEquals("strgfreepcgt_1:1", new KeywordGenerator().generate(act, t, new Device()));
	}

	@Test
	public void unknownGsmSignalIsNotStored() throws Exception {
		// Cleared first because currentSignalStrength is static and keeps its value between tests.
		Device.currentSignalStrength = "";
		new Device().getCurrentSignalStrength(act);
		// A SignalStrength built with no arguments gives unknown readings; once the looper
		// delivers it, the stored value has to stay empty.
		shadowOf(act.getSystemService(TelephonyManager.class)).setSignalStrength(ReflectionHelpers.callConstructor(SignalStrength.class));
		ShadowLooper.idleMainLooper();
		assertEquals("", Device.currentSignalStrength);
	}

	/** A loaded ad adapter over manifest entries; an mma entry holds a MoPubView. */
	AdvertisementAdapter ads(String... json) throws Exception {
		List<InstreamAdModel> models = new ArrayList<>();
		for (String j : json) {
			InstreamAdModel m = new InstreamAdModel(new JSONObject(j));
			// Marked loaded by hand, so the adapter shows the entries without any network fetch.
			m.setLoaded(true);
			if (m.getType() == InstreamAdModel.ADTYPE.MMA)
				m.setAdvertisement(new MoPubView(act));
			models.add(m);
		}
		// The impression observer does nothing, because these tests look only at views.
		return new AdvertisementAdapter(models, new CustomizationHelper(act), new UnitConverter(), ViewImpressionObserver.newInstance((o, v) -> {}));
	}

	/** The intelligence endpoint's log entry: its host and path, a space, the body posted. */
	static String posted() {
		// Returns the first matching entry in log order, or null until one has been posted.
		for (String e : StubServer.adLog())
			if (e.startsWith("intelligence.adservice.example/ "))
				return e;
		return null;
	}

	Banner fetchBanner(String unit) throws Exception {
		Banner[] got = new Banner[1];
		// Status is ignored, and only a non-null banner ends the wait.
		new BannerFetcher().fetchAsync(act, unit, null, new OnJobDoneListener<Banner>() {
			public void onJobDone(int status, Banner b) {
				got[0] = b;
			}
		});
		assertTrue("banner fetched", Harness.waitFor(() -> got[0] != null, 10000));
		return got[0];
	}

	/** The first MAIA card the list shows, after laying the list out. */
	MaiaCardContainerView card(ListView list) throws Exception {
		MaiaCardContainerView[] c = new MaiaCardContainerView[1];
		Harness.waitFor(() -> {
			// Measures and lays out again on each poll, since list children exist only after
			// layout and the ad may arrive between polls.
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 2000);
			c[0] = find(list, MaiaCardContainerView.class);
			return c[0] != null;
		}, 5000);
		return c[0];
	}

	/**
	 * Depth-first search: the view itself first, then each child in order; null when nothing
	 * matches.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** A Jockey as a web page's script drives it: events come in as parsed JSON, sends are recorded as "type status". */
	static class FakeJockey implements Jockey {
		final Map<String, JockeyHandler> handlers = new HashMap<>();
		final List<String> sent = new ArrayList<>();

		/**
		 * One handler per event type; a later call for the same type replaces the earlier handler.
		 */
		public void on(String type, JockeyHandler handler) {
			handlers.put(type, handler);
		}

		public void send(String type, WebView toWebView, Object withPayload) {
			// Casts the payload to Map and records its status entry, for example "twitterStatus
			// false".
			sent.add(type + " " + ((Map<?, ?>) withPayload).get("status"));
		}

		@SuppressWarnings("unchecked")
		void fire(String type, String json) throws Exception {
			// doPerform is reached by reflection with setAccessible. For a type that was never
			// registered, handlers.get returns null and invoke throws.
			Method m = JockeyHandler.class.getDeclaredMethod("doPerform", Map.class);
			m.setAccessible(true);
			m.invoke(handlers.get(type), new Gson().fromJson(json, Map.class));
		}
	}
}
