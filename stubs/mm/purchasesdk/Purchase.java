// Stand-in for the carrier billing SDK: init succeeds, and orders answer unpaid unless a test sets it paid.
package mm.purchasesdk;

import android.content.Context;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int ORDER_FAIL = 401;
	private static final Purchase INSTANCE = new Purchase();
	private boolean paid;

	public static Purchase getInstance() {
		return INSTANCE;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String paycode, OnPurchaseListener listener) {
		listener.onBillingFinish(paid ? ORDER_OK : ORDER_FAIL);
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}
}
