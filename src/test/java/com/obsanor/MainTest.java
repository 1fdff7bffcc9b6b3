/*
 * Exercises the main screen, the news list with pull-to-refresh and the web page screen. News
 * tests hand NewsActivity an intent and drive its PullToRefreshListView through pull(). pull()
 * scrolls to one end with repeated drags, then drags past it to start a refresh, and waits until
 * refreshing ends. drag() turns a list of y positions into one touch gesture and then lets the
 * main looper run.
 */
package com.obsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsanor.apis.ServerApi;
import com.obsanor.beans.NewsItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainTest extends AppTest {

	@Test
	public void mainShowsUserAndFirstNewsAndOpensScreens() throws Exception {
		login("OBS000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("王建国", text(main.getWindow().getDecorView(), R.id.name));
		// News is loaded in the background, so the first title is awaited, while the user's name
		// is there at once.
		waitFor(() -> "公司新闻1".equals(text(main.getWindow().getDecorView(), R.id.news_item_title)));
		assertEquals("第1条新闻的简介", text(main.getWindow().getDecorView(), R.id.news_item_content));
		click(main, R.id.rad_aid);
		waitForStarted(AidQueryActivity.class);
		click(main, R.id.rad_list);
		waitForStarted(MainListActivy.class);
		click(main, R.id.photo);
		waitForStarted(UserInfoActivity.class);
		click(main, R.id.edit_btn);
		waitForStarted(UserInfoActivity.class);
		click(main, R.id.part3);
		Intent news = waitForStarted(NewsActivity.class);
		// The news screen gets the first 20 items in its intent.
		assertEquals(20, ((List<?>) news.getSerializableExtra("key")).size());
	}

	@Test
	public void helpOverlayHidesOnTap() throws Exception {
		login("OBS000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.help_view).getVisibility());
		// One tap on the help circle hides the overlay and each of its pointers, and shows a
		// toast.
		click(main, R.id.hele_list_circle);
		for (int id : new int[] { R.id.help_view, R.id.help_circle_up, R.id.help_dir1, R.id.hele_chat_circle, R.id.help_dir4 }) {
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
		}
		assertEquals("知道了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceExits() throws Exception {
		login("OBS000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first back press only warns; the second one finishes.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		assertEquals("再次点击返回键退出应用!", ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void newsReloadsPagesAndOpensItems() throws Exception {
		login("OBS000001");
		List<NewsItem> first = new ServerApi(RuntimeEnvironment.getApplication()).getNews("OBS000001", "1", "20");
		// Only two items are handed in; the refresh on opening must replace them with page one's
		// 20.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("key", new ArrayList<>(first.subList(0, 2)));
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, it).setup().get();
		PullToRefreshListView ptr = activity.findViewById(R.id.pull_refresh_list);
		ListView list = ptr.getRefreshableView();
		// opening pulls down: page 1 replaces the list it was handed
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(20, activity.mItems.size());
		// a pull from the end appends the next page, then there is no more
		pull(ptr, true);
		// Page two adds five, so index 20 holds the 21st item.
		assertEquals(25, activity.mItems.size());
		assertEquals("第21条新闻的简介", activity.mItems.get(20).getNewIntro());
		pull(ptr, true);
		assertEquals("没有更多新闻", ShadowToast.getTextOfLatestToast());
		assertEquals(25, activity.mItems.size());
		// a pull from the top reloads page 1 alone
		pull(ptr, false);
		assertEquals(20, activity.mItems.size());
		// Adapter positions include header views, so the header count plus 3 is the fourth news
		// item.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 3, null, list);
		assertEquals("公司新闻4 第4条新闻的简介", text(row, R.id.title) + " " + text(row, R.id.info));
		row.performClick();
		Intent web = waitForStarted(WebActivity.class);
		assertTrue(web.getStringExtra("key").endsWith("/pages/news/4"));
	}

	/** A finger scrolls the list to its end, then drags it on past the end and lets go. */
	private static void pull(PullToRefreshListView ptr, boolean up) {
		ListView list = ptr.getRefreshableView();
		// Scrolls with full swipes, at most 20, until the last row shows when pulling up, or the
		// first row shows when pulling down.
		for (int i = 0; i < 20 && (up ? list.getLastVisiblePosition() < list.getCount() - 1 : list.getFirstVisiblePosition() > 0); i++) {
			drag(ptr, up ? new int[] { 400, 300, 200, 100, 0 } : new int[] { 0, 100, 200, 300, 400 });
		}
		// Small steps past the edge, then a long move before release, drag the list beyond its end
		// to start a refresh.
		drag(ptr, up ? new int[] { 300, 290, 280, 270, 260, 0 } : new int[] { 100, 110, 120, 130, 140, 400 });
		waitFor(() -> !ptr.isRefreshing());
	}

	private static void drag(View view, int... ys) {
		long t = SystemClock.uptimeMillis();
		// Gives ys.length + 1 events, 10 ms apart, at x = 100: DOWN at ys[0], MOVE at each later
		// y, and UP repeating the last. For example, {0, 100, 200, 300, 400} yields DOWN 0, MOVE
		// 100 to 400, UP 400.
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, action, 100, ys[Math.min(i, ys.length - 1)], 0));
		}
		// Runs the main looper 50 ms ahead so scrolling and refresh work posted by the gesture can
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	@Test
	public void webLoadsUrlWithSchemeUnderTitle() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra("key", "127.0.0.1:" + server.port() + "/pages/news/2").putExtra("title", "新闻");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, it).setup().get();
		assertEquals("http://127.0.0.1:" + server.port() + "/pages/news/2",
				shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
		assertEquals("新闻", text(web.getWindow().getDecorView(), R.id.tv_title));
		// With no extras, a volume key must not close the screen.
		web = Robolectric.buildActivity(WebActivity.class).setup().get();
		web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(web.isFinishing());
	}
}
