/*
 * A press inside the button makes it GameView's dragging anchor and sets bPushed. While anchored,
 * a drag flips bPushed as the finger leaves or comes back into the bounds. A release still inside
 * clears the anchor, flips nSelect for toggles and calls the click handler. A long press on a
 * pushed button calls the long-click handler instead. OnPaint shows bPushed with an orange face, a
 * glow and a dimmed image.
 */
package velnerel.lib;

/**
 * A button: pressed while the finger stays on it, clicked when released on it. Style 8 shows the
 * image alone; other styles draw a shaded face under the image or title.
 */
public class CtrlButton extends CtrlBase {
	public interface ClickHandler {
		boolean onClick(CtrlBase ctrl);
	}

	public Image imgSrc = null;
	public boolean bPushed = false;
	public int nDefaultKey = 0;
	boolean bToggle = false;
	ClickHandler onClick = null, onLongClick = null;

	public CtrlButton() {
	}

	/** A toggle button flips nSelect between 0 and 1 at each click. */
	public CtrlButton(Image img, String strTitle, boolean bToggle) {
		imgSrc = img;
		this.strTitle = strTitle;
		this.bToggle = bToggle;
	}

	public CtrlButton(int x, int y, Image img) {
		imgSrc = img;
		setBounds(x, y, img.getWidth(), img.getHeight());
	}

	public CtrlButton registerClickHandler(ClickHandler handler) {
		onClick = handler;
		return this;
	}

	public CtrlButton registerLongClickHandler(ClickHandler handler) {
		onLongClick = handler;
		return this;
	}

	public CtrlButton setButtonStyle(int nStyle) {
		fSubStyle = nStyle;
		invalidate();
		return this;
	}

	@Override
	public void OnPaint(Graphics g) {
		// Style 8 skips the face only when there is an image; with imgSrc null it still draws the
		// shaded face.
		if (fSubStyle != 8 || imgSrc == null)
			g.fillTitleRect(0, 0, width, height, bPushed ? 0xFF942B : (rgbBase != 0 ? rgbBase : 0x404040));
		if (imgSrc != null) {
			imgSrc.ensureSize(width, height);
			if (bPushed)
				drawAura(g, imgSrc, width / 2, height / 2);
			if (bPushed || bDisabled)
				g.setImageColorFilter(0x80000000);
			g.drawImage(imgSrc, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
			g.resetImageColorFilter();
		}
		if (strTitle != null) {
			g.setFontColor(bDisabled ? 0xA0A0A0 : 0xFFFFFF, -7);
			g.drawString(strTitle, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/** The glow behind a pushed button's image, centred on (x, y). */
	public void drawAura(Graphics g, Image img, float x, float y) {
		g.setColorA(0x60FFFFFF);
		g.fillRoundRect(x - img.width / 2 - 3, y - img.height / 2 - 3, img.width + 6, img.height + 6);
	}

	@Override
	protected boolean pointerPressed(int px, int py) {
		if (!inRect(px, py))
			return false;
		// Holding the anchor makes CtrlBase.onInput send later drags and the release straight to
		// this button, even outside its bounds.
		GameView.setDraggingAnchor(this);
		bPushed = true;
		invalidate();
		return true;
	}

	@Override
	protected boolean pointerDragged(int px, int py) {
		if (!GameView.IsDragging(this))
			return false;
		if (bPushed != inRect(px, py)) {
			bPushed = !bPushed;
			invalidate();
		}
		return true;
	}

	@Override
	protected boolean pointerReleased(int px, int py) {
		if (!GameView.IsDragging(this))
			return false;
		GameView.setDraggingAnchor(null);
		// A finger dragged off and released outside leaves bPushed false, so no click follows; the
		// handler's return value is ignored.
		boolean bClick = bPushed && inRect(px, py);
		bPushed = false;
		invalidate();
		if (bClick) {
			if (bToggle)
				nSelect = 1 - nSelect;
			if (onClick != null)
				onClick.onClick(this);
		}
		return true;
	}

	@Override
	protected boolean pointerLongPressed(int px, int py) {
		// Firing clears the anchor, so the later release finds IsDragging false and no click
		// follows the long click.
		if (!GameView.IsDragging(this) || !bPushed || onLongClick == null)
			return false;
		GameView.setDraggingAnchor(null);
		bPushed = false;
		invalidate();
		onLongClick.onClick(this);
		return true;
	}
}
