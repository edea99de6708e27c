package velnerel.lib;

import velnerel.game.ms3.Google.en.MS3;

/**
 * The root of a screen's controls: composes them over rgbBase into one bitmap and puts it on the
 * GL canvas. With Window Effect on (MS3.bWindowAnimation) an added window slides in from the
 * right edge instead of appearing in place.
 */
public class CtrlCanvas2GL extends CtrlBase {
	public int rgbBase = 0xFF000000;
	CtrlBase highlight = null;

	@Override
	public void OnPaint(Graphics g) {
		g.clearA(rgbBase);
	}

	@Override
	public CtrlBase addChild(CtrlBase ctrl) {
		super.addChild(ctrl);
		if (MS3.bWindowAnimation && ctrl instanceof CtrlWindow) {
			ctrl.x = width;
			ctrl.bPan = true;
		}
		return ctrl;
	}

	@Override
	public void paint(Graphics g) {
		if (!bInvalid)
			GameView.SetWindowEmpty();
		render();
		Image img = imgRender;
		if (img != null)
			g.drawBitmap(img.bmp, x, y, null);
	}

	public boolean IsEmpty() {
		return child == null;
	}

	/** A new page is built: no drag of the old one goes on. */
	public void ReadyNextPage() {
		GameView.setDraggingAnchor(null);
		invalidate();
	}

	public void SetEnableChildren(boolean bEnable) {
		for (CtrlBase c = child; c != null; c = c.next)
			c.setEnable(bEnable);
	}

	/** Makes ctrl the only control that takes input, in front of a darkened screen. */
	public void highlightOn(CtrlBase ctrl) {
		SetEnableChildren(false);
		ctrl.setEnable(true);
		highlight = ctrl;
		invalidate();
	}

	public void ExpireCtrl(CtrlBase ctrl) {
		removeChild(ctrl);
	}

	@Override
	void compose(CtrlBase ctrl, Graphics g) {
		if (ctrl == highlight)
			g.drawColor(0x80000000);
		super.compose(ctrl, g);
	}

	@Override
	public void removeChild(CtrlBase ctrl) {
		if (highlight == ctrl)
			highlight = null;
		super.removeChild(ctrl);
	}
}
