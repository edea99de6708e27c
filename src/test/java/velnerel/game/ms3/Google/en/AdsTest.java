/*
 * Robolectric tests of the ad banner's show, hide and ad-free handling, the ad expiry window with
 * per-store blocking, and whether video ads are set up at launch.
 */
package velnerel.game.ms3.Google.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.ArmActivity;
import velnerel.lib.MSWidgetLayout;
import velnerel.lib.SimpleCallBack;
import velnerel.stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	boolean bLoaded = false;

	@Test
	public void bannerShowsHidesReportsLoadedAndGoesInAdFreeMode() throws Exception {
		Game g = new Game();
		MainActivity a = (MainActivity) g.app.getContext();
		// No banner view exists before the first request.
		assertNull(g.banner());
		a.ShowBanner(true, new SimpleCallBack() {
			@Override
			public void onResult(boolean bResult) {
				bLoaded = bResult;
			}
		});
		// The request takes effect on a later frame, by which time the load callback has reported
		// true.
		g.frames(2);
		assertEquals(View.VISIBLE, g.banner().getVisibility());
		assertTrue(bLoaded);
		a.ShowBanner(false, null);
		g.frames(1);
		assertEquals(View.GONE, g.banner().getVisibility());
		// A hidden banner takes no height from the game.
		assertEquals(0, ArmActivity.getBannerHeight(), 0);
		a.ShowBanner(true, null);
		g.frames(1);
		MSWidgetLayout w = new MSWidgetLayout(10, 10) {
			@Override
			public void getNewInstance(android.content.Context context) {
			}

			@Override
			public void OnCreate() {
			}
		};
		a.handler.obtainMessage(ArmActivity.REMOVE_WIDGET, View.GONE, 0, w).sendToTarget();
		g.frames(1); // the banner is to come back in 200 ms
		a.ShowBanner(false, null);
		// At 40 ms a frame (250 frames make the 10 s of Game.until), six frames are 240 ms, past
		// the 200 ms return.
		g.frames(6);
		assertEquals(View.GONE, g.banner().getVisibility()); // the newer request holds
		a.ShowBanner(true, null);
		g.frames(1);
		ArmActivity.bAdsFree = true;
		a.ShowBanner(true, null);
		g.frames(1);
		// The static flag is reset before the asserts, so a failure here cannot leave later tests
		// ad-free.
		ArmActivity.bAdsFree = false;
		assertEquals(View.GONE, g.banner().getVisibility());
		assertEquals(0, ArmActivity.getBannerHeight(), 0);
	}

	@Test
	public void adsExpireAfterTheirWindowAndAreBlockedPerStore() throws Exception {
		Game g = new Game();
		MainActivity a = (MainActivity) g.app.getContext();
		// A true answer starts a new window, so a second call straight after is false.
		assertTrue(g.app.isAdExpired(30));
		assertFalse(g.app.isAdExpired(30));
		// 31 minutes back is 1,860,000 ms, beyond a 30-minute window.
		a.getSharedPreferences(a.getPackageName() + ".AdInfo", 0).edit()
				.putLong("Last Shown", System.currentTimeMillis() - 31 * 60000L).commit();
		assertTrue(g.app.isAdExpired(30));
		a.disableAds("GooglePlay");
		assertTrue(a.isAdBlocked("GooglePlay"));
		assertFalse(a.isAdBlocked("TStore"));
	}

	@Test
	public void videoAdsAreSetUpAtStartUnlessBlocked() throws Exception {
		Game g = new Game();
		assertNotNull(((MainActivity) g.app.getContext()).myVI);
		MS3.bBlockVideo = true;
		g.app.SaveConfiguration();
		Device d = new Device();
		// A second launch reads the saved setting; the local address has no game server.
		d.launch("http://127.0.0.1:9/none");
		d.frame();
		assertNull(((MainActivity) MainActivity.mGameView.getContext()).myVI);
	}
}
