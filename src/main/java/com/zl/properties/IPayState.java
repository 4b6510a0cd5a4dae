/*
 * Callback for a payment outcome: Success or failure, each given a message string.
 */
package com.zl.properties;

public interface IPayState {
	void Success(String msg);

	void failure(String msg);
}
