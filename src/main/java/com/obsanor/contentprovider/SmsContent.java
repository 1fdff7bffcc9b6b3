/*
 * On each content change, reads the newest inbox message and writes its first run of four to eight
 * digits into the given EditText. The caller must register the observer; reading the inbox needs
 * SMS read permission.
 */
package com.obsanor.contentprovider;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信，收到验证码后自动填入输入框
 */
public class SmsContent extends ContentObserver {
	private Activity mActivity;
	private EditText mEdit;

	public SmsContent(Activity activity, Handler handler, EditText edit) {
		super(handler);
		mActivity = activity;
		mEdit = edit;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = mActivity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		// query can return null, for example without permission; nothing is filled then.
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			// 取最新一条短信里的数字验证码
			Matcher matcher = Pattern.compile("\\d{4,8}").matcher(cursor.getString(0));
			if (matcher.find()) {
				mEdit.setText(matcher.group());
			}
		}
		cursor.close();
	}
}
