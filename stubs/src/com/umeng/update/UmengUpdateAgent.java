/*
 * Stand-in for Umeng's update service (com.umeng.update), which no registry serves.
 * There is no update server here: a check only says so in the log.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
		Log.i("UmengUpdate", "stand-in: no update server to ask");
	}
}
