/*
 * Renders a scrollable box of marked-up text scenes taken from an MSTextFile, where each
 * '&'-delimited directive such as "&F11&" or "&m5&Label&" sets colour, position, images, embedded
 * controls or menu buttons. setScene picks a scene and wraps it to the width, then rebuilds one
 * CtrlButton per menu marker. OnPaint then calls _paint, which re-parses the scene line by line on
 * every frame, offset by the scroll position. Layout state such as indents, image box size and
 * line offset lives in locals of _paint, so it only lasts for one paint pass. Clicks on the
 * generated buttons come back through eventHandler as selection changes, and pointer drags move
 * the CtrlScrollBar child.
 */
package velnerel.lib;

import android.graphics.Paint;
import android.text.TextPaint;

import java.util.Calendar;

public class CtrlRichTextBox extends CtrlBase
{
	int nScene;
	boolean bMenuRotate=true;
	boolean bPageScroll=true;
	public boolean bAnyKeyAsFire=false;
	public int nFntSize = defkey.FONT_SIZE;
	/**
	 * ARGB fill painted over the whole box at the start of each paint, but only while nBGColor is
	 * non-negative.
	 */
	public int rgbBackground = 0xFF000000;
	private Paint fnt_paint=null;
	private Image imgZero = null;
	/**
	 * Derived from the font size as size + 3 by setFontSize; every row, scroll step and "lines"
	 * unit in the markup is a multiple of this.
	 */
	public int LINE_HEIGHT = 13;
	public CtrlScrollBar scroll = new CtrlScrollBar(true,0xFF942B);	//orange scroll
	/**
	 * Default text colours handed to Graphics.setFontColor at the start of each OnPaint;
	 * setDefaultColor changes them.
	 */
	int nFGColor = 0xFFFFFF,nBGColor = 0;
	
	/**
	 * Callback for drag events; within this class it is only ever called with 0.
	 */
	public static interface ScrollHandler { public void on(int position); };

	// Control ID (MSB 0)
	public static final int BTN_ID = 0x01000000;
	/**
	 * Embedded controls are found as children with id CTRL_ID + n, where n is the number after
	 * "&X". Menu buttons use BTN_ID + index instead.
	 */
	public static final int CTRL_ID= 0x02000000;
	public static final int FR_CENTER = 0;
	public static final int FR_FILL = 1;
	public static final int VR_FILL = 2;
	//---------------------------------------------------------------------------------------------------------

	public CtrlRichTextBox(){
		// This constructor leaves txt null, so setFontSize skips the relayout, and setNewText must
		// supply a file before any scene call or paint.
		addChild(scroll);
		setFontSize(defkey.FONT_SIZE);
		bAutoLineFeed = true;
	}

	public CtrlRichTextBox(int x,int y,int w,int h,boolean bAutoLineFeed){
		addChild(scroll);
		setFontSize(defkey.FONT_SIZE);
		txt = new MSTextFile();
		txt.create();
		this.bAutoLineFeed = bAutoLineFeed;
		setBounds(x, y, w, h);
		nLinePerPage = h / LINE_HEIGHT;
	}
	public CtrlRichTextBox(MSTextFile txt,int nScene,int x,int y,int w,int h,boolean bAutoLineFeed)
	{
		addChild(scroll);
		setFontSize(defkey.FONT_SIZE);
		this.bAutoLineFeed = bAutoLineFeed;
		setBounds(x, y, w, h);
		setNewText(txt, nScene);
	}
	public CtrlRichTextBox(boolean bAutoLineFeed)
	{
		addChild(scroll);
		setFontSize(defkey.FONT_SIZE);
		this.bAutoLineFeed = bAutoLineFeed;
		txt = new MSTextFile();
		txt.create();
	}
	public CtrlRichTextBox(boolean bAutoLineFeed,int nDefaultWidth)
	{
		addChild(scroll);
		setFontSize(defkey.FONT_SIZE);
		this.bAutoLineFeed = bAutoLineFeed;
		txt = new MSTextFile();
		txt.create();
		width = nDefaultWidth;
	}
	/**
	 * Rebuilds the shared TextPaint that is used for line wrapping. Lines per page and, when text
	 * is loaded, the wrapped layout depend on LINE_HEIGHT, so they are recomputed here. For
	 * example, size 10 gives LINE_HEIGHT 13.
	 */
	public CtrlRichTextBox	setFontSize(int nFntSize){
		this.nFntSize = nFntSize;
		if(fnt_paint==null){
			fnt_paint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
		}
		fnt_paint.setStyle(Paint.Style.FILL);
		fnt_paint.setSubpixelText(true);
		fnt_paint.setTextSize(nFntSize);
		fnt_paint.setStrokeWidth(1.0f);
		LINE_HEIGHT = nFntSize+3;
		nLinePerPage = (int)Math.ceil( height / LINE_HEIGHT );
		// Re-runs setScene with re-seek so that auto line feed wraps again with the new paint
		// metrics.
		if(txt!=null){
			setScene(nScene,true); //recalc
			recalcLayout();
		}
		return this;
	}
	public CtrlRichTextBox setDefaultColor(int f,int b){
		nFGColor = f;
		nBGColor = b;
		return this;
	}
	@Override
	public CtrlBase setBounds(float x,float y,float w,float h){
		// nLinePerPage is worked out from the new height before the base class stores it, using
		// truncating division, so a 100 px box with 13 px lines gets 7.
		nLinePerPage = (int) (h / LINE_HEIGHT);
		super.setBounds(x, y, w, h);
		recalcLayout();
		return this;
	}
	@Override
	public float getActualHeight(){
		// Content height, not the box height; 20 lines at 13 px gives 260.
		return nTotalLine * LINE_HEIGHT;
	}
	public void AutoExpandHeight(){
		// Grows the box to fit all lines plus 4 px. View and content sizes are then equal, so the
		// scroll bar has nothing to scroll. Example: 10 lines at 13 px makes height 134.
		height = nTotalLine * LINE_HEIGHT + 4;
		nLinePerPage = (int) Math.ceil( height / LINE_HEIGHT );
		scroll.height = height;
		scroll.setScrollInfo(height, height, LINE_HEIGHT);
	}
	//PUBLIC METHODS
	public void setNewText(MSTextFile txt,int nScene)
	{
		this.txt = txt;
		setScene(nScene,true);
	}
	public void return2Top(){
		// Animated scroll back to the top; the menu selection is also reset to the first item.
		scroll.AutoScrollTo(0);
		nSelect = 0;
	}
	public void move2End(){
		scroll.AutoScrollTo(nTotalLine * LINE_HEIGHT);
	}
	/**
	 * Loads scene nScene (when bReSeek) and records its start in _FilePos, which _paint, countMenu
	 * and getFirstXControlID all start from. The text file's own position is restored afterwards,
	 * so counting and wrapping leave no trace on it.
	 */
	public synchronized void setScene(int nScene,boolean bReSeek)
	{
		this.nScene = nScene;
		if(bReSeek)
			txt.readScene(nScene);
		_FilePos = txt.nFilePos;
		nTotalLine = txt.countLine(txt.nFilePos);
		if(bAutoLineFeed)
		{
			// Wrapping needs a real pixel width, so a box built without bounds or a default width
			// fails here on its first text.
			if(width<=0)
				throw new RuntimeException("CtrlRichTextBox's width must be set before setText.");
			nTotalLine = txt.doAutoLineFeed(fnt_paint, (int)width, LINE_HEIGHT, (int)height, true, true);
		}
		txt.nFilePos = _FilePos;
		scroll.setScrollInfo(height, nTotalLine*LINE_HEIGHT, LINE_HEIGHT);
		scroll.setScrollPos(0);
		nSelect = 0;
		scroll.next = null;
		// The background image is cleared so that the first "&R" of the new scene loads it again.
		imgZero = null;
		// Button children are rebuilt to match the menu markers of the new scene before the next
		// paint uses them.
		nMaxMenu = countMenu();
		invalidate();
	}
	public String toString() {
		// Returns the scene text with every "&...&" directive removed. Each pass deletes from one
		// '&' through the next one, so "a&F11&b" becomes "ab".
		StringBuffer str = new StringBuffer(txt.readWholeSceneText());
		for(;;){
			int pos = str.indexOf("&");
			if(pos<0) return str.toString();
			int npos = str.indexOf("&",pos+1);
			str.delete(pos, npos+1);
		}
	}
	public synchronized void setNewText(MSTextFile txt,int nScene,int argc[],String args[])
	{
		// Expands %-directives in the scene, writes the result back into the file buffer over the
		// original range, then shows it without re-seeking so the recorded start stays valid.
		this.txt = txt;
		txt.readScene(nScene);
		int fromPos = txt.nFilePos;
		_FilePos = fromPos;
		String strScene = txt.readWholeSceneText();
		int endPos = txt.nFilePos;
		txt.replace( makeString(strScene,argc, args),fromPos,endPos);
		// replace may move the position, so it is reset to the scene start before setScene reads
		// it.
		txt.nFilePos = fromPos;
		setScene(nScene,false);
	}
	public synchronized void addString(String strAdd)
	{
		// Moves the file position to the end of the buffer before the new text is written.
		txt.nFilePos = txt.nTotalChar;
		addString(strAdd,0);
	}
	public CtrlBase setText(String strTitle) {
		clear();
		addString(strTitle,0);
		return this;
	}
	public synchronized void addString(String strAdd,int nLimitLine)
	{
		txt.setText(strAdd,true);
		if(nLimitLine>0)
		{
			// Line trimming: with a limit of 100 and 103 lines, removeLine is asked to drop 3.
			int nLine = txt.countLine(0);
			if(nLine > nLimitLine)
			{
				txt.removeLine(nLine-nLimitLine);
			}
		}
		// Scene -1 is what setScene re-reads after text is added this way.
		setScene(-1,true);
	}
	public void clear()
	{
		txt.clear();
		// Puts the scene start back at the buffer origin so later paints and menu counts begin at
		// offset 0.
		_FilePos = 0;
	}
	public static String makeSafeString(String strLine)
	{
		// Rewrites '<' and '>' as "&,&" and "&.&", which _paint draws back as the literal
		// characters. A raw '<' would otherwise stop countMenu and getNextXControlID as if a scene
		// had ended.
		int nLen = strLine.length();
		String strRtn="";
		for(int i=0;i<nLen;i++)
		{
			char c = strLine.charAt(i);
			switch(c)
			{
			case '<': strRtn += "&,&"; break;
			case '>': strRtn += "&.&"; break;
			default: strRtn += c;
			}
		}
		return strRtn;
	}
	public static String makeString(String strLine,int argc[],String args[])
	{
		// Expands %-directives into a new string: "%sN%" inserts args[N], "%dN%" inserts argc[N],
		// "%T%" inserts the current 12-hour time, "%%" gives '%', and "%Exy%" picks one of two
		// characters. Indexes beyond the arrays, and null entries, insert nothing. For example,
		// "Hi %s0%!" with args {"Kim"} gives "Hi Kim!".
		int nLen = strLine.length();
		String strRtn="";
		for(int i=0;i<nLen;i++)
		{
			char c = strLine.charAt(i);
			if(c!='%')
				strRtn += c;
			else
			{
				switch(strLine.charAt(i+1))
				{
				case 's': // %s0 = replace arg(0).
					int j = pickNumber(strLine,i+2);
					if((args!=null)&&(args.length>j))
						if(args[j]!=null)
							strRtn += args[j];
					break;
				case 'd': // %d1 = replace arg(1).
					j = pickNumber(strLine,i+2);
					if((argc!=null)&&(argc.length>j))
						strRtn += argc[j];
					break;
				case 'E': // %E가%1ga => 받침체크 후 치환
					// Treats the last output character as a Unicode Hangul syllable, which come in
					// runs of 28 final-consonant forms. A nonzero remainder means there is a final
					// consonant, so the first choice character is used; otherwise the second is
					// used, unless it is '%'.
					if( (strRtn.charAt(strRtn.length()-1)-'가')%28 >0 )
					{
						strRtn += strLine.charAt(i+2);
					}else
					{
						c = strLine.charAt(i+3);
						if(c!='%')
							strRtn += c;
					}
					break;
				case 'T': // %T - current time
					Calendar cal = Calendar.getInstance();
					// Prints hour and minute zero-padded with an AM/PM prefix; 9:05 in the morning
					// becomes "AM 09:05".
					strRtn += cal.get(Calendar.AM_PM)==Calendar.AM ? "AM ":"PM ";
					strRtn += cal.get(Calendar.HOUR)<10 ? "0":"";
					strRtn += cal.get(Calendar.HOUR);
					strRtn += ":";
					strRtn += cal.get(Calendar.MINUTE)<10 ? "0":"";
					strRtn += cal.get(Calendar.MINUTE);
					break;
				case '%': // %%=%
					strRtn+="%";
					break;
				// An unknown letter emits '%' and, through continue, skips the closing-'%' search,
				// so the letter itself is copied on the next pass: "%x" stays "%x".
				default: // 잘못된 구문
					strRtn+="%";
					continue;
				}
				// Every directive must end with its own '%'. This jumps to that closing '%' and
				// the loop steps past it, so "%s0%" with args {"A"} becomes "A". For "%%" the
				// closing '%' is the second one. Without one, the rest of the line is dropped.
				i = strLine.indexOf('%',i+1);	//최초로 %를 찾아두지 않았기 때문에 탐색이 필요함.
				if(i<0) break;
			}
		}
		return strRtn;
	}
	public static int pickNumber(String strText,int nPos)
	{
		// Reads a decimal integer starting at nPos and stops at the first non-digit or at the end
		// of the string. No digits gives 0, so "&F&" acts as colour 0.
		int nNumber=0;
		int plus=1;
		try {
			for(;;)
			{
				char c = strText.charAt(nPos++);
				// A '-' is accepted only while the running value is still 0, so "-12" gives -12.
				if((nNumber==0)&&(c=='-')) // Negative Number
				{
					plus = -1;
					continue;
				}
				if((c<'0')||(c>'9'))
					break;
				nNumber = (nNumber *10) + (c - '0');
			}
		}catch(IndexOutOfBoundsException e)
		{
		}
		return nNumber*plus;
	}
	public static int pickNumber(StringBuffer strText,int nPos)
	{
		// Same parser as the String version, used on the live file buffer by getNextXControlID.
		int nNumber=0;
		int plus=1;
		try {
			for(;;)
			{
				char c = strText.charAt(nPos++);
				if((nNumber==0)&&(c=='-')) // Negative Number
				{
					plus = -1;
					continue;
				}
				if((c<'0')||(c>'9'))
					break;
				nNumber = (nNumber *10) + (c - '0');
			}
		}catch(IndexOutOfBoundsException e)
		{
		}
		return nNumber*plus;
	}
	public static int pickHexNumber(String strText,int nPos)
	{
		// Reads hex digits up to the next '&', as in "&fFF8000&". With no closing '&', substring
		// throws and the result stays 0.
		int nEPos = strText.indexOf('&', nPos);
		int i=0;
		try {
			i = Integer.parseInt(strText.substring(nPos,nEPos),16);
		} catch(IndexOutOfBoundsException e){		}
		return i;
	}
	public static String pickString(String sz,int pos){
		// Returns the trimmed text from pos up to the next '&', the next newline or the end of the
		// string.
		int s,e,p=pos;
		s = pos;
		e = sz.length();
		for(;;)
		{
			char ch = sz.charAt(p);
			if(ch=='&') break;
			if(ch=='\n') break;
			p++;
			if(p>=e) 
				break;
		}
		return sz.substring(s,p).trim();
	}

	float _getPixelWidth(String str){
		// Measures only the part of a menu label before any '&', '<' or newline; the label is laid
		// out with the shared canvas's metrics.
		int i;
		for(i=0;i<str.length();i++){
			char c = str.charAt(i);
			if(c=='&') break;
			if(c=='<') break;
			if(c=='\n') break;
		}
		return GameView.mGameCanvas.getStringPixelLength(str.substring(0,i));
	}
	public static float getLinePixelWidth(String str,int pos,boolean bEscaped){
		return getLinePixelWidth(GameView.mGameCanvas,str,pos,str.length(),bEscaped);
	}

	public static float getLinePixelWidth(Graphics g,String str,int pos1,int pos2,boolean bEscaped){
		// Measures the pixel width of the text from pos1 that directives would still draw,
		// stopping at a newline or at a directive that repositions the pen. Callers pass bEscaped
		// true while they are still inside a directive, so its number and closing '&' are skipped.
		// A pos2 of -1 means the end of the string.
		float dx=0;
		if(pos2==-1) pos2 = str.length();
		for(int i=pos1;i<pos2;i++){
			char ch = str.charAt(i);
			// Each '&' flips between text and directive, so a directive's body, up to its closing
			// '&', is never measured as text.
			if(ch == '&'){
				if(bEscaped==false)
					bEscaped = true;
				else
					bEscaped = false;
				if(bEscaped == true){
					switch(str.charAt(i+1)){
					case '|':	// VER LINE
						dx += 2;
						break;
					case '&':	// Escape Ampersand ('&')
						dx += g.getCharPixelLength(ch);
						break;
					case ',':	// Escape < ('&,')
						dx += g.getCharPixelLength(ch);
						break;
					case '.':	// Escape > ('&.')
						dx += g.getCharPixelLength(ch);
						break;
					case 's':	// Empty value (&s42&)
						// "&sN&" contributes N pixels, matching the spacing _paint adds for it.
						dx += pickNumber(str,i+2);
						break;
					case 'C':	// Align Center
					case 'c':	// Align Center (pixel)
					case 'T':	// Tab Stop
					case 't':	// Tab
					case 'e':	// Align End
					case 'S':
						// These directives move the pen themselves, so the measured width ends
						// here; centring and end alignment use this to size only their own
						// segment.
						return dx;
					}
				}
				continue; // Second ampersand...
			}
			if(bEscaped == false){
				if(ch == '\n'){ // End of this line 
					return dx;
				}
				dx += g.getCharPixelLength(ch);
			}
		}
		return dx;
	}
	/**
	 * Palette used by "&F n" and "&B n"; only indexes 0 to 15 are valid, and larger numbers are
	 * treated as "restore".
	 */
	public static final int registerdColor[] = {0x0,0x7F,0x7F00,0x7F0000,0xFF8000,0x7F7F,0x7F007F,0x292E32,0xA0A0A0,
		0xFF,0x2ABA60,0xFF0000,0xFFFF00,0xA0F3,0xFF00FF,0xFFFFFF};
	/*
	 * Commands
	 * @=Button style
	 * A=A형버튼
	 * B=Background Color
	 * C=Align Center
	 * E=Align End
	 * F=Foreground Color
	 * G=Gradient
	 * H=가로크기 비율적용
	 * L=LineDraw BG
	 * M=Menu
	 * O=Rect Fill
	 * P=특수버튼
	 * Q=Blur 사각형
	 * R=Background Image
	 * S=Reset position
	 * T=TabStop
	 * V=세로크기 비율적용
	 * W=가로 간격(비율)
	 * X=컨트롤추가
	 * Z=Blur Border
	 */
	public static void drawiBar(Graphics g,int x,int y,int w,int h,boolean bSelect)
	{
		// Selected bars fill with the first colour, others with 0. The outline is always drawn
		// with colour 0, and the fill value is left as the current colour afterwards.
		int i=bSelect ? 0x292E32:0;
		g.fillTitleRect(x+2, y+1, w-4, h-2, i);
		g.setColor(0);
		g.drawRoundRect(x+1,y+1, w-2, h-2);
		g.setColor(i);
		
	}
	public static boolean drawScrollString(Graphics g,String strText,float x,float y,float w)
	{
		// Clips to one text row of width w. Text that fits is drawn plainly; longer text scrolls
		// as a marquee.
		float nW = g.getStringPixelLength(strText);
		g.reserveClip();
		g.clipRect(x, y, w, g.getFontSize()+3);
		if(nW>w)
		{
			float nTW = nW+w;
			// One pixel per 20 ms, over a cycle of (text width + w) * 20 ms, so the text enters
			// from the right edge and leaves fully on the left. Example: 150 px of text in a 100
			// px box repeats every 5000 ms with an offset of 0 to 249.
			float nP=(System.currentTimeMillis()%((int)nTW*20) /20);
			g.drawString(strText,x+w-nP,y,20);
		}else
			g.drawString(strText,x,y,20);
		g.recoverClip();
		// Returning true tells _paint to keep invalidating so the marquee keeps moving.
		return nW>w;
	}
	public static int drawBoxedMsg(Graphics g,String str,float x,float y,float w){
		// Word-wraps str into lines no wider than w, draws them, and returns the total height
		// used; null returns 0. Each line advances by FNT_HEIGHT + 3.
		int s=0;
		int e;
		int dy=0;
		if(str==null)
			return 0;
		for(;;){
			e=s;
			int lspc = s;
			// Each segment runs to the next newline; the newline itself starts the following
			// segment and is removed by trim.
			int pos = str.indexOf('\n',s+1);
			if(pos==-1) pos = str.length();
			float d=0,dspc=0;
			while(e<pos){
				if(str.charAt(e)==' '){
					lspc = e;	// Word Wrap 을 위해....
					dspc = d;
				}
				e++;
				d = g.getStringPixelLength(str.substring(s,e));
				if(d > w){
					// Wraps at the last space only when that space lies beyond 80% of the width.
					// Otherwise the line is cut one character before the overflow, so a long word
					// does not leave a mostly empty line.
					if(dspc > 0.8f * w){
						e = lspc;
					}else{
						e--;
					}
					break;
				}
			}
			g.drawString(str.substring(s,e).trim(),x,y + dy, 20);
			dy += g.FNT_HEIGHT+3;
			s = e;
			if(e>=str.length()) break;
		}
		return dy;
	}
	public static float drawColorString(Graphics g,String strLine,float x,float y,int anchor) {
		int s=0;
		int e=0;
		float dx=0;
		int i;
		// The colour on entry is kept so that "&F n" with n above 15 can restore it.
		int nLastFGColor = g.getFontFgColor();
		int nAnchor = 148;
		int nC;
		float width=getLinePixelWidth(g, strLine, 0, -1, false);
		// The anchor is resolved by hand from the measured markup-free width, and text is then
		// drawn at a fixed anchor. For example, HCENTER with a 60 px line shifts x left by 30.
		if((anchor & Graphics.RIGHT)==Graphics.RIGHT){
			x -= width;
		}else
		if((anchor & Graphics.HCENTER)==Graphics.HCENTER){
			x -= width/2;
		}
		if((anchor & Graphics.BOTTOM)==Graphics.BOTTOM){
			y -= g.FNT_HEIGHT;
		}else
		if((anchor & Graphics.VCENTER)==Graphics.VCENTER){
			y -= g.FNT_HEIGHT / 2;
		}
		for(;;){
			// Only F, f, B, b and "&&" have an effect here; any other directive is skipped up to
			// its closing '&' without drawing.
			s = strLine.indexOf('&',s);
			if(s==-1) break;
			if(s>0)
				dx += g.drawString(strLine.substring(e,s),x+dx,y,nAnchor);
			char ch = strLine.charAt(s+1);
			switch(ch){
			case 'F': // "&F" : Font Foreground Color
				nC = pickNumber(strLine,s+2);
				if(nC>15)
				{
					g.setFontFgColor(nLastFGColor);
				}else
					g.setFontFgColor(registerdColor[nC]);
				break;
			case 'f': // "&f" : Font Foreground Color (Hex Color)
				nC = pickHexNumber(strLine,s+2);
				g.setFontFgColor(nC);
				break;
			case 'B': // "&B" : Background Color
				nC = pickNumber(strLine,s+2);
				if(nC>15) {
					g.setFontBgColor(nLastFGColor);	// Same Color of Foreground Color
				}
				else
				if(nC<0) {
					// A negative number is passed through as the raw colour value, not used as a
					// palette index.
					g.setFontBgColor(nC);
				}else
					g.setFontBgColor(registerdColor[nC]);
				break;
			case 'b': // "&b" : Rect Background Color (Hex Color)
				nC = pickHexNumber(strLine,s+2);
				g.setFontBgColor(nC);
				break;
			case '&': // "&&" : escaped
				dx += g.drawString("&",x + dx, y, nAnchor);
				break;
			}
			i = strLine.indexOf('&',s+1);
			// With no closing '&', the scan resumes just after this one so the loop still moves
			// forward.
			if(i==-1) i=s;
			e=s=i+1;
		}
		// e stays 0 when the string has no directives, so the whole string is drawn in one call.
		if(e==0)
			dx += g.drawString(strLine,x + dx, y, nAnchor);
		else
			dx += g.drawString(strLine.substring(e),x + dx, y, nAnchor);
		return dx;
	}

	// Inner variables
	MSTextFile txt;
	/**
	 * Buffer offset where the current scene starts; parsing, menu counting and control search all
	 * begin here.
	 */
	int _FilePos;
	/**
	 * Cursor for the getFirstXControlID / getNextXControlID iteration, kept separate so that
	 * searching never moves _FilePos.
	 */
	int _xFP;	// _FilePos for Expansion find.
	public int nTotalLine;
	boolean bAutoLineFeed;
	/**
	 * Number of whole rows that fit in the box height; recomputed whenever height or LINE_HEIGHT
	 * changes.
	 */
	public int nLinePerPage;
	@Override
	public void OnPaint(Graphics g) {
		// set Font Size
		float _fs = g.getFontSize();
		// The font size is switched only for this box and restored afterwards, so the Graphics
		// keeps other controls' settings.
		if(_fs!=nFntSize){
			g.setFontSize(nFntSize);
		}
		// set Font Color
		g.setFontColor(nFGColor, nBGColor);

		// Drawing starts above the top by the scroll offset, so scrolling down moves every row up.
		_paint(g,(int)-scroll.getScrollPosMotion());

		// recover font size
		if(_fs!=nFntSize){
			g.setFontSize(_fs);
		}
	}
	// y : 그리기 시작 위치
	public void _paint(Graphics g,int y)
	{
		// A control laid out by "&X" that fills the rest of its row; it is drawn at the start of
		// the next loop pass, after "&T" may have narrowed it.
		CtrlBase ctrlVH = null;

		int s=0,e;
		int xIndent = 0;
		int yIndent = 0;
		int nMenuType=0;
		int nMenu=0;
		// Vertical offset from the row top to where text is drawn, half a row by default; "&d"
		// changes it for the rest of the pass.
		int dh = LINE_HEIGHT/2;	// 가운데 맞춤
		float imgw=width;
		float imgh=height;
		int fImageMode=0; // 전체적용
		int fAButtonStyle=2;
		char c = '\0';

		// Selection -1 is treated as the first menu item.
		if(nSelect==-1) nSelect=0;

		// read 1 line and render...
		String strLine = null;
		// Colours at the start of the pass are kept both for the "restore" palette codes and to
		// reset the Graphics at the end.
		int nLastFGColor = g.getFontFgColor(),nLastBGColor = g.getFontBgColor();
		// All menu buttons are hidden before layout, since each paint lays them out again from
		// their markers.
		hideMenus();
		if(nBGColor>=0){
			g.setReplaceMode();
			g.setColorA( rgbBackground );
			g.fillRect(0, 0, width, height);
			g.resetMode();
			g.setAlpha(255);
		}
		// A background image loaded by an earlier "&R" is drawn before any text, centred in the
		// box.
		if(imgZero!=null)
			g.drawImage(imgZero, width/2, height/2, 3);
		// Every paint re-reads the scene from its start; nothing parsed is cached between frames.
		txt.nFilePos = _FilePos;
		try {
			for(;;)
			{
				s=0;
				e=0;
				float dx=0;
				if(ctrlVH!=null){
					// draw the control laid out by '&X' on the previous line
					ctrlVH.bVisible = ctrlVH.OnEmbededDraw(g,ctrlVH.x,ctrlVH.y);
				}
				ctrlVH = null;

				strLine = txt.readNextLine();
				if(strLine==null) break;

				// new line begins here
				if(yIndent<=LINE_HEIGHT){
					xIndent = yIndent=0;
				}else{
					yIndent -= LINE_HEIGHT;
				}
				while((s=strLine.indexOf('&',s))!=-1)
				{
					// Plain text before a directive is drawn only when the row is not fully above
					// the top edge.
					if((s>0) && (e<s) && (y>-LINE_HEIGHT))
						dx += g.drawString(strLine.substring(e,s),xIndent+dx,y+dh,6);
					c = strLine.charAt(s+1);
					switch(c)
					{
					case '&': // "&&" : escaped
						dx += g.drawString("&",xIndent+dx,y+dh,6);
						break;
					case ',': // "&," : escaped
						dx += g.drawString("<",xIndent+dx,y+dh,6);
						break;
					case '.': // "&." : escaped
						dx += g.drawString(">",xIndent+dx,y+dh,6);
						break;
					case '-': // "&-" : 점선 가로줄
					{
						// Dotted rule ending at a percentage of the width; negative values count
						// from the right, so -20 ends at 80% and 0 spans the full width.
						int nC = pickNumber(strLine,s+2);
						float p1 = width;
						if(nC>0)
							p1 = width * nC / 100.0f;
						else if(nC<0)
							p1 = width * (nC+100) / 100.0f;
						g.setColor(g.getFontFgColor());
						g.drawDotLine(xIndent+dx, y+dh, p1, y+dh);
						break;
					}
					case '@': // "&@" : 버튼 스타일
						// Style applied to the "&a" and "&A" buttons that follow.
						fAButtonStyle = pickNumber(strLine,s+2);
						break;
					case '~':	// 스크롤되는 텍스트
					{
						float p1;
						// Marquee width as a percentage of the box; 0 uses the full width. The
						// text is the part between the second and third '&'.
						int nC = pickNumber(strLine,s+2);
						if(nC==0)
							p1 = width;
						else
							p1 = width * nC / 100;

						s = strLine.indexOf('&', s+1)+1;
						e = strLine.indexOf('&', s);
						if(e<0) e = strLine.length();
						// While the text is still scrolling, the box asks for another frame so the
						// animation continues.
						if(drawScrollString(g, strLine.substring(s, e), xIndent+dx, y+dh - LINE_HEIGHT/2, p1)){
							invalidate();
						}
						s = e;
						continue;
					}
					case '#':// "&#" : 넓이 지정되는 Box형 메세지
					{
						float p1;
						// Width as a percentage (0 means full width). The wrapped height is stored
						// in imgh so that a following "&X", image or "&M" can size itself to the
						// message.
						int nC = pickNumber(strLine,s+2);
						if(nC==0)
							p1 = width;
						else
							p1 = width * nC / 100;

						s = strLine.indexOf('&', s+1)+1;
						e = strLine.indexOf('&', s);
						if(e<0) e = strLine.length();
						imgh = drawBoxedMsg(g,strLine.substring(s, e), xIndent+dx, y+dh - LINE_HEIGHT/2, p1);
						s = e;
						continue;
					}
					case '_': // underline
					{
						int nC = pickNumber(strLine,s+2);
						g.setColor(g.getFontFgColor());
						// Underline from the pen position to an end x of N Hangul-width cells, or
						// to the full width when N ≤ 0.
						g.drawLine((int)dx+xIndent, (LINE_HEIGHT/2) + y + dh, nC<=0 ? width:g.HANFONT_WIDTH*nC, (LINE_HEIGHT/2) + y + dh);
						break;
					}
					case 's': // "&s(pixel)" : 공백추가(픽셀단위)
					{
						int nC = pickNumber(strLine,s+2);
						// "&s0&" pushes the pen to the right edge; any other value adds that many
						// pixels.
						if(nC==0)
						{
							dx = width-1-xIndent;
						}else
							dx += nC;
						break;
					}
					case 'E': //E : align end
					{
						// Right-aligns the text that follows: its width up to the next stop, plus
						// the margin number, is taken from the usable width. Example: width 200,
						// text 50 px, "&E10&" gives dx = 140.
						float p1 = getLinePixelWidth(strLine, s+2, true) + pickNumber(strLine,s+2);
						dx = width - p1 - xIndent;
						break;
					}
					case 'e': //e : align end (pixel margin)
						// Places the pen so the next text begins that many pixels from the right
						// edge.
						dx = width - pickNumber(strLine,s+2) - xIndent;
						break;
					case 'T': // "&T" : 텝스탑
					{
						// Tab stop at N percent of the width; it also ends any beside-image flow.
						int nC = pickNumber(strLine,s+2);
						dx = width * nC / 100;
						yIndent = xIndent = 0;
						// A fill-the-row control placed earlier on this line is narrowed to end at
						// the tab stop, and the frame is redrawn because it was already laid out.
						if(ctrlVH!=null){
							ctrlVH.setBounds(ctrlVH.x, ctrlVH.y, dx-ctrlVH.x, ctrlVH.height);
							invalidate();	// retry paint process
							ctrlVH = null;
						}
						break;
					}
					case 't': // "&t" : 픽셀 tab
					{
						char c1  = strLine.charAt(s+2); 
						if(c1 == '&'){
							// Because dx is a float, this works out to dx plus four HANFONT_WIDTH
							// units; "&tN&" instead jumps to N cells from the indent.
							dx = (dx / (g.HANFONT_WIDTH * 4) +1) * 4 * g.HANFONT_WIDTH; 
						}else{
							int nC = pickNumber(strLine,s+2);
							dx = g.HANFONT_WIDTH * nC;
						}
						break;
					}
					case 'd': // "&d" : 텍스트 줄간격 지정
					{
						int nC = pickNumber(strLine,s+2);
						// Sets the baseline offset: N = 1 gives a full row, N = 0 gives half a
						// row.
						dh = LINE_HEIGHT * (nC+1) /2;
						break;
					}
					case 'C': // "&C" 중앙정렬 (width 비율)
					{
						float p1;
						// Centres the following text on N percent of the width, or on the middle
						// when N is 0. Example: width 200, 40 px of text gives dx = 100 − 20 = 80.
						int nC = pickNumber(strLine,s+2);
						if(nC==0)
							p1 = width/2 - xIndent;
						else
							p1 = width * nC / 100 - xIndent;
						dx = p1 - getLinePixelWidth(strLine, s+2, true) / 2;
						break;
					}
					case 'c': // "&c" 중앙정렬 ( 절대픽셀값 ) ex) &c100&  
					{
						int nC = pickNumber(strLine,s+2);
						// "&c0&" centres the following text on the current pen position.
						if(nC==0) nC = (int) (xIndent + dx);
						dx = nC - getLinePixelWidth(strLine, s+2, true) / 2  - xIndent;
						break;
					}
					// The cases fall through on purpose, so nMenuType ends as P=4, A=3, a=2, M=1
					// or m=0.
					case 'P': nMenuType++;	// 특수버튼
					case 'A': nMenuType++;	// A Button
					case 'a': nMenuType++;	// a Button
					case 'M': nMenuType++;	// M Button
					case 'm': { // "&m" 메뉴의(리턴값) 정보를 포함한다.
						// Buttons are taken in marker order, so the n-th menu marker in the scene
						// drives button BTN_ID + n, created earlier by countMenu. The number
						// becomes the button's return key and the label is the text between the
						// second and third '&'.
						CtrlButton btn = (CtrlButton)getChildByID(BTN_ID+nMenu);
						int nC = pickNumber(strLine,s+2);
						btn.nDefaultKey = nC;
						s = strLine.indexOf('&', s+1)+1;
						e = strLine.indexOf('&', s);
						if(e<0) e = strLine.length();
						int bx = (int) dx+xIndent-4;
						int by = y-(int)(LINE_HEIGHT*.25f);
						btn.height = (int) (LINE_HEIGHT*1.5f);
						btn.strTitle = strLine.substring(s, e);
						btn.width = (int) (8 + _getPixelWidth(btn.strTitle));
						// Types 1 to 4 override the default text-sized bounds; type 0 ("&m") keeps
						// a label-width button placed slightly above the row.
						switch(nMenuType)
						{
						case 1: // M Button
							btn.setBounds(xIndent+dx,y, imgw, imgh);
							if(btn.strTitle!=null) 
								btn.strTitle = btn.strTitle.trim();
							if((btn.strTitle !=null)&&(btn.strTitle.length()==0))
								btn.strTitle = null;	// descard empty title label
							bx = (int)(xIndent+dx);
							by = y;
							break;
						case 2: // a Button
							btn.setButtonStyle(fAButtonStyle);
							// For "&a" the number carries the size: width in pixels is N/10 and
							// height in rows is N%10, so "&a1202&" is 120 px by 2 rows.
							btn.width  = btn.nDefaultKey/10;
							btn.height = LINE_HEIGHT*(btn.nDefaultKey%10);
							by = y;
							bx = (int)(xIndent+dx);
							break;
						case 3: // A Button
							btn.setButtonStyle(fAButtonStyle);
							btn.height = LINE_HEIGHT * (btn.nDefaultKey%10);
							btn.width  = btn.nDefaultKey/10;
							// For "&A", N/10 is a percentage of the box width; 0 fills the rest of
							// the row, and a height of 0 rows becomes 2.
							btn.width *= width / 100f;
							if(btn.width==0) btn.width = width-(xIndent+dx);
							if(btn.height==0) btn.height = LINE_HEIGHT*2;
							bx = (int)(xIndent+dx);
							by = y;
							break;
						case 4: // P Button
							btn.setButtonStyle(1);
							btn.height = LINE_HEIGHT*3;
							btn.width = width - ((int)dx+xIndent);
							// "&P" rows alternate between two base colours according to even or
							// odd menu index.
							btn.rgbBase = (nMenu&1)==0 ? 0x292E32 : 0x414549;
							bx+=4;
							by = y;
							break;
						}
						// 메뉴 문자열 오려내기
						if(btn.bTransparent){ // 투명 버튼이라면  그리기 정보를 피드백함
							if(nMenuType!=4){
								dx += btn.width;
								s = e;
							}else{
								btn.strTitle = null;
								e = s;
							}
							btn.OnEmbededDraw(g, bx, by);
						}
						// The fall-through counter must be reset before the next marker, or the
						// following button would get the wrong type.
						nMenuType = 0;
						nMenu++;
						continue;
					}
					case 'W': // "&W" : 가로 간격(FixedWidth - 픽셀%)
					{
						int nC = pickNumber(strLine,s+2);
						// Left indent as a percentage of the width; "&w" takes it in pixels.
						xIndent = (int) (nC * width / 100.0f);
						break;
					}
					case 'w': // "&w" : 가로 간격(FixedWidth - 픽셀)
					{
						int nC = pickNumber(strLine,s+2);
						xIndent = nC;
						break;
					}
					case 'R':	// R 배경 이미지(ResourceNumber)
					{
						// Only the first "&R" per scene takes effect; setScene clears imgZero so a
						// new scene can load its own.
						if(imgZero!=null) break;
						int nC = pickNumber(strLine,s+2);
						// The number is split into two arguments for prepareImages: 1203 becomes
						// (12, 3).
						imgZero = png.prepareImages(nC/100, nC%100);
						switch(fImageMode){
						case 0: // 축소면 줄이기
							imgZero.ensureSize(width, height);
							break;
						case 1: // 확대면 키우기
							imgZero.ensureFillSize(width, height);
							break;
						case 2: // 비율무시하고 강제적용
							imgZero.forceSize(width, height);
							break;
						}
						// draw immediately
						g.drawImage(imgZero, width/2, height/2, 3);
						break;
					}
					case 'S':	// "&S" 위치 및 이미지 크기 초기화
					{
						int nC = pickNumber(strLine,s+2);
						// Resets the pen to the given x and clears indents and the image box,
						// ending any beside-image flow.
						dx=nC; yIndent = xIndent = 0; imgw = imgh = 0;	// init
						break;
					}
					case 'i': // "&i" : 이미지 적용 형태 선택0-축소면 줄이기1-확대면 키우기2-비율무시하고 강제적용(
					{
						fImageMode = pickNumber(strLine,s+2);
						break;
					}
					
					case 'H': // "&H" : 이미지 가로크기 퍼센테이지
					{
						int nC = pickNumber(strLine,s+2);
						imgw = width * nC / 100.0f;
						break;
					}
					case 'v': // "&v" : 이미지 세로크기
					{
						imgh = pickNumber(strLine,s+2);
						break;
					}
					case 'h': // "&h" : 이미지 가로크기
					{
						imgw = pickNumber(strLine,s+2);
						break;
					}
					case 'y': // "&y" : 세로 간격 (LINE_HEIGHT를 곱함)
					{
						int nC = pickNumber(strLine,s+2);
						yIndent = nC*LINE_HEIGHT;
						break;
					}
					case 'V': // "&V" : 이미지 세로크기 퍼센테이지
					{
						int nC = pickNumber(strLine,s+2);
						imgh = height * nC / 100.0f;
						break;
					}
					case 'X': // "&X" : 새로운 컨트롤 삽입
					{
						int nC = pickNumber(strLine,s+2);
						// Controls with a preset width draw in place. Zero-width controls are laid
						// out to fill the rest of the row, or the imgw×imgh box when both are set
						// and the control has no height, and are drawn on the next pass.
						CtrlBase ctrl = getChildByID(CTRL_ID + nC);

						if (ctrl != null)
						{
							// Image Sizing Process
							if(ctrl.width==0){
								if(ctrl.height == 0){
									if(imgw == 0 || imgh==0)
										ctrl.setBounds(xIndent+dx,y + dh - LINE_HEIGHT/2, width-dx-xIndent, ctrl.height);
									else{
										ctrl.setBounds(xIndent+dx,y + dh - LINE_HEIGHT/2, imgw, imgh );
										xIndent += imgw;
										yIndent = (int) imgh;
										imgw = imgh = 0;
									}
								}
								else {
									ctrl.setBounds(xIndent+dx,y + dh - LINE_HEIGHT/2, width-dx-xIndent, ctrl.height );
								}
								ctrlVH = ctrl;	// 나머지 부분을 채우는 방식임. "&T"등이 입력되어야 함
							}
							else{
								ctrl.bVisible = ctrl.OnEmbededDraw(g,xIndent+dx,y + dh - LINE_HEIGHT/2);
							}
						}
						break;
					}
					case 'G': // "&G" : Gradient Image
					case 'Z': // "&Z" : Blur Image
					case 'g': // "&g" : 이미지(ResourceNumber)
					{
						int nC = pickNumber(strLine,s+2);
						// With number 0, no image is loaded: a gradient or blurred rectangle fills
						// the current image box, and the following text flows beside it.
						if(nC==0){
							if(c == 'G') g.drawGradientRect(dx+xIndent, y, imgw, imgh, 0, 0xFF000000);
							if(c == 'Z') g.fillColorRoundRect(xIndent+dx+0.1f*imgw, y+0.1f*imgh, imgw*0.8f, imgh*.8f, 0x80000000);
							xIndent += imgw;
							yIndent = (int) imgh;
							break;
						}
						// Image arguments are taken from the last four digits, in the same way as
						// "&R".
						Image imgTest = png.prepareImages(nC%10000/100, nC%100);
						if(imgTest==null){
							throw new RuntimeException("Image not preapred:"+nC);
						}
						// Numbers from 10000 up carry a width percentage in their upper digits,
						// and the height is rounded up to whole rows. Example: 501203 gives 50%
						// width and image (12, 3); a 30 px tall result with 13 px rows reserves 39
						// px.
						if(nC>=10000){ // percent size geometry
							nC /= 10000;
							imgTest.forceWidth(width * nC / 100);
							imgw = imgTest.getWidth();
							imgh = (int)imgTest.getHeight() / LINE_HEIGHT + 1;
							imgh *= LINE_HEIGHT;
						}else{
							switch(fImageMode){
							case 0: // 축소면 줄이기
								imgTest.ensureSize(imgw, imgh);
								break;
							case 1: // 확대면 키우기
								imgTest.ensureFillSize(imgw, imgh);
								break;
							case 2: // 비율무시하고 강제적용
								imgTest.forceSize(imgw, imgh);
								break;
							default: break;
							}
						}
						// Images wholly above the top edge are skipped, but their box still
						// indents the lines that follow.
						if(y>-imgh){
							g.drawImage(imgTest, xIndent+dx+imgw/2, y+imgh/2+dh - LINE_HEIGHT / 2, 3);
							if(c == 'G') g.drawGradientRect(xIndent+dx+imgw/2-imgTest.getWidth()/2, y+imgh/2-imgTest.getHeight()/2+dh - LINE_HEIGHT / 2, imgTest.getWidth(), imgTest.getHeight() , 0, 0xFF000000);
							else if(c == 'Z') g.drawBlurRect(xIndent+dx+imgw/2-imgTest.getWidth()/2, y+imgh/2-imgTest.getHeight()/2+dh - LINE_HEIGHT / 2, imgTest.getWidth(), imgTest.getHeight());
							else g.drawImage(imgTest, xIndent+dx+imgw/2, y+imgh/2+dh - LINE_HEIGHT / 2, 3);
						}
						xIndent += imgw;
						yIndent = (int) imgh;
						break;
					}
					case 'b': // "&b" : Background RGB COLOR Hex Color 지정
					{
						int nC = pickHexNumber(strLine,s+2);
						g.setFontBgColor(nC);
						break;
					}
					case 'f': // "&f" : Font Foreground Color - Hex Color 지정
					{
						int nC = pickHexNumber(strLine,s+2);
						g.setFontFgColor(nC);
						break;
					}
					case 'F': // "&F" : Font Foreground Color
					{
						int nC = pickNumber(strLine,s+2);
						// Palette index 0 to 15; anything larger restores the foreground colour
						// that was set when this paint began.
						if(nC>15) {
							g.setFontFgColor(nLastFGColor);
						}
						else 
							g.setFontFgColor(registerdColor[nC]);
						break;
					}
					case 'B': // "&B" : Background Color
					{
						int nC = pickNumber(strLine,s+2);
						if(nC>15) {
							g.setFontBgColor(nLastBGColor);	// same Color of Background Color	
						}else if(nC<0) {
							g.setFontBgColor(nC);
						}else{
							g.setFontBgColor(registerdColor[nC]);
						}
						break;
					}
					case '|': // "&|": 세로선 채우기(&|번호) 디폴트=1
					{
						// Vertical dotted line reaching up N rows (at least 1); it takes 2 px,
						// matching getLinePixelWidth.
						int nC = pickNumber(strLine,s+2); nC = Math.max(1,nC);
						g.setColor(g.getFontFgColor());
						g.drawDotLine((int)dx+xIndent,y + LINE_HEIGHT/2+dh,(int)dx+xIndent,y-LINE_HEIGHT*nC + LINE_HEIGHT/2-1+dh);
						dx+=2;
						break;
					}
					case 'Q': // "&Q" : Blur rect
					{
						int w;int h;
						int nC = pickNumber(strLine,s+2); nC = Math.max(1,nC);
						// Below 10 the number is a row count for a blur spanning the rest of the
						// row; otherwise N/10 is the width in pixels and N%10 the rows, so 804 is
						// 80 px by 4 rows.
						if(nC<10)
						{
							g.drawBlurRect(xIndent+dx, y + dh - LINE_HEIGHT / 2, width-dx-xIndent, LINE_HEIGHT * nC );
						}else
						{
							w = nC / 10;
							h = LINE_HEIGHT * (nC % 10)-1 ;
							g.drawBlurRect(xIndent+dx, y + dh - LINE_HEIGHT / 2, w, h );
						}
						break;
					}
					case 'o': // "&o" : Round Rect Fill
					{
						int nC = pickNumber(strLine,s+2); nC = Math.max(1,nC);
						g.setColor(g.getFontBgColor());
						// N/10 is a width percentage and N%10 is a row count, so 505 is half the
						// width and 5 rows; a width of 0 fills the rest of the row.
						float w = width * (nC / 10) / 100.0f;
						float h = LINE_HEIGHT * (nC % 10);
						if(w==0) w = width-(xIndent+dx);
						g.fillRoundRect(dx+xIndent, y + dh - LINE_HEIGHT / 2, w, h-1, h/2,h/2 );
						break;
					}
					case 'O': // "&O" : Rect Fill
					{
						int nC = pickNumber(strLine,s+2); nC = Math.max(1,nC);
						g.setColor(g.getFontBgColor());
						float w = width * (nC / 10) / 100.0f;
						float h = LINE_HEIGHT * (nC % 10);
						if(w==0) w = width-(xIndent+dx);
						g.fillRoundRect(xIndent+dx, y + dh - LINE_HEIGHT / 2, w, h-1);
						break;
					}
					case 'L': // "&L" : Fill line background
					{
						int nC = pickNumber(strLine,s+2);
						float w = width;
						float h = LINE_HEIGHT;
						// Defaults to one full-width row; N%10 sets the rows and, from 10 up, N/10
						// the width percentage.
						if(nC>0){
							h = LINE_HEIGHT * (nC % 10);
							if(nC>=10)  w = w * (nC/10) / 100;
						}
						nC = g.getFontBgColor();
						// A background colour of -1 fills in clear mode instead of painting a
						// colour.
						if(nC==-1){
							g.setClearMode();
							g.fillRect(xIndent+dx, y + dh - LINE_HEIGHT / 2,w, h );
							g.resetMode();
						}else{
							g.setColor(nC);
							g.fillRect(xIndent+dx, y + dh - LINE_HEIGHT / 2,w, h );
						}
						break;
					}
					case 'l': // gradient line
						// Draws across the full width at the current baseline and does not move
						// the pen.
						g.drawGradientVLine(0, y+dh, width, 0, 0, 0xffffff);
						break;
					}

					//next
					int nNext = strLine.indexOf('&', s+1);
					if(nNext==-1)		// must be has "&&" or "&x&" pairs
						nNext = s;
					s = nNext+1;
					e=s;
				}
				//remain
				if(e==0)
					g.drawString(strLine,xIndent+dx,y+dh,6);
				else
					g.drawString(strLine.substring(e),xIndent+dx,y+dh,6);
				// After the text past the last directive is drawn, the next line goes one row
				// lower whatever its content height; only images and "&y" reserve more, through
				// yIndent.
				y += LINE_HEIGHT;
			}
		}catch(Exception err)
		{
			// '&' and '<' are swapped for full-width lookalikes so that the quoted line is not
			// parsed as markup again when the error scene is shown.
			String strBefore = strLine.substring(0, s).replace("&", "＆").replace('<', '＜');
			String strAfter = strLine.substring(s).replace("&", "＆").replace('<', '＜');
			//error track
			txt.setText("<9999>\n&_&Parsing Error \n" +
							err.toString()+
							"\nat line "+(y/LINE_HEIGHT)+
							"\ncmd=" + c + 
							"\n"+ strBefore + "&F11&" + strAfter, false);
			// The error text begins with a "<9999>" header, and the same scene number is loaded
			// here so that it replaces the failing scene.
			setScene(9999,true);
		}
		// Restores the colours that were current before this pass, undoing any colour directives.
		g.setFontColor(nLastFGColor,nLastBGColor);
	}
	/*
	 * menu count : nMaxMenu
	 */
	private void hideMenus(){
		// nMaxMenu is the index of the last button, so the loop runs inclusively; with no menus it
		// is -1 and the loop does nothing.
		for(int i=0;i<=nMaxMenu;i++){
			getChildByID(BTN_ID + i).bVisible = false;
		}
	}
	private int countMenu(){
		// Creates buttons BTN_ID + 0 through BTN_ID + n, each reporting clicks to eventHandler,
		// and returns n, the last index.
		int n = countMenu(txt.nTotalChar); 
		//create required buttons
		removeChildren(BTN_ID, BTN_ID);
		for(int i=0;i<=n;i++){
			((CtrlButton) addChild(new CtrlButton()))
			.registerClickHandler(eventHandler)
			.setID(BTN_ID + i)
			.setProperty(false, true);
		}
		return n;
	}
	private int countMenu(int nEndPos){
		// Starts at -1 so that the return value is the last menu index, not a count.
		int nMenu = -1;
		char ch;
		StringBuffer buf = txt.getBuffer();
		for(int i=_FilePos;i<nEndPos;i++){
			ch = buf.charAt(i);
			switch(ch){
			// A '<' marks where the next scene starts, so counting stops there.
			case '<': return nMenu;
			case '&':
				ch = buf.charAt(i+1);

				if((ch=='m') || (ch=='M') || (ch=='a') || (ch=='A') || (ch=='P')) nMenu++;	// count menu
				
				// Jumps to the closing '&' so that a directive's number or label is not read as
				// another marker.
				i = buf.indexOf("&",i+1); 
				
				if(i<0) return nMenu;
				break;
			}
		}
		return nMenu;
	}
	/**
	 * recognize string "&X11&" from start pos to end position
	 * @return 0 if none, otherwise the control id (11 for "&X11&").
	 */
	public int getFirstXControlID(){
		// Restarts the search at the scene start; each later getNextXControlID call resumes from
		// _xFP.
		_xFP = _FilePos;
		return getNextXControlID();
	}
	public int getNextXControlID(){
		char ch;
		int i=0,nID=0;
		StringBuffer buf = txt.getBuffer();
		// Returns the next nonzero "&X" id and leaves _xFP past it; returns 0 at a '<' or at the
		// end of the buffer. "&X0&" can never be reported.
		while(_xFP<txt.nTotalChar){
			ch = buf.charAt(_xFP);
			switch(ch){
			case '<': return i;
			case '&':
				if(buf.charAt(_xFP+1)=='X'){
					nID = pickNumber(buf, _xFP+2);
				}
				_xFP = buf.indexOf("&",_xFP+1); 
				
				if(_xFP<0) return i;
				if(nID!=0){
					_xFP++;
					return nID;
				}
				break;
			}
			_xFP++;
		}
		return i;
	}
	public void enableMenu(int nIndex, boolean bEnable){
		// Button n matches the n-th menu marker in the scene.
		getChildByID(BTN_ID + nIndex).bDisabled = !bEnable;
	}
	public boolean OnSelChange(int nNewSelect)
	{
		// nSelect is a menu index; the repaint lets the new selection be drawn.
		nSelect = nNewSelect;
		invalidate();
		return true;
	}
	int nLastSelect=0;
	CtrlButton.ClickHandler eventHandler = new CtrlButton.ClickHandler() {
		@Override
		public boolean onClick(CtrlBase ctrl) {
			// Turns a button id back into its menu index: BTN_ID + 3 selects 3.
			return OnSelChange(ctrl.id - BTN_ID);
		}
	};	
	int nMaxMenu = -1;
	@Override
	public boolean pointerPressed(int px, int py) {
		// A press inside makes this box the drag anchor and starts a scroll hold if the content is
		// taller than the box; returns false when the press is outside.
		if(inRect(px, py)){
			bScrollTriggered = false;
			GameView.setDraggingAnchor(this);
			if(scroll.isScrollNeed())
				scroll.hold(true,py);
			invalidate();
		}else return false;
		return true;
	}
	@Override
	public boolean pointerDragged(int px, int py) {
		if(GameView.IsDragging(this)){
			if(scroll.isScrollNeed())
				scroll.setScrollPosMotion(py);
			// onScroll fires at most once per drag, and only when the scroll bar reports position
			// 1; the flag is cleared on the next press.
			if(onScroll != null && !bScrollTriggered){
				bScrollTriggered = true;
				switch(scroll.getScrolledPosition()){
				case 1: onScroll.on(0); break;
				}
			}
			invalidate();
		}else return false;
		return true;
	}

	@Override
	public boolean pointerReleased(int px, int py) {
		if(GameView.IsDragging(this)){
			// Ends the drag and releases the scroll hold at the release point.
			GameView.setDraggingAnchor(null);
			if(scroll.isScrollNeed())
				scroll.hold(false,py);
			invalidate();
		}else return false;
		return true;
	}
	public CtrlRichTextBox registerScrollHandler(ScrollHandler handler){
		// Setting a handler replaces any earlier one; passing null turns callbacks off.
		onScroll = handler;
		return this;
	}
	public ScrollHandler onScroll = null;
	boolean bScrollTriggered = false;
}
