/*
 * Checks the contacts screen, its local cache and the chat entry points against the stub backend.
 * openContacts waits until the expandable list has its three departments, with members in the
 * third. popup() reads the latest popup window, and chatScreen builds the activity from the intent
 * the app started. firstText finds that screen's first text, used as the chat title.
 */
package com.obsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanor.db.DbUtil;
import com.obsanor.utils.SpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ContactsTest extends AppTest {

	private static ExpandableListView openContacts() {
		MainListActivy contacts = Robolectric.buildActivity(MainListActivy.class).setup().get();
		ExpandableListView list = contacts.findViewById(R.id.list);
		// Group 2 must have children before the tests count or delete from it.
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3
				&& list.getExpandableListAdapter().getChildrenCount(2) > 0);
		return list;
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Opens the chat screen that the stand-in's intent names, and returns what it shows. */
	private static View chatScreen(Class<? extends android.app.Activity> cls) {
		Intent it = waitForStarted(cls);
		return Robolectric.buildActivity(cls, it).setup().get().getWindow().getDecorView();
	}

	/**
	 * Depth-first search for the first TextView, null when the tree has none.
	 */
	private static TextView firstText(View v) {
		if (v instanceof TextView) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = firstText(((ViewGroup) v).getChildAt(i));
				if (t != null) return t;
			}
		}
		return null;
	}

	@Test
	public void contactsLoadFromServerAndOpenCallDialog() throws Exception {
		login("OBS000001");
		ExpandableListView list = openContacts();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// A null convertView makes the adapter build a fresh group view on each call.
		View security = adapter.getGroupView(0, false, null, list);
		assertEquals("安全部", text(security, R.id.tv_group));
		assertEquals(View.VISIBLE, security.findViewById(R.id.group_chat).getVisibility());
		View engineering = adapter.getGroupView(1, false, null, list);
		assertEquals(View.GONE, engineering.findViewById(R.id.group_chat).getVisibility());
		assertEquals(View.GONE, ((View) engineering.findViewById(R.id.group_chat).getParent()).getVisibility()); // with its word
		assertEquals("李娜", adapter.getChild(0, 1));
		list.expandGroup(0);
		// With group 0 expanded, flat position 0 is its header and 2 its second child, 李娜,
		// matching getChild(0, 1).
		list.performItemClick(null, 2, 0);
		assertEquals("李娜", text(popup(), R.id.tv_name));
		assertEquals(View.VISIBLE, popup().findViewById(R.id.chat).getVisibility());
		popup().findViewById(R.id.btn_call).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		// The row is clicked again before each popup button, so every action starts from a freshly
		// shown popup.
		list.performItemClick(null, 2, 0);
		popup().findViewById(R.id.btn_message).performClick();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
		list.performItemClick(null, 2, 0);
		popup().findViewById(R.id.chat).performClick();
		assertEquals("李娜", firstText(chatScreen(com.obsanor.chat.ConversationActivity.class)).getText().toString());
		list.expandGroup(1);
		// Flat positions count the headers and children of every expanded group, so index 5 shifts
		// once group 1 opens; here it picks 刘洋, who has no chat entry.
		list.performItemClick(null, 5, 0);
		assertEquals("刘洋", text(popup(), R.id.tv_name));
		assertEquals(View.GONE, popup().findViewById(R.id.chat).getVisibility());
		security.findViewById(R.id.group_chat).performClick();
		assertEquals("安全部", firstText(chatScreen(com.obsanor.chat.ConversationActivity.class)).getText().toString());
	}

	@Test
	public void cacheIsReadUntilSevenDaysOld() throws Exception {
		SpHelper sp = login("OBS000001");
		openContacts();
		// One cached member of group 2 is deleted straight from the table; a reopened list showing
		// one child proves it was read from the cache.
		DbUtil.getInstance(RuntimeEnvironment.getApplication()).getWriteDb()
				.execSQL("delete from tb_department_item where userId='OBS000006'");
		assertEquals(1, openContacts().getExpandableListAdapter().getChildrenCount(2));
		// 8L keeps the product a long: 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms, eight days, past
		// the seven-day limit, so the list is fetched again and both members return.
		sp.saveCacheTime(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
		ExpandableListView reloaded = openContacts();
		waitFor(() -> reloaded.getExpandableListAdapter().getChildrenCount(2) == 2);
		// A zero cache time forces a load while the backend is off; the screen must still end with
		// a new cache time and the three departments saved.
		sp.saveCacheTime(0);
		offline(() -> {
			Robolectric.buildActivity(MainListActivy.class).setup();
			waitFor(() -> !"0".equals(sp.getCacheTime()));
			assertTrue(DbUtil.getInstance(RuntimeEnvironment.getApplication()).isListSaved());
			assertEquals(3, DbUtil.getInstance(RuntimeEnvironment.getApplication()).getLocalDepartment().size());
		});
	}

	@Test
	public void searchGoesToServer() throws Exception {
		login("OBS000001");
		MainListActivy contacts = Robolectric.buildActivity(MainListActivy.class).setup().get();
		click(contacts, R.id.hint);
		TextView input = contacts.findViewById(R.id.ed_input);
		assertEquals(View.VISIBLE, input.getVisibility());
		// Enter on an empty search field gives the prompt at once, with no request.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		input.setText("李");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitForToast("结果：1条");
		ListView result = contacts.findViewById(R.id.queryresult);
		assertEquals(View.VISIBLE, result.getVisibility());
		View row = result.getAdapter().getView(0, null, result);
		assertEquals("李娜", text(row, R.id.tv_name));
		row.performClick();
		assertEquals("13800000002", text(popup(), R.id.tv_phone));
		// A name with no match hides the result list.
		input.setText("张三丰");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitForToast("没有查到结果！");
		assertEquals(View.GONE, result.getVisibility());
	}

	@Test
	public void chatLoadsContactsFirstThenListsFriends() throws Exception {
		login("OBS000002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rad_chat);
		View chats = chatScreen(com.obsanor.chat.ChatActivity.class);
		assertTrue(DbUtil.getInstance(main).isListSaved());
		// The friends list is the first child of the first child of root.
		ListView friends = (ListView) ((ViewGroup) ((ViewGroup) chats.findViewById(R.id.root)).getChildAt(0)).getChildAt(0);
		assertEquals(5, friends.getAdapter().getCount());
		assertEquals("张伟", friends.getAdapter().getItem(2));
		friends.performItemClick(null, 2, 0);
		assertEquals("张伟", firstText(chatScreen(com.obsanor.chat.ConversationActivity.class)).getText().toString());
		// cached now: the conversation list opens at once
		click(main, R.id.rad_chat);
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Once the contacts are saved, the second tap opens the conversation list by this uri at
		// once.
		assertEquals("rong://com.obsanor/conversationlist", again.getDataString());
		org.robolectric.android.controller.ActivityController<com.obsanor.chat.ChatActivity> rotated = Robolectric
				.buildActivity(com.obsanor.chat.ChatActivity.class, again).setup().recreate();
		// After recreate, the root still holds a single child.
		assertEquals(1, ((ViewGroup) rotated.get().findViewById(R.id.root)).getChildCount());
	}
}
