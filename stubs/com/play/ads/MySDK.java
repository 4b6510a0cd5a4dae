// Stand-in for the ad SDK: sharing and rating go to the system, exits finish the activity, the ads only log.
package com.play.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.play.log.MyLog;

public class MySDK {
	private static final String TAG = "MySDK";
	private static final MySDK SDK = new MySDK();

	public static MySDK getSDK() {
		return SDK;
	}

	public void toShare(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
		toShare(activity, intent);
	}

	public void toShare(Activity activity, Intent intent) {
		activity.startActivity(Intent.createChooser(intent, null));
	}

	public void toRate(Activity activity, boolean sys) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	public void showRate(Activity activity) {
		toRate(activity, true);
	}

	public void exitAd(Activity activity, boolean back) {
		activity.finish();
	}

	public void onBackPressed(Activity activity) {
		exitAd(activity, true);
	}

	public void toUpgrade(Activity activity, UpgradeListener listener) {
		listener.to_old();
	}

	public void toWeChat(Activity activity, WeChatListener listener) {
		listener.to_close();
	}

	public void toWeChat_once(Activity activity, WeChatListener listener) {
		listener.to_close();
	}

	public boolean isWeChatClose(Activity activity) {
		return true;
	}

	public void toMore(Activity activity) {
		MyLog.d(TAG, "toMore");
	}

	public void showPopGamePause(Activity activity) {
		MyLog.d(TAG, "showPopGamePause");
	}

	public void showPopGameResult(Activity activity) {
		MyLog.d(TAG, "showPopGameResult");
	}

	public void onStart(Activity activity) {
		MyLog.d(TAG, "onStart");
	}

	public void onResume(Activity activity, boolean showAd) {
		MyLog.d(TAG, "onResume");
	}

	public void onPause(Activity activity) {
		MyLog.d(TAG, "onPause");
	}

	public void onStop(Activity activity) {
		MyLog.d(TAG, "onStop");
	}

	public void destory(Activity activity) {
		MyLog.d(TAG, "destory");
	}
}
