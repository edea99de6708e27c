/*
 * Launcher activity. onCreate makes the last entry of def.strCodeCashItem the ads-free item and
 * sets an MS3 view as both the content and the shared CtrlBase.mGameView. The activity also loads
 * a full-screen ad on first use and offers a share chooser with a store link built from PID.
 */
package velnerel.game.ms3.Google.en;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import velnerel.lib.ArmActivity;
import velnerel.lib.CtrlBase;

/** The launcher: shows the game (MS3) full screen. */
public class MainActivity extends ArmActivity {
	public static String strFriendUUID = "";
	/** the video ad, once set up */
	public InterstitialAd myVI = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strAdsFreePID = def.strCodeCashItem[def.strCodeCashItem.length - 1];
		mGameView = CtrlBase.mGameView = new MS3(this, handler);
		setContentView(mGameView);
	}

	public void initVideoAds() {
		// Later calls return here, so no second ad is created or loaded.
		if (myVI != null)
			return;
		myVI = new InterstitialAd(this);
		myVI.setAdUnitId(def.Admob_FullScreenUnitID);
		myVI.loadAd(new AdRequest.Builder().build());
	}

	public void Share() {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
				.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + PID);
		startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
	}
}
