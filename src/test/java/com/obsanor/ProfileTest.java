package com.obsanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.obsanor.apis.ServerApi;
import com.obsanor.utils.SpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

public class ProfileTest extends AppTest {

	@Test
	public void helmetDatesShownWhenKnown() throws Exception {
		login("OBS000001");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("安全帽启用日期：2025-03-01", text(info.getWindow().getDecorView(), R.id.tv_hatuse));
		assertEquals("安全帽过期日期：2027-03-01", text(info.getWindow().getDecorView(), R.id.tv_hatend));
		assertEquals(View.VISIBLE, info.findViewById(R.id.hatend).getVisibility());
		new SpHelper(info).clear();
		login("OBS000004");
		UserInfoActivity none = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals(View.GONE, none.findViewById(R.id.hatuse).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.hatend).getVisibility());
	}

	@Test
	public void menuOpensScreensAndLogsOut() throws Exception {
		login("OBS000001");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(info, R.id.lat_2);
		waitForStarted(ModifyPasswdActivity.class);
		click(info, R.id.lat_3);
		waitForStarted(FeedBackActivity.class);
		click(info, R.id.lat_4);
		waitForStarted(AboutUsActivity.class);
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("关于我们", text(about.getWindow().getDecorView(), R.id.tv_title));
		click(about, R.id.btn_back);
		assertTrue(about.isFinishing());
		click(info, R.id.lat_5);
		waitForStarted(LoginActivity.class);
		assertTrue(info.isFinishing());
		assertEquals("", new SpHelper(info).getUserId());
	}

	@Test
	public void confirmPersonalInfo() throws Exception {
		login("OBS000005");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(info, R.id.lat_2_1);
		Intent sure = waitForStarted(UserInfoSureActivity.class);
		assertEquals("1", sure.getStringExtra("show_botton"));
		UserInfoSureActivity page = Robolectric.buildActivity(UserInfoSureActivity.class, sure).setup().get();
		assertTrue(shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl().endsWith("/pages/user/OBS000005"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn).getVisibility());
		click(page, R.id.btn);
		waitForToast("确认成功");
		Map<String, String> again = new ServerApi(page).getUserInfo();
		assertEquals("0", again.get(ServerApi.SHOW_BUTTON));
		Intent shown = new Intent(page, UserInfoSureActivity.class).putExtra("user_url", again.get(ServerApi.USER_URL))
				.putExtra("show_botton", again.get(ServerApi.SHOW_BUTTON));
		page = Robolectric.buildActivity(UserInfoSureActivity.class, shown).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.btn).getVisibility());
		page = Robolectric.buildActivity(UserInfoSureActivity.class).setup().get();
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(page.isFinishing());
	}

	@Test
	public void headPhotoChosenCroppedAndUploaded() throws Exception {
		SpHelper sp = login("OBS000003");
		String before = sp.getHeadUrl();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(info, R.id.lat_1);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.btn_chose_picture).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri chosen = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(chosen, crop.getData());
		Bitmap photo = Bitmap.createBitmap(34, 34, Bitmap.Config.ARGB_8888);
		File saved = new File(Environment.getExternalStorageDirectory(), "gyh_temp.png");
		assertTrue(saved.mkdirs()); // the file can't be written: nothing is uploaded
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(before, sp.getHeadUrl());
		assertTrue(saved.delete());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast("上传头像成功！");
		assertTrue(sp.getHeadUrl().endsWith("/heads/OBS000003/1"));
		assertTrue(!before.equals(sp.getHeadUrl()));
		assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "gyh_temp.png").toPath()), new URL(sp.getHeadUrl()).openStream().readAllBytes());
	}
}
