package velnerel.lib;

/**
 * The scroll position of its parent's content, shown as a thin bar at the parent's right edge.
 * A held finger moves the content; AutoScrollTo glides to a position.
 */
public class CtrlScrollBar extends CtrlBase {
	boolean bVertical;
	int rgb;
	float fView, fTotal, fLine, fPos, fTarget, fHoldPos;
	int pyHold;
	boolean bHeld = false, bAuto = false;

	public CtrlScrollBar(boolean bVertical, int rgb) {
		this.bVertical = bVertical;
		this.rgb = rgb;
	}

	public void setScrollInfo(float fView, float fTotal, float fLine) {
		this.fView = fView;
		this.fTotal = fTotal;
		this.fLine = fLine;
		fPos = clamp(fPos);
		if (parent != null)
			setBounds(parent.width - 5, 0, 5, parent.height);
		invalidate();
	}

	float clamp(float f) {
		return Math.max(0, Math.min(f, fTotal - fView));
	}

	public boolean isScrollNeed() {
		return fTotal > fView;
	}

	public void setScrollPos(int nPos) {
		fPos = clamp(nPos);
		bAuto = false;
		invalidate();
	}

	public void AutoScrollTo(int nPos) {
		fTarget = clamp(nPos);
		bAuto = true;
		invalidate();
	}

	/** The position now, one step further on an AutoScrollTo glide. */
	public float getScrollPosMotion() {
		if (bAuto) {
			fPos = MathExt.approach(fPos, fTarget, .3f, 1);
			bAuto = fPos != fTarget;
			if (parent != null)
				parent.invalidate();
		}
		return fPos;
	}

	public void hold(boolean bHold, int py) {
		bHeld = bHold;
		pyHold = py;
		fHoldPos = fPos;
		bAuto = false;
	}

	public void setScrollPosMotion(int py) {
		if (bHeld)
			fPos = clamp(fHoldPos - (py - pyHold));
		invalidate();
	}

	/** -1 at the top, 1 at the end, 0 between. */
	public int getScrolledPosition() {
		if (fPos <= 0)
			return -1;
		return fPos >= fTotal - fView ? 1 : 0;
	}

	@Override
	public void OnPaint(Graphics g) {
		if (!isScrollNeed())
			return;
		g.setColor(rgb);
		g.fillRect(1, height * fPos / fTotal, 3, height * fView / fTotal);
	}
}
