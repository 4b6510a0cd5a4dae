// Stand-in for the ad SDK's banner: a strip of one solid colour.
package com.play.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
	public MyLinearLayout(Context context) {
		super(context);
		setBackgroundColor(0xFF1565C0);
		setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
	}
}
