package velnerel.lib;

/**
 * A bar whose value, nMin..nMax in steps, follows the finger, kept inside the view port. The part
 * up to the value it started with is drawn in rgbOld, the change from it in rgbNew.
 */
public class CtrlDragBar extends CtrlBase {
	public int nMin, nMax, nStep, nOrg;
	int nFrom, nTo;
	public int rgbOld = 0xFF942B, rgbNew = 0xFFD900;

	public CtrlDragBar(int nMin, int nMax, int nStep, int nValue) {
		this.nMin = nMin;
		this.nMax = Math.max(nMin, nMax);
		this.nStep = Math.max(1, nStep);
		nSelect = nOrg = nValue;
		nFrom = nMin;
		nTo = this.nMax;
	}

	public void OnSelChange(int nNewSelect) {
		nSelect = nNewSelect;
		invalidate();
	}

	/** The values that the finger may choose from. */
	public void setViewPort(int nFrom, int nTo) {
		this.nFrom = Math.max(nMin, nFrom);
		this.nTo = Math.min(nMax, nTo);
		invalidate();
	}

	float xOf(int nValue) {
		return 8 + (width - 16) * (nValue - nMin) / Math.max(1, nMax - nMin);
	}

	@Override
	public void OnPaint(Graphics g) {
		float yBar = height / 2 - 6;
		g.setColor(0x303030);
		g.fillRoundRect(8, yBar, width - 16, 12);
		g.setColor(0x505050);
		g.fillRect(xOf(nFrom), yBar, xOf(nTo) - xOf(nFrom), 12);
		g.setColor(rgbOld);
		g.fillRect(8, yBar, xOf(Math.min(nOrg, nSelect)) - 8, 12);
		g.setColor(rgbNew);
		g.fillRect(xOf(Math.min(nOrg, nSelect)), yBar, Math.abs(xOf(nSelect) - xOf(nOrg)), 12);
		g.setColor(0xFFFFFF);
		g.fillArc(xOf(nSelect), height / 2, 10);
	}

	void follow(int px) {
		int v = nMin + Math.round((px - 8) * (nMax - nMin) / Math.max(1, width - 16) / nStep) * nStep;
		OnSelChange(Math.max(nFrom, Math.min(nTo, v)));
	}

	@Override
	protected boolean pointerPressed(int px, int py) {
		if (!inRect(px, py))
			return false;
		GameView.setDraggingAnchor(this);
		follow(px);
		return true;
	}

	@Override
	protected boolean pointerDragged(int px, int py) {
		if (!GameView.IsDragging(this))
			return false;
		follow(px);
		return true;
	}

	@Override
	protected boolean pointerReleased(int px, int py) {
		if (!GameView.IsDragging(this))
			return false;
		GameView.setDraggingAnchor(null);
		follow(px);
		return true;
	}
}
