/*
 * Keeps rows in line, lays them out top to bottom by their _height and shifts them up by fScroll.
 * A press anchors dragging to the list; a drag past FINGER_POINT_SIZE scrolls it, and a release
 * without such a move selects the row under the finger. Adding rows, reading the total height and
 * painting are synchronized on the list.
 */
package velnerel.lib;

import java.util.ArrayList;

/**
 * Rows of text that scroll under the finger; a tap on a row passes its index to OnSelChange.
 * Rows are laid out by their current heights (_height), which subclasses may animate.
 */
public class CtrlList extends CtrlBase {
	public static class RowElement {
		public int nKey;
		public Image img;
		public String str;
		public Object obj;
		public float nMinHeight, nMaxHeight, _height;
	}

	public ArrayList<RowElement> line;
	public int nCellHeight;
	public float yTotal = 0;
	float fScroll = 0, fHold;
	int pyPress;
	boolean bMoved;

	public CtrlList(int nCellHeight, int nInitialSize) {
		this.nCellHeight = nCellHeight;
		line = new ArrayList<RowElement>(nInitialSize);
		nSelect = -1;
	}

	public synchronized void addLine(int nKey, Image img, String str, Object obj) {
		RowElement e = new RowElement();
		e.nKey = nKey;
		e.img = img;
		e.str = str;
		e.obj = obj;
		e.nMinHeight = e.nMaxHeight = e._height = nCellHeight;
		line.add(e);
		bRecalcLayout = true;
		invalidate();
	}

	public synchronized void setObject(int nIndex, Object obj) {
		line.get(nIndex).obj = obj;
		invalidate();
	}

	public synchronized float getActualHeight() {
		yTotal = 0;
		for (RowElement e : line)
			yTotal += e._height;
		return yTotal;
	}

	@Override
	public void recalcLayout() {
		getActualHeight();
		// With content shorter than the control the upper bound goes negative and max pulls the
		// scroll to 0: yTotal 300 and height 500 give 0.
		fScroll = Math.max(0, Math.min(fScroll, yTotal - height));
		invalidate();
	}

	public void eraseBackground(Graphics g, float w, float h) {
	}

	@Override
	public synchronized void OnPaint(Graphics g) {
		eraseBackground(g, width, height);
		float y = -fScroll;
		int nRow = 0;
		for (RowElement e : line) {
			// Only rows overlapping 0..height are painted, but every row still advances y, so
			// later rows keep their place.
			if (y + e._height > 0 && y < height)
				_paintLine(g, e, nRow, 0, (int) y);
			y += e._height;
			nRow++;
		}
	}

	protected void _paintLine(Graphics g, RowElement e, int nRow, int x1, int y1) {
		g.setFontColor(nRow == nSelect ? 0xFFD900 : 0xFFFFFF, -1);
		g.drawString(e.str, x1 + 4, y1 + e._height / 2, Graphics.LEFT | Graphics.VCENTER);
	}

	public boolean OnSelChange(int nNewSelect) {
		nSelect = nNewSelect;
		return true;
	}

	/**
	 * Walks the row heights from the top: heights 40 and 40 with yContent 50 give row 1; an offset
	 * past the last row gives -1.
	 */
	int rowAt(float yContent) {
		int nRow = 0;
		for (RowElement e : line) {
			if (yContent < e._height)
				return nRow;
			yContent -= e._height;
			nRow++;
		}
		return -1;
	}

	@Override
	protected boolean pointerPressed(int px, int py) {
		if (!inRect(px, py))
			return false;
		GameView.setDraggingAnchor(this);
		pyPress = py;
		fHold = fScroll;
		bMoved = false;
		return true;
	}

	@Override
	protected boolean pointerDragged(int px, int py) {
		if (!GameView.IsDragging(this))
			return false;
		// Once past the threshold, the press stays a scroll until release, so it can no longer
		// select a row.
		if (Math.abs(py - pyPress) > defkey.FINGER_POINT_SIZE)
			bMoved = true;
		if (bMoved) {
			// The content follows the finger from the scroll held at press, clamped the same way
			// as recalcLayout.
			fScroll = Math.max(0, Math.min(fHold - (py - pyPress), getActualHeight() - height));
			invalidate();
		}
		return true;
	}

	@Override
	protected boolean pointerReleased(int px, int py) {
		if (!GameView.IsDragging(this))
			return false;
		GameView.setDraggingAnchor(null);
		if (!bMoved) {
			// The release point plus the scroll gives the content offset that rowAt expects.
			int nRow = rowAt(py + fScroll);
			if (nRow >= 0) {
				OnSelChange(nRow);
				bRecalcLayout = true;
				invalidate();
			}
		}
		return true;
	}
}
