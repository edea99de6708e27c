/*
 * Edits strTitle through setText: the delete key drops the last character, a key with a printable
 * character appends it, and the text is painted with an underscore after it.
 */
package velnerel.lib;

import android.view.KeyEvent;

/** A line of input: a press opens the soft keyboard, keys type into strTitle (at most nMax chars). */
public class CtrlEdit extends CtrlBase {
	public boolean bShadow = true;
	int nMax, nFontSize = defkey.FONT_SIZE;

	public CtrlEdit(String strDefault, int nMax) {
		strTitle = strDefault == null ? "" : strDefault;
		this.nMax = nMax;
	}

	public CtrlEdit setFontSize(int nFontSize) {
		this.nFontSize = nFontSize;
		invalidate();
		return this;
	}

	@Override
	public void OnPaint(Graphics g) {
		g.setColor(0x202020);
		g.fillRect(0, 0, width, height);
		g.setColor(0xFF942B);
		g.drawRect(0, 0, width - 1, height - 1);
		g.setFontSize(nFontSize);
		g.setFontColor(0xFFFFFF, bShadow ? -7 : -1);
		g.drawString(strTitle + "_", 4, height / 2, Graphics.LEFT | Graphics.VCENTER);
	}

	@Override
	protected boolean pointerPressed(int px, int py) {
		if (!inRect(px, py))
			return false;
		GameView.showKeyboard(null);
		return true;
	}

	@Override
	public boolean onInput(int keyCode, int px, int py) {
		// Codes with any of the top seven bits set, and every code while the control is disabled,
		// go to the base handling instead.
		if ((keyCode & 0xFE000000) != 0 || bDisabled)
			return super.onInput(keyCode, px, py);
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (strTitle.length() > 0)
				setText(strTitle.substring(0, strTitle.length() - 1));
			return true;
		}
		int c = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode).getUnicodeChar();
		// Keys with no character (getUnicodeChar gives 0) are not consumed, and neither is any key
		// once nMax characters are typed.
		if (c == 0 || strTitle.length() >= nMax)
			return false;
		setText(strTitle + (char) c);
		return true;
	}
}
