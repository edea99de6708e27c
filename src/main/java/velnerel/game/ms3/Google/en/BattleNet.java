package velnerel.game.ms3.Google.en;

import android.view.KeyEvent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import velnerel.game.ms3.AlarmStarter;
import velnerel.lib.ArmActivity;
import velnerel.lib.CtrlBase;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlRichTextBox;
import velnerel.lib.CtrlStatic;
import velnerel.lib.CtrlWindow;
import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.MSEventHandler;
import velnerel.lib.MSNetwork;
import velnerel.lib.MSStoreProxy;
import velnerel.lib.MSTextFile;

/**
 * The online game (state 196608, def.GAME_BATTLENET): a thin client of the game server. It sends
 * the player's commands and shows what the server answers: the nation's figures in net.my, the
 * server's page, build forms, battle reports, news and info buttons. The screen is built in the
 * app's canvas (dlg), between net.my on top and the command menu net.mvMenu at the bottom.
 */
public class BattleNet {
	public static MSNetwork NL = null;

	final MS3 app;
	CtrlBase my = null;
	CtrlWMMenu mvMenu = null;
	CtrlRichTextBox page = null;
	CtrlNotification news = null;
	CtrlLeft left;
	CtrlRight right;
	CtrlStatic clock;
	CtrlTextShow report = null;
	CtrlImageShow imgShow = null;
	CtrlWindow form = null;

	int nNetScene = 0;
	String strFirstQuery;
	boolean bEntered = false, bOption = false, bFast = false;
	float yTop = 0;
	volatile boolean bBusy = false;
	MSTextFile answer = null;
	boolean bAnswered = false;
	int nPendingKey = 0;
	long lLastMinute = 0;
	final HashSet<Integer> shownHints = new HashSet<Integer>();

	public BattleNet(MS3 app) {
		this.app = app;
	}

	String query(String strCmd, String strParam) {
		String str = "?UUID=" + MSNetwork.UUID(app.getContext()) + "&CMD=" + strCmd;
		try {
			if (strParam != null)
				str += "&P=" + URLEncoder.encode(strParam, "UTF-8");
		} catch (Exception e) {
		}
		return str;
	}

	/** Connects to the game server and opens the game screen; nMode goes with the login. */
	public void EnterBattleNet(int nMode) {
		enter(query("login", Integer.toString(nMode)));
	}

	void enter(String strQuery) {
		NL = new MSNetwork(def.strServerURL, MSNetwork.UUID(app.getContext()));
		strFirstQuery = strQuery;
		bEntered = bOption = false;
		nNetScene = 0;
		app.callState(def.GAME_BATTLENET);
	}

	/** Sends a command to the server; outside the game it enters the game with it. */
	public void doCommand(int nCommand, Object objParam) {
		String strQuery = query(Integer.toString(nCommand), objParam == null ? null : objParam.toString());
		if (app.nGameState != def.GAME_BATTLENET)
			enter(strQuery);
		else
			request(strQuery);
	}

	/** "//<command>" asks the server for that command's page; any other link is a query. */
	public void linkPage(String strLink) {
		if (strLink.startsWith("//"))
			doCommand(Integer.parseInt(strLink.substring(2)), null);
		else
			request(strLink);
	}

	void request(final String strQuery) {
		if (bBusy)
			return;
		bBusy = true;
		GameView.showWaitCursor(true);
		new Thread() {
			@Override
			public void run() {
				MSTextFile txt = NL.getURL(strQuery);
				synchronized (BattleNet.this) {
					answer = txt;
					bAnswered = true;
				}
				bBusy = false;
			}
		}.start();
	}

	CtrlWMMenu.MenuHandler menuHandler = new CtrlWMMenu.MenuHandler() {
		@Override
		public boolean onPreOpen(CtrlWMMenu ctrl, int nKeyScene) {
			nPendingKey = nKeyScene;
			return false;
		}

		@Override
		public void onPostOpen(CtrlWMMenu ctrl, int nKeyScene) {
		}
	};

	/** One frame of the game: builds the screen, takes the server's answer, paints. */
	public void dispatch(Graphics g) {
		if (nNetScene == 0) {
			build();
			nNetScene = 1;
			request(strFirstQuery);
		}
		if (nPendingKey != 0) {
			int nKey = nPendingKey;
			nPendingKey = 0;
			onMenu(nKey);
		}
		MSTextFile txt = null;
		boolean bNew;
		synchronized (this) {
			bNew = bAnswered;
			if (bNew) {
				txt = answer;
				bAnswered = false;
			}
		}
		if (bNew) {
			GameView.showWaitCursor(false); // the request ends when its answer is on screen
			apply(txt);
		}
		float yBanner = ArmActivity.getBannerHeight();
		if (yBanner != yTop)
			layout(yBanner);
		if (bOption) {
			app.nScene = app.GameOption(app.nScene, app.window);
			if (app.nScene >= 999) {
				bOption = false;
				refreshMy();
			}
		}
		tick();
		if (app.nGameState == def.GAME_BATTLENET)
			app.dlg.paint(g);
	}

	/**
	 * Keys and touches in the game; the clear key (Back) closes what is open, or leaves the
	 * game, at the next frame, since Back comes on the UI thread.
	 */
	public void OnInput(int nKey) {
		if (nKey == KeyEvent.KEYCODE_CLEAR)
			nPendingKey = KeyEvent.KEYCODE_CLEAR;
		else
			app.dlg.onInput(nKey);
	}

	void onMenu(int nKey) {
		switch (nKey) {
		case KeyEvent.KEYCODE_CLEAR:
			if (bOption)
				app.nScene = 999;
			else if (form != null)
				closeForm();
			else if (report != null)
				closeReport();
			else
				leave();
			break;
		case 1030:
			if (!bOption) {
				app.nScene = 0;
				bOption = true;
			}
			break;
		case 9999:
			leave();
			break;
		default:
			doCommand(nKey, null);
			break;
		}
	}

	/** Back to the main menu, disconnected. */
	void leave() {
		NL.disconnect(true);
		report = null;
		imgShow = null;
		form = null;
		app.dlg.removeChildren();
		app.mHandler.onPreOpen(mvMenu, 9999);
	}

	// ---- the screen ----
	void build() {
		app.dlg.removeChildren();
		my = new CtrlBase() {
			@Override
			public void OnPaint(Graphics g) {
			}
		};
		my.addChild(new CtrlTown());
		left = new CtrlLeft(this, 1000);
		my.addChild(left);
		right = new CtrlRight(this, 1100);
		my.addChild(right);
		CtrlBuilding land = new CtrlBuilding(null, "Land");
		land.setID(2020);
		land.registerClickHandler(new CtrlButton.ClickHandler() {
			@Override
			public boolean onClick(CtrlBase ctrl) {
				linkPage("//" + ctrl.id);
				return true;
			}
		});
		my.addChild(land);
		clock = new CtrlStatic(null, "");
		clock.setProperty(0xFFFFFF, -7, 16);
		my.addChild(clock);

		page = new CtrlRichTextBox(true, (int) app.dlg.width) {
			@Override
			public boolean OnSelChange(int nNewSelect) {
				super.OnSelChange(nNewSelect);
				CtrlBase btn = getChildByID(BTN_ID + nNewSelect);
				if (btn != null)
					linkPage("//" + ((CtrlButton) btn).nDefaultKey);
				return true;
			}
		};
		news = new CtrlNotification();
		mvMenu = new CtrlWMMenu(menuHandler, 2, PNGList.MSR_Icons);
		mvMenu.setSubStyle(1);
		my.setVisible(false); // until the server sends the figures
		app.dlg.addChild(my);
		app.dlg.addChild(page);
		app.dlg.addChild(news);
		app.dlg.addChild(mvMenu);
		layout(0);
		mvMenu.doAction(CtrlWMMenu.MENU_SET, 1000);
		app.dlg.ReadyNextPage();
		((MainActivity) app.getContext()).ShowBanner(true, null); // dispatch lays out below it
	}

	/** Lays the screen out below yTop (the banner's height): net.my ends where the top panel does. */
	void layout(float yTop) {
		this.yTop = yTop;
		float w = app.dlg.width, h = app.dlg.height;
		my.setBounds(0, 0, w, yTop + 230);
		my.getChildByIndex(0).setBounds(0, yTop, w, 230);
		left.setBounds(4, yTop + 4, 170, 200);
		right.setBounds(w - 174, yTop + 4, 170, 200);
		my.getChildByID(2020).setBounds(w / 2 - 55, yTop + 10, 110, 110);
		clock.setBounds(w / 2 - 60, yTop + 190, 120, 30);
		mvMenu.setBounds(0, h - 150, w, 150);
		// the info buttons sit on the menu, and move up above the news while it shows
		page.setBounds(0, my.y + my.height, w, mvMenu.y - 28 - 58 - my.y - my.height);
		news.setBounds(0, mvMenu.y - 28, w, 28);
		news.setVisiblePosition(mvMenu.y - 28, mvMenu.y);
		for (int i = 0; i < 5; i++) {
			CtrlBase info = app.dlg.getChildByID(4096 + i);
			if (info != null)
				info.setBounds(4 + i * (w - 8) / 5, mvMenu.y - 56, (w - 8) / 5 - 4, 54);
		}
	}

	void refreshMy() {
		for (CtrlBase c = my.getChildByIndex(0); c != null; c = c.getNext())
			c.invalidate();
	}

	/** The clock, and the town's picture by the hour. */
	void tick() {
		if (my == null)
			return;
		clock.setVisible(MS3.bClockShow);
		long lMinute = NationInfo.getServerTime() / 60000;
		if (lMinute != lLastMinute) {
			lLastMinute = lMinute;
			clock.setText(new SimpleDateFormat("HH:mm").format(new Date(NationInfo.getServerTime())));
			my.getChildByIndex(0).invalidate();
		}
	}

	// ---- the server's answer ----
	void apply(MSTextFile txt) {
		if (txt == null) {
			if (!bEntered) {
				GameView.showBriefMsg(GameView.getString(R.string.ms_msg_ConError));
				leave();
			} else
				GameView.showBriefMsg(GameView.getStringArray(R.array.ms_msg_NetworkError)[NL.nLastError]);
			return;
		}
		bEntered = true;
		if (txt.readScene(1)) {
			NationInfo.read(txt);
			my.setVisible(true);
			refreshMy();
			if (MS3.bScheduledJob && NationInfo.nSecToFullTurns > 0)
				AlarmStarter.RegisterAlarm(app.getContext(), 1, GameView.getString(R.string.app_name),
						GameView.getString(R.string.alarm_fullturn), NationInfo.nSecToFullTurns);
		}
		if (txt.readScene(30))
			for (String str = txt.readNextLine(); str != null; str = txt.readNextLine())
				if (str.length() > 0)
					news.addNews(str);
		for (int i = 0; i < 5; i++)
			if (txt.readScene(4096 + i))
				showInfo(4096 + i, txt);
		if (txt.readScene(2))
			showPage(txt);
		if (txt.readScene(3))
			openForm(txt);
		if (txt.readScene(20))
			openReport(txt);
		if (txt.readScene(70))
			offer(txt);
		if (txt.readScene(90))
			for (String str = txt.readNextLine(); str != null; str = txt.readNextLine())
				if (str.length() > 0)
					GameView.showBriefMsg(str);
	}

	void showPage(MSTextFile txt) {
		int nHint = txt.getIntArg(0);
		closeReport(); // a war's answer opens its report after its page
		MSTextFile copy = new MSTextFile();
		copy.set(txt);
		page.setNewText(copy, 2);
		if (MS3.bQuickLinkHelp && nHint > 0 && shownHints.add(nHint))
			app.LoadHelp(nHint);
	}

	void showInfo(int id, MSTextFile txt) {
		CtrlInfoButton info = (CtrlInfoButton) app.dlg.getChildByID(id);
		String strTitle = txt.readNextLine();
		if (info == null) {
			info = new CtrlInfoButton(strTitle);
			app.dlg.addChild(info);
		}
		info.strTitle = strTitle;
		info.strHelp = txt.readNextLine();
		info.UpdateData(id, txt.getIntArg(0), txt.getIntArg(1), txt.getIntArg(2), txt.getLongArg(3), txt.getLongArg(4));
		layout(yTop);
	}

	/** A window with a build form and its OK: the order is confirmed, then sent. */
	void openForm(MSTextFile txt) {
		closeForm();
		final boolean bConstruct = txt.getIntArg(0) == 1;
		form = new CtrlWindow();
		form.registerCancelHandler(new CtrlButton.ClickHandler() {
			@Override
			public boolean onClick(CtrlBase ctrl) {
				closeForm();
				return true;
			}
		});
		form.rebuild(7);
		form.setBounds(0, yTop + 60, app.dlg.width, 470);
		form.setText(txt.readNextLine());
		final CtrlBuild build = new CtrlBuild(txt, form.getClientWidth(), 320, bConstruct);
		form.fillParent(build, 0, 0, 0, 64);
		form.addChild(build);
		form.addChild(new CtrlButton(app.png.loadImageAsDrawable("imgCommon", 20), "OK", false)
				.registerClickHandler(new CtrlButton.ClickHandler() {
					@Override
					public boolean onClick(CtrlBase ctrl) {
						final String strOrder = build.toString();
						if (strOrder == null) {
							closeForm();
							return true;
						}
						app.strRData[0] = strOrder;
						app.LoadQuestion(2, new MSEventHandler() {
							@Override
							public void onResult(int nResult) {
								if (nResult == 0) {
									closeForm();
									request(query(bConstruct ? "build" : "disband", strOrder));
								}
							}
						});
						return true;
					}
				})).setBounds(form.width / 2 - 60, form.height - 58, 120, 48);
		form.addCloseButton();
		app.dlg.addChild(form);
	}

	void closeForm() {
		if (form != null)
			app.dlg.removeChild(form);
		form = null;
	}

	/** The battle report scrolls in the page's place with its pictures above it. */
	void openReport(MSTextFile txt) {
		closeReport();
		page.setVisible(false);
		MSTextFile copy = new MSTextFile();
		copy.set(txt);
		float y = page.y;
		imgShow = new CtrlImageShow();
		imgShow.setBounds(0, y, app.dlg.width, 130);
		report = new CtrlTextShow(copy);
		report.setBounds(0, y + 130, app.dlg.width, page.height - 130);
		app.dlg.addChild(report);
		report.addScrollPan();
		// the lines come in from below the report: what lies below stays in front of them
		app.dlg.addChild(news);
		for (int i = 0; i < 5; i++)
			if (app.dlg.getChildByID(4096 + i) != null)
				app.dlg.addChild(app.dlg.getChildByID(4096 + i));
		app.dlg.addChild(mvMenu);
		app.dlg.addChild(imgShow);
		report.setImageHandler(imgShow);
		bFast = false;
		report.setSpeed(false);
		imgShow.setSpeed(false);
		imgShow.addChild(new CtrlButton(null, "x4", false).registerClickHandler(new CtrlButton.ClickHandler() {
			@Override
			public boolean onClick(CtrlBase ctrl) {
				bFast = !bFast;
				report.setSpeed(bFast);
				imgShow.setSpeed(bFast);
				ctrl.setText(bFast ? "x1" : "x4");
				return true;
			}
		})).setBounds(app.dlg.width - 120, 4, 56, 48);
		imgShow.addChild(new CtrlButton(app.png.loadImageAsDrawable("imgCommon", 13), null, false)
				.registerClickHandler(new CtrlButton.ClickHandler() {
					@Override
					public boolean onClick(CtrlBase ctrl) {
						closeReport();
						return true;
					}
				}).setButtonStyle(8)).setBounds(app.dlg.width - 56, 4, 48, 48);
	}

	void closeReport() {
		if (report != null) {
			app.dlg.removeChild(report);
			app.dlg.removeChild(imgShow);
		}
		report = null;
		imgShow = null;
		page.setVisible(true);
	}

	/** A store item: confirmed, then bought through the store with the server's link. */
	void offer(MSTextFile txt) {
		final MSStoreProxy proxy = new MSStoreProxy();
		proxy.NL = NL;
		proxy.nPrice = txt.getIntArg(0);
		proxy.strPID = txt.readNextLine();
		proxy.strItemName = txt.readNextLine();
		proxy.strLink = query("buy", proxy.strPID);
		app.strRData[0] = proxy.strItemName;
		app.LoadQuestion(3, new MSEventHandler() {
			@Override
			public void onResult(int nResult) {
				if (nResult == 0)
					GameView.showPurchaseDialog(proxy);
			}
		});
	}
}
