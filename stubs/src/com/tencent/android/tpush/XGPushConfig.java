/* Stand-in for the XG push SDK's settings (see XGPushManager). */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	public static void enableDebug(Context context, boolean debug) {
	}
}
