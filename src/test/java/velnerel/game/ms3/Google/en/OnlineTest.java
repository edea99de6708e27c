/*
 * Drives the game's online screen end to end under Robolectric, against a stub game server that is
 * started before each test and stopped after it. Each test builds a Game helper aimed at the
 * server's URL and usually calls enter() to reach GAME_BATTLENET. It then taps menu items or
 * buttons and pumps frames, or calls await() to let the network answer arrive. The checks cover
 * the game state, the static NationInfo figures, visible controls, toasts and what the stub server
 * recorded. Some tests stop the server partway through to see how a failed request shows up.
 */
package velnerel.game.ms3.Google.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import velnerel.lib.ArmActivity;
import velnerel.lib.CtrlBase;
import velnerel.lib.CtrlRichTextBox;
import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.MSNetwork;
import velnerel.stubs.Device;
import velnerel.stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * A new instance is started before each test and stopped after it, so every test begins with
	 * its own server.
	 */
	GameServer server;
	Game g;

	@Before
	public void start() throws Exception {
		server = GameServer.start(0);
		g = new Game(server.url());
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Text of the online page with each span from one '&' to the next removed, so inline link
	 * codes do not affect the checks: "A&m2020&B" becomes "AB". Matches pair off from the left, so
	 * in "&a&b&c&" only "b" is left.
	 */
	String page() throws Exception {
		return Device.text(g.app.net.page).replaceAll("&[^&]*&", "");
	}

	@Test
	public void enterShowsTheNationThePageAndTheCommands() throws Exception {
		g.enter();
		BattleNet net = g.app.net;
		assertEquals(def.GAME_BATTLENET, g.app.nGameState);
		assertEquals(1000, NationInfo.nLand);
		assertTrue(net.my.bVisible);
		// page() is the failure message, so a failing check prints the whole page.
		assertTrue(page(), page().startsWith("Kingdom of ") && page().indexOf("Kingdom of ", 1) < 0); // the title once
		// titles() ends every menu title with '/', so this string names exactly seven items in
		// order.
		assertEquals("Kingdom/Build/Disband/War/Store/Options/Exit/", g.titles(net.mvMenu));
		assertTrue(net.left.HelpButton[1].bVisible); // popularity 70
		CtrlLeft panel = new CtrlLeft(net, 1100); // slots 0, 2 and 4 hold no button
		panel.setBounds(0, 0, 200, 120);
		// Painting a panel whose slots are partly empty must finish without throwing; the drawn
		// pixels are not checked.
		panel.OnPaint(new Graphics(Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888)));
		assertTrue(net.clock.bVisible);
		assertEquals(View.VISIBLE, g.banner().getVisibility());
		// The server holds a nation under this device's UUID, which shows that entering registered
		// with it.
		assertNotNull(server.nation(MSNetwork.UUID(g.app.getContext())));
	}

	@Test
	public void helpButtonsFetchPagesAndFailuresAreShown() throws Exception {
		g.enter();
		// The wait cursor is raised as soon as the fetch starts and cleared once await() lets the
		// answer arrive.
		g.app.net.linkPage("//1001");
		assertTrue(GameView.bDrawWaitCursor);
		g.await();
		assertFalse(GameView.bDrawWaitCursor);
		assertTrue(page(), page().contains("Popularity"));
		g.tap(g.app.net.left.HelpButton[3]);
		g.await();
		assertTrue(page(), page().contains("Morale"));
		// With the server gone, the next menu request fails and the second entry of the
		// network-error array is toasted.
		server.stop();
		g.tapItem(g.app.net.mvMenu, 2010);
		g.await();
		assertEquals(GameView.getStringArray(R.array.ms_msg_NetworkError)[1], ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enteringWithTheServerDownShowsTheConnectionError() throws Exception {
		// Stopped before entering, so the first connection fails; two frames are enough to show
		// the error toast and fall back to the main menu.
		server.stop();
		g.enter();
		g.frames(2);
		assertEquals(GameView.getString(R.string.ms_msg_ConError), ShadowToast.getTextOfLatestToast());
		assertEquals(def.GAME_MENU, g.app.nGameState);
	}

	@Test
	public void buildFormOrderIsConfirmedAndChangesTheFigures() throws Exception {
		g.enter();
		g.tapItem(g.app.net.mvMenu, 2020);
		g.await();
		CtrlBuild build = (CtrlBuild) g.app.net.form.getChildByIndex(0);
		assertEquals(5, build.nAvail);
		// Sets the first bar to 340 directly, without a drag.
		build.bar[0].OnSelChange(340);
		// The form's second child sends the order, which first asks for a confirmation in the
		// question window.
		g.tap(g.app.net.form.getChildByIndex(1));
		assertEquals(def.GAME_QWINDOW, g.app.nGameState);
		g.confirm();
		// After confirming, the figures come from the server's answer: the farms match the order,
		// turns are used, and the form is closed.
		assertEquals(340, NationInfo.nFarm);
		assertEquals(28, NationInfo.nLeftTurn);
		assertEquals(null, g.app.net.form);
	}

	@Test
	public void battleReportScrollsWithImagesPausesAndSpeedsUp() throws Exception {
		g.enter();
		g.tapItem(g.app.net.mvMenu, 2040);
		g.await();
		CtrlTextShow report = g.app.net.report;
		assertNotNull(report);
		// A finger held on the middle of the report stops the scrolling, so the position stays the
		// same for five frames.
		g.d.touch(MotionEvent.ACTION_DOWN, 240, (int) (report.y + report.height / 2));
		float f = report.fScrollPos;
		g.frames(5);
		assertEquals(f, report.fScrollPos, 0);
		// Once the finger is released, scrolling resumes within ten frames.
		g.d.touch(MotionEvent.ACTION_UP, 240, (int) (report.y + report.height / 2));
		g.frames(10);
		assertTrue(report.fScrollPos > f);
		// Tapping the first child of the image strip sets the report's velocity to 4 * rY.
		g.tap(g.app.net.imgShow.getChildByIndex(0));
		assertEquals(4 * GameView.rY, report.fVelocity, 0);
		long t = System.currentTimeMillis();
		// Frames are pumped until the next image has loaded, capped at 10 s, so a stalled load
		// fails the assertion instead of hanging.
		while (g.app.net.imgShow.imgNext == null && System.currentTimeMillis() - t < 10000)
			g.d.frame();
		assertNotNull(g.app.net.imgShow.imgNext);
		// KEYCODE_CLEAR is the back key here; the report is gone after one frame.
		g.app.net.OnInput(KeyEvent.KEYCODE_CLEAR);
		g.d.frame();
		assertEquals(null, g.app.net.report);
	}

	@Test
	public void newsScrollsAndPushesThePlatesUp() throws Exception {
		g.enter();
		CtrlNotification news = g.app.net.news;
		assertFalse(news.news.isEmpty());
		// Control 4096 sits in the main dialog; yOrg is its resting place, and after ten frames of
		// scrolling news it has moved above that.
		CtrlBase plate = g.app.dlg.getChildByID(4096);
		g.frames(10);
		assertTrue(plate.y < plate.yOrg);
		assertTrue(news.sc > 0);
	}

	@Test
	public void infoButtonsCountDownAndShowTheirHelp() throws Exception {
		g.enter();
		CtrlInfoButton peace = (CtrlInfoButton) g.app.dlg.getChildByID(4096);
		CtrlInfoButton festival = (CtrlInfoButton) g.app.dlg.getChildByID(4097);
		assertEquals("10 Turn", peace.strInfo);
		// Right after entering, the festival countdown shows just under an hour, or exactly
		// 1:00:00 if no second has passed yet.
		assertTrue(festival.strInfo, festival.strInfo.matches("0:59:\\d\\d|1:00:00"));
		// A press inside the peace button shows its help text as a toast.
		g.d.touch(MotionEvent.ACTION_DOWN, (int) (peace.x + 10), (int) (peace.y + 10));
		assertEquals(peace.strHelp, ShadowToast.getTextOfLatestToast());
		CtrlInfoButton plain = new CtrlInfoButton("Plain");
		plain.UpdateData(4098, 0, 10, 0, 0, 0); // no limit
		// Made outside the dialog and updated with these arguments, its rgbBase stays 0.
		assertEquals(0, plain.rgbBase);
	}

	@Test
	public void optionsOpenBetweenTheNationAndTheMenu() throws Exception {
		g.enter();
		// Main-menu item 1030 opens the options window inside the online screen, so the state does
		// not change and the window becomes a child of dlg.
		g.tapItem(g.app.net.mvMenu, 1030);
		g.frames(3);
		assertEquals(def.GAME_BATTLENET, g.app.nGameState);
		assertEquals(g.app.dlg, g.app.window.getParent());
		assertEquals(g.app.net.page.y, g.app.window.y, 0); // below the top panel
		// The window's bottom edge meets the top of the menu.
		assertEquals(g.app.net.mvMenu.y, g.app.window.y + g.app.window.height, 0);
		// Back closes only the options window; the online screen stays.
		g.app.net.OnInput(KeyEvent.KEYCODE_CLEAR);
		g.frames(2);
		assertEquals(null, g.app.window.getParent());
		assertEquals(def.GAME_BATTLENET, g.app.nGameState);
	}

	@Test
	public void adviserHelpShowsWhenItIsOn() throws Exception {
		// With adviser help on, main-menu item 1010 first shows a question window whose text
		// mentions the main page.
		MS3.bQuickLinkHelp = true;
		g.tapItem(g.app.mvMenu, 1010);
		g.await();
		assertEquals(def.GAME_QWINDOW, g.app.nGameState);
		assertTrue(Device.text((CtrlRichTextBox) g.app.qwindow.getChildByIndex(0)).contains("main page"));
	}

	@Test
	public void updateInfoSetsTheFullTurnAlarm() throws Exception {
		// With scheduled jobs on, entering stores an alarm under "ID=1" in the MS3ALARM
		// preferences as JSON whose message is the full-turn alarm text.
		MS3.bScheduledJob = true;
		g.enter();
		assertTrue(g.app.getContext().getSharedPreferences("MS3ALARM", 0).contains("ID=1"));
		assertEquals(GameView.getString(R.string.alarm_fullturn), new org.json.JSONObject(
				g.app.getContext().getSharedPreferences("MS3ALARM", 0).getString("ID=1", "")).getString("message"));
	}

	@Test
	public void leavingReturnsToTheMainMenuDisconnected() throws Exception {
		g.enter();
		// Leaving removes the info buttons and hides the banner; the goodbye reaches the server in
		// the background, so frames are pumped for up to 10 s until it is counted, and exactly
		// once.
		g.app.net.OnInput(KeyEvent.KEYCODE_CLEAR);
		g.frames(3);
		assertEquals(def.GAME_MENU, g.app.nGameState);
		assertTrue(g.app.dlg.getChildByID(4096) == null);
		assertEquals(View.GONE, g.banner().getVisibility());
		long t = System.currentTimeMillis();
		while (server.nByes == 0 && System.currentTimeMillis() - t < 10000)
			g.d.frame();
		assertEquals(1, server.nByes);
	}

	@Test
	public void theScreenStartsBelowTheBannerAtEveryEntry() throws Exception {
		g.enter();
		g.app.net.OnInput(KeyEvent.KEYCODE_CLEAR);
		// until() runs frames until the main menu is reached, so the second entry starts where the
		// first one did.
		g.until(def.GAME_MENU);
		g.enter();
		assertTrue(ArmActivity.getBannerHeight() > 0);
		// On the second entry, the first control of my sits exactly at the banner's height, which
		// must be above 0.
		assertEquals(ArmActivity.getBannerHeight(), g.app.net.my.getChildByIndex(0).y, 0);
	}

	@Test
	public void anAdviserWindowRunsNoHandler() throws Exception {
		g.enter();
		g.tapItem(g.app.net.mvMenu, 2030);
		g.await();
		((CtrlBuild) g.app.net.form.getChildByIndex(0)).bar[0].OnSelChange(290);
		g.tap(g.app.net.form.getChildByIndex(1));
		g.confirm();
		assertEquals(290, NationInfo.nFarm);
		MS3.bQuickLinkHelp = true;
		g.app.net.linkPage("//1001"); // a page with a new hint
		g.await();
		assertEquals(def.GAME_QWINDOW, g.app.nGameState);
		int nToasts = ShadowToast.shownToastCount();
		// Lets the device run until the adviser window closes by itself; closing it must return to
		// GAME_BATTLENET without calling the earlier confirmation's handler.
		g.d.run(3500);
		g.await();
		assertEquals(def.GAME_BATTLENET, g.app.nGameState);
		assertEquals(nToasts, ShadowToast.shownToastCount()); // no order sent again
	}

	@Test
	public void noticeShowsCommand777sPage() throws Exception {
		// With adviser help off, main-menu item 1050 goes straight into the online screen and
		// shows the page of command 777.
		MS3.bQuickLinkHelp = false;
		g.tapItem(g.app.mvMenu, 1050);
		g.await();
		assertEquals(def.GAME_BATTLENET, g.app.nGameState);
		assertTrue(page(), page().startsWith("Notice"));
	}
}
