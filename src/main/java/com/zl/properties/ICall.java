/*
 * One-method callback that takes an int code.
 */
package com.zl.properties;

public interface ICall {
	void call(int what);
}
