/*
 * Checks the quit dialog that Back opens at the main menu. Cancel closes it and leaves the
 * activity running. The app1 icon starts a VIEW intent for the more-games URL. OK finishes the
 * activity.
 */
package velnerel.game.ms3.Google.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import velnerel.game.closing.QuitDialogWithIcons;

@RunWith(RobolectricTestRunner.class)
public class QuitTest {
	@Test
	public void backAtTheMenusRootAsksToQuit() throws Exception {
		Game g = new Game();
		MainActivity a = (MainActivity) g.app.getContext();
		// Back is pressed again before each of the three choices so that there is a dialog to
		// click.
		g.d.back();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof QuitDialogWithIcons && dlg.isShowing());
		dlg.findViewById(R.id.Cancel).performClick();
		assertFalse(dlg.isShowing());
		assertFalse(a.isFinishing());
		g.d.back();
		ShadowDialog.getLatestDialog().findViewById(R.id.app1).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(a.getString(R.string.more_games_url), i.getDataString());
		g.d.back();
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
		assertTrue(a.isFinishing());
	}
}
