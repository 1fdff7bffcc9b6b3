/*
 * Drives the login, registration, password-reset and feedback screens against the stub backend and
 * checks their toasts, the screens they start and what SpHelper and the server hold afterwards.
 * Validation toasts are read at once, while answers that need a server round are awaited with
 * waitForToast, waitFor or waitForStarted. The SMS code is read back from the stub through code(),
 * and the reset test also serves it to the app from the SmsInbox provider.
 */
package com.obsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;

import com.obsanor.apis.ServerApi;
import com.obsanor.utils.SpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	@Test
	public void loginChecksInputAndServerAnswer() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_login);
		// Toasts read without waiting show the checks that run before any request: the id first,
		// then the password.
		assertEquals("请输入用户id", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_id, "OBS000002");
		click(login, R.id.btn_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.ed_passwd, "wrong");
		click(login, R.id.btn_login);
		waitForToast("密码错误");
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginSavesUserAndKeepsPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.chk_keep_pwd)).setChecked(true);
		// Logging in with the phone number still saves the worker id the server returns,
		// OBS000002, not the typed text.
		type(login, R.id.login_id, "13800000002");
		type(login, R.id.ed_passwd, "123456");
		click(login, R.id.btn_login);
		waitForStarted(MainActivity.class);
		assertTrue(login.isFinishing());
		SpHelper sp = new SpHelper(login);
		assertEquals("OBS000002", sp.getUserId());
		assertEquals("李娜", sp.getUserName());
		assertEquals("13800000002", sp.getPhone());
		assertEquals("OBS", sp.getCompanyCode());
		assertEquals("tok-ln", sp.getToken());
		assertTrue(sp.getHeadUrl().endsWith("/heads/OBS000002/0"));
		assertEquals("2027-04-01", sp.getHatUseEnd());
		// With the keep-password box ticked, a fresh login screen comes up filled with the saved
		// id and password.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000002", text(again.getWindow().getDecorView(), R.id.login_id));
		assertEquals("123456", text(again.getWindow().getDecorView(), R.id.ed_passwd));
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("注册", text(reg.getWindow().getDecorView(), R.id.tv_title));
		type(reg, R.id.ed_phone, "13900000001");
		click(reg, R.id.btn_get_iden);
		Button ok = reg.findViewById(R.id.btn_ok);
		waitFor(() -> ok.isEnabled() && text(reg.getWindow().getDecorView(), R.id.btn_get_iden).endsWith("秒后获取"));
		// Spaces, slashes and # check that the password reaches the server unchanged; the last
		// line of the test logs in with it.
		type(reg, R.id.ed_new_passwd, "65 4/3#21");
		// Picks a code sure to differ from the one sent: 111111 when the sent code is 000000, else
		// 000000.
		type(reg, R.id.ed_modifi, "000000".equals(code("13900000001")) ? "111111" : "000000");
		click(reg, R.id.btn_ok);
		waitForToast("验证码错误");
		type(reg, R.id.ed_modifi, code("13900000001"));
		click(reg, R.id.btn_ok);
		waitForStarted(MainActivity.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000001", new SpHelper(reg).getPhone());
		assertTrue(new SpHelper(reg).getUserId().startsWith("OBS"));
		assertEquals("13900000001", new ServerApi(reg).login("13900000001", "65 4/3#21").getPhone());
	}

	private static String code(String phone) {
		// Keeps only the digits of the last SMS the stub sent to that phone.
		return server.sms(phone).replaceAll("\\D", "");
	}

	/** The phone's SMS inbox, holding what the backend sent last. */
	public static class SmsInbox extends ContentProvider {
		/**
		 * Set by a test before the provider is registered. Every query answers one row, in a body
		 * column, holding that phone's last SMS, whatever the uri or selection.
		 */
		static String phone;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
			cursor.addRow(new Object[] { server.sms(phone) });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void forgottenPasswordFilledFromSmsAndReset() throws Exception {
		SmsInbox.phone = "13800000006";
		ShadowContentResolver.registerProviderInternal("sms", new SmsInbox());
		ModifyPasswdActivity modify = Robolectric.buildActivity(ModifyPasswdActivity.class).setup().get();
		type(modify, R.id.ed_phone, "13800000006");
		click(modify, R.id.btn_get_iden);
		waitFor(() -> server.sms("13800000006") != null && modify.findViewById(R.id.btn_ok).isEnabled());
		// Signals a change on the inbox as an arriving SMS would; the screen must then fill the
		// code field from the provider.
		modify.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		waitFor(() -> code("13800000006").equals(text(modify.getWindow().getDecorView(), R.id.ed_modifi)));
		type(modify, R.id.ed_new_passwd, "new pass/#");
		click(modify, R.id.btn_ok);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "修改密码成功".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForStarted(LoginActivity.class);
		ServerApi api = new ServerApi(RuntimeEnvironment.getApplication());
		assertEquals("OBS000006", api.login("OBS000006", "new pass/#").getUserId());
		try {
			// The old password must now be refused with the server's wrong-password message.
			api.login("OBS000006", "123456");
			throw new AssertionError("old password still works");
		} catch (Exception e) {
			assertEquals("密码错误", e.getMessage());
		}
	}

	@Test
	public void feedbackNeedsTextAndReachesServer() throws Exception {
		login("OBS000003");
		FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		click(fb, R.id.sub);
		assertEquals("请输入您的宝贵建议！", ShadowToast.getTextOfLatestToast());
		// Spaces alone pass the local empty check but come back refused after an asynchronous
		// round, and the screen stays open.
		type(fb, R.id.ed_input, "  ");
		click(fb, R.id.sub);
		waitForToast("反馈内容不能为空");
		assertFalse(fb.isFinishing());
		type(fb, R.id.ed_input, "安全帽太重");
		// With the backend stopped, the screen reports a network error and stays open; the same
		// text succeeds once the server is back.
		offline(() -> {
			click(fb, R.id.sub);
			waitForToast("网络异常，请稍后再试");
		});
		assertFalse(fb.isFinishing());
		click(fb, R.id.sub);
		waitForToast("谢谢您的反馈！");
		assertTrue(fb.isFinishing());
	}
}
