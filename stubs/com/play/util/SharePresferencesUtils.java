// Replacement for the ad SDK's preferences helper: Strings and Integers in a preferences file of its own.
package com.play.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePresferencesUtils {
	public static final String FILE_NAME = "share_data";

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.apply();
	}
}
