/*
 * Checks start-up. A launched Device stays on the intro for a fixed number of frames, then shows
 * the main menu with its music, writes the config file and reports the version. A config file that
 * cannot be read is replaced by defaults that save and load again.
 */
package velnerel.game.ms3.Google.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.GameView;
import velnerel.lib.IntroVelnerel;
import velnerel.stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void introForThreeSecondsThenTheMainMenuWithItsMusic() throws Exception {
		Device d = new Device();
		d.launch("http://127.0.0.1:9/none");
		d.frame();
		MS3 app = (MS3) MainActivity.mGameView;
		assertEquals(def.GAME_FRONT1, app.nGameState);
		assertTrue(app.dlg.getChildByID(257) instanceof IntroVelnerel);
		assertEquals(R.raw.fx_intro, app.ridLast);
		assertTrue(new File(app.getContext().getFilesDir(), "MS3cfg").exists());
		// The launch frame plus 74 more still show the intro; within three more frames the main
		// menu appears, so the switch happens on frame 76, 77 or 78.
		for (int i = 0; i < 74; i++)
			d.frame();
		assertEquals(def.GAME_FRONT1, app.nGameState);
		for (int i = 0; i < 3; i++)
			d.frame();
		assertEquals(def.GAME_MENU, app.nGameState);
		assertEquals("Battle Net/Help/Options/Notice/Community/More/", Game.titles(app.mvMenu));
		assertEquals(R.raw.main, app.ridLast);
		// mp is private in GameView, so reflection is used to check that the menu music is
		// playing.
		Field f = GameView.class.getDeclaredField("mp");
		f.setAccessible(true);
		assertTrue(((MediaPlayer) f.get(app)).isPlaying());
		assertTrue(d.report().contains("Version " + GameView.getVersionName() + ",Build " + GameView.getVersionCode()));
	}

	@Test
	public void anUnreadableConfigIsWrittenAgainWithDefaults() throws Exception {
		Game g = new Game();
		File cfg = new File(g.app.getContext().getFilesDir(), "MS3cfg");
		FileOutputStream out = new FileOutputStream(cfg);
		// Four bytes are not a readable config: LoadConfiguration returns false and sets the
		// defaults (clock on, music 50), and once saved the file loads again.
		out.write(new byte[] { 0, 0, 0, 20 });
		out.close();
		MS3.bClockShow = false;
		assertFalse(g.app.LoadConfiguration());
		assertTrue(MS3.bClockShow);
		assertEquals(50, g.app.volMusic);
		g.app.SaveConfiguration();
		assertTrue(g.app.LoadConfiguration());
	}
}
