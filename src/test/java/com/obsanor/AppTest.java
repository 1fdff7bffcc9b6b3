/*
 * Base for the app tests: one stub backend shared by all of them, whose address goes into a system
 * property, plus helpers that log in, cut the network, wait on the main looper and work views.
 * Each test clears the cached database instance before it runs. The wait helpers poll a condition,
 * running queued main-thread work between checks, until it holds or 20 seconds pass.
 */
package com.obsanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obsanor.db.DbUtil;
import com.obsanor.stub.BackendServer;
import com.obsanor.utils.SpHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric against the stub backend, started once on a free port of 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so every test class shares the one server started in the static block.
	 */
	static BackendServer server;

	static {
		try {
			server = new BackendServer().start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Set in the static block, so the address is in place before any test builds an activity.
		System.setProperty("obsanor.server", "http://127.0.0.1:" + server.port() + "/api/");
	}

	@Before
	public void freshDatabase() {
		// Drops DbUtil's cached instance so each test opens the database afresh instead of reusing
		// one from an earlier test.
		ReflectionHelpers.setStaticField(DbUtil.class, "mInstance", null);
	}

	/** Logs in the way LoginActivity does, with a seeded worker. */
	static SpHelper login(String userId) throws Exception {
		SpHelper sp = new SpHelper(RuntimeEnvironment.getApplication());
		com.obsanor.beans.User user = new com.obsanor.apis.ServerApi(RuntimeEnvironment.getApplication()).login(userId, "123456");
		sp.saveUserId(user.getUserId());
		sp.saveUserName(user.getUsername());
		sp.saveHeadUrl(user.getHeadUrl());
		sp.savePhone(user.getPhone());
		sp.saveCompanyCode(user.getCompanyCode());
		sp.saveChatToken(user.getChatToken());
		sp.saveLoginId(userId);
		sp.savePasswd("123456");
		sp.saveFirstShow();
		com.obsanor.chat.ChatUtil.connect(RuntimeEnvironment.getApplication());
		return sp;
	}

	interface Action {
		void run() throws Exception;
	}

	/** Runs the action with the backend off the network, as a phone without signal sees it, then brings it back. */
	static void offline(Action action) throws Exception {
		// The port is kept so the restart comes back at the address already in the system
		// property.
		int port = server.port();
		server.stop();
		try {
			action.run();
		} finally {
			server.start(port);
		}
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round runs pending main-looper work, then sleeps 20 ms so background threads
			// can post their results.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent waitForStarted(Class<? extends Activity> cls) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent it;
			// Drains the started-activity queue, so intents for other screens are taken off and
			// dropped. Each one is matched through the package manager, so implicit intents count
			// too.
			while ((it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				android.content.pm.ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(it, 0);
				if (ri != null && ri.activityInfo.name.equals(cls.getName())) {
					found[0] = it;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(View root, int id) {
		return "" + ((TextView) root.findViewById(id)).getText();
	}
}
