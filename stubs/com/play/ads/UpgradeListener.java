// Stand-in for the ad SDK's upgrade offer listener.
package com.play.ads;

public interface UpgradeListener {
	void to_upgrade();

	void to_old();
}
