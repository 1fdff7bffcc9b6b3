package com.obsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obsanor.utils.SpHelper;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends AppTest {

	@Test
	public void firstStartShowsHelpThenLogin() {
		ActivityController<CoverActivity> cover = Robolectric.buildActivity(CoverActivity.class).setup();
		waitForStarted(HelpActivity.class);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		click(help, R.id.gomain);
		assertTrue(help.isFinishing());
		assertFalse(new SpHelper(help).isFirstShow());
		cover.pause().resume();
		waitForStarted(LoginActivity.class);
		assertTrue(cover.get().isFinishing());
	}

	@Test
	public void loggedInOpensMainAfterDelay() throws Exception {
		login("OBS000001");
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(cover.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(cover.isFinishing());
		waitForStarted(MainActivity.class);
	}

	@Test
	public void clickedPushMessageOpensItsUrl() throws Exception {
		login("OBS000001");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CoverActivity.class)
				.putExtra(XGPushManager.CUSTOM_CONTENT, "{\"url\":\"127.0.0.1/pages/news/1\"}");
		Robolectric.buildActivity(CoverActivity.class, it).setup();
		Intent web = waitForStarted(WebActivity.class);
		assertEquals("127.0.0.1/pages/news/1", web.getStringExtra("key"));
	}
}
