package velnerel.lib;

/**
 * A picture and/or lines of text. With text beside it the picture keeps to the left, as tall as
 * the control; alone it fills the control.
 */
public class CtrlStatic extends CtrlBase {
	public int rgbFont = 0xFFFFFF, rgbBack = -7;
	int nFontSize = defkey.FONT_SIZE;

	public CtrlStatic(Image img, String strText) {
		imgBackground = img;
		strTitle = strText;
	}

	public CtrlBase setProperty(int rgbFont, int rgbBack, int nFontSize) {
		this.rgbFont = rgbFont;
		this.rgbBack = rgbBack;
		this.nFontSize = nFontSize;
		invalidate();
		return this;
	}

	@Override
	public void OnPaint(Graphics g) {
		float xText = 4;
		if (imgBackground != null) {
			if (strTitle == null) {
				imgBackground.forceSize(width, height);
				g.drawImage(imgBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
			} else {
				imgBackground.ensureSize(height, height);
				g.drawImage(imgBackground, height / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
				xText = height + 4;
			}
		}
		if (strTitle != null) {
			g.setFontSize(nFontSize);
			g.setFontColor(rgbFont, rgbBack);
			String[] lines = strTitle.split("\n");
			float y = (height - lines.length * g.FNT_HEIGHT) / 2;
			for (String line : lines) {
				g.drawString(line, xText, y, Graphics.LEFT | Graphics.TOP);
				y += g.FNT_HEIGHT;
			}
		}
	}
}
