package velnerel.lib;

import android.app.Activity;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import velnerel.game.ms3.Google.en.R;

/**
 * Runs the store's purchases for the game: a paid purchase is reported through the
 * MSStoreProxy to the game server; the result is shown with the InAppResult messages.
 */
public class BillingActivity extends Activity {
	public static String resMsg = null;
	public static IInAppBillingService billing = IInAppBillingService.NO_STORE;
	public String PID;
	/** the item that turns ads off once paid */
	protected String strAdsFreePID = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PID = getPackageName();
	}

	/** InAppResult message index for a store response code. */
	static int resultIndex(int nResponse) {
		switch (nResponse) {
		case IInAppBillingService.RESULT_OK:
			return 0;
		case IInAppBillingService.RESULT_USER_CANCELED:
			return 1;
		case IInAppBillingService.RESULT_BILLING_UNAVAILABLE:
			return 2;
		case IInAppBillingService.RESULT_ITEM_UNAVAILABLE:
			return 3;
		default:
			return 4;
		}
	}

	/** obj is the MSStoreProxy of the item; the store is asked off the UI thread. */
	public void runBillService(Object obj) {
		final MSStoreProxy proxy = (MSStoreProxy) obj;
		final String strPackage = getPackageName();
		final String strPayload = MSNetwork.UUID(this);
		new Thread() {
			@Override
			public void run() {
				Bundle b = billing.purchase(strPackage, proxy.strPID, strPayload);
				int nResponse = b.getInt("RESPONSE_CODE", IInAppBillingService.RESULT_ERROR);
				proxy.bSuccess = nResponse == IInAppBillingService.RESULT_OK;
				if (proxy.bSuccess) {
					proxy.onItemPurchaseComplete(b.getString("INAPP_PURCHASE_DATA"), b.getString("INAPP_DATA_SIGNATURE"));
					if (proxy.strPID.equals(strAdsFreePID))
						ArmActivity.bAdsFree = true;
				}
				GameView.showMessageBox(getString(R.string.InAppResult0 + resultIndex(nResponse)));
				proxy.onClose(false);
			}
		}.start();
	}
}
