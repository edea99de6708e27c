/*
 * Robolectric tests of the help screen: topics in a list unfold and fold on a tap, its close
 * button returns to the main menu, and the version page shows version, build and market.
 */
package velnerel.game.ms3.Google.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.CtrlRichTextBox;
import velnerel.lib.GameView;
import velnerel.stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	@Test
	public void topicsUnfoldAndFoldAndCloseReturns() throws Exception {
		Game g = new Game();
		g.tapItem(g.app.mvMenu, 1020);
		g.frames(2);
		CtrlRTBList list = g.app.helplist;
		assertEquals("Help", g.app.window.strTitle);
		assertEquals(6, list.line.size());
		assertEquals("Your nation", list.line.get(0).str);
		// Screen y of the first row's middle: window top plus list top plus half a cell.
		int yRow = (int) (g.app.window.y + list.y + list.nCellHeight / 2);
		g.d.tap(240, yRow);
		// Ten frames let the row finish unfolding.
		g.frames(10);
		assertEquals(0, list.nSelect);
		assertTrue(list.line.get(0)._height > list.nCellHeight);
		g.d.tap(240, yRow);
		g.frames(3);
		assertEquals(-1, list.nSelect);
		assertEquals(list.nCellHeight, list.line.get(0)._height, 0);
		// Button 999 closes the help window.
		g.tap(g.app.window.getChildByID(999));
		g.frames(2);
		assertEquals(def.GAME_MENU, g.app.nGameState);
	}

	@Test
	public void versionPageShowsVersionBuildAndMarket() throws Exception {
		Game g = new Game();
		g.tapItem(g.app.mvMenu, 1200);
		g.tapItem(g.app.mvMenu, 1040);
		g.frames(2);
		assertEquals(def.GAME_HELPDETAIL, g.app.nGameState);
		assertEquals("Version", g.app.window.strTitle);
		String str = Device.text((CtrlRichTextBox) g.app.window.getChildByIndex(0));
		// M4 agrees with defkey.TargetMarket's value of 4.
		assertTrue(str, str.startsWith("v " + GameView.getVersionName() + "\nBuild " + GameView.getVersionCode() + ", M4\n"));
	}
}
