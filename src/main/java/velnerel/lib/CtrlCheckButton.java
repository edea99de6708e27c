package velnerel.lib;

import android.os.Bundle;

/** A box that a click checks or clears, with its title beside it (align LEFT) or centred. */
public class CtrlCheckButton extends CtrlButton {
	int nAlign = Graphics.HCENTER;
	boolean bReported;

	public CtrlCheckButton(String strTitle, boolean bChecked) {
		super(null, strTitle, true);
		nSelect = bChecked ? 1 : 0;
		bReported = bChecked;
	}

	public CtrlBase setAlign(int nAlign) {
		this.nAlign = nAlign;
		invalidate();
		return this;
	}

	/** Sets "modified" in bChanged when the state differs from the one this call last gave. */
	public boolean isChecked(Bundle bChanged) {
		boolean bChecked = nSelect == 1;
		if (bChecked != bReported)
			bChanged.putBoolean("modified", true);
		bReported = bChecked;
		return bChecked;
	}

	@Override
	public void OnPaint(Graphics g) {
		float s = Math.min(height - 8, 28);
		float xBox = nAlign == Graphics.LEFT ? 2 : (width - s - 6 - g.getStringPixelLength(strTitle)) / 2;
		g.setColor(bPushed ? 0xFF942B : 0x808080);
		g.fillRoundRect(xBox, (height - s) / 2, s, s);
		if (nSelect == 1) {
			g.setColor(0xFFD900);
			g.fillRoundRect(xBox + s / 4, (height - s) / 2 + s / 4, s / 2, s / 2);
		}
		g.setFontColor(0xFFFFFF, -7);
		g.drawString(strTitle, xBox + s + 6, height / 2, Graphics.LEFT | Graphics.VCENTER);
	}
}
