/*
 * Forwards billing results: init completion becomes an INIT_FINISH message to the handler. A
 * billing result goes to the state given by setCallState, as Success for ORDER_OK and failure
 * otherwise, with the code as text.
 */
package com.zl.properties;

import android.content.Context;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private final IAPHandler handler;
	private IPayState state;

	public IAPListener(Context context, IAPHandler handler) {
		this.handler = handler;
	}

	public void setCallState(IPayState state) {
		this.state = state;
	}

	@Override
	public void onInitFinish(int code) {
		handler.sendEmptyMessage(IAPHandler.INIT_FINISH);
	}

	@Override
	public void onBillingFinish(int code) {
		// setCallState must have been called first, or state is null here.
		if (code == Purchase.ORDER_OK) {
			state.Success(String.valueOf(code));
		} else {
			state.failure(String.valueOf(code));
		}
	}
}
