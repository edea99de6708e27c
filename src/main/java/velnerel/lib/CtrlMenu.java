/*
 * Lays out, paints and hit-tests a wrapping menu of text items, flat buttons or icons. A setMenu
 * call, made after setType and setBounds, sizes the per-item arrays and fixes the line height from
 * the display type. It then parses or counts the items, and adjustWidth computes item widths and
 * an estimated line count. OnPaint and getHotItem walk the items with the same flow layout, so a
 * touch maps to the item drawn under it. Press, drag and release share nSelect and bPushed, and
 * only a release on the pressed item calls OnSelChange.
 */
package velnerel.lib;

import android.graphics.RectF;

public class CtrlMenu extends CtrlBase
{
	/**
	 * Display types sit in the high nibble of a create type and the layout types below sit in the
	 * low nibble, so one value such as TYPE_BUTTON|ONE_ROW (0x14) carries both.
	 */
	public static final int TYPE_TEXT      = 0x0;
	public static final int TYPE_BUTTON	   = 0x10;
	public static final int TYPE_ICON      = 0x20;
	public static final int TYPE_TEXTICON  = 0x30;

	public static final int FIXED_VLIST    = 1;
	public static final int FIXED_HLIST    = 2;
	public static final int FIXED_ICON     = 3;
	public static final int ONE_ROW        = 4;
	public static final int ONE_COLUMN     = 5;
	public static final int FIXED_GOLDEN   = 6;
	/**
	 * Align type 0 keeps each item's measured text width and lets adjustWidth count wrapped lines.
	 */
	public static final int VARIABLE_TEXT_WIDTH = 0;

	private String strHelpOnDisabled = null;
	private String[] strMenu;  // menu text
	private float[]  wMenu;    // menu text width or Golden width
	private Image[]  iMenu;    // icon to fill 
	private boolean[] bEnabled;
	private int  nMax      = 0;
	private int  nCol      = 0;
	private int  nRow      = 0;
	private int  nMaxLine; // estimated line count of menu
	private int LeftMargin = 0;
	int fDisplayType  = 0;
	int fAlignType = 0; // horizontally align
	float LINE_HEIGHT = 64f;
	/**
	 * getNextMenu moves this cursor past each '/' while the menu string is parsed.
	 */
	protected int _pos; // temporary pointer to menu
	boolean bPushed = false;


	public CtrlMenu(int fCreateType)
	{
		setType(fCreateType);
	}
	public CtrlMenu(int fCreateType, float x, float y, float w, float h)
	{
		fDisplayType = fCreateType & 0xF0;
		fAlignType = fCreateType & 0x0F;
		setBounds(x, y, w, h);
	}

	public CtrlMenu(String strMenu, int nDefaultSelect, float x, float y, float w, float h)
	{
		setBounds(x, y, w, h);
		// Passes 0 columns and 0 rows, so widths come from text measurement and the line height
		// from the display type.
		setMenu(strMenu, 0, 0, nDefaultSelect);
	}
	public CtrlMenu(String strMenu, int nDefaultSelect, int fCreateType, float x, float y, float w, float h)
	{
		setBounds(x, y, w, h);
		setType(fCreateType);
		setMenu(strMenu, 0, 0, nDefaultSelect);
	}

	// Use it befor setMenu !!!
	public void setType(int fCreateType)
	{
		fDisplayType = fCreateType & 0xF0;
		fAlignType = fCreateType & 0x0F;
	}

	public void registerIcons(int iMSR, int iFirst)
	{
		// Icons are taken at consecutive indexes from iFirst; the arrays must already exist from a
		// setMenu call.
		for (int i=0; i<nMax; ++i)
			iMenu[i] = png.prepareImages(iMSR, iFirst+i);
	}
	public Image registerIcon(int nIndex, int iMSR, int nIcon)
	{
		iMenu[nIndex] = png.prepareImages(iMSR, nIcon);
		return iMenu[nIndex];
	}
	public Image registerIcon(int nIndex, Image img)
	{
		iMenu[nIndex] = img;
		return img;
	}
	public void EnableIcon(int nIndex, boolean bEnable)
	{
		bEnabled[nIndex] = bEnable;
	}
	// Before it call.setType
	public CtrlMenu setMenu(int nMaxMenu, int nDefaultSelect)
	{
		// Keeps whatever nCol and nRow an earlier call left.
		_setMenu(nMaxMenu, nDefaultSelect);
		adjustWidth();
		return this;
	}
	// Before it call.setType
	public CtrlMenu setMenu(int nMaxMenu, int nCol, int nRow, int nDefaultSelect)
	{
		this.nCol = nCol;
		this.nRow = nRow;
		_setMenu( nMaxMenu, nDefaultSelect );
		adjustWidth();
		return this;
	}
	public void _setMenu(int nMaxMenu, int nDefaultSelect)
	{
		// Rebuilding discards earlier texts, widths, icons and enabled flags, and every item
		// starts enabled.
		strMenu = null; wMenu = null; iMenu = null; bEnabled = null;
		LeftMargin = 0;
		nSelect = nDefaultSelect;
		nMax    = nMaxMenu;
		_pos = 0;
		strMenu = new String[nMax];
		wMenu = new float[nMax];
		iMenu = new Image[nMax];
		bEnabled = new boolean[nMax];
		for (int i=0; i<nMax; ++i) bEnabled[i] = true;
		switch (fDisplayType)
		{
		case TYPE_TEXT: LINE_HEIGHT = 64; break;
		case TYPE_BUTTON: LINE_HEIGHT = 65; break;
		case TYPE_ICON: case TYPE_TEXTICON: LINE_HEIGHT = GameView.FNT_HEIGHT+38+4; break;
		}
		// A non-zero row count divides the current bounds height, so setBounds must come first;
		// for example, height 200 with 4 rows gives a line height of 50.
		if (nRow != 0)
			LINE_HEIGHT = height / nRow;
		invalidate();
	}

	public CtrlMenu setMenu(String strMenuRSC, int nCol, int nRow, int nDefaultSelect)
	{
		this.nCol = nCol;
		this.nRow = nRow;
		_pos = 0;
		int i;
		// This first pass only counts items to size the arrays. Items are split by '/', and the
		// list ends at an empty item: "A/B//" counts 2, because the third search finds '/' at the
		// cursor itself.
		for (i = 0; getNextMenu(strMenuRSC); ++i);
		_setMenu( i, nDefaultSelect );
		_pos = 0;
		// The second pass rewinds and copies each item without its '/': for "A/B//" it takes
		// substring(0,1)="A" and then substring(2,3)="B". Each width is the measured pixel length
		// truncated to int, plus 6.
		for (i=0; ; ++i)
		{
			int lPos = _pos;
			if (!getNextMenu(strMenuRSC)) break;
			strMenu[i] = strMenuRSC.substring(lPos, _pos-1);
			wMenu[i] = (int)GameView.mGameCanvas.getStringPixelLength(strMenu[i]) + 6;
		}
		adjustWidth( );
		return this;
	}

	private void adjustWidth( )
	{
		nMaxLine = 1;
		int i;
		// With nCol set, every item gets width/nCol whatever the align type. Otherwise the align
		// type picks the rule, and an unlisted type keeps the measured widths.
		if (nCol == 0) switch(fAlignType)
		{
		case FIXED_HLIST:
			for (i=0; i<wMenu.length; i++)
				wMenu[i] =  width/wMenu.length;
			break;
		case FIXED_VLIST:
			// 세로 나열 리스트
			for (i=0; i<wMenu.length; i++)
				wMenu[i] = width;
			nMaxLine = wMenu.length;
			break;
		case ONE_COLUMN:
			// 1열 세로로 나열 리스트
			for (i=0; i<wMenu.length; i++)
				wMenu[i] = width-1;
			break;
		case FIXED_ICON:
			// to use Icon display
			for (i=0; i<wMenu.length; i++)
				wMenu[i] = 50;
			break;
		case ONE_ROW:
			for (i=0; i<wMenu.length; i++)
				wMenu[i] = width / wMenu.length;
			LINE_HEIGHT = height;
			break;
		case FIXED_GOLDEN:
			for (i=0; i<wMenu.length; i++)
				wMenu[i] = LINE_HEIGHT * 4.f / 3.f;
			break;
		}
		else for (i=0; i<wMenu.length; i++)
				wMenu[i] = width / nCol;
		finalize();
		// Only these two layouts estimate extra lines. With width 200 and widths 80, 80, 80, the
		// running sum reaches 240 on the third item, giving nMaxLine 2. The sum is an int, so
		// fractional widths are dropped.
		if ( fAlignType == VARIABLE_TEXT_WIDTH || fAlignType==FIXED_ICON )
		{
			int dx = 0;
			for (float aWMenu : wMenu)
			{
				dx += aWMenu;
				if (dx >= width) {++nMaxLine; dx = 0;}
			}
		}
	}

	public float getActualHeight()
	{ return nMaxLine * LINE_HEIGHT; }

	public String getSelectedMenuText() { return strMenu[nSelect]; }
	public int getMenuCount() { return nMax; }

	/**
	 * Returns false when the next '/' sits at the cursor, which is the empty item ending the list.
	 * A null string throws.
	 */
	private boolean getNextMenu(String strMenu)
	{
		if (strMenu == null) throw new RuntimeException("Menu item does NOT completed or missing.");
		int p = strMenu.indexOf('/',_pos);
		if (p == _pos) return false;
		_pos = p + 1;
		return true;
	}
	
	public void OnPaint(Graphics g)
	{
		int dx = LeftMargin;
		int dy = 0;
		int i;

		if (imgRender != null)
			g.clearA(0xFF000000);
		
		// An item that would pass the right edge moves to a new line unless it is first on its
		// line. Painting stops once less than a full line of height remains, so later items stay
		// undrawn.
		for (i=0; i<nMax; ++i)
		{
			if (dx != 0 && dx + wMenu[i] > width)
			{
				dx = 0; dy += LINE_HEIGHT;
				// Limit view range for overflows
				if (height - dy < LINE_HEIGHT) break;
			}
			switch(fDisplayType)
			{
			case TYPE_TEXT:
				g.drawString(strMenu[i], dx, dy, g.LEFT|g.TOP);
				// The selected item gets a flowing underline, and the others get a 1-pixel line in
				// the font background color.
				if (nSelect == i)
					g.drawHFlow(dx, g.FNT_HEIGHT+dy, wMenu[i]-5f, 0f, 0, 0x00FFFF00); // draw focus pen
				else
				{
					g.setColor(g.getFontBgColor());
					g.fillRect(dx, g.FNT_HEIGHT+dy, wMenu[i]-5f, 1f); // draw focus pen
				}
				break;
			case TYPE_TEXTICON: 
			case TYPE_BUTTON:
				int rgbBase = 0;
				// Text containing '!' gets a different base color. The selected item always uses
				// the highlight color, and only it can look pushed.
				if (strMenu[i].indexOf('!') >= 0)
					rgbBase = 0x0080419D;

				drawFlatButton( g, strMenu[i],
					dx+2, dy,
					wMenu[i]-4, LINE_HEIGHT-4f,
					nSelect == i ? 0x00FF942B : rgbBase,
					bPushed && nSelect == i );
				break;
			case TYPE_ICON:
				if (iMenu[i] != null)
				{
					// Unselected icons are drawn through a filter that differs for enabled and
					// disabled items; the selected icon is unfiltered.
					if (nSelect != i)
						g.setImageColorFilter(bEnabled[i] ? 0x80000000 : 0xFFA0A0A0);
					g.drawImage(iMenu[i], dx+19, dy+19, g.HCENTER|g.VCENTER);
					g.resetImageColorFilter();
					g.setFontColor(0x00FFFFFF, -1);
					if (strMenu[i] != null)
						g.drawString(strMenu[i], dx + 19, dy+LINE_HEIGHT,g.HCENTER|g.BOTTOM);
				}
				else
				{
					// Without an icon, a 38-pixel box is drawn instead; it is filled with a
					// highlight color and shows black text when selected.
					g.setColor( nSelect == i ? 0x00FFD900 : 0 );
					g.fillRect( dx, dy, 38, 38 );
					g.setFontColor(nSelect == i ? 0 : 0x00FFFFFF,-1);
					g.drawString( strMenu[i], dx+19, dy+19, g.HCENTER|g.VCENTER );
				}
				break;
			}
			dx += wMenu[i];
		}
	}


	// Render text to box and return Height
	int drawTextBox(Graphics g, String strText, int x, int y, int w)
	{

		// The line grows one character at a time until it reaches the box width, the text end or a
		// newline. On overflow the last character moves to the next line. Each line advances a
		// fixed 16 pixels, and an empty string returns 0.
		int nStart = 0;
		int nEnd = 1;
		int dy = 0;
		int nLen = strText.length();

		while (nLen != nStart)
		{
			String strLine = strText.substring(nStart, nEnd);
			float width = g.getStringPixelLength(strLine);
			if (width >= w || nEnd == nLen || strText.charAt(nEnd-1)=='\n')
			{
				if (width >= w) --nEnd;
				g.drawString( strText.substring(nStart, nEnd), x, y+dy, g.LEFT|g.TOP);
				nStart = nEnd;
				dy += 16;
			}
			++nEnd;
		}
		return dy;
	}

	public static void drawFlatButton( Graphics g, String strCmd,
										float x, float y, float w, float h,
										int rgbBase, boolean bPushed )
	{
		// Color and font changes below are undone by restore, so they do not leak to the caller.
		g.save();
		if(bPushed)
		{
			g.fillTitleRect( x, y, w, h, 0x00A0A0A0 );
			g.drawGradientRect( x+2, y+2, w-4, h-4, 0xFF808080, 0xFFA0A0A0);
		}
		else
		{
			// An rgbBase of 0 selects the default grey fill.
			g.fillTitleRect( x, y, w, h, rgbBase != 0 ? rgbBase : 0x00A0A0A0 );
		}
		g.setColor( 0x00808080 ); // Edge
		g.drawRoundRect( 2+x, 2+y, w-3, h-3 );

		if( strCmd != null )
		{
			g.setFontColor( 0x00FFFFFF, -7 );
			g.setFontSize( 20f );

			int pos = strCmd.indexOf('\n');
			float _y = y+h/2f;
			if( pos < 0 )
			{
				g.drawString( strCmd, w/2+x, h/2+y, g.HCENTER|g.VCENTER );
			}
			else
			{
				// Lines are counted as newlines plus one. The loop ends with pos at -1, so the
				// drawing loop below restarts its search at index 0.
				int nLine = 1;
				int opos = 0;
				while( pos >= 0 )
				{
					pos = strCmd.indexOf('\n', pos+1);
					++nLine;
				}

				// Centers the text block vertically: for "A\nB", nLine is 2, so the first line
				// starts one font height above the middle.
				_y -= g.FNT_HEIGHT*nLine/2;
				do
				{
					pos = strCmd.indexOf( '\n', pos+1 );
					if( pos == -1 )
						g.drawString( strCmd.substring(opos), w/2+x, _y, g.HCENTER|g.TOP );
					else
						g.drawString( strCmd.substring(opos,pos), w/2+x, _y, g.HCENTER|g.TOP );
					opos = pos+1;
					_y+=g.FNT_HEIGHT;
				} while( pos >= 0 );
			}
			// Font size returns to the library default, not to the caller's size.
			g.setFontSize( defkey.FONT_SIZE );
			
		}
		g.restore();
	}


	// Find control item index using pixel position
	int getHotItem(int px, int py, boolean bHelp)
	{
		// Walks the same flow layout as OnPaint and keeps the enabled item with the largest
		// overlap with the finger square; -1 means no enabled item is touched.
		int key = -1;
		float _dx = 0f;
		float _y = 0f;
		float fMax = 0f;
		for (int i = 0; i < nMax; ++i)
		{
			if (_dx != 0f && wMenu[i] + _dx > width)
			{
				_dx = 0f; _y += LINE_HEIGHT;
				// Limit view range for overflows
				if (height - _y < LINE_HEIGHT) break;
			}
			float fArea = inFingerRect( _dx, _y, wMenu[i], LINE_HEIGHT, px, py );
			if( fArea > fMax )
			{
				// A disabled item is never chosen; it only shows the help message, and only when
				// bHelp is true and a message is set.
				if( bEnabled[i] )
				{
					key = i;
					fMax = fArea;
				}
				else if (bHelp && strHelpOnDisabled != null)
					GameView.showBriefMsg(strHelpOnDisabled);
			}
			_dx += wMenu[i];
		}
		return key;
	}

	/**
	 * Item (0,0,100,64) and a touch at (10,10) with FINGER_POINT_SIZE 20 overlap on 0..30 by
	 * 0..30, giving area 900. setIntersect writes the overlap into rc and returns false when the
	 * two do not meet.
	 */
	public static float inFingerRect(float x, float y, float w, float h, int px, int py)
	{
		RectF rc = new RectF(x, y, x+w, y+h);
		return !rc.setIntersect(rc, new RectF(px-defkey.FINGER_POINT_SIZE, py-defkey.FINGER_POINT_SIZE,
												defkey.FINGER_POINT_SIZE+px, defkey.FINGER_POINT_SIZE+py))
				? 0f : rc.width() * rc.height();
	}

	@Override
	public boolean pointerPressed(int px, int py)
	{
		if (inRect(px, py))
		{
			// Claiming the drag anchor routes the later drag and release events to this menu.
			int n = getHotItem(px, py, true);
			if (n >= 0)
			{
				GameView.setDraggingAnchor(this);
				nSelect = n;
				bPushed = true;
				invalidate();
				return true;
			}
		}
		return false;
	}
	public boolean pointerDragged(int px, int py)
	{
		if (GameView.IsDragging(this))
		{
			// The item looks pushed only while the finger stays over the item that was pressed.
			bPushed = getHotItem(px, py, false) == nSelect;
			invalidate();
		}
		return false;
	}
	public boolean pointerReleased(int px, int py)
	{
		if (GameView.IsDragging(this))
		{
			GameView.setDraggingAnchor(null);
			int n = getHotItem(px, py, false);
			bPushed = false;
			invalidate();
			// A release off the pressed item cancels: nSelect keeps its value from the press, but
			// OnSelChange is not called.
			if (n >= 0 && n == nSelect)
			{
				OnSelChange(n);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Subclasses override this to act on a confirmed choice.
	 */
	public boolean OnSelChange(int nNewSelect) {

		nSelect = nNewSelect;
		return true;
	}
}
