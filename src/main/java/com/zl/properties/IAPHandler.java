/*
 * A Handler on the main looper: on INIT_FINISH it casts its activity to GameMain and dismisses the
 * progress dialog, and it ignores other codes. An activity that is not a GameMain makes that cast
 * throw.
 */
package com.zl.properties;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.game.line.GameMain;

public class IAPHandler extends Handler {
	public static final int INIT_FINISH = 10000;
	private final Activity activity;

	public IAPHandler(Activity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == INIT_FINISH) {
			((GameMain) activity).dismissProgressDialog();
		}
	}
}
