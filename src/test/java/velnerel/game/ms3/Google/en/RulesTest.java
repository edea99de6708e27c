/*
 * Checks game rules that need no server: the limits CtrlBuild puts on construction and disbanding,
 * the order in which NationInfo reads a server header, and how numbers are formatted for titles.
 */
package velnerel.game.ms3.Google.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velnerel.lib.CtrlBase;
import velnerel.lib.GLGraphics;
import velnerel.lib.GameView;
import velnerel.lib.MSTextFile;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Controls need the static context, canvas and image list, so these are set before each test.
	 */
	@Before
	public void setUp() {
		GameView.mContext = RuntimeEnvironment.getApplication();
		GameView.mGameCanvas = new GLGraphics(Bitmap.createBitmap(32, 32, Bitmap.Config.RGB_565));
		CtrlBase.png = new PNGList();
	}

	/**
	 * Builds a one-scene text (scene 3) from the given header and a "Construction" line, and reads
	 * the scene so its header arguments are ready.
	 */
	MSTextFile form(String strHeader) {
		MSTextFile txt = new MSTextFile();
		txt.create();
		txt.setText(strHeader + "\nConstruction\n", false);
		txt.readScene(3);
		return txt;
	}

	@Test
	public void constructionIsBoundByTurnsAndVacantLand() {
		NationInfo.nLand = 1000;
		NationInfo.nLeftTurn = 3;
		CtrlBuild b = new CtrlBuild(form("<3+1+300+20+1000+200+10+1000+100+10+1000+100+10+1000+3+1+10>"), 400, 300, true);
		// Before any bar moves there is no order, so toString() gives null and the vacant land is
		// 300.
		assertNull(b.toString());
		assertEquals(300, b.nWasteLand);
		b.bar[0].OnSelChange(340);
		// Raising bar 0 to 340 uses 2 of the 3 turns left; moving bar 4 to 4 uses all 3 and takes
		// 40 of the vacant land, 300 down to 260.
		assertEquals(2, b.nUsingTurn);
		assertEquals("340,200,100,100,3", b.toString());
		b.bar[4].OnSelChange(4);
		assertEquals(3, b.nUsingTurn);
		assertEquals(260, b.nWasteLand);
	}

	@Test
	public void disbandKeepsTenTownsAndTakesNoCastles() {
		NationInfo.nLand = 1000;
		NationInfo.nLeftTurn = 60;
		CtrlBuild b = new CtrlBuild(form("<3+0+300+20+300+200+10+200+100+10+100+100+10+100>"), 400, 300, false);
		// In disband mode the same kind of header gives four bars; setting bar 1 to 10 takes 19
		// turns.
		assertEquals(4, b.nAvail);
		b.bar[1].OnSelChange(10);
		assertEquals(19, b.nUsingTurn);
		assertEquals("300,10,100,100", b.toString());
	}

	@Test
	public void figuresAreReadInTheServersOrder() {
		MSTextFile txt = new MSTextFile();
		txt.create();
		// A server time one hour ahead; getServerTime must match it within 1 s.
		long t = System.currentTimeMillis() + 3600000L;
		txt.setText("<1+1+2+1000+300+200+100+100+3+12000+1500+5000+-15+8000+1800+70+90+100+4+5+25+" + t + "+600>\nKingdom\n", false);
		txt.readScene(1);
		// The header is read by position: the third value becomes the title, -15 the gold change,
		// 25 the turns left and 600 the seconds to full turns.
		NationInfo.read(txt);
		assertEquals(2, NationInfo.nSirTitle);
		assertEquals(-15, NationInfo.ldGold);
		assertEquals(25, NationInfo.nLeftTurn);
		assertEquals(600, NationInfo.nSecToFullTurns);
		assertEquals(t, NationInfo.getServerTime(), 1000);
	}

	@Test
	public void titleNumbers() {
		assertEquals("1,234,567", Misc.MakeTitleNumber(1234567, false));
		// With the sign flag, positive numbers get '+', negatives keep '-', and 0 has no sign.
		assertEquals("+15", Misc.MakeTitleNumber(15, true));
		assertEquals("-15", Misc.MakeTitleNumber(-15, true));
		assertEquals("0", Misc.MakeTitleNumber(0, true));
	}
}
