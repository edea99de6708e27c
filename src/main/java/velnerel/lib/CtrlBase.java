package velnerel.lib;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A control: a box in its parent's coordinates that paints itself with OnPaint into its own bitmap
 * (imgRender through gRender) and is composed, with its children over it, into its parent's bitmap.
 * Children form a linked list (child, next, prev). Input arrives packed as event flag | y << 12 | x
 * (see GameView) and reaches the pointer handlers in local coordinates.
 */
public abstract class CtrlBase {
	public static final int PRESSED = 0x2000000;
	public static final int DRAGGED = 0x4000000;
	public static final int RELEASED = 0x8000000;
	public static final int LONG_PRESSED = 0x10000000;

	public static ImagePool png = null;
	public static GameView mGameView = null;

	public float x, y, width, height;
	/** where setBounds placed the control, and where a pan moves it */
	public float xOrg, yOrg, xTobe, yTobe;
	boolean bPan = false;
	public int id = 0;
	public int nSelect = 0;
	public int rgbBase = 0;
	public int fStyle = 0, fSubStyle = 0;
	public String strTitle = null;
	public Image imgBackground = null;
	public boolean bVisible = true, bDisabled = false;
	/** drawn only by its parent (OnEmbededDraw), or from a texture given to it, never by OnPaint */
	public boolean bTransparent = false;
	boolean bUseTexture = true;
	public Image imgRender = null;
	public Graphics gRender = null;
	public CtrlBase parent = null, child = null, next = null, prev = null;
	boolean bInvalid = true;
	protected boolean bRecalcLayout = false;

	public abstract void OnPaint(Graphics g);

	public CtrlBase setBounds(float x, float y, float w, float h) {
		if (w != width || h != height)
			bRecalcLayout = true;
		this.x = xOrg = xTobe = x;
		this.y = yOrg = yTobe = y;
		width = w;
		height = h;
		bPan = false;
		invalidate();
		return this;
	}

	/** Places the control so that its anchor point (Graphics anchors) is at (ax, ay). */
	public CtrlBase align(float ax, float ay, int anchor) {
		return setBounds(Graphics.anchorX(ax, width, anchor), Graphics.anchorY(ay, height, anchor), width, height);
	}

	public CtrlBase setID(int id) {
		this.id = id;
		return this;
	}

	public CtrlBase setText(String str) {
		strTitle = str;
		invalidate();
		return this;
	}

	public CtrlBase setStyle(int fStyle) {
		this.fStyle = fStyle;
		invalidate();
		return this;
	}

	public CtrlBase setSubStyle(int fSubStyle) {
		this.fSubStyle = fSubStyle;
		invalidate();
		return this;
	}

	public CtrlBase setVisible(boolean bShow) {
		if (bVisible != bShow) {
			bVisible = bShow;
			invalidate();
		}
		return this;
	}

	public CtrlBase setEnable(boolean bEnable) {
		bDisabled = !bEnable;
		return this;
	}

	/**
	 * bUseTexture false with bTransparent: the parent draws the control (OnEmbededDraw); true with
	 * bTransparent: its imgRender is shown as it is.
	 */
	public CtrlBase setProperty(boolean bUseTexture, boolean bTransparent) {
		this.bUseTexture = bUseTexture;
		this.bTransparent = bTransparent;
		return this;
	}

	public float getActualHeight() {
		return height;
	}

	public void recalcLayout() {
		invalidate();
	}

	public void invalidate() {
		for (CtrlBase c = this; c != null; c = c.parent)
			c.bInvalid = true;
	}

	// ---- pan: a move away from the place setBounds gave, made over the following frames ----
	public void setPan(float dx, float dy) {
		xTobe = xOrg + dx;
		yTobe = yOrg + dy;
		bPan = true;
		invalidate();
	}

	/** Without bAnimate the control jumps to where the pan leads. */
	public void doPan(boolean bAnimate) {
		if (!bAnimate) {
			x = xTobe;
			y = yTobe;
			bPan = false;
			invalidate();
		}
	}

	public void resetPan() {
		x = xTobe = xOrg;
		y = yTobe = yOrg;
		bPan = false;
		invalidate();
	}

	public CtrlBase getPlate() {
		return this;
	}

	// ---- the tree ----
	public CtrlBase getParent() {
		return parent;
	}

	public CtrlBase getNext() {
		return next;
	}

	public CtrlBase addChild(CtrlBase ctrl) {
		ctrl.unlink();
		ctrl.parent = this;
		if (child == null)
			child = ctrl;
		else {
			CtrlBase last = child;
			while (last.next != null)
				last = last.next;
			last.next = ctrl;
			ctrl.prev = last;
		}
		ctrl.invalidate();
		return ctrl;
	}

	void unlink() {
		CtrlBase p = parent != null ? parent : (next != null ? next.parent : null);
		if (prev != null)
			prev.next = next;
		else if (p != null && p.child == this)
			p.child = next;
		if (next != null)
			next.prev = prev;
		if (p != null)
			p.invalidate();
		parent = prev = next = null;
	}

	/** Takes the control out of its parent and lets go of its bitmap; it can be added again. */
	public void close() {
		finalize();
		unlink();
	}

	@Override
	public void finalize() {
		imgRender = null;
		gRender = null;
	}

	public int countChild() {
		int n = 0;
		for (CtrlBase c = child; c != null; c = c.next)
			n++;
		return n;
	}

	public CtrlBase getChildByIndex(int nIndex) {
		CtrlBase c = child;
		for (; c != null && nIndex > 0; c = c.next)
			nIndex--;
		return nIndex < 0 ? null : c;
	}

	public CtrlBase getChildByID(int id) {
		for (CtrlBase c = child; c != null; c = c.next)
			if (c.id == id)
				return c;
		return null;
	}

	/** Searches the whole subtree, this control first. */
	public CtrlBase seekChildByID(int id) {
		if (this.id == id)
			return this;
		for (CtrlBase c = child; c != null; c = c.next) {
			CtrlBase found = c.seekChildByID(id);
			if (found != null)
				return found;
		}
		return null;
	}

	public void removeChild(CtrlBase ctrl) {
		if (ctrl != null && ctrl.parent == this)
			ctrl.close();
	}

	public void removeChild(int id) {
		removeChild(getChildByID(id));
	}

	public void removeChildren() {
		while (child != null)
			child.close();
	}

	/** Removes the children whose id has idValue in the bits of idMask. */
	public void removeChildren(int idMask, int idValue) {
		for (CtrlBase c : children())
			if ((c.id & idMask) == idValue)
				c.close();
	}

	ArrayList<CtrlBase> children() {
		ArrayList<CtrlBase> list = new ArrayList<CtrlBase>();
		for (CtrlBase c = child; c != null; c = c.next)
			list.add(c);
		return list;
	}

	// ---- painting ----
	/** Composes this control and its children into g, at (x, y). */
	public void paint(Graphics g) {
		if (!bVisible)
			return;
		if (bPan) {
			x = MathExt.approach(x, xTobe, .3f, 1);
			y = MathExt.approach(y, yTobe, .3f, 1);
			bPan = x != xTobe || y != yTobe;
			invalidate();
		}
		if (bTransparent) {
			if (bUseTexture && imgRender != null)
				g.drawBitmap(imgRender.bmp, x, y, g.image_paint);
			return;
		}
		render();
		Image img = imgRender;
		if (img != null)
			g.drawBitmap(img.bmp, x, y, g.image_paint);
	}

	/** Brings imgRender up to date: OnPaint, then the children over it. */
	void render() {
		int w = (int) Math.ceil(width), h = (int) Math.ceil(height);
		if (w <= 0 || h <= 0) {
			imgRender = null;
			return;
		}
		if (imgRender == null || gRender == null || imgRender.bmp.getWidth() != w || imgRender.bmp.getHeight() != h) {
			imgRender = new Image(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
			gRender = new Graphics(imgRender.bmp);
			bInvalid = true;
		}
		if (!bInvalid)
			return;
		bInvalid = false;
		Graphics g = gRender;
		imgRender.bmp.eraseColor(0);
		g.reset();
		OnPaint(g);
		if (bRecalcLayout) {
			bRecalcLayout = false;
			recalcLayout();
		}
		for (CtrlBase c : children())
			compose(c, g);
	}

	void compose(CtrlBase ctrl, Graphics g) {
		ctrl.paint(g);
	}

	/**
	 * Paints the control into another Graphics at (x, y), which also becomes its place for input.
	 * Returns whether it shows inside its parent.
	 */
	public boolean OnEmbededDraw(Graphics g, float x, float y) {
		this.x = xOrg = xTobe = x;
		this.y = yOrg = yTobe = y;
		bVisible = y + height > 0 && (parent == null || y < parent.height);
		if (bVisible) {
			g.save();
			g.translate(x, y);
			g.clipRect(0, 0, width, height);
			OnPaint(g);
			for (CtrlBase c : children())
				if (!c.bTransparent && c.bVisible)
					c.OnEmbededDraw(g, c.x, c.y);
			g.restore();
		}
		return bVisible;
	}

	// ---- input ----
	public boolean inRect(int px, int py) {
		return px >= 0 && py >= 0 && px < width && py < height;
	}

	/**
	 * Packed input from GameView. The control being dragged (GameView.DraggingAnchor) takes it
	 * straight into its own handlers; otherwise it goes down the tree from here.
	 */
	public boolean onInput(int nParam) {
		int flag = nParam & 0xFE000000;
		int px = nParam & 0xFFF, py = (nParam >> 12) & 0x1FFF;
		if (flag == 0)
			return onInput(nParam, -1, -1);
		if (GameView.IsDragging(this)) {
			for (CtrlBase c = this; c != null; c = c.parent) {
				px -= c.x;
				py -= c.y;
			}
			return onPointer(flag, px, py);
		}
		return onInput(flag, (int) (px - x), (int) (py - y));
	}

	/**
	 * keyCode is an event flag (PRESSED...) with px, py in this control's coordinates, or a key.
	 * Children get it first, topmost first; a touch goes only to the children under it (the
	 * control being dragged gets the rest of its touch through GameView).
	 */
	public boolean onInput(int keyCode, int px, int py) {
		if (!bVisible || bDisabled)
			return false;
		boolean bTouch = (keyCode & 0xFE000000) != 0;
		ArrayList<CtrlBase> list = children();
		for (int i = list.size() - 1; i >= 0; i--) {
			CtrlBase c = list.get(i);
			int cx = (int) (px - c.x), cy = (int) (py - c.y);
			if (bTouch && !c.inRect(cx, cy))
				continue;
			if (c.onInput(keyCode, cx, cy))
				return true;
		}
		return onPointer(keyCode, px, py);
	}

	boolean onPointer(int flag, int px, int py) {
		switch (flag) {
		case PRESSED:
			return pointerPressed(px, py);
		case DRAGGED:
			return pointerDragged(px, py);
		case RELEASED:
			return pointerReleased(px, py);
		case LONG_PRESSED:
			return pointerLongPressed(px, py);
		default:
			return false;
		}
	}

	protected boolean pointerPressed(int px, int py) {
		return false;
	}

	protected boolean pointerDragged(int px, int py) {
		return false;
	}

	protected boolean pointerReleased(int px, int py) {
		return false;
	}

	protected boolean pointerLongPressed(int px, int py) {
		return false;
	}
}
