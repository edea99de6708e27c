/*
 * Runs the game's front-end screens as a per-frame state machine. OnDraw sets nScene back to 0
 * whenever nGameState changes, then calls the handler for the current state. Each handler builds
 * its controls into the root canvas dlg or the shared window in step 0, waits in step 1, and tears
 * down when nScene is pushed past 1, usually to 999 by a cancel or clear key. Settings live in
 * static and instance fields that LoadConfiguration and SaveConfiguration move to and from the
 * "MS3cfg" record in one fixed order, and the option screen's controls write straight into those
 * fields.
 */
package velnerel.game.ms3.Google.en;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.util.Locale;
import java.util.Random;

import velnerel.game.ms3.GcmIntentService;
import velnerel.lib.ArmActivity;
import velnerel.lib.CtrlBase;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlCanvas2GL;
import velnerel.lib.CtrlCheckButton;
import velnerel.lib.CtrlDragBar;
import velnerel.lib.CtrlMenu;
import velnerel.lib.CtrlRichTextBox;
import velnerel.lib.CtrlStatic;
import velnerel.lib.CtrlWindow;
import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.IntroVelnerel;
import velnerel.lib.MSDRMFile;
import velnerel.lib.MSEventHandler;
import velnerel.lib.MSTextFile;
import velnerel.lib.defkey;

public class MS3 extends GameView
{
	/**
	 * Snapshot of the settings taken when the option screen opens; updateOptionData compares the
	 * live values against it to detect what the user changed.
	 */
	int _volMusic,_volFX;
	boolean _bT2S;
	boolean _bBlockVideo;

	/**
	 * Settings persisted in the configuration record; LoadConfiguration fills them and
	 * SaveConfiguration writes them back.
	 */
	public static boolean bWindowAnimation = false;
	public static boolean bBackInfo = true;
	public static boolean bQuickLinkHelp = true;
	public static boolean bClockShow = true;
	public static boolean bScheduledJob = true;
	public static boolean bAlarmWar = false;
	public static boolean bAlarmMail= false;
	public static boolean bBlockVideo = false;
	/**
	 * fHelp is part of the persisted record; fConfirm is not.
	 */
	public static int fConfirm=0,fHelp=0;

	/**
	 * Text source shared by the question, help list and help detail screens; each one calls read
	 * before reading scenes, so it holds whichever section was loaded last.
	 */
	MSTextFile txt = new MSTextFile ();
	/**
	 * Callback given to LoadQuestion; it receives the chosen index when the question window
	 * closes.
	 */
	MSEventHandler iHandler;

	CtrlCanvas2GL dlg = new CtrlCanvas2GL();
	/**
	 * Reusable window for help and options; each screen rebuilds it before use, and its cancel
	 * handler sets nScene to 999 to reach that screen's teardown.
	 */
	CtrlWindow window = null;

	Misc misc = new Misc();

	/**
	 * Carries a selection from a control callback to the screen handler, and also selects the help
	 * list's section scene.
	 */
	int nParam;

	Random rnd = new Random();
	BattleNet net = null;
	String strCC = "KR";

	public MS3(Context context, Handler handler)
	{
		super(context, handler);
		nGameState = def.GAME_FRONT1;
		nScene = 0;
	}

	/**
	 * Reads the fields in exactly the order SaveConfiguration writes them. Returns true only when
	 * the record opens and every read succeeds; otherwise all settings fall back to the defaults
	 * below, including any already read before an exception.
	 */
	public boolean LoadConfiguration()
	{
		MSDRMFile rms = new MSDRMFile ();
		boolean bResult = false;
		String strTmp = null;

		// The second argument is false here and true in SaveConfiguration, which writes the
		// record.
		if (rms.open ("MS3cfg", false))
		{
			bResult = true;
			try {
				volMusic = rms.readInt();
				volFX = rms.readInt();
				bText2Speech = rms.readBool();
				bBackInfo = rms.readBool();
				bWindowAnimation = rms.readBool();
				bQuickLinkHelp = rms.readBool ();
				bClockShow = rms.readBool ();
				bScheduledJob = rms.readBool ();
				bAlarmWar = rms.readBool();
				bAlarmMail= rms.readBool();
				fHelp = rms.readInt();

				strTmp = rms.readVarString();
				// A null string leaves the current friend UUID untouched.
				if(strTmp != null)
				{
					MainActivity.strFriendUUID = strTmp;
				}

				// older config files end before this field
				if(rms.eof())
				{
					bBlockVideo = false;
				}
				else
				{
					bBlockVideo = rms.readBool();
				}
			} catch (Exception e) {
				bResult = false;
			}
			rms.close ();
		}

		if(!bResult)
		{
			volMusic=50;
			volFX=50;
			bText2Speech=false;
			bBackInfo=true;
			bWindowAnimation=false;
			bQuickLinkHelp=true;
			bClockShow=true;
			bScheduledJob=true;
			bAlarmWar=false;
			bAlarmMail=false;
			bBlockVideo=false;
			fHelp=0;
		}

		// Runs whether or not the record was read, so notifications always follow the settings now
		// in memory.
		GcmIntentService.setNotificationType(mContext, bAlarmWar, bAlarmMail);

		// strTmp is null when the record is missing, unreadable or holds no UUID; if a UUID is
		// already set, saving now makes the record carry it.
		if(strTmp == null)
		{
			if(MainActivity.strFriendUUID.length() > 0)
			{
				SaveConfiguration();
			}
		}

		return bResult;
	}

	/**
	 * Field order must match LoadConfiguration. bBlockVideo comes last because the reader treats
	 * end of file at that point as false, so any new field belongs at the end with its own
	 * end-of-file check.
	 */
	public void SaveConfiguration()
	{
		MSDRMFile rms = new MSDRMFile ();
		if (rms.open ("MS3cfg", true))
		{
			rms.writeInt (volMusic);
			rms.writeInt (volFX);
			rms.writeBool (bText2Speech);
			rms.writeBool (bBackInfo);
			rms.writeBool (bWindowAnimation);
			rms.writeBool (bQuickLinkHelp);
			rms.writeBool (bClockShow);
			rms.writeBool (bScheduledJob);
			rms.writeBool(bAlarmWar);
			rms.writeBool(bAlarmMail);
			rms.writeInt (fHelp);
			rms.writeVarString( MainActivity.strFriendUUID );
			rms.writeBool(bBlockVideo);
			rms.close ();
		}
		GcmIntentService.setNotificationType(mContext, bAlarmWar, bAlarmMail);
	}

	/**
	 * The cancel handler sets nScene to 999, which each screen's default case treats as close or
	 * teardown.
	 */
	public CtrlWindow CreateWindow()
	{
		CtrlWindow wnd = new CtrlWindow ();
		wnd.registerCancelHandler (new CtrlButton.ClickHandler ()
		{
			public boolean onClick (CtrlBase ctrl)
			{
				nScene = 999;
				return true;
			}
		});
		return wnd;
	}

	/**
	 * Called from step 0 of the intro. png is handed to CtrlBase before any control is built. If
	 * the configuration cannot be loaded, the defaults are saved at once so the record exists
	 * afterwards.
	 */
	public void initialize ()
	{
		dlg.setBounds (0, 0, ASW, ASH);
		imgWait = png.prepareNonDisposableImage("imgCommon", 16);
		window = CreateWindow();
		net = new BattleNet (this);
		nGameState = def.GAME_FRONT1;
		randomize ();
		CtrlBase.png=png;
		initVoiceEngine();

		if(!LoadConfiguration())
			SaveConfiguration();
	}

	public MS3 getApp()
	{
		return this;
	}

	public void randomize()
	{
		rnd.setSeed(System.currentTimeMillis());
	}
	/**
	 * Returns 0 to nWidth-1 for positive nWidth; e.g. nextInt -7 with nWidth 5 gives -7%5 = -2, so
	 * the result is 2. A zero nWidth throws ArithmeticException.
	 */
	public int getRnd (int nWidth)
	{
		return Math.abs(rnd.nextInt()%nWidth);
	}

	/**
	 * Drops the network connection before saving the settings and before the base class is shut
	 * down.
	 */
	public void OnDestroy ()
	{
		if (BattleNet.NL != null)
		{
			BattleNet.NL.disconnect (true);
		}

		SaveConfiguration();

		super.OnDestroy ();
	}

	void LoadQuestion (int nQScene)
	{
		LoadQuestion(nQScene, null);
	}

	/**
	 * Loads text section 0 and enters the question state. It clears the auto-close timer, the
	 * forced selection and the sound, so a caller that wants those sets them after this call; they
	 * are read only when the next frame runs step 0.
	 */
	void LoadQuestion (int nQScene, MSEventHandler iHandler)
	{
		this.iHandler = iHandler;
		txt.read (0, 0);
		this.nQScene = nQScene;
		callState(def.GAME_QWINDOW);
		_tmAutoClose=-1;
		nDefaultSelect=-1;
		nDefaultMusic=-1;
	}

	/**
	 * Same question window with text from section 100, closing itself 3000 ms after it opens. It
	 * runs no handler, and has no forced selection and no sound.
	 */
	void LoadHelp (int nHScene)
	{
		iHandler = null;
		nDefaultSelect=-1;
		nDefaultMusic=-1;
		txt.read (0, 100);
		nQScene = nHScene;
		callState(def.GAME_QWINDOW);
		_tmAutoClose=System.currentTimeMillis()+3000;
	}


	int nQScene;
	long _tmAutoClose=-1;
	int nDefaultSelect,nDefaultMusic;
	int nDialogFrameType=0;
	/**
	 * Fill-in values passed to setNewText for question and help text; only strRData is cleared
	 * when a question closes.
	 */
	int []nRData = new int[10];
	String []strRData = new String[10];
	CtrlWindow qwindow=null;
	/**
	 * Step 0 builds the question window from scene nQScene, with an optional menu taken from the
	 * next scene. Step 1 waits for a selection or the auto-close time, and step 2 reports nParam
	 * to the handler and leaves the state. A cancel or clear key only returns the window to
	 * waiting.
	 */
	void GameQWindow ()
	{
		CtrlRichTextBox ctrl;
		CtrlMenu ctrlMenu=null;
		float hBody=0;
		float hMenu=0;

		switch (nScene)
		{
		case 0:
			qwindow = CreateWindow ();
			qwindow.rebuild(2);
			qwindow.setBounds(0,0,ASW,ASH*0.681f);

			if (!txt.readScene (nQScene))
			{
				// A missing scene is a fatal text error, not an empty dialog.
				throw new RuntimeException ("LoadQuestion : Not found scene(" + nQScene + ")");
			}

			ctrl = new CtrlRichTextBox (true,(int)qwindow.getClientWidth())
			{public boolean  OnSelChange(int nNewSelect){super.OnSelChange(nNewSelect);nParam=nSelect;nScene=2;return true;}};
			ctrl.setNewText (txt,nQScene,nRData,strRData);
			hBody=ctrl.getActualHeight();
			qwindow.addChild (ctrl);

			if(txt.readNextScene ())
			{
				hMenu=64;
				ctrlMenu = new CtrlMenu (txt.readNextLine (), 0, 18, 0, 0, qwindow.getClientWidth (), hMenu)
				{public boolean  OnSelChange(int nNewSelect){super.OnSelChange(nNewSelect);nParam=nNewSelect;nScene=2;return true;}};
				qwindow.addChild (ctrlMenu);
			}

			// The window only shrinks. With ASH 800 it starts 544 high; a 300 body plus a 64 menu
			// gives 364, so it shrinks to 364, while taller content keeps 544.
			if(hBody+hMenu<qwindow.height) qwindow.adjustHeight(hBody+hMenu);

			qwindow.fillParent (ctrl, 0, 0, 0, hMenu);
			qwindow.fillParent (ctrlMenu,0, -hMenu, 0, 0);
			qwindow.align (dlg.width/2,dlg.height/2,3);
			dlg.addChild (qwindow);
			// A forced default selection wins over the scene's first argument.
			if(nDefaultSelect>=0) ctrl.nSelect=nDefaultSelect;
			else ctrl.nSelect = txt.getIntArg (0);
			nDialogFrameType = txt.getIntArg (2);
			// The effect plays only when nDefaultMusic is 0 or more; the scene's second argument
			// does not trigger it on its own.
			if ((txt.getIntArg(1)>0 || nDefaultMusic>=0) && nDefaultMusic>=0)
			{
				playEffect(nDefaultMusic);
			}
			dlg.highlightOn(qwindow);
			nScene++;
			break;
		case 1:
			if(_tmAutoClose!=-1 && System.currentTimeMillis()>_tmAutoClose)nScene=2;
			break;
		case 2:
			// The handler runs before the window is removed and the previous state returns.
			if(iHandler!=null) iHandler.onResult(nParam);
			dlg.ExpireCtrl(qwindow);
			dlg.SetEnableChildren (true);
			qwindow=null;
			returnState();

			for(int i = 0;i < strRData.length; i++)
			{
				strRData[i]=null;
			}
			break;
		// Reached after a cancel or clear key set 999. The window goes back to waiting unless the
		// auto-close time has passed.
		default:
			nScene = 1;
			if(_tmAutoClose!=-1 && System.currentTimeMillis()>_tmAutoClose)nScene=2;
			break;
		}
	}

	long nTimeSeq = 0;

	/**
	 * Step 0 falls through into step 1, so the 3000 ms check starts in the same frame. Any key
	 * sets 999 and skips the wait. The default case changes nGameState directly; OnDraw resets
	 * nScene on the next frame, and readyRootMenu rebuilds the menu onto the canvas just emptied.
	 */
	public void GameFront1()
	{
		switch (nScene)
		{
		case 0:
			initialize ();
			playMMFRaw (R.raw.fx_intro, false);
			dlg.addChild(new IntroVelnerel()).setBounds(0, ASH/2-ASW*0.2f, ASW, ASW*0.4f).setID(257);

			nTimeSeq = SystemClock.uptimeMillis()+3000;
			nScene++;
			// Video ads are set up only here at startup, so unblocking them in options takes
			// effect on the next start.
			if (!bBlockVideo)
				((MainActivity)mContext).initVideoAds();
		case 1:
			if (nTimeSeq < SystemClock.uptimeMillis ())
			{
				nScene++;
			}
			break;
		default:
			nGameState = def.GAME_MENU;
			dlg.removeChildren();
			readyRootMenu();
		}
	}

	/**
	 * Splash shown for 3000 ms, then the menu state. The menu itself is rebuilt by GameMenu's step
	 * 0, not here.
	 */
	public void ShowRate()
	{
		switch (nScene)
		{
		case 0:
			{
				dlg.rgbBase=0xffffffff;
				nScene++;
				nTimeSeq = SystemClock.uptimeMillis()+3000;
				dlg.removeChildren();

				dlg.addChild(new CtrlStatic (png.prepareImages(PNGList.MSR_Intro,2),null).setBounds(0,0,160,210)).align (dlg.width/2,dlg.height/2,3);
				dlg.ReadyNextPage ();
				break;
			}

		case 1:
			if (nTimeSeq < SystemClock.uptimeMillis ())
				nScene++;
			break;

		default:
			nGameState = def.GAME_MENU;
			dlg.removeChildren();
		}
	}

	/**
	 * Closing mvMenu and clearing it makes the next readyRootMenu build a new menu.
	 */
	void release() {
		if (mvMenu != null) {
			mvMenu.close();
			mvMenu = null;
		}
		png.releaseAllImage();
	}

	CtrlWMMenu mvMenu=null;
	/**
	 * onPreOpen maps menu entry keys to actions. It returns true only for 1100 and 1200 and false
	 * for every other key. Key 1210 starts a fresh activity and finishes this one.
	 */
	CtrlWMMenu.MenuHandler mHandler = new CtrlWMMenu.MenuHandler()
	{
		@Override
		public boolean onPreOpen(CtrlWMMenu ctrl, int nKeyScene)
		{
			switch(nKeyScene)
			{
			case 1010:
				net.EnterBattleNet(3);
				break;

			case 1020:
				nParam = 1;
				switchState(def.GAME_HELPLIST);
				break;

			case 1030:
				switchState(def.GAME_OPTION);
				break;

			case 1040:
				nHelpDetail = 90;
				switchState(def.GAME_HELPDETAIL);
				break;

			case 1050:
				net.doCommand(777, null);
				break;

			case 1060:
				((MainActivity)getContext()).Share();
				break;

			case 1100:
			case 1200:
				return true;

			case 1210:
				((ArmActivity)mContext).startNewActivity("velnerel.game.ms3.Google");
				((ArmActivity)mContext).finish();
				break;

			case 1400:
				goURL("http://m.facebook.com/examplegames");
				break;

			case 1401:
				goURL("http://me2day.net/examplegames");
				break;

			case 1402:
				goURL("http://cafe.naver.com/examplecafe");
				break;

			case 9999:
				returnState();
				break;

			default:
				break;
			}
			return false;
		}

		@Override
		public void onPostOpen(CtrlWMMenu ctrl, int nKeyScene)
		{
			// Opening the root page 1000 starts the looping main music.
			switch(nKeyScene)
			{
			case 1000:
				playMMFRaw (R.raw.main, true);
				break;
			}
		}
	};

	/**
	 * Builds the menu once, set to root page 1000. When the canvas is empty, it adds the
	 * background, the menu and the version footer, and calls onPostOpen for page 1000 to start the
	 * music. With ASH 800 the menu spans y 544 to 764, and the footer takes the last 36 pixels.
	 */
	void readyRootMenu()
	{
		if (mvMenu == null)
		{
			mvMenu = new CtrlWMMenu(mHandler,  0 , PNGList.MSR_iconTitle);
			mvMenu.setSubStyle(1);
			mvMenu.setBounds(0, ASH* 0.68f, ASW, ASH - ASH* 0.68f - 36);

			mvMenu.doAction(CtrlWMMenu.MENU_SET, 1000);
		}

		if(dlg.IsEmpty())
		{
			mHandler.onPostOpen(mvMenu, 1000);

			dlg.addChild(new CtrlStatic (png.prepareImages(PNGList.MSR_Intro,0),null).setBounds(0, 0, ASW, ASH* 0.68f + 4));
			dlg.addChild (mvMenu);


			dlg.addChild(new CtrlStatic (null,"Version " + getVersionName() + ",Build " + getVersionCode() + "\nCopyright(c)2012-2017 Example Games,Inc.").setProperty(0xffffff,0,12).setBounds(0,ASH-36,ASW,36));
		}

		((MainActivity)getContext()).ShowBanner (false, null);
	}

	void GameMenu()
	{
		switch (nScene)
		{
		case 0:
			readyRootMenu();
			dlg.ReadyNextPage ();
			nScene++;
			break;

		case 1:
			break;

		// Reached when a clear key or cancel set 999.
		default:
			// Back returns to the idle step and lets the menu handle it through MENU_RETURN.
			nScene=1;
			mvMenu.doAction(CtrlWMMenu.MENU_RETURN, 0);
			break;
		}
	}

	CtrlRTBList helplist = null;
	/**
	 * Loads section 1 at scene nParam and uses its first line as the title. Scene 0 gives an
	 * inclusive range of scenes; each scene found adds its first line as an entry title, with the
	 * whole next scene as its body, and missing scenes are skipped. Teardown clears helplist, so
	 * the list is rebuilt on every open. Step 0 falls through to step 1.
	 */
	void GameHelpList ()
	{
		switch (nScene)
		{
		case 0:
			{
				txt.read (1, nParam);
				window.rebuild (5);
				window.setBounds (0,0,ASW,ASH*0.681f);
				window.setText (txt.readNextLine ());
				if(helplist==null)
				{
					helplist = new CtrlRTBList ((int)window.height/7,3)
					{
						public void eraseBackground(Graphics g,float w,float h)
						{
							g.setColor (0);
							g.fillRect (0, 0, w, h);
						}
					};

					window.fillParent (helplist);
					helplist.setID (2048);
					txt.readScene (0);
					int nFrom = txt.getIntArg(0);
					int nTo = txt.getIntArg(1);
					for (int i = nFrom; i <= nTo; i++)
					{
						if(txt.readScene(i))
						{
							String strLine = txt.readNextLine();
							txt.readNextScene();
							helplist.addLine (strLine, txt.readWholeSceneText());
						}
					}
				}
				window.addChild (helplist);
				window.addCloseButton ();
				dlg.addChild (window);

				dlg.ReadyNextPage ();
				nScene++;
			}

		case 1:
			break;

		default:
			dlg.removeChild (window);
			helplist=null;
			returnState ();
			break;
		}
	}

	int nHelpDetail;
	/**
	 * Scene nHelpDetail supplies the title and scene nHelpDetail+1 the body. Scene 90, opened from
	 * menu key 1040, also gets version and build strings, with a marker added for client versions
	 * 0 and 2.
	 */
	void GameHelpDetail ()
	{
		switch (nScene)
		{
		case 0:
			{
				txt.read (1, 1);
				txt.readScene (nHelpDetail);
				window.rebuild (5);
				window.setBounds (0,0,ASW,ASH*0.681f);
				window.setText (txt.readNextLine ());
				CtrlRichTextBox ctrl = new CtrlRichTextBox (true);
				if(nHelpDetail==90)
				{
					strRData[0]="v " + getVersionName();
					strRData[1]="Build " + getVersionCode() + ", M"+ defkey.TargetMarket;

					if (def.nClientVersion==0)
						strRData[1] += "[테스트 버전]";
					if (def.nClientVersion==2)
						strRData[1] += "[관리용 버전]";
				}

				window.fillParent (ctrl);
				ctrl.setNewText (txt,nHelpDetail+1, nRData, strRData);
				window.addChild (ctrl);

				dlg.addChild (window);
				window.addCloseButton ();
				dlg.ReadyNextPage ();
				nScene++;
			}

		case 1:
			break;

		default:
			dlg.removeChild (window);
			returnState ();
			break;
		}
	}

	/**
	 * Takes and returns nScene so it can also run inside the network state. There the window sits
	 * between net.my and net.mvMenu, and teardown stays in that state instead of returning. Step 1
	 * polls the controls every frame and saves when updateOptionData reports a change; teardown
	 * always saves.
	 */
	int GameOption (int nScene, CtrlWindow window)
	{
		switch (nScene)
		{
		case 0:
			if (nGameState== def.GAME_BATTLENET)
			{
				window.rebuild(7);
				window.setBounds (0, net.my.height, dlg.width, net.mvMenu.y-net.my.height);
			} else {
				window.rebuild(5);
				window.setBounds (0,0,ASW,ASH*0.681f);
			}
			window.setText (getString(R.string.Configuration));
			window.addCloseButton ();

			addOptionCtrl(window);
			dlg.addChild (window);
			_volMusic = volMusic;
			_volFX=volFX;
			_bT2S=bText2Speech;
			_bBlockVideo = bBlockVideo;
			nScene++;
			break;

		case 1:
			if (updateOptionData(window)) SaveConfiguration ();
			break;

		default:
			SaveConfiguration ();
			window.removeChildren ();
			dlg.removeChild (window);
			if (nGameState!=def.GAME_BATTLENET) returnState ();
			break;
		}
		return nScene;
	}

	Bundle bChanged = new Bundle();
	/**
	 * Copies every checkbox into its setting by control ID and returns bChanged's "modified"
	 * entry. That entry is reset to false on each call, passed to every checkbox query, and set
	 * here when either volume moved.
	 */
	boolean updateOptionData(CtrlWindow window)
	{
		bChanged.putBoolean("modified", false);
		bText2Speech = ((CtrlCheckButton)window.getChildByID (1027)).isChecked (bChanged);

		// Turning speech on or off announces it. When speech is on and the US locale cannot be
		// spoken, a warning follows.
		if(_bT2S != bText2Speech)
		{
			doSpeech(getString(R.string.cfg_SpeechOn), true);
			_bT2S = bText2Speech;
			if(!canSpeakLocale(Locale.US) && _bT2S)
				showBriefMsg(R.string.cfg_SpeechUnavail);
		}

        bBackInfo = ((CtrlCheckButton)window.getChildByID (1028)).isChecked (bChanged);
        bWindowAnimation = ((CtrlCheckButton)window.getChildByID (1029)).isChecked (bChanged);
        bQuickLinkHelp  = ((CtrlCheckButton)window.getChildByID (1030)).isChecked (bChanged);
        bClockShow = ((CtrlCheckButton)window.getChildByID (1031)).isChecked (bChanged);

        bScheduledJob = ((CtrlCheckButton)window.getChildByID (1032)).isChecked (bChanged);

        bAlarmWar = ((CtrlCheckButton)window.getChildByID (1033)).isChecked (bChanged);
        bAlarmMail= ((CtrlCheckButton)window.getChildByID (1034)).isChecked (bChanged);

        bBlockVideo = ((CtrlCheckButton)window.getChildByID (1035)).isChecked (bChanged);

        // Plays a click at the new effects volume as a preview.
        if(_volFX!=volFX) {
        	_volFX=volFX;
        	playEffect(R.raw.fx_click);
    		bChanged.putBoolean("modified", true);
        }
        if(_volMusic!=volMusic)
        {
        	bChanged.putBoolean("modified", true);
        	_volMusic=volMusic;
        }
		if(_bBlockVideo != bBlockVideo)
		{
			_bBlockVideo = bBlockVideo;
			// Unblocking video ads with no video object created yet can only take effect on the
			// next start.
			if(bBlockVideo == false && ((MainActivity)mContext).myVI == null)
				showBriefMsg(R.string.ms_msg_WorkOnNextStart);
		}


        return bChanged.getBoolean("modified");
	}

	/**
	 * Lays out the controls on a grid of client height divided by 8; a 400 high client gives dy 50
	 * and a first row 12.5 below the client top. IDs 1025 to 1035 must match the lookups in
	 * updateOptionData. The music bar applies its volume at once, while the effects bar only
	 * updates volFX when the new value differs from its current selection.
	 */
	void addOptionCtrl(CtrlWindow window)
	{
        float dy = (float)window.getClientHeight()/8;
        float vx = 5;
        float vy = window.getClientTop ()+0.25f*dy;
        float vw = window.getClientWidth()-10;
		window.addChild (new CtrlStatic (null,getString(R.string.cfg_Music)).setProperty (0xffffff,0,defkey.FONT_SIZE)).setBounds (vx, vy+5, 120,dy);
		window.addChild (new CtrlDragBar (0,100,10,volMusic){public void OnSelChange (int nNewSelect){super.OnSelChange (nNewSelect);volMusic=nNewSelect;setVolume(volMusic);}}).setBounds (vx+120,vy+4,vw-160, dy).setID (1025);
		vy += dy;
		window.addChild (new CtrlStatic (null,getString(R.string.cfg_FX)).setProperty (0xffffff,0,defkey.FONT_SIZE)).setBounds (vx, vy, 120,dy);
		window.addChild (new CtrlDragBar (0,100,10,volFX){public void OnSelChange (int nNewSelect){if(nNewSelect!=nSelect) volFX=nNewSelect;super.OnSelChange(nNewSelect); }}).setBounds (vx+120,vy+4,vw-160, dy).setID (1026);

		vy += dy*1.5f;
		window.addChild (new CtrlCheckButton (getString(R.string.cfg_Voice),bText2Speech).setAlign (Graphics.LEFT)).setBounds (vw*0.1f,vy,vw*0.4f,dy).setID (1027);
		window.addChild (new CtrlCheckButton ("Show Adviser",bQuickLinkHelp).setAlign (Graphics.LEFT)).setBounds (vw*0.5f,vy,vw*0.45f,dy).setID (1030);

		vy += dy;
		window.addChild (new CtrlCheckButton ("Show Info",bBackInfo).setAlign (Graphics.LEFT)).setBounds (vw*0.1f,vy,vw*0.4f,dy).setID (1028);
		window.addChild (new CtrlCheckButton ("Show Clock",bClockShow).setAlign (Graphics.LEFT)).setBounds (vw*0.5f,vy,vw*0.4f,dy).setID (1031);
		vy += dy;
		window.addChild (new CtrlCheckButton ("Window Effect",bWindowAnimation).setAlign (Graphics.LEFT)).setBounds (vw*0.1f,vy,vw*0.4f,dy).setID (1029);
		window.addChild (new CtrlCheckButton ("Update Info",bScheduledJob).setAlign (Graphics.LEFT)).setBounds (vw*0.5f,vy,vw*0.45f,dy).setID (1032);
		vy += dy;
		window.addChild (new CtrlCheckButton ("Notify War",bAlarmWar).setAlign (Graphics.LEFT)).setBounds (vw*0.1f,vy,vw*0.4f,dy).setID (1033);
		window.addChild (new CtrlCheckButton ("Notify Mail",bAlarmMail).setAlign (Graphics.LEFT)).setBounds (vw*0.5f,vy,vw*0.45f,dy).setID (1034);
		vy += dy;
		window.addChild (new CtrlCheckButton (getString(R.string.cfg_BlockVideoAds),bBlockVideo).setAlign (Graphics.LEFT)).setBounds (vw*0.1f,vy,vw,dy).setID (1035);
	}

	/**
	 * Resetting nScene on any state change is what makes each handler start at step 0. The network
	 * state draws everything itself and skips dlg.paint.
	 */
	public void OnDraw (Graphics g)
	{
		if (nGameState != nLastGameState)
		{
			nScene = 0;
			nLastGameState =nGameState;
		}

		switch (nGameState)
		{
		case def.GAME_FRONT1:
			GameFront1 ();
			break;

		case def.GAME_SHOWRATE:
			ShowRate ();
			break;

		case def.GAME_MENU:
			GameMenu ();
			break;

		case def.GAME_OPTION:
			nScene = GameOption (nScene, window);

			break;

		case def.GAME_HELPLIST:
			GameHelpList ();
			break;

		case def.GAME_HELPDETAIL:
			GameHelpDetail();
			break;

		case def.GAME_QWINDOW:
			GameQWindow();
			break;

		case def.GAME_BATTLENET:
			net.dispatch (g);
			return;

		default:
			break;
		}

		dlg.paint (g);
	}

	public void keyPressed (int nKey)
	{
		switch (nGameState)
		{
		case def.GAME_FRONT1:
			// Any key skips the intro wait.
			nScene = 999;
			break;

		case def.GAME_BATTLENET:
			net.OnInput (nKey);
			break;


		default:
			// Keys reach dialogs only in their waiting step, and the clear key there closes the screen.
			if (nScene == 1)
			{
				dlg.onInput (nKey);
				if (nKey == KeyEvent.KEYCODE_CLEAR)
				{
					nScene = 999;
				}
			}
			break;
		}
	}

	/**
	 * Back is the clear key: it closes the open screen or goes up the menu, and only at the
	 * menu's root is there nothing left to go back to.
	 */
	public boolean onBackPressed ()
	{
		if (nGameState == def.GAME_MENU && mvMenu.isRoot ())
			return false;
		keyPressed (KeyEvent.KEYCODE_CLEAR);
		return true;
	}

	/**
	 * Re-entering the state that is already current only removes the shared window instead of
	 * opening it again.
	 */
	public void switchState (int nNewGameState)
	{
		int old=nGameState;
		resetState (def.GAME_MENU);
		if (old != nNewGameState) callState(nNewGameState);
		else dlg.removeChild (window);
	}

}
