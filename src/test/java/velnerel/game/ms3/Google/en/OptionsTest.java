/*
 * Checks the options window opened from main-menu item 1030. Each option is toggled by tapping the
 * window child that has its ID and then pumping two frames. The tests then look at the static MS3
 * flags, the configuration reloaded from storage, sounds played, speech, toasts and how windows
 * move into place.
 */
package velnerel.game.ms3.Google.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import velnerel.game.ms3.GcmIntentService;
import velnerel.lib.CtrlBase;
import velnerel.lib.GameView;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	Game g;

	/**
	 * Each test gets a fresh Game, and the asserted state makes sure later taps land on the
	 * options window.
	 */
	void open() throws Exception {
		g = new Game();
		g.tapItem(g.app.mvMenu, 1030);
		g.frames(2);
		assertEquals(def.GAME_OPTION, g.app.nGameState);
	}

	void tapOption(int id) {
		g.tap(g.app.window.getChildByID(id));
		g.frames(2);
	}

	@Test
	public void aChangeIsSavedAtOnceAndReadAtTheNextStart() throws Exception {
		open();
		tapOption(1031);
		tapOption(1033);
		assertFalse(MS3.bClockShow);
		assertTrue(GcmIntentService.IsEnabled(g.app.getContext(), false));
		assertFalse(GcmIntentService.IsEnabled(g.app.getContext(), true));
		// The flags are changed in memory only; LoadConfiguration must bring back the values the
		// taps saved, which shows each change was written at once.
		MS3.bClockShow = true;
		MS3.bAlarmWar = false;
		assertTrue(g.app.LoadConfiguration());
		assertFalse(MS3.bClockShow);
		assertTrue(MS3.bAlarmWar);
	}

	@Test
	public void effectsVolumeChangePlaysTheClick() throws Exception {
		open();
		// playedMP is a private static list in GameView; clearing it through reflection leaves
		// exactly one entry for the click.
		Field f = GameView.class.getDeclaredField("playedMP");
		f.setAccessible(true);
		List<?> played = (List<?>) f.get(null);
		played.clear();
		CtrlBase bar = g.app.window.getChildByID(1026);
		// A tap near the bar's left end sets the effects volume to 0 and still plays one sound.
		g.d.tap((int) (g.app.window.x + bar.x + 10), (int) (g.app.window.y + bar.y + bar.height / 2));
		assertEquals(0, g.app.volFX);
		assertEquals(1, played.size());
	}

	@Test
	public void voiceOnSpeaksAndWarnsWhereUsEnglishIsMissing() throws Exception {
		open();
		// Without US English available, turning voice on shows the unavailable toast; the second
		// tap turns it off, and after US English is added the third tap speaks the voice-on text
		// and shows no toast.
		tapOption(1027);
		assertEquals(GameView.getString(R.string.cfg_SpeechUnavail), ShadowToast.getTextOfLatestToast());
		tapOption(1027);
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		ShadowToast.reset();
		tapOption(1027);
		assertEquals(GameView.getString(R.string.cfg_SpeechOn), Game.lastSpoken());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoBlockOffWithoutAVideoWorksOnTheNextStart() throws Exception {
		open();
		((MainActivity) g.app.getContext()).myVI = null;
		tapOption(1035);
		tapOption(1035);
		assertEquals(GameView.getString(R.string.ms_msg_WorkOnNextStart), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void windowEffectMovesWindowsIntoPlace() throws Exception {
		open();
		tapOption(1029);
		g.tap(g.app.window.getChildByID(999));
		g.frames(3);
		// Option 1029 turns the window effect on and 999 closes the options window; the next
		// window opened (menu item 1020) starts away from xTobe and reaches it within 20 frames.
		g.app.mHandler.onPreOpen(g.app.mvMenu, 1020);
		g.frames(2);
		assertNotEquals(g.app.window.xTobe, g.app.window.x, 0);
		g.frames(20);
		assertEquals(g.app.window.xTobe, g.app.window.x, 0);
	}
}
