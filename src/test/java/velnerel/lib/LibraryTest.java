/*
 * Checks the library's lower layers on Robolectric with the game's image list: scene text files,
 * decoding of server answers, chunk image files in the assets and files folders, PNGX points and
 * sizing, the message dialog, GameView helpers, record files, network encodings and MathExt. Each
 * test builds the objects it needs on the static context set in setUp().
 */
package velnerel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.Address;
import android.os.Vibrator;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;

import velnerel.game.ms3.Google.en.PNGList;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		GameView.mContext = app;
		GameView.mGameCanvas = new GLGraphics(Bitmap.createBitmap(32, 32, Bitmap.Config.RGB_565));
		CtrlBase.png = new PNGList();
	}

	@Test
	public void sceneFilesGiveScenesArgumentsAndLines() {
		MSTextFile txt = new MSTextFile();
		assertTrue(txt.read(MSTextFile.TYPE_MISC, 0));
		// Scene 1100 of misc file 0 has the arguments 3 and 1; readNextScene steps to the
		// following scenes in file order.
		assertTrue(txt.readScene(1100));
		assertEquals(3, txt.getIntArg(0));
		assertEquals(1, txt.getIntArg(1));
		assertTrue(txt.readNextScene());
		assertEquals(1400, txt.getIntArg(0));
		assertEquals("Facebook", txt.readNextLine());
		assertTrue(txt.readNextScene());
		assertEquals("Blog", txt.readNextLine());
		// A missing scene and a missing talk file both return false.
		assertFalse(txt.readScene(4321));
		assertFalse(txt.read(MSTextFile.TYPE_TALK, 7));
		// With quick search off, scene 1100 must still be found with the same arguments.
		txt.bQuickSearch = false;
		assertTrue(txt.readScene(1100));
		assertEquals(3, txt.getIntArg(0));
		txt.setText("a\nb\nc\n", false);
		txt.removeLine(1);
		assertEquals("b\nc\n", txt.getBuffer().toString());
	}

	@Test
	public void aServerAnswerIsDecodedAndFiltered() throws Exception {
		byte[] data = "<2+1>;a&#59&b;x&#47&y;&#60&3>;z\r\n".getBytes("UTF-8");
		MSNetwork.DecryptBuffer(data, 0, data.length); // the server's encoding is its own inverse
		MSTextFile txt = new MSTextFile();
		// Once decoded, ';' separates lines, "&#59&" and "&#47&" become ';' and '/', "&#60&" opens
		// scene 3, and the CRLF is dropped.
		txt.read(new ByteArrayInputStream(data), data.length, true, true);
		assertTrue(txt.readScene(2));
		assertEquals(1, txt.getIntArg(0));
		assertEquals("a;b", txt.readNextLine());
		assertEquals("x/y", txt.readNextLine());
		assertTrue(txt.readScene(3));
		assertEquals("z", txt.readNextLine());
	}

	@Test
	public void chunkFilesFromAssetsAndTheFilesFolder() throws Exception {
		MSR msr = new MSR();
		assertTrue(msr.openChunkFile("imgCommon"));
		// imgCommon holds 40 chunks, 0 to 39, so index 40 gives null.
		assertEquals(40, msr.getSize());
		assertEquals(120, msr.loadChunkImage(20).bmp.getWidth());
		assertEquals(64, msr.loadChunkImage(13).bmp.getWidth()); // an earlier chunk: the asset is opened again
		assertNull(msr.loadChunkImage(40));
		InputStream in = app.getAssets().open("imgDeco.msr");
		FileOutputStream out = new FileOutputStream(MSR.getMSRFile("deco.msr"));
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		out.close();
		// "deco" is not an asset name; it opens from the copy just written to the files folder.
		assertTrue(msr.openChunkFile("deco"));
		assertEquals(480, msr.loadChunkImage(2).bmp.getWidth());
		assertEquals(60, msr.loadChunkImage(2).bmp.getHeight());
		assertFalse(msr.openChunkFile("nowhere"));
		// A failed open must fail the same way on the second try.
		assertFalse(msr.openChunkFile("nowhere"));
		assertTrue(msr.openChunkFile("imgCommon"));
		// Reads and skips return at most 100 bytes each, so chunk 20 only loads if the loader
		// repeats short reads and skips until it has all it needs.
		msr.assetStream = new FilterInputStream(msr.assetStream) { // a stream that gives little at a time
			@Override
			public int read(byte[] b, int off, int len) throws java.io.IOException {
				return super.read(b, off, Math.min(len, 100));
			}

			@Override
			public long skip(long n) throws java.io.IOException {
				return super.skip(Math.min(n, 100));
			}
		};
		assertEquals(120, msr.loadChunkImage(20).bmp.getWidth());
	}

	@Test
	public void pngxImagesCarryTheirPointsScaledWithTheImage() {
		Image pngx = CtrlBase.png.prepareImages(PNGList.MSR_WAR, 0);
		assertEquals(16, pngx.getPointCount());
		PointF pt = new PointF();
		pngx.getPoint(15, pt);
		// Halving the image halves its points: point 15 moves to half its coordinates.
		pngx.forceSize(pngx.bmp.getWidth() / 2f, pngx.bmp.getHeight() / 2f);
		PointF half = new PointF();
		pngx.getPoint(15, half);
		assertEquals(pt.x / 2, half.x, 0.01);
		assertEquals(pt.y / 2, half.y, 0.01);
		Image img = CtrlBase.png.prepareImages(PNGList.MSR_WAR, 1);
		// ensureSize gives a height of 37.4, and ensureFillSize(10, 10) then gives a width of 733.
		img.ensureSize(73.3f, 1000);
		assertEquals(37.4f, img.getHeight(), 0.1);
		img.ensureFillSize(10, 10);
		assertEquals(733, img.getWidth(), 0.1);
	}

	boolean bOK = false;

	@Test
	public void messageDialogWithInputOkAndCancel() {
		CtrlMessageDlg dlg = new CtrlMessageDlg("Name your kingdom", "Ardan", 8, CtrlMessageDlg.BTN_OKCANCEL) {
			@Override
			public boolean OnOK() {
				bOK = true;
				return true;
			}
		};
		// The input text and initial "Ardan" with an OK and Cancel pair give four children.
		assertEquals(4, dlg.countChild());
		dlg.setBounds(0, 0, 310, dlg.getActualHeight());
		dlg.paint(new Graphics(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
		dlg.paint(new Graphics(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
		CtrlBase ok = dlg.getChildByID(CtrlMessageDlg.BTN_OK);
		// OK is laid out 34 px above the dialog's bottom edge.
		assertEquals(dlg.height - 34, ok.y, 0);
		dlg.onInput(KeyEvent.KEYCODE_A);
		// A key press appends its lower-case letter to the input.
		assertEquals("Ardana", dlg.getInputString());
		int x = (int) (ok.x + 5), y = (int) (ok.y + 5);
		dlg.onInput(CtrlBase.PRESSED | y << 12 | x);
		// The press made OK the anchor, so the release goes to it, and the click calls OnOK.
		GameView.DraggingAnchor.onInput(CtrlBase.RELEASED | y << 12 | x);
		assertTrue(bOK);
		// A dialog without input returns null for its input string.
		assertNull(new CtrlMessageDlg("Done", CtrlMessageDlg.BTN_OK).getInputString());
	}

	@Test
	public void gameViewHelpers() {
		assertEquals("1.0", GameView.getVersionName());
		assertEquals("1", GameView.getVersionCode());
		assertTrue(GameView.isInstalledPackage(app.getPackageName()));
		assertFalse(GameView.isInstalledPackage("no.such.app"));
		GameView.doVibration(200);
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		GameView.m_Geocoder = null;
		// The geocoder is created the first time it is needed, so it exists before its results are
		// set.
		GameView.getCountryCode(0, 0); // makes the geocoder
		Address fr = new Address(java.util.Locale.FRANCE);
		fr.setCountryCode("FR");
		shadowOf(GameView.m_Geocoder).setFromLocation(java.util.Collections.singletonList(fr));
		assertEquals("FR", GameView.getCountryCode(2.35, 48.85));
	}

	@Test
	public void recordFilesReadBackWhatWasWritten() throws Exception {
		MSDRMFile f = new MSDRMFile();
		assertTrue(f.open("rec", true));
		f.writeInt(-7);
		f.writeBool(true);
		f.writeVarString(null);
		f.writeVarString("가나");
		f.close();
		assertTrue(f.open("rec", false));
		assertEquals(-7, f.readInt());
		assertTrue(f.readBool());
		// A null string reads back as null, not as an empty string; the multibyte string comes
		// back intact and the file ends exactly there.
		assertNull(f.readVarString());
		assertEquals("가나", f.readVarString());
		assertTrue(f.eof());
		f.close();
		assertFalse(f.open("missing", false));
	}

	@Test
	public void networkEncodings() {
		// Each UTF-8 byte becomes two upper-case hex digits: 'A' 41, 'B' 42, ';' 3B, and 'é' as
		// the two bytes C3 A9.
		assertEquals("41423BC3A9", MSNetwork.HexEncode("AB;é"));
		// htonl reverses the four bytes.
		assertEquals(0x04030201, MSNetwork.htonl(0x01020304));
		// With nothing answering at that URL, getURL returns null.
		assertEquals(null, new MSNetwork("http://127.0.0.1:9/none", "u").getURL("?CMD=1"));
	}

	@Test
	public void approachAndIntMost() {
		// approach moves a fraction of the gap but at least the minimum step without passing the
		// target: from 0 toward 100 a tenth is 10; from 99.5 the gap of 0.5 is below 1, so it
		// lands on 100; from 0 toward -100 a thousandth is 0.1, raised to a step of 1.
		assertEquals(10, MathExt.approach(0, 100, .1f, 1), 0);
		assertEquals(100, MathExt.approach(99.5f, 100, .1f, 1), 0);
		assertEquals(-1, MathExt.approach(0, -100, .001f, 1), 0);
		// intMost rounds up: 2.33 gives 3, while a whole 2 stays 2.
		assertEquals(3, MathExt.intMost(2.33f));
		assertEquals(2, MathExt.intMost(2f));
	}
}
