package velnerel.game.ms3.Google.en;

import velnerel.lib.CtrlBase;
import velnerel.stubs.Device;

/** Drives the game in tests: to the main menu, and taps on its controls. */
class Game {
	final Device d = new Device();
	MS3 app;

	Game(String strServerURL) throws Exception {
		d.launch(strServerURL);
		app = (MS3) MainActivity.mGameView;
		d.frame();
		d.tap(240, 400); // a tap ends the intro
		until(def.GAME_MENU);
	}

	Game() throws Exception {
		this("http://127.0.0.1:9/none");
	}

	/** Frames until the game is in nState and its screen idle, at most 10 s of frames. */
	void until(int nState) {
		for (int i = 0; i < 250 && !(app.nGameState == nState && app.nScene == 1 && app.mvMenu != null && app.mvMenu.nAction == CtrlWMMenu.MENU_IDLE); i++)
			d.frame();
		d.frame();
	}

	/** Frames until the game has the server's answer in hand and on screen, at most 10 s. */
	void await() {
		long t = System.currentTimeMillis();
		do
			d.frame();
		while ((app.net.bBusy || app.net.bAnswered) && System.currentTimeMillis() - t < 10000);
		frames(2);
	}

	/** Item 1010 of the main menu, with the adviser off. */
	void enter() {
		MS3.bQuickLinkHelp = false;
		tapItem(app.mvMenu, 1010);
		await();
	}

	/** Taps the page's menu button that requests the command. */
	void tapLink(int nCommand) {
		velnerel.lib.CtrlRichTextBox page = app.net.page;
		for (int i = 0; page.getChildByID(velnerel.lib.CtrlRichTextBox.BTN_ID + i) != null; i++) {
			velnerel.lib.CtrlButton btn = (velnerel.lib.CtrlButton) page.getChildByID(velnerel.lib.CtrlRichTextBox.BTN_ID + i);
			if (btn.nDefaultKey == nCommand && btn.bVisible) {
				tap(btn);
				await();
				return;
			}
		}
		throw new AssertionError("no link to " + nCommand);
	}

	/** The first choice of the question window open now. */
	void confirm() {
		frames(2);
		CtrlBase menu = app.qwindow.getChildByIndex(1);
		d.tap((int) (app.qwindow.x + menu.x + menu.width / 4), (int) (app.qwindow.y + menu.y + menu.height / 2));
		await();
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			d.frame();
	}

	/** Taps the middle of a control, wherever it lies on screen. */
	void tap(CtrlBase c) {
		float x = c.width / 2, y = c.height / 2;
		for (CtrlBase p = c; p != null; p = p.parent) {
			x += p.x;
			y += p.y;
		}
		d.tap((int) x, (int) y);
	}

	/** Taps the button with the id in a CtrlWMMenu, and waits for the menu to come to rest. */
	void tapItem(CtrlWMMenu menu, int id) {
		tap(menu.getChildByID(id));
		for (int i = 0; i < 30 && menu.nAction != CtrlWMMenu.MENU_IDLE; i++)
			d.frame();
	}

	/** The ad banner laid over the game, or null. */
	com.google.android.gms.ads.AdView banner() {
		android.view.ViewGroup content = ((MainActivity) app.getContext()).findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof com.google.android.gms.ads.AdView)
				return (com.google.android.gms.ads.AdView) content.getChildAt(i);
		return null;
	}

	/** The game's text-to-speech engine (one for the whole run). */
	static String lastSpoken() throws Exception {
		java.lang.reflect.Field f = velnerel.lib.GameView.class.getDeclaredField("mTts");
		f.setAccessible(true);
		return org.robolectric.Shadows.shadowOf((android.speech.tts.TextToSpeech) f.get(null)).getLastSpokenText();
	}

	static String titles(CtrlBase parent) {
		StringBuilder sb = new StringBuilder();
		for (CtrlBase c = parent.child; c != null; c = c.next)
			sb.append(c.strTitle).append('/');
		return sb.toString();
	}
}
