// Stand-in for the analytics SDK: events go to the log, and online parameters come from local preferences.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static final String CONFIG = "online_config";

	public static void onEvent(Context context, String event) {
		Log.d("MobclickAgent", "onEvent " + event);
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getString(key, "");
	}
}
