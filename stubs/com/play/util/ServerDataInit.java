// Stand-in for the ad SDK's server set-up: that server is not here, so the call is only logged.
package com.play.util;

import android.content.Context;

import com.play.log.MyLog;

public class ServerDataInit {
	public void initServer(Context context, boolean first) {
		MyLog.d("ServerDataInit", "initServer " + first);
	}
}
