/*
 * Frames a container window with an optional title bar, thin edge and close button, and gives
 * client-area geometry for placing children. rebuild resets the style from WINDOW_ flags and sets
 * the title height and edge margin. The client getters, fillParent and OnPaint all read these
 * values. With WINDOW_Reserve, rebuild moves the current rendered texture into a placeholder
 * sibling ahead of the window, which close and finalize release. Pointer events inside the bounds
 * are consumed.
 */
package velnerel.lib;

public class CtrlWindow extends CtrlBase
{
	public static final int WINDOW_SIMPLE_EDGE = 2;
	public static final int WINDOW_TITLE = 1;
	public static final int WINDOW_CLOSE_ENABLE = 4;
	public static final int WINDOW_MODAL = 8;
	public static final int WINDOW_Transparent = 0x10;
	public static final int WINDOW_Reserve = 0x20;
	private float TitleHeight = 60;
	private float margin = 0; // only effect to WINDOW_TITLE,WINDOW_SIMPLE_EDGE

	CtrlButton CloseButton = null;
	CtrlButton.ClickHandler onCancel = null;
	CtrlButton.ClickHandler onLongCancel = null;
	/**
	 * This placeholder sibling holds the texture that rebuild moves out of the window.
	 */
	CtrlBase dummy = null;

	
	@Override
	public void finalize() {
		if(dummy != null) {
			dummy.close();
			dummy = null;
		}
		super.finalize();
	}
	
	@Override
	public void close() {
		if(dummy != null) {
			dummy.close();
			dummy = null;
		}
		super.close();
	}
	
	public void rebuild( int nNewWindowType )
	{
		// fStyle ends as 0 or just the transparency bit; comparing it with the old value below
		// decides whether the render image is dropped.
		int oldfStyle = fStyle;
		// Remove all CS_ bit field
		fStyle = 0;
		fSubStyle = nNewWindowType;

		setVisible( true );
		if (dummy != null) { dummy.close(); dummy = null; }
		if( (fSubStyle&WINDOW_Transparent) == WINDOW_Transparent )
		{
			fStyle |= 0x80000000;
		}

		if( imgRender != null )
		{
			if( (fSubStyle&WINDOW_Reserve) == WINDOW_Reserve )
			{
				// The placeholder takes over the texture and is linked just before this window, or
				// becomes the parent's first child, so the old picture keeps drawing behind it.
				if (dummy == null)
					dummy = new CtrlBase() { public void OnPaint(Graphics _g) {} };
				dummy.setBounds(x, y, width, height).setProperty( true, true ).imgRender = Image.moveTextureOnly( imgRender );
				if( prev != null )
				{
					prev.next = dummy;
					dummy.prev = prev;
				}
				else
					parent.child = dummy;
				dummy.next = this;
				prev = dummy;
			}
			imgRender.bmp.eraseColor( 0 );
		}
		removeChildren();
		// PNG Image changed; Request new Image.
		if( oldfStyle != fStyle && imgRender != null )
		{
			imgRender.bmp.recycle();
			imgRender = null;
			gRender = null;
		}
		
		// Geometry restarts from the new flags: title 60 with WINDOW_TITLE and margin 5 with
		// WINDOW_SIMPLE_EDGE. A later setNCMargin overrides the margin.
		margin = 0;
		TitleHeight = 0;
		setEnable( true );
		if( (fSubStyle&WINDOW_TITLE) == WINDOW_TITLE )
		{
			TitleHeight = 60;
		}
		if( (fSubStyle&WINDOW_SIMPLE_EDGE) == WINDOW_SIMPLE_EDGE )
		{
			margin = 5;
		}
	}

	public void setNCMargin( float margin )
	{
		this.margin = margin;
	}

	public void adjustHeight( float hClient )
	{
		height = margin*2 + TitleHeight + hClient;
	}

	/**
	 * With width 400, height 300, title 60 and margin 5, the client area is 390 by 230 at (5,65).
	 */
	public float getClientWidth()
	{
		return width - margin*2;
	}

	public float getClientHeight()
	{
		return height - TitleHeight - margin*2;
	}

	// Client (실제 내부 몸체)위치 반환
	public float getClientLeft()
	{
		return margin;
	}

	public float getClientTop()
	{
		return margin+TitleHeight;
	}

	public CtrlWindow(  )
	{
	}

	public void registerCancelHandler( CtrlButton.ClickHandler handler )
	{ onCancel = handler; }
	
	public void registerLongCancelHandler( CtrlButton.ClickHandler handler )
	{ onLongCancel = handler; }

	public void OnPaint(Graphics g)
	{
		boolean bEdged = false;
		if (imgRender != null)
			g.clearA(0);

		// A filled edge paints black unless transparent; a title-only window fills the whole box
		// instead.
		if( (fSubStyle&WINDOW_SIMPLE_EDGE) == WINDOW_SIMPLE_EDGE )
		{
			if( (fSubStyle&WINDOW_Transparent) != WINDOW_Transparent )
			{
				g.setColor(0x00000000);
				g.fillRect( 1, 1, width-3, height-3 );
			}

			g.setColor( 0x00FF942B );
			g.drawRect( 1, 1, width-3, height-3 );
			bEdged = true;
		}

		if( (fSubStyle&WINDOW_TITLE) == WINDOW_TITLE )
		{
			if( ! bEdged && (fSubStyle&WINDOW_Transparent) != WINDOW_Transparent )
			{
				g.setColor(0x00000000);
				g.fillRect( 0, 0, width, height );
			}
			// The title band image spans the client width and is bottom-aligned on the title
			// height.
			png.drawGeneralImage( g, 4, 2, margin, TitleHeight, width-margin*2, -1, Graphics.LEFT|Graphics.BOTTOM);
			g.setFontColor( 0x00FFFFFF, -1 );
			g.setFontSize( 28f );
			g.drawString( strTitle, 5 + margin, TitleHeight/2, Graphics.LEFT|Graphics.VCENTER);
		}
	}
	
	public void addCloseButton()
	{
		// Removing ID 999 first keeps repeated calls from stacking close buttons.
		removeChild(999);
		if( (fSubStyle&WINDOW_CLOSE_ENABLE) == WINDOW_CLOSE_ENABLE )
		{
			float fSize = TitleHeight-8;
			// Without a title bar, the button is 64 pixels.
			if(TitleHeight == 0) fSize = 64;
			// The button is built only once, so it keeps the handlers registered before the first
			// call.
			if( CloseButton == null )
				CloseButton=new CtrlButton(png.loadImageAsDrawable( "imgCommon", 13 ), null, false)
				.registerClickHandler(onCancel)
				.registerLongClickHandler(onLongCancel)
				.setButtonStyle(8);
			addChild(CloseButton).setBounds(width-fSize, 0, fSize, fSize).setID(999).setEnable(true);
		}
	}

	public CtrlBase fillParent( CtrlBase ctrl )
	{
		ctrl.setBounds(margin, TitleHeight + margin, width - margin*2, height - TitleHeight - margin*2);
		return ctrl;
	}

	// for adjust child component pos/margin option
	// a negative left/top margin is measured from the opposite edge; a negative right/bottom margin means none.
	public CtrlBase fillParent( CtrlBase ctrl, float leftMargin, float topMargin, float rightMargin, float bottomMargin )
	{
		// With width 400, height 300, title 60, margin 5, leftMargin 10 and topMargin -50, left is
		// 15 and top is 185, so the child's y is 245. Adding rightMargin 10 and bottomMargin -1
		// gives width 370 and height 55.
		float left = leftMargin<0? this.width+leftMargin-margin : leftMargin+margin;
		float top = topMargin<0? this.height+topMargin-TitleHeight-margin : topMargin+margin;
		float right = rightMargin<0? 0 : rightMargin+margin;
		float bottom = bottomMargin<0? 0 : bottomMargin+margin;

		ctrl.setBounds(left, TitleHeight+top, width - right - left, height - TitleHeight - top - bottom);
		return ctrl;
	}

	@Override
	public boolean onInput( int keyCode, int px, int py)
	{
		// Input reaches children only while the window's position equals xTobe and yTobe.
		if( x == xTobe && y == yTobe )
		{
			return super.onInput(keyCode, px, py);
		}
		return false;
	}

	@Override
	protected boolean pointerPressed( int px, int py )
	{
		// Children still get the event, but a press inside the window is consumed even if no child
		// handled it.
		super.pointerPressed(px, py);
		// Consume all
		return inRect( px, py );
	}

	@Override
	protected boolean pointerLongPressed( int px, int py )
	{
		super.pointerLongPressed(px, py);
		return inRect( px, py );
	}

	@Override
	protected boolean pointerDragged( int px, int py )
	{
		super.pointerDragged(px, py);
		return inRect( px, py );
	}

	@Override
	protected boolean pointerReleased( int px, int py )
	{
		super.pointerReleased(px, py);
		return inRect( px, py );
	}

}
