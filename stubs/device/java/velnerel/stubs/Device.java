/*
 * Stand-in for the device (not rebuilt): the start of the program. It starts the game-server
 * stand-in, points the game at it, launches MainActivity under Robolectric and does the device's
 * part and no more: it calls the GL renderer (surface created, changed to 480x800, then a frame
 * per step) with a GL10 that draws nothing, turns lines typed on standard input into touches and
 * keys, and after each line prints the game state and the texts of the controls on screen.
 *   tap X Y    a touch at X, Y (the game's 480x800 units)
 *   back       the Back key (an open dialog takes it first)
 *   wait MS    MS milliseconds of frames (40 ms each)
 *   shot FILE  a PNG of the screen as the controls painted it
 * The app's files are kept in target/device (-Dms3.data) from one start to the next. With
 * -Dms3.noserver=true the game is pointed at a port where no server answers.
 */
package velnerel.stubs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import velnerel.game.ms3.Google.en.MainActivity;
import velnerel.game.ms3.Google.en.def;
import velnerel.lib.CtrlBase;
import velnerel.lib.CtrlRichTextBox;
import velnerel.lib.GameView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
	static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> null);
	ActivityController<MainActivity> controller;
	GameView view;
	GLSurfaceView.Renderer renderer;
	String strLastToast = null;

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Device.class);
		for (Failure f : result.getFailures())
			System.err.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Launches the game, ready for frames. */
	public void launch(String strServerURL) throws Exception {
		def.strServerURL = strServerURL;
		// the device plays any sound it is given, for an hour: Robolectric's player schedules each
		// loop of a looping sound twice over, so a short sound would flood the main thread
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		view = MainActivity.mGameView;
		Field f = GameView.class.getDeclaredField("renderer");
		f.setAccessible(true);
		renderer = (GLSurfaceView.Renderer) f.get(view);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 800);
	}

	/** One frame, then 40 ms of the device's clock with what it brings on the main thread. */
	public void frame() {
		renderer.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
	}

	/**
	 * Frames while the game waits for the server (at most about 15 s of real time), and while its
	 * screen moves (at most 2 s of frames).
	 */
	public void settle() {
		android.graphics.Rect rcDirty;
		try {
			Field f = GameView.class.getDeclaredField("rcDirty"); // what the last frame drew
			f.setAccessible(true);
			rcDirty = (android.graphics.Rect) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		long tEnd = System.nanoTime() + 15_000_000_000L;
		for (int i = 0; i < 5 || (GameView.bDrawWaitCursor && System.nanoTime() < tEnd) || (i < 50 && !rcDirty.isEmpty()); i++)
			frame();
	}

	/** Frames for ms milliseconds of both the device's clock and real time. */
	public void run(int ms) {
		long tEnd = System.nanoTime() + ms * 1000000L;
		for (int i = 0; i < ms / 40 || System.nanoTime() < tEnd; i++)
			frame();
	}

	public void touch(int nAction, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, nAction, x, y, 0);
		view.onTouchEvent(ev);
		ev.recycle();
		frame();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		settle();
	}

	public void back() {
		Dialog dlg = ShadowDialog.getLatestDialog();
		if (dlg != null && dlg.isShowing())
			dlg.onBackPressed(); // an open dialog takes Back first
		else
			controller.get().onBackPressed();
		settle();
	}

	public Bitmap screen() {
		return GameView.mGameCanvas.getFrame();
	}

	/** The state and the texts on screen, a line each. */
	public String report() throws Exception {
		StringBuilder sb = new StringBuilder("state " + view.nGameState + " scene " + view.nScene + "\n");
		Field f = view.getClass().getDeclaredField("dlg");
		f.setAccessible(true);
		texts((CtrlBase) f.get(view), "  ", sb);
		String strToast = ShadowToast.getTextOfLatestToast();
		if (strToast != null && !strToast.equals(strLastToast))
			sb.append("  message: ").append(strToast).append('\n');
		strLastToast = strToast;
		if (bannerShown())
			sb.append("  banner: shown\n");
		Dialog dlg = ShadowDialog.getLatestDialog();
		if (dlg != null && dlg.isShowing())
			sb.append("  dialog: ").append(dlg.getClass().getSimpleName()).append(dialogTexts(dlg)).append('\n');
		return sb.toString();
	}

	boolean bannerShown() {
		android.view.ViewGroup content = controller.get().findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof com.google.android.gms.ads.AdView && content.getChildAt(i).getVisibility() == android.view.View.VISIBLE)
				return true;
		return false;
	}

	static String dialogTexts(Dialog dlg) {
		StringBuilder sb = new StringBuilder();
		collect(dlg.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void collect(android.view.View v, StringBuilder sb) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), sb);
	}

	/** The text of a CtrlRichTextBox's scene. */
	public static String text(CtrlRichTextBox rtb) throws Exception {
		Field f = CtrlRichTextBox.class.getDeclaredField("txt"), p = CtrlRichTextBox.class.getDeclaredField("_FilePos");
		f.setAccessible(true);
		p.setAccessible(true);
		String str = f.get(rtb).toString();
		int nFrom = Math.min(p.getInt(rtb), str.length()), nTo = str.indexOf('<', nFrom);
		return str.substring(nFrom, nTo < 0 ? str.length() : nTo);
	}

	static String name(Class<?> c) {
		return c.getSimpleName().length() > 0 ? c.getSimpleName() : name(c.getSuperclass());
	}

	static void texts(CtrlBase ctrl, String strIndent, StringBuilder sb) throws Exception {
		for (CtrlBase c = ctrl.child; c != null; c = c.next) {
			if (!c.bVisible)
				continue;
			String str = c.strTitle;
			if (c instanceof velnerel.lib.CtrlCheckButton)
				str = (c.nSelect == 1 ? "[x] " : "[ ] ") + str;
			if (c instanceof CtrlRichTextBox)
				str = text((CtrlRichTextBox) c);
			if (c instanceof velnerel.lib.CtrlList)
				for (velnerel.lib.CtrlList.RowElement e : ((velnerel.lib.CtrlList) c).line)
					str = (str == null ? "" : str + "\n") + (e == ((velnerel.lib.CtrlList) c).line.get(Math.max(0, c.nSelect))
							&& c.nSelect >= 0 ? e.str + ": " + e.obj : e.str);
			if (str != null && str.trim().length() > 0)
				sb.append(strIndent).append(name(c.getClass())).append(": ")
						.append(str.trim().replaceAll("&[^&]*&", "").replace("\n", " / ")).append('\n');
			texts(c, strIndent + "  ", sb);
		}
	}

	static void copy(File from, File to) throws Exception {
		File[] files = from.listFiles();
		to.mkdirs();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].isFile())
				java.nio.file.Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	public void session() throws Exception {
		GameServer server = GameServer.start(Integer.getInteger("ms3.port", 0));
		try {
			String strURL = server.url();
			if (Boolean.getBoolean("ms3.noserver"))
				server.stop(); // the game is pointed at a port where no server answers
			File data = new File(System.getProperty("ms3.data", "target/device"));
			copy(data, RuntimeEnvironment.getApplication().getFilesDir()); // the device keeps its storage
			launch(strURL);
			settle();
			System.out.print(report());
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String strLine; (strLine = in.readLine()) != null && !controller.get().isFinishing();) {
				String[] a = strLine.trim().split("\\s+");
				if (a[0].equals("tap"))
					tap(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
				else if (a[0].equals("back"))
					back();
				else if (a[0].equals("wait"))
					run(Integer.parseInt(a[1]));
				else if (a[0].equals("shot")) {
					FileOutputStream out = new FileOutputStream(a[1]);
					screen().compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} else if (a[0].length() > 0) {
					System.out.println("? tap X Y | back | wait MS | shot FILE");
					continue;
				}
				System.out.print("> " + strLine + "\n" + report());
			}
			if (controller.get().isFinishing())
				System.out.println("the game has ended");
			copy(RuntimeEnvironment.getApplication().getFilesDir(), data);
		} finally {
			if (!Boolean.getBoolean("ms3.noserver"))
				server.stop();
		}
	}
}
