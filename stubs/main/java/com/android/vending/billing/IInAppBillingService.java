/*
 * Stand-in for the store's in-app billing service (not served here). purchase answers a Bundle
 * with RESPONSE_CODE (0 paid, 1 canceled, 3 billing unavailable, 4 item unavailable, 6 error) and,
 * when paid, INAPP_PURCHASE_DATA (the purchase's JSON) and INAPP_DATA_SIGNATURE.
 */
package com.android.vending.billing;

import android.os.Bundle;

public interface IInAppBillingService {
	int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_BILLING_UNAVAILABLE = 3, RESULT_ITEM_UNAVAILABLE = 4, RESULT_ERROR = 6;

	Bundle purchase(String strPackageName, String strSku, String strDeveloperPayload);

	/** The stand-in itself: there is no store here, so every purchase ends unpaid. */
	IInAppBillingService NO_STORE = new IInAppBillingService() {
		@Override
		public Bundle purchase(String strPackageName, String strSku, String strDeveloperPayload) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
			return b;
		}
	};
}
