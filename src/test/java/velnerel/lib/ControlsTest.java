/*
 * Checks the UI controls outside the game: touch routing, panning, removing children by ID, drag
 * bars, check buttons, rich-text menus, text menus and string formatting. A 480x800 CtrlCanvas2GL
 * root receives touches packed into one int by touch(). A control that takes a press becomes
 * GameView.DraggingAnchor and gets the rest of that gesture.
 */
package velnerel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velnerel.game.ms3.Google.en.PNGList;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	CtrlCanvas2GL root;
	Graphics g;
	/**
	 * Each click handler appends its button's name, so the string records which buttons were
	 * clicked and in what order.
	 */
	String strClicked = "";

	@Before
	public void setUp() {
		GameView.mContext = RuntimeEnvironment.getApplication();
		GameView.mGameCanvas = new GLGraphics(Bitmap.createBitmap(32, 32, Bitmap.Config.RGB_565));
		CtrlBase.png = new PNGList();
		// The anchor is static, so it is cleared to keep a gesture left over from an earlier test
		// from taking the input.
		GameView.setDraggingAnchor(null);
		root = new CtrlCanvas2GL();
		root.setBounds(0, 0, 480, 800);
		g = new Graphics(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
	}

	CtrlButton button(final String strName) {
		return new CtrlButton(null, strName, false).registerClickHandler(new CtrlButton.ClickHandler() {
			@Override
			public boolean onClick(CtrlBase ctrl) {
				strClicked += strName;
				return true;
			}
		});
	}

	/** A touch the way GameView hands it on: to the dragged control, else to the root. */
	void touch(int flag, int x, int y) {
		// x sits in the low 12 bits, y is shifted 12 bits up and the flag is above both; x = 120
		// and y = 120 pack to 491520 + 120 = 491640, plus the flag.
		int nParam = flag | y << 12 | x;
		// The anchor handles the input first, and only if it declines does the root look for the
		// control under the point.
		if (GameView.DraggingAnchor == null || !GameView.DraggingAnchor.onInput(nParam))
			root.onInput(nParam);
	}

	@Test
	public void aPressGoesToTheTopmostControlUnderItAndAClickNeedsTheReleaseOnIt() {
		CtrlBase panel = root.addChild(new CtrlStatic(null, null)).setBounds(100, 100, 200, 200);
		panel.addChild(button("a")).setBounds(10, 10, 50, 50);
		// b is added after the panel, so it lies on top where the two overlap: b spans 100 to 130,
		// a spans 110 to 160 in root coordinates.
		root.addChild(button("b")).setBounds(100, 100, 30, 30);
		touch(CtrlBase.PRESSED, 120, 120);
		touch(CtrlBase.RELEASED, 120, 120);
		assertEquals("b", strClicked);
		// At (135, 135) the point is outside b but inside a.
		touch(CtrlBase.PRESSED, 135, 135);
		touch(CtrlBase.RELEASED, 135, 135);
		assertEquals("ba", strClicked);
		touch(CtrlBase.PRESSED, 135, 135);
		// Dragging off the button before the release cancels the click.
		touch(CtrlBase.DRAGGED, 250, 250);
		touch(CtrlBase.RELEASED, 250, 250);
		assertEquals("ba", strClicked);
		panel.setEnable(false);
		touch(CtrlBase.PRESSED, 135, 135);
		// Once the panel is disabled, a press over its button is not taken by any control.
		assertEquals(null, GameView.DraggingAnchor);
	}

	@Test
	public void aPanMovesOverFramesAndResetPanGoesBack() {
		CtrlBase c = root.addChild(new CtrlStatic(null, "x")).setBounds(0, 500, 100, 30);
		c.setPan(0, -30);
		root.paint(g);
		// A pan moves a step on each paint: after one paint the control is between its start and
		// its target.
		assertTrue(c.y < 500 && c.y > 470);
		for (int i = 0; i < 30; i++)
			root.paint(g);
		assertEquals(470, c.y, 0);
		c.resetPan();
		assertEquals(500, c.y, 0);
		c.setPan(0, -30);
		// doPan(false) jumps straight to the target without waiting for frames.
		c.doPan(false);
		assertEquals(470, c.y, 0);
	}

	@Test
	public void removingChildrenByIdMaskKeepsTheOthers() {
		root.addChild(new CtrlStatic(null, "a")).setID(CtrlRichTextBox.BTN_ID);
		root.addChild(new CtrlStatic(null, "b")).setID(CtrlRichTextBox.CTRL_ID + 1);
		root.addChild(new CtrlStatic(null, "c")).setID(CtrlRichTextBox.BTN_ID + 2);
		// With both mask and value set to BTN_ID, the two button IDs are removed and the CTRL_ID
		// child is kept.
		root.removeChildren(CtrlRichTextBox.BTN_ID, CtrlRichTextBox.BTN_ID);
		assertEquals(1, root.countChild());
		assertEquals("b", root.getChildByIndex(0).strTitle);
	}

	@Test
	public void dragBarSnapsToItsStepInsideTheViewPort() {
		CtrlDragBar bar = new CtrlDragBar(0, 100, 10, 50);
		root.addChild(bar).setBounds(0, 0, 216, 40); // 2 px a unit from x 8
		bar.setViewPort(20, 70);
		// x = 8 + 66 is 33 units, which snaps to 30 with a step of 10.
		touch(CtrlBase.PRESSED, 8 + 2 * 33, 20);
		assertEquals(30, bar.nSelect);
		// 96 units are clamped to the viewport's upper end of 70; the release at x 0 is clamped to
		// its lower end of 20.
		touch(CtrlBase.DRAGGED, 200, 20);
		assertEquals(70, bar.nSelect);
		touch(CtrlBase.RELEASED, 0, 20);
		assertEquals(20, bar.nSelect);
	}

	@Test
	public void checkButtonReportsAChangeOnce() {
		CtrlCheckButton check = new CtrlCheckButton("Voice", false);
		root.addChild(check).setBounds(0, 0, 100, 40);
		Bundle b = new Bundle();
		// isChecked marks "modified" only when the state changed since the previous call, so the
		// second call after the click leaves it false.
		assertFalse(check.isChecked(b));
		assertFalse(b.getBoolean("modified"));
		touch(CtrlBase.PRESSED, 10, 10);
		touch(CtrlBase.RELEASED, 10, 10);
		assertTrue(check.isChecked(b));
		assertTrue(b.getBoolean("modified"));
		b.putBoolean("modified", false);
		assertTrue(check.isChecked(b));
		assertFalse(b.getBoolean("modified"));
	}

	@Test
	public void richTextMenusAreButtonsThatSendTheirKeys() {
		final int[] nSel = { -1 };
		CtrlRichTextBox rtb = new CtrlRichTextBox(true, 400) {
			@Override
			public boolean OnSelChange(int n) {
				nSel[0] = ((CtrlButton) getChildByID(BTN_ID + n)).nDefaultKey;
				return true;
			}
		};
		root.addChild(rtb).setBounds(0, 100, 400, 200);
		MSTextFile txt = new MSTextFile();
		txt.create();
		// Each "&m<key>&<title>&" becomes a button numbered from BTN_ID, so Build is BTN_ID and
		// Disband is BTN_ID + 1 with key 2030.
		txt.setText("<5>\nGo &m2020&Build&m2030&Disband&F15& now\n", false);
		rtb.setNewText(txt, 5);
		root.paint(g);
		CtrlButton second = (CtrlButton) rtb.getChildByID(CtrlRichTextBox.BTN_ID + 1);
		assertTrue(second.bVisible);
		assertEquals("Disband", second.strTitle);
		// The root and rtb both start at x 0, so second.x is already a root coordinate; only y
		// adds rtb.y.
		touch(CtrlBase.PRESSED, (int) second.x + 2, (int) (rtb.y + second.y + 10));
		touch(CtrlBase.RELEASED, (int) second.x + 2, (int) (rtb.y + second.y + 10));
		assertEquals(2030, nSel[0]);
	}

	@Test
	public void aMenuFromTextStartsAtItsSelectionAndColoursItsButtons() {
		CtrlMenu menu = new CtrlMenu("Yes/No!/Later//", 1, CtrlMenu.TYPE_BUTTON | CtrlMenu.FIXED_HLIST, 0, 0, 300, 64);
		assertEquals(1, menu.nSelect);
		// Three items share 300 px, so x 250 falls in the third, index 2.
		assertEquals(2, menu.getHotItem(250, 30, false));
		final java.util.List<Integer> rgbs = new java.util.ArrayList<Integer>();
		Graphics gButtons = new Graphics(Bitmap.createBitmap(300, 64, Bitmap.Config.ARGB_8888)) {
			@Override
			public void fillTitleRect(float x, float y, float w, float h, int rgb) {
				rgbs.add(rgb);
			}
		};
		menu.OnPaint(gButtons);
		// The selected middle item is filled with the other colour.
		assertEquals(java.util.Arrays.asList(0xA0A0A0, 0xFF942B, 0xA0A0A0), rgbs); // the selection
		menu.nSelect = 0;
		rgbs.clear();
		menu.OnPaint(gButtons);
		// Once another item is selected, the item whose text contains '!' gets its own colour.
		assertEquals(0x80419D, (int) rgbs.get(1)); // a '!' in the text
	}

	@Test
	public void aDirectiveWithoutItsClosingPercentEndsTheLine() throws Exception {
		final String[] str = { null };
		// Runs on a daemon thread joined for up to 5 s, so a loop that never ends leaves str null
		// and fails the test instead of hanging the run.
		Thread t = new Thread(() -> str[0] = CtrlRichTextBox.makeString("Gold %d0 left", new int[] { 5 }, null));
		t.setDaemon(true);
		t.start();
		t.join(5000);
		// Without a closing '%', the directive and the rest of the line are dropped: only "Gold 5"
		// is left.
		assertEquals("Gold 5", str[0]);
	}
}
