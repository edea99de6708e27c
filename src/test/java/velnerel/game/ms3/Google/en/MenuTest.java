/*
 * Robolectric tests of the main menu: submenus open, a link item starts a view intent, a tap on
 * free menu area or the back key goes up a level, and another edition's item opens its store page
 * and ends the activity.
 */
package velnerel.game.ms3.Google.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void submenuOpensAndBackOrFreeAreaGoesUp() throws Exception {
		Game g = new Game();
		g.tapItem(g.app.mvMenu, 1100);
		assertEquals("Facebook/Blog/Cafe/", g.titles(g.app.mvMenu));
		// Item 1400 is a link: it starts a view intent instead of opening a level.
		g.tapItem(g.app.mvMenu, 1400);
		Intent i = shadowOf((MainActivity) g.app.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://m.facebook.com/examplegames", i.getDataString());
		// a press on the menu's free area (the gap between two buttons) goes up a level
		g.d.tap(161, 650);
		// Twenty frames let the menu's move finish.
		g.frames(20);
		assertEquals("Battle Net/Help/Options/Notice/Community/More/", g.titles(g.app.mvMenu));
		g.tapItem(g.app.mvMenu, 1200);
		assertTrue(g.app.onBackPressed());
		g.frames(20);
		assertTrue(g.app.mvMenu.isRoot());
		// At the root onBackPressed returns false, leaving the press unhandled by the game.
		assertEquals(false, g.app.onBackPressed());
	}

	@Test
	public void otherEditionOpensItsStorePageAndFinishes() throws Exception {
		Game g = new Game();
		g.tapItem(g.app.mvMenu, 1200);
		g.tapItem(g.app.mvMenu, 1210);
		MainActivity a = (MainActivity) g.app.getContext();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("market://details?id=velnerel.game.ms3.Google", i.getDataString());
		assertTrue(a.isFinishing());
	}
}
