/*
 * Splash screen that decides where to go on each resume. On first run it opens HelpActivity.
 * Otherwise it asks the XG push SDK whether a notification click launched it, and opens a
 * non-empty "url" from the click's JSON custom content in WebActivity. With no click, it finishes
 * if setNeedLogin(true) returns true; otherwise it starts MainActivity after 1500 ms and finishes.
 */
package com.obsanor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obsanor.bases.BaseActivity;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;

public class CoverActivity extends BaseActivity {

	@Override
	protected void onResume() {
		super.onResume();
		if (mSp.isFirstShow()) {
			startActivity(new Intent(this, HelpActivity.class));
		} else {
			dealPendClick();
		}
	}

	private void dealPendClick() {
		// Returns null when the activity was not opened from a notification click, which leads to
		// the normal login or main flow.
		XGPushClickedResult message = XGPushManager.onActivityStarted(this);
		if (message != null) {
			String msg = message.getCustomContent();
			if (TextUtils.isEmpty(msg)) {
				Log.e("LXL", "见之唯恐");
			} else {
				Log.e("LXL", "onResume_msg=" + msg);
				try {
					JSONObject object = new JSONObject(msg);
					if (object.has("url")) {
						String url = object.getString("url");
						Log.e("LXL", "url=" + url);
						if (!TextUtils.isEmpty(url)) {
							Intent it = new Intent(mContext, WebActivity.class);
							it.putExtra("title", "消息");
							it.putExtra("key", url);
							// NEW_TASK is added because the start goes through mContext rather
							// than directly through this activity.
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(it);
							Log.e("LXL", "点击打开：" + url);
						}
					}
				} catch (Exception e) {
					// Invalid JSON or a missing value is only logged, and the cover screen stays
					// open.
					Log.e("LXL", "打开错误" + e);
				}

			}
		} else {
			Log.e("LXL", "点击对象不存在");
			if (setNeedLogin(true)) {
				finish();
			} else {
				// The 1500 ms delay keeps the cover layout visible before MainActivity replaces
				// it.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mContext.startActivity(new Intent(mContext,
								MainActivity.class));
						finish();
					}
				}, 1500);
			}

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent stores the new intent, so later getIntent() calls see the latest launch
		// instead of the first one.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	boolean isclick = false;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover_activity);
	}
}
