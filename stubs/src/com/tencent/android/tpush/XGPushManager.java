/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush), which no registry serves.
 * There is no push server here: registration answers that it failed, and a clicked message reaches the
 * app as its custom content in the Intent extra CUSTOM_CONTENT of the activity it starts.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class XGPushManager {

	public static final String CUSTOM_CONTENT = "com.tencent.android.tpush.custom_content";

	public static void setTag(Context context, String tag) {
		Log.i("XGPush", "stand-in: no push server, tag " + tag + " not sent");
	}

	public static void registerPush(Context context, XGIOperateCallback callback) {
		Log.i("XGPush", "stand-in: no push server to register with");
		callback.onFail(null, -1, "no push server");
	}

	/** The clicked message that started the activity, once; null when there is none. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		String content = activity.getIntent().getStringExtra(CUSTOM_CONTENT);
		if (content == null) {
			return null;
		}
		activity.getIntent().removeExtra(CUSTOM_CONTENT);
		return new XGPushClickedResult(content);
	}
}
