// Stand-in for the game analytics SDK: each call goes to the log.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

/**
 * Each call here only logs, whereas the Umeng SDK records it for analytics.
 */
public class UMGameAgent {
	private static final String TAG = "UMGameAgent";

	public static void init(Context context) {
		Log.d(TAG, "init");
	}

	public static void pay(double money, double coin, int source) {
		Log.d(TAG, "pay " + money + " " + coin + " " + source);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause");
	}

	public static void onKillProcess(Context context) {
		Log.d(TAG, "onKillProcess");
	}
}
