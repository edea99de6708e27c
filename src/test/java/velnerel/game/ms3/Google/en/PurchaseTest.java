/*
 * Runs in-app purchases from the store page against the stub game server and a billing service
 * that a test can replace. buy() enters the online screen, opens menu item 2050, follows a link
 * and confirms it. It then pumps frames for up to 10 s until ArmActivity.resMsg is set. Setup and
 * teardown reset resMsg, bAdsFree and the billing service, so one test's result does not leak into
 * the next.
 */
package velnerel.game.ms3.Google.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.ArmActivity;
import velnerel.lib.BillingActivity;
import velnerel.lib.GameView;
import velnerel.lib.MSNetwork;
import velnerel.stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	GameServer server;
	Game g;

	@Before
	public void start() throws Exception {
		server = GameServer.start(0);
		g = new Game(server.url());
		ArmActivity.resMsg = null;
		ArmActivity.bAdsFree = false;
	}

	@After
	public void stop() {
		server.stop();
		BillingActivity.billing = IInAppBillingService.NO_STORE;
		ArmActivity.bAdsFree = false;
	}

	/** Buys a store item of the game's store page, and waits for the store's answer. */
	void buy(int nItem) {
		g.enter();
		g.tapItem(g.app.net.mvMenu, 2050);
		g.await();
		g.tapLink(nItem);
		BattleNet.NL.tLastAccess = 0; // the store's onClose sets it again
		g.confirm();
		long t = System.currentTimeMillis();
		while (ArmActivity.resMsg == null && System.currentTimeMillis() - t < 10000)
			g.d.frame();
	}

	@Test
	public void theStoreAnswersUnpaidAndTheGameGoesOn() throws Exception {
		buy(2051);
		assertEquals(GameView.getString(R.string.InAppResult2), ArmActivity.resMsg);
		assertTrue(System.currentTimeMillis() - BattleNet.NL.tLastAccess < 10000);
		// An unpaid answer reports nothing, so the server counts no purchases for this nation.
		assertEquals(0, server.nation(MSNetwork.UUID(g.app.getContext())).nPurchases);
		assertEquals(def.GAME_BATTLENET, g.app.nGameState);
	}

	@Test
	public void aPaidPurchaseIsReportedToTheGameServer() throws Exception {
		// Answers every purchase with RESULT_OK, and its data and signature are built from the SKU
		// and payload, so the test can predict exactly what the server receives.
		BillingActivity.billing = new IInAppBillingService() {
			@Override
			public Bundle purchase(String strPackageName, String strSku, String strPayload) {
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", RESULT_OK);
				b.putString("INAPP_PURCHASE_DATA", "{\"productId\":\"" + strSku + "\",\"developerPayload\":\"" + strPayload + "\"}");
				b.putString("INAPP_DATA_SIGNATURE", "sig-" + strSku);
				return b;
			}
		};
		buy(2052);
		GameServer.Nation n = server.nation(MSNetwork.UUID(g.app.getContext()));
		assertEquals(GameView.getString(R.string.InAppResult0), ArmActivity.resMsg);
		// The payload the game sends is the device UUID and link 2052 buys ms3_adsfree; both reach
		// the server unchanged, and the ads-free flag is set.
		assertEquals("{\"productId\":\"ms3_adsfree\",\"developerPayload\":\"" + MSNetwork.UUID(g.app.getContext()) + "\"}", n.strLastJSON);
		assertEquals("sig-ms3_adsfree", n.strLastSIG);
		assertTrue(ArmActivity.bAdsFree);
	}
}
