/*
 * Initialises the RongIM kit at process start, then connects chat through ChatUtil, in that order.
 */
package com.obsanor;

import android.app.Application;

import com.obsanor.chat.ChatUtil;

import io.rong.imkit.RongIM;

public class MApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化IMKit
		RongIM.init(this);
		ChatUtil.connect(this);
	}

}
