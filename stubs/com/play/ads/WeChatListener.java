// Stand-in for the ad SDK's WeChat offer listener.
package com.play.ads;

public interface WeChatListener {
	void to_close();

	void to_wechat();
}
