/*
 * Checks the question and help windows and the adviser message queue. LoadQuestion passes the
 * chosen index to an MSEventHandler, and the window closes back to the main menu. LoadHelp closes
 * itself after a delay. AddHelpMessage queues messages that appear one per frame as toasts and are
 * spoken when voice is on.
 */
package velnerel.game.ms3.Google.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import velnerel.lib.CtrlBase;
import velnerel.lib.CtrlMenu;
import velnerel.lib.CtrlRichTextBox;
import velnerel.lib.GameView;
import velnerel.lib.MSEventHandler;
import velnerel.stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {
	/**
	 * Set by the handler; it stays -1 until a choice arrives.
	 */
	int nChoice = -1;

	@Test
	public void questionWindowHandsTheChoiceOn() throws Exception {
		Game g = new Game();
		g.app.LoadQuestion(1, new MSEventHandler() {
			@Override
			public void onResult(int nResult) {
				nChoice = nResult;
			}
		});
		g.frames(2);
		assertEquals(def.GAME_QWINDOW, g.app.nGameState);
		assertTrue(Device.text((CtrlRichTextBox) g.app.qwindow.getChildByIndex(0)).startsWith("Leave your kingdom"));
		CtrlMenu menu = (CtrlMenu) g.app.qwindow.getChildByIndex(1);
		assertEquals(2, menu.getMenuCount());
		// Three quarters of the way across a two-item menu is the second item, so choice 1 reaches
		// the handler.
		g.d.tap((int) (g.app.qwindow.x + menu.x + menu.width * 3 / 4), (int) (g.app.qwindow.y + menu.y + menu.height / 2));
		g.frames(2);
		assertEquals(1, nChoice);
		assertEquals(def.GAME_MENU, g.app.nGameState);
	}

	@Test
	public void helpWindowClosesItselfAfterThreeSeconds() throws Exception {
		Game g = new Game();
		g.app.LoadHelp(3);
		g.frames(2);
		assertEquals(def.GAME_QWINDOW, g.app.nGameState);
		long t = System.currentTimeMillis();
		// Frames run until the window closes, capped at 6 s; at least 2.9 s elapsed shows it did
		// not close early.
		while (g.app.nGameState == def.GAME_QWINDOW && System.currentTimeMillis() - t < 6000)
			g.d.frame();
		assertEquals(def.GAME_MENU, g.app.nGameState);
		assertTrue(System.currentTimeMillis() - t >= 2900);
	}

	@Test
	public void adviserMessagesShowOneAFrameAndAreSpokenWithVoiceOn() throws Exception {
		Game g = new Game();
		// bText2Speech is a private static flag, so it is switched on through reflection and reset
		// at the end of the test.
		Field f = GameView.class.getDeclaredField("bText2Speech");
		f.setAccessible(true);
		f.setBoolean(null, true);
		org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.US);
		ShadowToast.reset();
		GameView.AddHelpMessage("first");
		GameView.AddHelpMessage(R.string.cfg_Music);
		// Each frame shows only the next queued message, so the toast count goes 1 then 2, and the
		// resource ID is shown as its text.
		g.d.frame();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("first", ShadowToast.getTextOfLatestToast());
		assertEquals("first", Game.lastSpoken());
		g.d.frame();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Music", ShadowToast.getTextOfLatestToast());
		f.setBoolean(null, false);
	}
}
