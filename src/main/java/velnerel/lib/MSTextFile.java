/*
 * Holds a script text in a StringBuffer and walks it with the cursor nFilePos. A scene starts with
 * '<', a scene number and '+'-separated numeric arguments; findScene and readScene locate such a
 * header and move the cursor to the following line, where readNextLine, readWholeSceneText or
 * readWCT64 take the body up to the next '<'. Text comes from assets chosen by type and number,
 * from a stream, or from another instance, and getTextInfo keeps nTotalChar equal to the length
 * after adding a final newline. doAutoLineFeed measures a body with a Paint, wraps it and applies
 * '&'-delimited layout codes.
 */
package velnerel.lib;

import android.graphics.Paint;
import android.util.Base64;
import android.util.Log;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

public class MSTextFile {
    /**
     * Indexed by the TYPE_ constants: TYPE_TALK with fn 5 reads txtTalk/5.txt.
     */
    static String[] strType = { "txtDlg/", "txtMisc/", "txtTalk/", "txtHelp/" };
    public static final int TYPE_DLG = 0;
    public static final int TYPE_MISC = 1;
    public static final int TYPE_TALK = 2;
    public static final int TYPE_HELP = 3;
    static String snn = String.valueOf('\n'), snp = String.valueOf('<');
	int nFilePos;
	public int nParamCount;
	public int nTotalChar;
	boolean bQuickSearch = true;

	private StringBuffer strText = null;
	/**
	 * Holds candidate scene positions while findScene runs, then the scene's '+' arguments after
	 * readScene.
	 */
	private Vector<Long> arg = new Vector<Long>();	//arg processing
	
	public void create() {
		strText = new StringBuffer();
		nTotalChar = 0;
		nFilePos = 0;
	}

	private boolean read(String strFileName) {
		try	{
			InputStream is = GameView.mContext.getAssets().open(strFileName);
			int nLen = is.available();
			byte[] data = new byte[nLen];

			is.read(data);
			is.close();
			strText = new StringBuffer(new String(data, 0, nLen, "utf-8"));
			Dos2Unix();
		}
		catch(Exception e) {
			Log.d("TextFile", "Error openning file " + strFileName);
			return false;
		}
		getTextInfo();
		nFilePos = 0;
		return true;
	}
	
	private void Dos2Unix() {
		for(int pos = 0;;) {
			// Each \r\n loses its \r; the search resumes just past the \n that is kept.
			int cpos = strText.indexOf("\r\n", pos);
			if(cpos < 0)
				break;
			strText.deleteCharAt(cpos);
			pos = cpos + 1;
		}
	}
	public StringBuffer getBuffer() { return strText; }
	
	public boolean read(int nType, int fn) {
		String strLocale = Locale.getDefault().getLanguage();
		String strFileName = strType[nType] + fn + ".txt";
		// Unlike MSR, the asset root is tried before the locale and "en/" folders.
		return read(strFileName) || read(strLocale+"/"+strFileName) || read("en/"+strFileName);
	}
	
	public boolean read(InputStream is, int nToRead, boolean bDecrypt, boolean bFilter) {
		int nTotal = 0, nRead;
		byte[] data = new byte[nToRead];
		
		// Loops until nToRead bytes arrive or the stream ends or fails; nTotal counts what was
		// actually read, and only that much is decrypted and decoded.
		for(; nToRead>0; nToRead-=nRead, nTotal+=nRead) {
			nRead = 0;
			try { nRead = is.read(data, nTotal, nToRead); } catch(Exception e) { break; }
			if(nRead < 0)
				break;
		}
		if(bDecrypt)
			MSNetwork.DecryptBuffer(data, 0, nTotal);
		
		try	{
			String strTmp = new String(data, 0, nTotal, "utf-8");
			// Filtering removes each \r\n pair entirely, joining lines, so only ';' marks line
			// breaks.
			if(bFilter) {
				// ';' is turned into a newline before "&#59&" becomes ';', so escaped semicolons
				// stay literal.
				strTmp = strTmp.replace("\r\n", "").replace(";", "\n").replace("&#47&", "/").replace("&#59&", ";").replace("&#60&", "<");
			}
			strText = new StringBuffer(strTmp);
		} catch(Exception e) {}
		nFilePos = 0;
		getTextInfo();
		// Returns true even when nothing could be read.
		return true;
	}
	
	public void clear() {
		nTotalChar = 0;
		nFilePos = 0;
		strText.setLength(0);
	}

	public void set(MSTextFile sb) {
		nTotalChar = 0;
		nFilePos = 0;
		if(strText != null) {
			strText.setLength(0);
			strText.append(sb.strText);
		}
		else
			strText = new StringBuffer(sb.strText);
		getTextInfo();
	}

	public void setText(String strAdd, boolean bAppend) {
		if(!bAppend) clear();
		// After clear the cursor is 0, so the text replaces everything; when appending it goes in
		// at the cursor.
		strText.insert(nFilePos, strAdd);
		getTextInfo();
	}

	public void refresh() {
		nFilePos = 0;
	}
	
	public void getTextInfo() {
		nTotalChar = strText.length();
		// Adds a newline when the last character is not one, so the last line ends like the
		// others; an empty buffer stays empty.
		if(nTotalChar > 0 && strText.lastIndexOf("\n") != nTotalChar - 1) {
			strText .append('\n');
			nTotalChar++;
		}
	}
	
	public int getIntArg(int index) {
		return (arg.size() > index) ? arg.get(index).intValue() : 0;
	}
	
	public long getLongArg(int index) {
		return (arg.size() > index) ? arg.get(index).longValue() : 0;
	}
	
	public long getLong(int nPos) {
		// Collects every digit up to '+', newline, '>' or '&', ignoring other characters, and any
		// '-' makes the result negative. The stopping index becomes nFilePos, which readScene
		// relies on: from "12+3" it returns 12 and leaves the cursor on '+'.
		long nValue = 0;
		boolean bPlus = true;
		
		for(int i=nPos; i<nTotalChar; i++) {
			char c = strText.charAt(i);
			if(c == '+' || c == '\n' || c == '>' || c == '&') {
				nFilePos = i;
				break;
			}
			if(c == '-') bPlus = false;
			if(c >= '0' && c <= '9') {
				nValue *= 10;
				nValue += (c - '0');
			}
		}
		return (bPlus ? nValue : -nValue);
	}

	public int getParam(int nPos) {
		// Reads only leading digits: "30&" gives 30, and a non-digit first gives 0.
		int nValue = 0;
		for(int i=nPos; i<nTotalChar; i++) {
			char c = strText.charAt(i);
			if(c<'0' || c>'9')
				break;
			nValue *= 10;
			nValue += (c - '0');
		}
		return nValue;
	}
	
	boolean moveTo(char cKey) {
		int i;
		for(i=nFilePos; i<nTotalChar; i++) {
			char c = strText.charAt(i);
			if(c == '\n') {	// Reached the end of the line without finding the key char
				// Stopping one before the newline lets a later locate(1) still find it.
				nFilePos = i-1;
				return false;
			}
			if(c == cKey) {		// Found the key char
				nFilePos = i+1;
				return true;
			}
		}
		nFilePos = i;	// EOF
		return false;
	}
	
	public int findScene(int nToMatch) {
		int nMatch = 0;
		arg.clear();
		if(nToMatch < -1 || strText.length() == 0)
			return -1;
		
		int j = 0;
		// -1 takes only the next header after the cursor and accepts it just when its number is 0.
		if(nToMatch == -1)
			j = nFilePos;
		for(;;) {
			j = strText.indexOf("<", j);
			if(j < 0)
				break;
			j++;
			long nNextScene = getLong(j);
			
			// Get interactive scene
			if(nToMatch == -1) {	// Interactive
				if(nNextScene == 0)
					return j-1;
				else return -1;
			}
			if(nNextScene == nToMatch) {
				// With bQuickSearch the first match wins; otherwise every match is collected in
				// arg and one is picked at random.
				if(bQuickSearch)
					return j-1;
				arg.add((long)(j-1));	// if more than 1, return a random scene
				nMatch++;
			}
		}
		
		if(nMatch>0) {
			Random rnd = new Random();
			rnd.setSeed(Calendar.getInstance().getTime().getTime());
			// nextInt() % nMatch lies in -(nMatch-1)..nMatch-1, so its absolute value is a valid
			// index.
			int ret = arg.get(Math.abs(rnd.nextInt() % nMatch)).intValue();
			arg.clear();	// readScene puts the scene's parameters here
			return ret;
		}
		return -1;
	}

	private void locate(int nLine) {
		// Moves the cursor past nLine newlines; if fewer remain, it stays where it was.
		int j = nFilePos, r = 0;
		for(;;) {
			j = strText.indexOf("\n", j);
			if(j < 0)
				break;
			r++;
			j++;
			if(nLine <= r) {
				nFilePos = j;
				return;
			}
		}
	}
	
	/**
	 * Counts newlines up to the next scene header.
	 */
	public int countLine(int posFrom) {
		int nLine = 0;
		for(int i=posFrom; i<nTotalChar; i++) {
			char c = strText.charAt(i);
			if(c == '\n') nLine++;
			if(c == '<') break;
		}
		return nLine;
	}
	
	public void removeLine(int nLine) {
		// Deletes from the start of the buffer through the nLine-th newline; 0 or 1 removes only
		// the first line, and nFilePos is not moved.
		int i=0;
		for(;;) {
			i = strText.indexOf("\n", i);
			if(i<0)	break;
			i++;
			if(--nLine <= 0) {
				strText.delete(0,i);
				nTotalChar = strText.length();
				break;
			}
		}
	}

	public boolean readNextScene() {
		return readScene(-1);
	}
	
	public boolean readScene(int nToMatch) {
		nParamCount = 0;

		// Below -1 no search happens and reading restarts at the buffer's start.
		if(nToMatch < -1)
			nFilePos = 0;
		else {
			nFilePos = findScene(nToMatch);
			if(nFilePos == -1) {
				nFilePos = 0;
				return false;
			}
			// For "<12+3+-4>\nHi" matched by 12 this yields arguments 3 and -4 and nParamCount 2,
			// and locate(1) then leaves the cursor on 'H'.
			while(moveTo('+')) {
				arg.add(getLong(nFilePos));
				nParamCount++;
			}
			locate(1);
		}
		return true;
	}

	public boolean insertChar(int nPos, char chInsert) {
		strText.insert(nPos, chInsert);
		// Keeps nTotalChar in step with the buffer while doAutoLineFeed inserts characters.
		nTotalChar++;
		return true;
	}
	public boolean isAlphabet(int nPos) {
		char c = strText.charAt(nPos);
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}
	
	//A str with commands
	public int doAutoLineFeed(Paint fnt, int nLimitWidth, int nLineHeight, int height, boolean bInsertLF, boolean bAmperEscape) {
		// Returns the lines broken so far. cx is the pen x in the line, xIndent and y0 the width
		// and remaining height of an indented area beside a box of w1 by h1, nCorxR1 the right
		// margin, and posSmart the latest place a break may go.
		int nLine = 0;
		int xIndent = 0;
		int posSmart=0;
		float cx=0, nCorxR1 = 0;
		int w1 = 0, y0=0, h1=0;
		char[] _szChar = new char[1];
		boolean bAmper = false;
		String strPostDelimeter = " ?!;.,)]}”";
		String strPostInvalid = ")]}”";
		String strPreDelimeter = "“([{";
		
		for(int i=nFilePos; i<nTotalChar; i++) {
			char c = strText.charAt(i);
			if(c == '<')	// End of the scene
				break;
			if(c == '\n') {
				posSmart = 0;
				cx = 0;
				nLine++;
				// Each line uses up nLineHeight of the indented height; once that is gone the
				// indent ends.
				if((y0 -= nLineHeight) <= 0)
					xIndent = 0;
				continue;
			}
			if(bAmperEscape) {
				if(c=='&') {	// Escape chracter
					// The opening '&' reads the code letter at i+1, and later characters are
					// skipped while bAmper is set, until the closing '&': "&w30&" sets xIndent to
					// 30 and draws nothing.
					bAmper = !bAmper;
					if(bAmper) {
						switch(strText.charAt(i+1)) {
						case 'n':	// Newline
							// Removes the three characters of "&n&"; with indent height left, one
							// newline per remaining line is inserted (or only counted) to clear
							// the box, otherwise a single newline is inserted.
							strText.delete(i,i+3);
							nTotalChar-=3;
							bAmper = false;
							if(y0>0) {	// consume the remaining indented height
								while(y0>0) {
									if(bInsertLF)
										insertChar(i++,'\n');
									y0 -= nLineHeight;
									nLine++;
								}
								cx=posSmart=xIndent=y0=0;
							} else {	// Use newline character
								insertChar(i,'\n');
							}
							i--;	// Continue from the inserted character
							continue;
						case '&': _szChar[0] = '&'; cx+=fnt.measureText(_szChar,0,1); break;		// &&: just leave as one &
						case '.': _szChar[0] = '>'; cx+=fnt.measureText(_szChar,0,1); break;		// >
						case ',': _szChar[0] = '<'; cx+=fnt.measureText(_szChar,0,1); break;		// <
						case 'S': y0=0; xIndent=0; cx=getParam(i+2)-xIndent; continue;	// Reset indent and start at the given x
						case 's': cx+=getParam(i+2); continue;									// Shift remaining part of text
						case 'T': y0=0; xIndent=0; cx=0; continue;				// Start from very left
						case 't': cx=0; continue;											// Reset x
						case 'w': xIndent = getParam(i+2); continue;						// x indent
						case 'y': y0 = getParam(i+2)*nLineHeight; continue;			// indent height in lines
						case 'W': xIndent = getParam(i+2)*nLimitWidth/100; continue;		// x indent in % of the lineWidth
						case 'H': w1 = getParam(i+2)*nLimitWidth/100; continue;		// box width in % of the lineWidth
						case 'h': w1 = getParam(i+2); continue;						// box width
						case 'g':
						case 'G':
						case 'Z':
							if(getParam(i+2) < 10000) {	// indent by the box size
								xIndent += w1;
								y0 = h1;
							}
							continue;
						case 'K': nCorxR1 = getParam(i+2)*nLimitWidth/100; continue;				// right margin in % of the lineWidth
						case 'k': nCorxR1 = getParam(i+2); continue;								// right margin
						case 'V': h1 = getParam(i+2)*height/100; continue;					// box height in % of the height
						case 'v': h1 = getParam(i+2); continue;						// box height
						case '~': cx = -99999; continue;									// Don't wrap the rest of the line
						}
					}
					continue;
				}
				else if(bAmper) continue;
			}
			// A break may go after a space or punctuation unless a closing bracket or quote
			// follows, or just before an opening one.
			if(strPostDelimeter.indexOf(c) >= 0 && (i >= nTotalChar-1 || strPostInvalid.indexOf(strText.charAt(i+1))<0))
				posSmart = i+1;
			if(strPreDelimeter.indexOf(c) >= 0)
				posSmart = i;
			_szChar[0] = c;
			cx += fnt.measureText(_szChar, 0, 1);
			// On overflow a break point at most 8 characters back is used; further back, the line
			// breaks at the current character, first inserting a hyphen when it and the one before
			// are both letters.
			if(xIndent + cx > nLimitWidth - nCorxR1) {
				if(posSmart > 0) {
					if(i - posSmart > 8) {
						if(isAlphabet(i-1) && isAlphabet(i)) {
							insertChar(i-1,'-');
						}
					}
					else
						i=posSmart;
				}
				posSmart=0;
				if(bInsertLF)
					insertChar(i--,'\n');
				else {
					// Without inserting, the line is only counted and character i is measured
					// again on the new line.
					cx = 0; nLine++;
					if((y0 -= nLineHeight) <= 0)
						xIndent = 0;
					i--;
				}
			}
		}
		return nLine;
	}

	public String readWholeSceneText()	{
		String strRtn = null;
		int i;
		
		i = strText.indexOf("<", nFilePos);
		if(i < 0)
			i = strText.length();
		
		// Returns null when the cursor already sits on '<' or at the end.
		if(nFilePos < i) {
			strRtn = strText.substring(nFilePos, i);
		}
		nFilePos = i;	// Without moving over '<', so that only one '\n' buffer is enough
		return strRtn;
	}

	//binary in base64
	public byte[] readWCT64() {
		String strImage = readWholeSceneText();
		if(strImage != null)
			return Base64.decode(strImage.trim(), Base64.URL_SAFE | Base64.NO_WRAP);
		return null;
	}

	public void replace(String txtScene, int fromPos, int endPos) {
		strText.replace(fromPos, endPos, txtScene);
		getTextInfo();
	}
	
	//new line returns an empty string rather than null
	public String readNextLine()
	{
		String strResult = null;
		// A line ends at '\n' or '<'; when '<' starts the line, or the cursor is past the end,
		// null is returned and the cursor does not move.
		int s1 = nFilePos;
		if(nFilePos < nTotalChar)
		{
			int nn=strText.indexOf(snn, nFilePos);
			if(nn<0) nn=nTotalChar;
			if(s1 == nn)
			{
				nFilePos++;
				strResult="";
			}
			else
			{
				strResult = strText.substring(s1, nn);
				int np = strResult.indexOf(snp);
				if(np>=0)
				{
					nFilePos = s1 + np;	// <이전글자+1이 현재위치
					if(np != 0)
						strResult = strResult.substring(0,np);	// <은 포함않됨
					else	// 앞에서 멈춤
						strResult = null;
				} else	// <을 못찾음
				{
					nFilePos = Math.min(nn+1, nTotalChar);	// \n+1이 현재위치
				}
			}
		}
		return strResult;
	}
	
	@Override
	public String toString()	{
		return strText.toString();
	}
}
