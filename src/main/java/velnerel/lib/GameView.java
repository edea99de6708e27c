/*
 * An OpenGL game surface that doubles as a static toolbox for sound, speech, dialogs and device
 * queries. Touch events arrive on the UI thread, are packed into ints and queued in keyRing. The
 * GL render thread (MSRenderer) draws each frame through OnDraw, then drains that queue into
 * DraggingAnchor or keyPressed, and spins a wait image while a wait progress is pending. Surface
 * size changes go through setMetrics and recalcLayout, which fix the logical ASW by ASH space and
 * the rX/rY factors that map screen pixels to it. Most static helpers read mContext and mHandler,
 * which only the constructor sets, so a GameView must exist before they are called.
 */
package velnerel.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import velnerel.game.ms3.Google.en.PNGList;
import velnerel.game.ms3.Google.en.R;

public class GameView extends GLSurfaceView implements SurfaceHolder.Callback {
	/**
	 * Logical width and height of the game space. recalcLayout may narrow ASW on tall screens, and
	 * packed touch coordinates and drawing positions use these units.
	 */
	public static int ASW = 480;
	public static int ASH = 800;
	public static int cx = 0, cy = 0;
	/**
	 * Static and overwritten by each new GameView, so the static helpers always act on the most
	 * recently constructed view's context and handler.
	 */
	public static Context mContext = null;
	public static SurfaceHolder mSurfaceHolder = null;
	public static Handler mHandler = null;
	public static GLGraphics mGameCanvas = null;
	public PNGList png = new PNGList();
	public RectF orgRect = null;
	public static int HANFONT_WIDTH = 11;
	public static int ENGFONT_WIDTH = 6;
	public static int FNT_HEIGHT;
	private long _dt;
	/**
	 * Logical units per screen pixel, the inverse of the scale given to scale2Screen. Raw touch
	 * coordinates are multiplied by these.
	 */
	public static float rX = 1, rY = 1;
	/**
	 * The whole surface in pixels, rebuilt by setMetrics. ResetWindow and recalcLayout both read
	 * it.
	 */
	static Rect actRect = null;
	public Image imgWait = null;
	public long tLastTime = 0;
	/**
	 * Frame counter incremented once per onDrawFrame. drawFPS measures rate from its change
	 * between samples.
	 */
	public long fps = 0;
	public static boolean bLowBatteryUseOnBoot = false;
	public static boolean bOnPurpose = false;
	static final long SPF = 40;
	KeyguardManager km = null;
	MSRenderer renderer = null;
	float fLastFPS = 0;
	long tTick = 0, oFPS = 0;
	private Bitmap mBackBuffer;
	MediaPlayer mp = null;
	/**
	 * Removes a finished effect player from playedMP under that list's lock, then stops and
	 * releases it. This is the only place players leave the list.
	 */
	static final MediaPlayer.OnCompletionListener fxEndListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (mp != null) {
				synchronized (playedMP) {
					playedMP.remove(mp);
				}
				mp.stop();
				mp.release();
			}
		}
	};
	static final MediaPlayer.OnPreparedListener mpPrepareListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mp.start();
		}
	};
	/**
	 * Queued ids of non-looping tracks. pop takes the most recently added id first, so
	 * AddMMFSeq(a) then AddMMFSeq(b) plays b before a.
	 */
	Stack<Integer> mmfseq = new Stack<Integer>();
	/**
	 * Resource id of the last music player created, or -1 after a creation failure. It lets a
	 * repeated looping request skip restarting the same track.
	 */
	public int ridLast = -1;
	/**
	 * Chains non-looping music: when a track ends, the next id is popped from mmfseq. With an
	 * empty stack, music simply stops.
	 */
	MediaPlayer.OnCompletionListener onMMFCompleted = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (mmfseq.isEmpty() == false) {
				playMMFRaw(mmfseq.pop(), false);
			}
		}
	};
	/**
	 * Holds a reference to every playing effect player until its completion listener removes it.
	 * Both playEffect and the listener lock the list itself.
	 */
	static final ArrayList<MediaPlayer> playedMP = new ArrayList<MediaPlayer>();

	/**
	 * Rounds n up to a power of two through logarithms: n=100 gives log2 6.64, ceil 7, result 128.
	 * n=0 gives a log of negative infinity, so the result is 0.
	 */
	int _getPower(int n) {
		return (int) Math.pow(2, Math.ceil(Math.log(n) / Math.log(2)));
	}

	/**
	 * Samples at most once per second. For example, 45 frames over 1125 ms gives 40.0. The log
	 * rounds the rate up to two decimals.
	 */
	void drawFPS(Graphics g) {
		long newTick = SystemClock.uptimeMillis();

		if (newTick > tTick + 1000) { // one second passed
			fLastFPS = 1000.0f * (fps - oFPS) / (newTick - tTick);
			oFPS = fps;
			tTick = newTick;

			Log.d("velnerel.lib", "fps " + Math.ceil(fLastFPS * 100) / 100.0);
		}
	}

	/**
	 * Rebuilds the canvas only when no canvas exists yet or the surface size changed. The 32 by 32
	 * bitmap merely backs GLGraphics; the screen scale comes from recalcLayout.
	 */
	void setMetrics(int width, int height) {
		if (mBackBuffer == null || actRect == null
				|| actRect.width() != width || actRect.height() != height) {
			mBackBuffer = Bitmap.createBitmap(32, 32, Bitmap.Config.RGB_565);

			mGameCanvas = new GLGraphics(mBackBuffer);
			mGameCanvas.drawRGB(0, 0, 0);
			mGameCanvas.setFontSize(defkey.FONT_SIZE);

			HANFONT_WIDTH = mGameCanvas.HANFONT_WIDTH;
			ENGFONT_WIDTH = mGameCanvas.ENGFONT_WIDTH;
			// actRect must be assigned before ResetWindow and recalcLayout, because both read it.
			actRect = new Rect(0, 0, width, height);

			ResetWindow();
			recalcLayout(false);
		}
	}

	/**
	 * setEGLConfigChooser(false) requests a configuration without a depth buffer, matching the
	 * disabled depth test. keyRing, a final field, is created here before any touch or frame can
	 * use it.
	 */
	public GameView(Context context, Handler handler) {
		super(context);
		setEGLConfigChooser(false);
		renderer = new MSRenderer();
		setRenderer(renderer);
		mContext = context;
		mHandler = handler;
		mSurfaceHolder = getHolder();

		km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		mSurfaceHolder.addCallback(this);
		keyRing = new Vector<Integer>();
	}

	/**
	 * With bFixedRatio, a screen narrower than 480:800 narrows ASW to keep ASH. For example,
	 * 720x1440 gives 345600 < 1152000, so ASW = 800*720/1440 = 400. sx/sy scale logical units to
	 * pixels, and rX/rY invert them. At 1080x1920 with 480x800, sx is 2.25 and rX is 0.444, so
	 * touch x 540 maps to 240, which is cx.
	 */
	public void recalcLayout(boolean bFixedRatio) {
		float width = actRect.width();
		float height = actRect.height();

		if (bFixedRatio == true && 480 * width < 800 * height)
			ASW = (int) (ASH * width / height);

		orgRect = new RectF(0, 0, ASW, ASH);
		float sx, sy;

		sx = width / ASW;
		sy = height / ASH;
		mGameCanvas.scale2Screen(sx, sy);
		HANFONT_WIDTH = mGameCanvas.HANFONT_WIDTH;
		ENGFONT_WIDTH = mGameCanvas.ENGFONT_WIDTH;
		FNT_HEIGHT = mGameCanvas.FNT_HEIGHT;
		rX = ASW / width;
		rY = ASH / height;

		cx = ASW / 2;
		cy = ASH / 2;
	}

	public void OnPause() {
		MidiPause(true);
	}

	/**
	 * Music stays paused while the keyguard restricts input, so it does not start over the lock
	 * screen.
	 */
	public void OnResume() {
		km = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
		if (km != null && km.inKeyguardRestrictedInputMode() == true)
			return;
		MidiPause(false);
	}

	public void OnRestart() {
	}

	public void OnStart() {
	}

	public void OnStop() {
	}

	/**
	 * mTts is static, so this stops speech for the whole process.
	 */
	public void OnDestroy() {
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
	}

	public long getDT() {
		return _dt;
	}

	/**
	 * Per-frame drawing hook, empty here. The renderer calls it on the GL thread after ResetWindow
	 * and ShowHelpMessage.
	 */
	public synchronized void OnDraw(Graphics g) {

	}

	/**
	 * Render callbacks run on the GL thread. onDrawFrame is also where queued input is dispatched
	 * and the long press is detected.
	 */
	private class MSRenderer implements GLSurfaceView.Renderer {
		float _rAngle = 0.0f;
		int _width, _height;

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GLGraphics.setGL10(gl);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

			gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glDisable(GL10.GL_DEPTH_TEST);

			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}

		/**
		 * GLGraphics receives the new size before setMetrics, so the canvas created there sees the
		 * current dimensions.
		 */
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			_width = width;
			GLGraphics.width = width;
			_height = height;
			GLGraphics.height = height;
			gl.glViewport(0, 0, width, height);
			setMetrics(width, height);

			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

			float ratio = (float) width / height;

			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			GLU.gluPerspective(gl, 25.0f, ratio, 0.1f, 100.0f);

			gl.glShadeModel(GL10.GL_FLAT);
		}

		/**
		 * Order per frame: the canvas is reset, the whole surface is marked dirty, at most one
		 * help message is shown, the frame is drawn, then either a due long press fires or queued
		 * input is handled, and finally the wait cursor is drawn over the frame.
		 */
		public void onDrawFrame(GL10 gl) {

			GLGraphics.setGL10(gl);

			fps++;

			mGameCanvas.reset();
			ResetWindow();

			ShowHelpMessage();
			OnDraw(mGameCanvas);
			tLastTime = SystemClock.uptimeMillis();

			// tLongClicked is set 500 ms ahead on ACTION_DOWN and cleared on ACTION_UP. If it
			// passes while still set, onLongClick fires once and input draining is skipped for
			// this frame.
			if (tLongClicked != 0x0 && tLongClicked < tLastTime) {
				tLongClicked = 0;
				onLongClick();
			} else
				synchronized (keyRing) {
					// Because ResetWindow has just filled rcDirty, this wait happens only if
					// OnDraw emptied it with SetWindowEmpty, or if the surface has no area. The
					// notify in onTouchEvent ends the wait early.
					try {
						// idle: wait briefly for input when nothing needs redrawing
						if (keyRing.isEmpty() && rcDirty.isEmpty()
								&& bDrawWaitCursor == false
								&& fWaitProgress == fTobeProgress)
							keyRing.wait(100);
					} catch (InterruptedException ie) {
					}
					// The lock is held while dispatching, so onTouchEvent on the UI thread waits
					// until the queue is drained. Each input goes first to DraggingAnchor, and to
					// keyPressed only if the anchor is absent or returns false.
					while (keyRing.isEmpty() == false) {
						int nParam = keyRing.remove(0);
						if (DraggingAnchor == null || DraggingAnchor.onInput(nParam) == false)
							keyPressed(nParam);
					}
				}

			mGameCanvas.reset();
			// The cursor keeps drawing after showWaitCursor(false) until fWaitProgress reaches
			// fTobeProgress, so it winds down instead of vanishing.
			if (bDrawWaitCursor == true || fWaitProgress != fTobeProgress) {
				if (imgWait != null) {
					// The height is scaled by rY/rX so the 90-unit image stays square on screen
					// when the horizontal and vertical scales differ.
					imgWait.forceSize(90.0f, 90.0f * rY / rX);
					// Spin speed follows progress: at 100 the angle grows by 6.18 per frame, and
					// it slows as progress falls toward 0.
					_rAngle += 0.0618f * fWaitProgress;
					mGameCanvas.drawImageGLRotate(imgWait, ASW / 2, ASH / 2, imgWait.getWidth() / 2.0f,
							imgWait.getHeight() / 2.0f, _rAngle);
				}

				fWaitProgress = MathExt.approach(fWaitProgress, fTobeProgress, .1f, 10f);
			}
		}
	}

	/**
	 * Matching is a case-insensitive substring test on process names. An exclude match spares a
	 * process, but an include match kills it again. For example, process A.B:C with exclude "b"
	 * and include "c" is killed. With both arrays null, every listed process's packages are passed
	 * to killBackgroundProcesses.
	 */
	public static void killBackgroundProcess(String[] strExclude, String[] strInclude) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> listRAP = am.getRunningAppProcesses();
		if (listRAP != null) {
			for (ActivityManager.RunningAppProcessInfo e : listRAP) {
				String strProcess = e.processName.toUpperCase(Locale.ENGLISH);
				boolean bKill = true;
				if (strExclude != null)
					for (String ex : strExclude) {
						if (strProcess.contains(ex.toUpperCase(Locale.ENGLISH))) {
							bKill = false;
							break;
						}
					}
				if (strInclude != null)
					for (String ex : strInclude)
						if (strProcess.contains(ex.toUpperCase(Locale.ENGLISH))) {
							bKill = true;
							break;
						}

				if (bKill == true)
					for (String pkgName : e.pkgList)
						am.killBackgroundProcesses(pkgName);
			}
		}
	}

	/**
	 * Returns true, and restamps the time, only once nMinuteExpire minutes have passed since the
	 * stored time. For example, if the ad was shown at time T with 5 minutes, calls before
	 * T+300000 ms return false and leave the stamp unchanged.
	 */
	public boolean isAdExpired(int nMinuteExpire) {
		boolean bResult = false;
		SharedPreferences info = mContext.getSharedPreferences(mContext.getPackageName() + ".AdInfo", 0);

		// With no saved time the first call returns true.
		long lTime = info.getLong("Last Shown", 0) + 60000L * nMinuteExpire;

		if (lTime <= System.currentTimeMillis()) {
			SharedPreferences.Editor edit = info.edit();
			edit.putLong("Last Shown", System.currentTimeMillis());
			edit.apply();
			bResult = true;
		}
		return bResult;
	}

	/**
	 * Resolves the trimmed name as a raw resource in this app's package, then plays it at volFX.
	 */
	public void playEffect(String strRawFileName) {
		int rid = mContext.getResources().getIdentifier(strRawFileName.trim(),
				"raw", mContext.getPackageName());
		playEffect(rid);
	}

	/**
	 * nVol is a percentage mapped to a gain, so 50 gives 0.5. A null from MediaPlayer.create ends
	 * the call quietly. The player joins playedMP before it starts, so the completion listener can
	 * find it.
	 */
	public static void playEffect(Context context, int RID, int nVol) {
		MediaPlayer fx = null;
		try {
			fx = MediaPlayer.create(context, RID);

			float Volume = nVol / 100.0f;
			if (fx == null)
				return;
			if (mpPrepareListener != null)
				fx.setOnPreparedListener(mpPrepareListener);

			fx.setVolume(Volume, Volume);
			synchronized (playedMP) {
				playedMP.add(fx);
			}
			fx.start();
			if (fxEndListener != null)
				fx.setOnCompletionListener(fxEndListener);

		} catch (Exception e) {
			if (fx != null) {
				fx.stop();
				fx.release();
			}
		}
	}

	public void playEffect(int RID)
	{
		playEffect(mContext, RID, volFX);
	}

	public void playMMFRaw(String strRawFileName, boolean bLoop) {
		if (strRawFileName == null)
			MidiStop();
		else {
			int rid = mContext.getResources().getIdentifier(strRawFileName.trim(), "raw", mContext.getPackageName());
			playMMFRaw(rid, bLoop);
		}
	}

	/**
	 * Ignored while the keyguard restricts input. Any previous music player is released before a
	 * new one is created, so at most one music player exists.
	 */
	public void playMMFRaw(int RID, boolean bLoop) {
		if (km != null && km.inKeyguardRestrictedInputMode() == true)
			return;

		// the same looping track is already playing
		if (bLoop && ridLast == RID && mp != null && mp.isPlaying())
			return;

		if (mp != null)
			MidiStop();

		try {
			mp = MediaPlayer.create(mContext, RID);
		} catch (Exception e) {
			ridLast = -1;
			return;
		}
		ridLast = RID;
		try {
			if (mpPrepareListener != null)
				mp.setOnPreparedListener(mpPrepareListener);

			mp.setLooping(bLoop);
			// Only non-looping tracks chain to mmfseq, since a looping player never completes.
			if (bLoop == false && onMMFCompleted != null)
				mp.setOnCompletionListener(onMMFCompleted);
			// Applies volMusic as a percentage to the new player.
			setVolume(volMusic);
			mp.start();
		} catch (Exception e)
		{
			// If starting fails, the completion handler is run by hand, so a queued sequence still
			// moves to its next track.
			if (bLoop == false && onMMFCompleted != null && mp != null)
				onMMFCompleted.onCompletion(mp);
		}
	}

	public void AddMMFSeq(int RID) {
		mmfseq.add(RID);
	}

	/**
	 * Pauses or resumes only the music player; effect players are unaffected. State errors from
	 * the player are swallowed.
	 */
	public void MidiPause(boolean bPause) {
		if (mp == null)
			return;
		try {
			if (mp != null)
				if (bPause)
					mp.pause();
				else
					mp.start();
		} catch (Exception e) {

		}
	}

	/**
	 * stop may throw in some player states, so it is guarded. Release and clearing mp happen
	 * regardless, so later calls become no-ops.
	 */
	public void MidiStop() {
		if (mp == null)
			return;
		try {
			mp.stop();
		} catch (Exception e) {

		}
		mp.release();
		mp = null;
	}

	/**
	 * nRate is a percentage (50 gives 0.5 on both channels). This sets only the current music
	 * player and does not store the value in volMusic.
	 */
	public void setVolume(float nRate) {
		if (mp == null)
			return;
		mp.setVolume(nRate / 100f, nRate / 100f);
	}

	public int getVolume(boolean bMusic) {
		return bMusic ? volMusic : volFX;
	}

	private static TextToSpeech mTts = null;
	protected static boolean bText2Speech = false;

	/**
	 * Creates the engine once. If initialisation reports failure, onInit shuts it down and clears
	 * mTts. On API 14 and up, engines are tried in turn and the first one that accepts US English
	 * is kept.
	 */
	@SuppressLint("NewApi")
	public void initVoiceEngine() {
		if (mTts == null) {
			try {
				mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status != TextToSpeech.SUCCESS) {
							mTts.stop();
							mTts.shutdown();
							mTts = null;
						}
					}
				});
				if (android.os.Build.VERSION.SDK_INT >= 14) {
					List<TextToSpeech.EngineInfo> f = mTts.getEngines();
					for (TextToSpeech.EngineInfo e : f) {
						mTts.setEngineByPackageName(e.name);
						if (canSpeakLocale(Locale.US))
							break;
					}
				}
			} catch (Exception e) {
				Log.e("velnerel.lib", "TTS initialization failed." + e.toString());
			}
		}
	}

	/**
	 * Probes through setLanguage, so a supported locale also stays selected on the engine
	 * afterwards.
	 */
	public boolean canSpeakLocale() {
		boolean bSupport = false;
		if (mTts != null) {
			int nResult = mTts.setLanguage(Locale.getDefault());
			if (nResult != TextToSpeech.LANG_MISSING_DATA
					&& nResult != TextToSpeech.LANG_NOT_SUPPORTED) {
				bSupport = true;
			}
		}
		return bSupport;
	}

	public boolean canSpeakLocale(Locale lo) {
		boolean bSupport = false;
		if (mTts != null) {
			int nResult = mTts.setLanguage(lo);
			if (nResult != TextToSpeech.LANG_MISSING_DATA
					&& nResult != TextToSpeech.LANG_NOT_SUPPORTED) {
				bSupport = true;
			}
		}
		return bSupport;
	}

	static String strSpeaking = null;
	/**
	 * Pending help texts, used first-in first-out through remove(0) despite being a Stack.
	 */
	static Stack<String> stkStrHelp = new Stack<String>();

	public static String doSpeech(String szMsg, boolean bFlush) {
		return doSpeech(szMsg, Locale.US, bFlush);
	}

	public static void stopSpeech() {
		if (mTts != null && bText2Speech) {
			mTts.stop();
		}
	}

	public static boolean isSpeaking() {
		return mTts != null && mTts.isSpeaking();
	}

	public static void AddHelpMessage(String szMsg) {
		stkStrHelp.add(szMsg);
	}

	public static void AddHelpMessage(int rid) {
		stkStrHelp.add(getString(rid));
	}

	/**
	 * Shows at most one help text per frame and waits while speech is playing. Since showBriefMsg
	 * also speaks the text, each message is held back until the previous one has finished being
	 * spoken.
	 */
	static void ShowHelpMessage() {
		if (stkStrHelp.isEmpty())
			return;
		if (isSpeaking())
			return;

		showBriefMsg(stkStrHelp.remove(0));

	}

	/**
	 * Always returns szMsg, so callers can wrap text in it. Speech needs both an engine and
	 * bText2Speech. An unsupported locale returns without speaking.
	 */
	public static String doSpeech(String szMsg, Locale loc, boolean bFlush) {
		try {
			if (szMsg != null)
				if (mTts != null && bText2Speech) {
					if (loc != mTts.getLanguage()) {
						int nResult = mTts.setLanguage(loc);
						if (nResult == TextToSpeech.LANG_MISSING_DATA
								|| nResult == TextToSpeech.LANG_NOT_SUPPORTED) {
							return szMsg;
						}
					}
					// Skips re-queuing the same text while it is still being spoken. A different
					// text or an idle engine speaks, flushing or appending per bFlush.
					if (mTts.isSpeaking() == false || szMsg.equals(strSpeaking) == false) {
						mTts.speak(szMsg, (bFlush ? TextToSpeech.QUEUE_FLUSH
								: TextToSpeech.QUEUE_ADD), null);
						strSpeaking = szMsg;
					}
				}
		} catch (Exception e) {
			Log.d("velnerel.lib", "TTS failed." + e.toString());
		}
		return szMsg;
	}

	/**
	 * A case-insensitive match on equality or substring, so "abc" also matches a running process
	 * named "x.abc.y".
	 */
	@SuppressLint("DefaultLocale")
	public static boolean isNamedProcessRunning(String processName) {
		boolean bResult = false;
		if (processName != null) {
			String uPN = processName.toUpperCase();

			ActivityManager manager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				String uRPN = process.processName.toUpperCase();
				if (uPN.equals(uRPN)) {
					bResult = true;
					break;
				} else if (uRPN.contains(uPN)) {
					bResult = true;
					break;
				}
			}
		}
		return bResult;
	}

	/**
	 * Returns "" without a context and "not Found" when the package lookup fails. getVersionCode
	 * follows the same rules.
	 */
	public static String getVersionName() {
		if (mContext == null)
			return "";

		PackageInfo pi;

		try {
			pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return "not Found";
		}

		return pi.versionName;
	}

	public static String getVersionCode() {
		if (mContext == null)
			return "";

		PackageInfo pi;

		try {
			pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return "not Found";
		}

		return Integer.toString(pi.versionCode);
	}

	public static String getString(int rid) {
		return mContext.getResources().getString(rid);
	}

	public static String getString(int rid, Object... args) {
		return mContext.getResources().getString(rid, args);
	}

	public static String[] getStringArray(int rid) {
		return mContext.getResources().getStringArray(rid);
	}

	/**
	 * Installed means getPackageInfo succeeded. Only the not-found exception yields false.
	 */
	public static boolean isInstalledPackage(String strPackageName) {
		boolean bResult = false;

		try {
			mContext.getPackageManager().getPackageInfo(strPackageName, 0);
			bResult = true;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return bResult;
	}

	public static void doVibration(int tMili) {
		Vibrator vibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(tMili);
	}

	static Geocoder m_Geocoder = null;

	/**
	 * getFromLocation takes latitude first, so y is the latitude and x the longitude. Only the
	 * first result's country name is used, and "" is returned when there is none. The Geocoder is
	 * cached with the locale current at its first creation.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getAddress(double x, double y) {
		String strResult = "";
		try {
			if (Geocoder.isPresent() == false)
				return "";

			if (m_Geocoder == null)
				m_Geocoder = new Geocoder(mContext, Locale.getDefault());
			List<Address> address = m_Geocoder.getFromLocation(y, x, 1);
			if (address != null && address.size() > 0) {
				Address addr = address.get(0);

				String strCoutry = addr.getCountryName();

				if (strCoutry != null)
					strResult = strCoutry;
			}
		} catch (Exception e) {
			Log.e("velnerel.lib", "getAddress error:" + e.toString());
		}

		return strResult;
	}

	/**
	 * Starts from a fixed default code, returned when no geocoder is present, on error, or when no
	 * address comes back.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getCountryCode(double x, double y) {
		String strResult = "KR";
		try {
			if (Geocoder.isPresent() == false)
				return strResult;

			if (m_Geocoder == null)
				m_Geocoder = new Geocoder(mContext, Locale.getDefault());
			List<Address> address = m_Geocoder.getFromLocation(y, x, 1);
			if (address != null && address.size() > 0) {
				Address addr = address.get(0);
				strResult = addr.getCountryCode();
			}
		} catch (Exception e) {
			Log.e("velnerel.lib", "getAddress error:" + e.toString());
		}

		return strResult;
	}

	public static void showWaitDialog(boolean bShow) {
		showWaitDialog(bShow, getString(R.string.ms_msg_Loading));
	}

	public static void showWaitDialog(boolean bShow, CharSequence szMsg) {
		// arg1 carries the show flag as 1 or 0.
		mHandler
				.sendMessage(Message.obtain(mHandler, ArmActivity.SHOW_WAITDIALOG, bShow ? 1 : 0, 0, szMsg));
	}

	/**
	 * Posts the dialog message and speaks the text with a flush, replacing any queued speech.
	 */
	public static void showBriefMsg(CharSequence szMsg) {
		mHandler.sendMessage(Message.obtain(mHandler, ArmActivity.SHOW_SIMPLEDIALOG, szMsg));
		doSpeech((String) szMsg, true);
	}

	public static void showBriefMsg(int RID) {
		showBriefMsg(getString(RID));
	}

	public static void showMessageBox(CharSequence szMsg) {
		mHandler.sendMessage(Message.obtain(mHandler, ArmActivity.SHOW_DIALOG, szMsg));
	}

	public static void showPurchaseDialog(Object obj) {
		mHandler.sendMessage(Message.obtain(mHandler, ArmActivity.SHOW_PURCHASEDIALOG, obj));
	}

	public static void goSearch() {
		mHandler.sendMessage(Message.obtain(mHandler, ArmActivity.GO_SEARCH));
	}

	public static void goDownload(String strPackageName) {
		mHandler.sendMessage(Message.obtain(mHandler, ArmActivity.GO_DOWNLOAD, strPackageName));
	}

	public static void showKeyboard(ResultReceiver rcv) {
		mHandler.sendMessage(Message.obtain(mHandler, ArmActivity.SHOW_KEYBOARD, rcv));
	}

	public static void openGallery(MSUriReciever rcv) {
		mHandler.sendMessage(Message.obtain(mHandler, ArmActivity.OPEN_GALLERY, rcv));
	}

	public static void takePicture(MSUriReciever rcv) {
		mHandler.sendMessage(Message.obtain(mHandler, ArmActivity.TAKE_PICTURE, rcv));
	}

	public static void goURL(String strURL) {
		mHandler.sendMessage(Message.obtain(mHandler, ArmActivity.GO_URL, strURL));
	}

	public static void kakaoLink(String strMessage) {
		mHandler.sendMessage(Message.obtain(mHandler, ArmActivity.KAKAO_LINK, strMessage));
	}

	public static void LinkTapJoy(Object obj) {
		mHandler.sendMessage(Message.obtain(mHandler, ArmActivity.TAPJOY_LINK, obj));
	}

	/**
	 * Wait-cursor state read by onDrawFrame. fWaitProgress eases toward fTobeProgress each drawn
	 * frame.
	 */
	public static boolean bDrawWaitCursor = false;
	public static float fWaitProgress = 0;
	public static float fTobeProgress = 0;

	public static void showWaitCursor(boolean bShow) {
		if (bShow)
			fTobeProgress = 100.0f;
		else
			fTobeProgress = 0.0f;

		bDrawWaitCursor = bShow;
	}

	/**
	 * Dirty region checked by the idle wait in onDrawFrame. Each frame resets it to the whole
	 * surface before OnDraw.
	 */
	static Rect rcDirty = new Rect();

	public static void ResetWindow() {
		rcDirty.set(actRect);
	}

	public static void SetWindowEmpty() {
		rcDirty.setEmpty();
	}

	/**
	 * Scales each edge by rX/rY, so with rX = 0.5 a left edge of 100 becomes 50.
	 */
	public static void SetWindow(RectF rc) {
		rcDirty.set((int) (rc.left * rX), (int) (rc.top * rY),
				(int) (rc.right * rX), (int) (rc.bottom * rY));
	}

	/**
	 * Converts width and height to edges before scaling. For example, l=10 and w=20 with rX=2 give
	 * left 20 and right 60.
	 */
	public static void SetWindow(int l, int t, int w, int h) {
		rcDirty.set((int) (l * rX), (int) (t * rY), (int) ((l + w) * rX),
				(int) ((t + h) * rY));
	}

	public int nGameState; // 이게 상태다.
	public int nLastGameState = -1;
	public int nScene = 0;
	public int nSelect = 0;
	/**
	 * Volumes as percentages from 0 to 100, turned into 0 to 1 gains by setVolume and playEffect.
	 */
	public int volMusic = 50, volFX = 50;

	/**
	 * Saved-state stack for callState and returnState. It holds nine entries, so a tenth nested
	 * callState without returnState throws ArrayIndexOutOfBoundsException.
	 */
	public int[] nUpperGameState = new int[9];
	public int nStateStackPos = 0;

	public void callState(int nNewGameState) {
		nUpperGameState[nStateStackPos++] = nGameState;
		nGameState = nNewGameState;
	}

	public void resetState(int nNewGameState) {
		nStateStackPos = 0;
		nGameState = nNewGameState;
	}

	public void resetStateStack() {
		nStateStackPos = 0;
	}

	/**
	 * Pops the state saved by callState. With an empty stack it falls back to state 512.
	 */
	public void returnState() {
		if (nStateStackPos > 0)
			nGameState = nUpperGameState[--nStateStackPos];
		else
			nGameState = 512;
	}

	/**
	 * Replaces the state without pushing anything. bReset also discards all saved states.
	 */
	public void jumpState(int nNewGameState, boolean bReset) {
		nGameState = nNewGameState;
		if (bReset == true)
			nStateStackPos = 0;
	}

	public static List<String> blockingMacro = new ArrayList<String>();

	long tMcroKilled = 0;

	PointF ptShow = new PointF();
	long tLongClicked = 0;

	/**
	 * Runs a check at most once per 30 seconds on a background task, and always returns false.
	 */
	public boolean quitOnProcess(List<String> processNames) {
		if (processNames == null || processNames.size() == 0)
			return false;
		if (tMcroKilled > System.currentTimeMillis() - 30000)
			return false;

		tMcroKilled = System.currentTimeMillis();
		new KillProcess().execute(processNames);
		return false;
	}

	/**
	 * Control that sees each queued input before keyPressed; it consumes the input by returning
	 * true from onInput.
	 */
	public static CtrlBase DraggingAnchor = null;

	public static void setDraggingAnchor(CtrlBase Anchor) {
		DraggingAnchor = Anchor;
	}

	public static boolean IsDragging(CtrlBase Anchor) {
		return Anchor == DraggingAnchor;

	}

	/**
	 * Ends no process: on the first case-insensitive substring match between a running process and
	 * a listed name, it posts an error dialog on the UI thread and returns true. mContext must be
	 * an ArmActivity. The result is not used.
	 */
	private class KillProcess extends AsyncTask<List<String>, Void, Boolean> {
		@SafeVarargs
		@Override
		protected final Boolean doInBackground(List<String>... lists) {

			boolean bResult = false;
			List<String> processNames = lists[0];
			ActivityManager manager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = manager
					.getRunningAppProcesses();
			try {
				for (ActivityManager.RunningAppProcessInfo process : processes) {
					String uRPN = process.processName.toUpperCase(Locale.ENGLISH);

					for (String ex : processNames) {
						if (uRPN.contains(ex.toUpperCase(Locale.ENGLISH))) {
							((ArmActivity) mContext).runOnUiThread(new Runnable() {
								public void run() {
									ArmActivity.resMsg = getString(R.string.warning_macro);
									((ArmActivity) mContext).showDialog(ArmActivity.MSDLG_onERROR);
								}
							});
							return true;
						}
					}
				}
			} catch (Exception e) {
			}
			bResult = true;
			return bResult;
		}
	}

	/**
	 * Keys skip keyRing and reach keyPressed directly on the UI thread, unlike touches, which are
	 * handled on the render thread.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		keyPressed(keyCode);
		return true;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		keyRepeated(keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keyReleased(keyCode);
		return true;
	}

	public void keyPressed(int nKey) {
	}

	public void keyReleased(int nKey) {
	}

	public void keyRepeated(int nKey) {
	}

	/**
	 * Shared between the UI thread, which adds and notifies, and the GL thread, which waits and
	 * drains. It also serves as the lock for both.
	 */
	final Vector<Integer> keyRing;

	/**
	 * Queues one packed entry per pointer. For example, logical x=240 and y=400 on ACTION_DOWN
	 * give 0x2000000 | 0x190000 | 0xF0 = 0x21900F0. x must stay below 4096 and y below 8192 to
	 * keep the fields apart.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		int pointerCount = ev.getPointerCount();
		int p, x, y;
		for (p = 0; p < pointerCount; p++) {
			x = (int) (ev.getX(p) * rX);
			y = (int) (ev.getY(p) * rY);
			// packed input: event flag | y << 12 | x
			int nParam = 0;
			// Records the first pointer's raw pixel position. onLongClick scales it later.
			ptShow.set(ev.getX(), ev.getY());
			// getAction is not masked, so secondary pointer down or up and cancel fall to default,
			// and their nParam of 0 is still queued.
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (blockingMacro.size() > 0)
						quitOnProcess(blockingMacro);
					nParam = 0x2000000 | y << 12 | x;
					tLongClicked = SystemClock.uptimeMillis() + 500;
					break;
				case MotionEvent.ACTION_UP:
					nParam = 0x8000000 | y << 12 | x;
					tLongClicked = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					nParam = 0x4000000 | y << 12 | x;
					break;
				default:
					break;
			}

			synchronized (keyRing) {
				keyRing.add(nParam);
				keyRing.notify();
			}
		}
		return true;
	}

	/**
	 * Called from onDrawFrame on the GL thread. It uses the last touch position with the
	 * 0x10000000 flag and the same anchor-first dispatch as queued input.
	 */
	public boolean onLongClick() {
		int x = (int) (ptShow.x * rX);
		int y = (int) (ptShow.y * rY);

		int nParam = 0x10000000 | y << 12 | x;
		if (DraggingAnchor == null || DraggingAnchor.onInput(nParam) == false)
			keyPressed(nParam);
		return true;
	}

	public boolean onBackPressed() {
		return false;
	}

}
