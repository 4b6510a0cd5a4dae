/*
 * Two-method callback: request takes nothing, and response receives a Date and a long.
 */
package com.zl.properties;

import java.util.Date;

public interface GTime {
	void response(Date time, long ntime);

	void request();
}
