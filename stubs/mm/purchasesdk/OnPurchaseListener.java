// Stand-in for the carrier billing SDK's result listener.
package mm.purchasesdk;

public interface OnPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code);
}
