/*
 * Covers looking up a worker by helmet code, the result screen's fields, call buttons and history
 * link, and the NFC read and write screens. Reading is driven by handing ReadNecActivity intents
 * built by ndef(). Writing gives Write2NfcActivity a hand-built Tag whose service is a dynamic
 * proxy that records the written message. nfcPresent() must run before an NFC screen starts, or
 * the screen sees no adapter.
 */
package com.obsanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.widget.ImageView;

import com.obsanor.apis.ServerApi;
import com.obsanor.beans.AidBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

public class AidTest extends AppTest {

	@Test
	public void queryChecksCodeAndOpensResult() throws Exception {
		login("OBS000001");
		AidQueryActivity query = Robolectric.buildActivity(AidQueryActivity.class).setup().get();
		click(query, R.id.btn_search);
		assertEquals("请输入安全帽上编码进行查询", ShadowToast.getTextOfLatestToast());
		// OBS00003 has eight characters and is refused locally for its length; the nine-character
		// OBS999999 goes to the server and is not found.
		type(query, R.id.ed_query_id, "OBS00003");
		click(query, R.id.btn_search);
		assertEquals("输入的编码长度不对!", ShadowToast.getTextOfLatestToast());
		type(query, R.id.ed_query_id, "OBS999999");
		click(query, R.id.btn_search);
		waitForToast("没有找到该编码对应的人员");
		type(query, R.id.ed_query_id, "OBS000003");
		click(query, R.id.btn_search);
		Intent result = waitForStarted(AidResultActivity.class);
		assertEquals("张伟", ((AidBean) result.getSerializableExtra("key")).getUsername());
		assertTrue(result.getBooleanExtra("key2", false));
	}

	@Test
	public void resultShowsWorkerCallsAndHistory() throws Exception {
		login("OBS000001");
		// The bean is fetched straight from the server and handed in under key, the extra the
		// query screen fills.
		AidBean bean = new ServerApi(RuntimeEnvironment.getApplication()).getAid("OBS000001", "OBS000003");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), AidResultActivity.class).putExtra("key", bean);
		AidResultActivity result = Robolectric.buildActivity(AidResultActivity.class, it).setup().get();
		// Pairs of view id and expected text.
		for (Object[] f : new Object[][] { { R.id.tv_user_name, "张伟" }, { R.id.tv_tel, "13800000003" }, { R.id.tv_department, "O" },
				{ R.id.tv_department_manager, "赵敏" }, { R.id.tv_department_manager_tel, "13800000005" } }) {
			assertEquals(f[1], text(result.getWindow().getDecorView(), (Integer) f[0]));
		}
		click(result, R.id.call);
		// Call intents are read with no waiting, so the screen starts them on the click itself,
		// while the history page below is awaited.
		Intent call = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
		click(result, R.id.call2);
		assertEquals("tel:13800000005", shadowOf(result).getNextStartedActivity().getDataString());
		click(result, R.id.rel_history);
		Intent web = waitForStarted(WebActivity.class);
		assertTrue(web.getStringExtra("key").endsWith("/pages/record/OBS000003"));
		click(result, R.id.btn_back);
		waitForStarted(MainActivity.class);
	}

	private static Intent ndef(String payload) {
		// One text/plain MIME record with a UTF-8 payload, the same shape Write2NfcActivity
		// writes.
		NdefRecord record = NdefRecord.createMime("text/plain", payload.getBytes(StandardCharsets.UTF_8));
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(record) });
	}

	private static void nfcPresent() {
		// Hardware flag, system feature and enabled state are all set; the hardware flag comes
		// first because the next lines ask for the default adapter.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
	}

	@Test
	public void nfcTagOpensAidResult() throws Exception {
		login("OBS000001");
		nfcPresent();
		// Fields are split at full-width commas. The asserts below take field 0 as the worker id,
		// 2 as the leader's phone, 3 as blood type, 6 as the name and 9 as the leader's name.
		Intent tag = ndef("OBS000002，13800000002，13800000001，B，无，无，李娜，，，王建国").setClass(RuntimeEnvironment.getApplication(), ReadNecActivity.class);
		ReadNecActivity read = Robolectric.buildActivity(ReadNecActivity.class, tag).setup().get();
		Intent result = waitForStarted(AidResultActivity.class);
		AidBean bean = (AidBean) result.getSerializableExtra("key");
		assertEquals("OBS000002", bean.getUserId());
		assertEquals("13800000001", bean.getDirectlyLeaderPhone());
		assertEquals("B", bean.getBloodType());
		assertEquals("李娜", bean.getUsername());
		assertEquals("王建国", bean.getDirectlyLeaderName());
		assertTrue(read.isFinishing());
		// the tag has no head url: the screen's own look-up shows the head the backend serves, a square of OBS000002's colour
		ImageView photo = Robolectric.buildActivity(AidResultActivity.class, result).setup().get().findViewById(R.id.iv_photo);
		// The expected pixel is fully opaque, with its red, green and blue bytes taken from the
		// low 24 bits of the id's hashCode.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(32, 32) == (0xff000000 | "OBS000002".hashCode() & 0xffffff));
	}

	@Test
	public void nfcWithoutAdapterSaysSoAndCloses() {
		// Only create runs and nfcPresent is not called, so the screen finds no adapter, shows its
		// notice and finishes.
		ReadNecActivity none = Robolectric.buildActivity(ReadNecActivity.class).create().get();
		assertEquals("设备不支持NFC\ufffd??", text(none.getWindow().getDecorView(), R.id.ifo_NFC));
		assertTrue(none.isFinishing());
	}

	@Test
	public void nfcWithoutTagDataGoesToMain() {
		nfcPresent();
		// Launched with no tag data, the screen moves on to the main screen; a later tech intent
		// without extras shows the empty-data notice.
		ActivityController<ReadNecActivity> read = Robolectric.buildActivity(ReadNecActivity.class).setup();
		waitForStarted(MainActivity.class);
		read.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED));
		assertEquals("标签数据为空", text(read.get().getWindow().getDecorView(), R.id.ifo_NFC));
		click(read.get(), R.id.toWBtn);
		waitForStarted(Write2NfcActivity.class);
	}

	@Test
	public void writeTypedTextToNextTag() throws Exception {
		nfcPresent();
		NdefMessage[] written = new NdefMessage[1];
		// the tag's service answers as a tag that takes NDEF does; it records what is written
		Class<?> service = Class.forName("android.nfc.INfcTag");
		// Every call on the tag service succeeds with a default value (true, 0, 0L or null), and
		// the second argument of ndefWrite is kept as the written message.
		Object tagService = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service }, (p, m, args) -> {
			if (m.getName().equals("ndefWrite")) {
				written[0] = (NdefMessage) args[1];
			}
			Class<?> r = m.getReturnType();
			return r == boolean.class ? (Object) true : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
		});
		Bundle extras = new Bundle();
		// Extras that Ndef.get reads when it builds the Ndef object for this tag.
		extras.putInt("ndefmaxlength", 1024);
		extras.putInt("ndefcardstate", 2);
		extras.putInt("ndeftype", 2);
		// The tech list names NDEF alone, so writeTag takes the Ndef branch and never tries
		// formatting.
		Tag tag = ReflectionHelpers.callConstructor(Tag.class, ClassParameter.from(byte[].class, new byte[] { 1, 2, 3, 4 }),
				ClassParameter.from(int[].class, new int[] { TagTechnology.NDEF }), ClassParameter.from(Bundle[].class, new Bundle[] { extras }),
				ClassParameter.from(int.class, 1), ClassParameter.from(long.class, 1L), ClassParameter.from(service, tagService));
		// Robolectric's shadow of connect() does not mark the tag connected, as the real one does
		ReflectionHelpers.setField(tag, "mConnectedTechnology", TagTechnology.NDEF);
		ActivityController<Write2NfcActivity> write = Robolectric.buildActivity(Write2NfcActivity.class).setup();
		String text = "OBS000002,13800000002,13800000001,B,无,无,李娜,,,王建国";
		type(write.get(), R.id.editText, text);
		// The click arms the screen first; a tag that arrived before it would be ignored.
		click(write.get(), R.id.writeBtn);
		assertEquals("请将标签靠近手机", text(write.get().getWindow().getDecorView(), R.id.noteText));
		write.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		assertEquals("写入成功", text(write.get().getWindow().getDecorView(), R.id.noteText));
		// The record's payload must match the typed text's UTF-8 bytes, byte for byte.
		assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), written[0].getRecords()[0].getPayload());
	}
}
