/*
 * Robolectric tests of the social screens Timeline, Profile and PostView. They cover how Timeline
 * is reached from Main's tabs, text and video rows alternating in the list, like counts, profile
 * navigation, and the Profile header stretching on ParallaxScollListView. next() takes the most
 * recent started intent, checks its class and builds that activity from it, as Android would.
 * Screens are idled on the main looper after setup so their lists are laid out before rows are
 * read.
 */
package com.norrorex.mkk.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.Harness;
import com.norrorex.mkk.MainActivity;
import com.norrorex.mkk.helper.ParallaxScollListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	@Before
	public void setUp() throws Exception {
		Harness.fresh();
	}

	static Timeline timeline() {
		Timeline t = Robolectric.buildActivity(Timeline.class).setup().get();
		// Idling lets the list lay out its rows before the test reads them.
		ShadowLooper.idleMainLooper();
		return t;
	}

	/** The laid-out row of list for adapter position pos. */
	static View row(ListView list, int pos) {
		// ListView children are indexed from the first visible position, so pos is shifted by it.
		// The result is null when pos is not laid out.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The activity from started, checked to be of class c, started as Android would with its intent. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, i).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	@Test
	public void socialTabOpensTimelineOfTextAndVideoPosts() throws Exception {
		MainActivity main = Harness.startMain();
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.lnTabs);
		// The fifth tab is the one that starts Timeline.
		tabs.getChildAt(4).performClick();
		Timeline t = next(main, Timeline.class);

		ListView list = (ListView) t.findViewById(R.id.list);
		// The timeline holds 20 posts. The first, at position 0, is a text row, and the second is
		// a video row.
		assertEquals(20, list.getCount());
		View first = row(list, 0), second = row(list, 1);
		assertNull(first.findViewById(R.id.vVideo));
		assertNotNull(second.findViewById(R.id.vVideo));
		assertTrue(text(first, R.id.txUsername).startsWith("@"));
		assertTrue(text(first, R.id.txPost).endsWith("."));
	}

	@Test
	public void rowsKeepAlternatingWhileScrolling() throws Exception {
		ListView list = (ListView) timeline().findViewById(R.id.list);
		// Scrolls 100 px at a time until the last post is visible. After each step every laid-out
		// row is checked: odd positions must have vVideo and even ones must not, which also
		// catches a recycled row of the wrong type.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(100);
			ShadowLooper.idleMainLooper();
			for (int i = 0; i < list.getChildCount(); i++) {
				int pos = list.getFirstVisiblePosition() + i;
				assertEquals("video row at " + pos, pos % 2 == 1, list.getChildAt(i).findViewById(R.id.vVideo) != null);
			}
		}
	}

	@Test
	public void likeCountsUp() throws Exception {
		View post = row((ListView) timeline().findViewById(R.id.list), 0);
		// Two taps on vBegenSay must raise the shown count by exactly two.
		int n = Integer.parseInt(text(post, R.id.txBegenSay));
		post.findViewById(R.id.vBegenSay).performClick();
		post.findViewById(R.id.vBegenSay).performClick();
		assertEquals("" + (n + 2), text(post, R.id.txBegenSay));
	}

	@Test
	public void userNameOpensTheirProfile() throws Exception {
		Timeline t = timeline();
		View post = row((ListView) t.findViewById(R.id.list), 0);
		String name = text(post, R.id.txUsername);
		post.findViewById(R.id.txUsername).performClick();
		Profile p = next(t, Profile.class);

		ListView list = (ListView) p.findViewById(R.id.layout_listview);
		assertEquals(name, text(list.getChildAt(0), R.id.txUsername));
		assertFalse(text(list.getChildAt(0), R.id.txDescription).isEmpty());
		// 20 posts plus one header row. Child 0 is the header, with the name and description;
		// child 1 is the user's first post.
		assertEquals(20 + 1, list.getCount());
		assertEquals(name, text(list.getChildAt(1), R.id.txUsername));

		// Tapping the post's txFavSay also opens the poster's profile.
		post.findViewById(R.id.txFavSay).performClick();
		assertEquals(name, text(((ListView) next(t, Profile.class).findViewById(R.id.layout_listview)).getChildAt(0), R.id.txUsername));

		// btnProfil opens the profile of @excalibur.
		t.findViewById(R.id.btnProfil).performClick();
		Profile own = next(t, Profile.class);
		assertEquals("@excalibur", text(((ListView) own.findViewById(R.id.layout_listview)).getChildAt(0), R.id.txUsername));
	}

	@Test
	public void profileHeaderStretchesWhilePulledAndSettlesOnRelease() throws Exception {
		ActivityController<Profile> c = Robolectric.buildActivity(Profile.class, new Intent().putExtra("id", "@excalibur")).setup();
		// Window focus is delivered before the header height is read. The assertion below needs
		// that height to be positive.
		c.windowFocusChanged(true);
		ParallaxScollListView list = (ParallaxScollListView) c.get().findViewById(R.id.layout_listview);
		ImageView header = (ImageView) list.findViewById(R.id.layout_header_image);
		int h = header.getHeight();
		assertTrue(h > 0);

		long t0 = SystemClock.uptimeMillis();
		// DOWN at y=100, then moves from 120 to 400 in steps of 20, which is 15 moves and a 300 px
		// pull. While the finger is down the header must reach exactly twice its height.
		list.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 400; y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(2 * h, header.getHeight());

		// On release the header must return to its original height once the looper has run.
		list.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 500, MotionEvent.ACTION_UP, 100, 400, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(h, header.getHeight());
	}

	@Test
	public void postOpensWithItsComments() throws Exception {
		Timeline t = timeline();
		row((ListView) t.findViewById(R.id.list), 0).performClick();
		PostView p = next(t, PostView.class);

		// The post's own fields are read from the decor view, since they sit outside the comments
		// list.
		assertTrue(text(p.getWindow().getDecorView(), R.id.txUsername).startsWith("@"));
		assertTrue(text(p.getWindow().getDecorView(), R.id.txPost).endsWith("."));
		ListView comments = (ListView) p.findViewById(R.id.list);
		assertEquals(20, comments.getCount());
		assertTrue(text(comments.getChildAt(0), R.id.txUsername).startsWith("@"));
		assertFalse(text(comments.getChildAt(0), R.id.txPost).isEmpty());
	}

	@Test
	public void backLeavesTimeline() throws Exception {
		Timeline t = timeline();
		// The back button must finish Timeline.
		t.findViewById(R.id.btnBack).performClick();
		assertTrue(t.isFinishing());
	}
}
