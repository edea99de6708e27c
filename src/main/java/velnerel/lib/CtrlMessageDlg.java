/*
 * Builds a dialog from a rich-text message, an optional input field and OK/Cancel buttons, added
 * as children in that order. Because of this order, the first button's child index is 1, or 2 with
 * an input field. getActualHeight and recalcLayout both rely on that index to size and place the
 * button row at the bottom. Button clicks call OnOK and OnCancel, which return false here.
 */
package velnerel.lib;

public class CtrlMessageDlg extends CtrlBase
{
	/**
	 * These are combinable bit flags, and each one also becomes the ID of its button.
	 */
	static final int BTN_OK = 0x1;
	static final int BTN_CANCEL = 0x2;
	static final int BTN_OKCANCEL = BTN_OK|BTN_CANCEL;
	CtrlRichTextBox msg;
	CtrlEdit edit;

	public CtrlMessageDlg( String strMsg, int fButtons )
	{
		addMsg( strMsg );
		addButtons(fButtons);
	}

	public CtrlMessageDlg( String strMsg, String strInputDefault, int nMaxInputChar, int fButtons )
	{
		addMsg( strMsg );
		addInput(strInputDefault, nMaxInputChar);
		addButtons(fButtons);
	}

	private void addMsg( String strMsg )
	{
		msg = new CtrlRichTextBox(true, 310 );
		msg.setText( strMsg );
		msg.setDefaultColor( 0x00FF942B, 0 );
		addChild( msg );
	}

	private void addInput(String strDefault, int nMax)
	{
		edit = new CtrlEdit(strDefault, nMax);
		edit.setFontSize(12);
		edit.bShadow = false;
		addChild( edit );
	}

	private void addButtons(int fButtons)
	{
		if( (fButtons&BTN_OK) == BTN_OK )
		{
			addChild( new CtrlButton(png.loadImageAsDrawable( "imgCommon", 20 ), GameView.getString( android.R.string.ok ), false)
				.registerClickHandler(new CtrlButton.ClickHandler() {
					public boolean onClick(CtrlBase ctrl) {
						return OnOK();
					}
				}) ).setID( BTN_OK );
		}
		if( (fButtons&BTN_CANCEL) == BTN_CANCEL )
		{
			addChild( new CtrlButton( png.loadImageAsDrawable( "imgCommon", 21 ), GameView.getString( android.R.string.cancel ), false)
				.registerClickHandler(new CtrlButton.ClickHandler() {
					public boolean onClick(CtrlBase ctrl) {
						return OnCancel();
					}
				}) ).setID( BTN_CANCEL );
		}
	}

	public String getInputString()
	{
		// Missing or empty input is reported as null.
		return edit == null || edit.strTitle == null || edit.strTitle.length() == 0 ? null : edit.strTitle;
	}

	@Override
	public float getActualHeight()
	{
		// The total is 8 pixels of padding, plus the message height and its 16 pixels of padding,
		// plus 32 for an input field and 34 for a button row.
		int h = 8;
		int n = countChild();
		int iCmd = 1; // Start button group (not a control)
		h += msg.getActualHeight() + 16; // Padding.Top + Bottom
		if( edit != null )
		{
			h += 32;
			iCmd = 2;
		}
		if( n > iCmd )
		{
			h += 34;
		}

		return h;
	}

	@Override
	public void recalcLayout()
	{
		int n = countChild();
		int top = 4;
		int iCmd = 1; // Start button group (not a control)
		int h = 0;
		if( edit != null )
		{
			h = 32;
		}

		msg.setBounds(4, 4, width-8, msg.getActualHeight() + 16);
		top += msg.height;

		if( edit != null )
		{
			edit.setBounds(4, top+4, width-8, 24);
			top += h;
			iCmd = 2;
		}
		if( n > iCmd )
		{
			h = 30;
			// Buttons share the width minus 6 evenly, 30 pixels tall and 4 above the bottom. With
			// width 306 and two buttons, each gets 150, placed at left 3 and 153 and drawn 149
			// wide.
			float w = (width-6) / (n-iCmd);
			int left = 0;
			for( int i=iCmd; i<n; ++i )
			{
				CtrlBase btn = getChildByIndex( i );
				if( btn != null )
				{
					btn.setBounds(left+3, height-4-h, w-1, h);
					left += w;
				}
			}
		}
		super.recalcLayout();
	}

	public void OnPaint(Graphics g)
	{
		g.setColor( 0 );
		g.fillRoundRect( 1, 1, width-3, height-3, 5, 5 );
		g.setColor( 0x00FF942B );
		g.drawRoundRect( 1, 1, width-3, height-3, 5, 5 );
	}

	public boolean OnOK()
	{
		// Subclasses override this; the result is returned from the button's click handler.
		return false;
	}

	public boolean OnCancel()
	{
		return false;
	}
}
