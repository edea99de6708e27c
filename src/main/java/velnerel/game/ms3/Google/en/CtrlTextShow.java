/*
 * Scrolls a script of text lines upward across this control, drawing each line into a pool of
 * StringLine controls that live in the parent rather than in this control. setBounds sizes the
 * pool from the height and rewraps the text to 80% of the width, and addScrollPan creates the
 * pool. scrollLines and addNextLine then find the pool lines by ID. Each paint moves fScrollPos
 * toward a target given by the time since tmStart times fVelocity, panning every pool line one
 * small step at a time and refilling the oldest slot whenever a line boundary is crossed. Tags
 * inside lines choose images for an attached CtrlImageShow, and a press pauses the scroll until
 * release.
 */
package velnerel.game.ms3.Google.en;

import velnerel.lib.CtrlBase;
import velnerel.lib.CtrlCanvas2GL;
import velnerel.lib.CtrlRichTextBox;
import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.MSTextFile;
import velnerel.lib.MathExt;
import velnerel.lib.defkey;

public class CtrlTextShow extends CtrlBase
{
    /**
     * Base ID for the pooled line controls, which are added to the parent, not to this control.
     * Their IDs run from this value to this value plus nMAX_LINE minus 1.
     */
    static final int CTRLTEXTSHOW_ID_LINES = 0x30000;
    
    /**
     * Scroll position at tmStart; the target position is this plus the elapsed time times the
     * velocity.
     */
    float fOrgPos;
    /**
     * Distance scrolled so far; divided by LINE_HEIGHT it gives the current line index.
     */
    float fScrollPos;
    final String[] strTactics;
    final String[] strEvent;
    boolean bPaused;
    int LINE_HEIGHT;
    MSTextFile txt;
    CtrlImageShow cis;
    /**
     * How many more line boundaries may pass after the text runs out; each null read lowers it,
     * and at zero scrolling stops, so the last text keeps moving up for a few blank lines.
     */
    int nScrollMore;
    /**
     * Line index at the last refill, compared each step to detect a new line boundary.
     */
    int nLastLine;
    /**
     * Size of the line pool; zero until setBounds runs.
     */
    int nMAX_LINE;
    /**
     * Scroll speed in lines per second, already multiplied by GameView.rY; zero means stopped.
     */
    float fVelocity;
    long tmStart;
    /**
     * Font color left at the end of the previous line, so a color code in one line carries into
     * the next; starts as white.
     */
    int nLastFG;
    
    public CtrlTextShow(final MSTextFile txt) {
        // The index of a match here picks image group index times 3 in PNGList.MSR_WAR.
        strTactics = new String[] { "낙뢰", "매복", "수계", "야습", "유인", "일기", "전쟁", "직궁", "천변", "허병", "혼란", "화계" };
        // The index of a match here picks images index times 2 and index times 2 plus 1 in
        // PNGList.MSR_Event.
        strEvent = new String[] { "Chieftain", "Hakim", "Vassel", "King", "Premier", "Emperor", "전면전", "공성전", "전장전" };
        bPaused = false;
        LINE_HEIGHT = 32;
        cis = null;
        nScrollMore = 5;
        nLastLine = 0;
        nMAX_LINE = 0;
        fVelocity = 0.0f;
        tmStart = 0L;
        nLastFG = 0xFFFFFF;
        this.txt = txt;
    }
    
    @Override
    public void finalize() {
        // The pool lines are children of the parent, so they are closed here. Without a parent
        // nothing is closed.
        if (this.getParent() != null) {
            for (int i = 0; i < this.nMAX_LINE; ++i) {
                final CtrlBase ctrl = this.getParent().getChildByID(CTRLTEXTSHOW_ID_LINES + i);
                if (ctrl != null) {
                    ctrl.close();
                }
            }
        }
        super.finalize();
    }
    
    public void setImageHandler(final CtrlImageShow cis) {
        this.cis = cis;
    }
    
    @Override
    public void OnPaint(final Graphics g) {
        final long tmNow = System.currentTimeMillis();
        g.clear(0);
        if (this.imgBackground != null) {
            this.imgBackground.ensureSize(this.width, this.height);
            g.drawImage(this.imgBackground, this.width / 2.0f, this.height / 2.0f, 3);
        }
        // While paused, tmStart and fOrgPos are moved forward every frame, so the time spent
        // paused is never counted and the text does not jump on release.
        if (this.bPaused) {
            this.tmStart = tmNow;
            this.fOrgPos = this.fScrollPos;
            this.invalidate();
            return;
        }
        if (this.fVelocity != 0.0f) {
            // Scrolling advances in steps of 1/g.rY, so each pool line is panned by that amount at
            // a time.
            final float dUnit = 1.0f / g.rY;
            this.invalidate();
            // dy is how far the position lags the target. Example with rY 1, velocity 1 and
            // LINE_HEIGHT 36: 500 ms after tmStart the target is fOrgPos plus 18, so up to 18
            // steps run in one paint.
            for (float dy = this.fOrgPos + (tmNow - this.tmStart) * this.fVelocity * this.LINE_HEIGHT / 1000.0f - this.fScrollPos, i = 0.0f; i < dy; i += dUnit) {
                this.scrollLines(-dUnit);
                this.fScrollPos += dUnit;
                // A change of the whole line index means a new line enters at the bottom. A false
                // result from addNextLine stops the scroll.
                if (this.nLastLine != (int)(this.fScrollPos / this.LINE_HEIGHT)) {
                    final float scy = this.height - this.fScrollPos % this.LINE_HEIGHT;
                    if (!this.addNextLine(g, scy)) {
                        this.fVelocity = 0.0f;
                    }
                    this.nLastLine = (int)(this.fScrollPos / this.LINE_HEIGHT);
                }
            }
        }
    }
    
    /**
     * Walks the sibling chain from the first pool line and pans only controls whose ID is in the
     * pool range. The pan is set as the offset already applied (yTobe minus yOrg) plus dy, so
     * moves add up, and a negative dy moves lines up.
     */
    void scrollLines(final float dy) {
        final CtrlCanvas2GL dlg = (CtrlCanvas2GL)this.getParent();
        if (dlg != null) {
            for (CtrlBase line = dlg.getChildByID(CTRLTEXTSHOW_ID_LINES); line != null; line = line.getNext()) {
                if (line.id >= CTRLTEXTSHOW_ID_LINES && line.id < this.nMAX_LINE + CTRLTEXTSHOW_ID_LINES) {
                    final float ny = line.yTobe - line.yOrg + dy;
                    line.setPan(0.0f, ny);
                    line.doPan(false);
                }
            }
        }
    }
    
    @Override
    public CtrlBase setBounds(final float x, final float y, final float w, final float h) {
        // The line pitch is 1.5 times the font size. One more slot than MathExt.intMost of the
        // fitting lines gives room for the line entering from the bottom.
        this.LINE_HEIGHT = (int)(defkey.FONT_SIZE * 1.5f);
        this.nMAX_LINE = MathExt.intMost(h / this.LINE_HEIGHT) + 1;
        // Each call re-reads scene 20 and rewraps at 80% of the width, which matches the 10% left
        // inset used when lines are drawn.
        this.txt.readScene(20);
        this.txt.doAutoLineFeed(GameView.mGameCanvas.fnt_paint, (int)(0.8f * w), GameView.FNT_HEIGHT, 0, true, true);
        return super.setBounds(x, y, w, h);
    }
    
    void addScrollPan() {
        for (int i = 0; i < this.nMAX_LINE; ++i) {
            // Each pool line starts just below this control's bottom edge (y plus height), one
            // line tall, with consecutive IDs from CTRLTEXTSHOW_ID_LINES.
            this.getParent().addChild(new StringLine(0, "")).setBounds(0.0f, this.y + this.height, this.width, this.LINE_HEIGHT).setID(CTRLTEXTSHOW_ID_LINES + i).setStyle(0x80000000);
        }
    }
    
    boolean addNextLine(final Graphics g, final float yPos) {
        boolean bContinue = true;
        final CtrlBase ctrl = this.getParent().getChildByID(CTRLTEXTSHOW_ID_LINES + this.nLastLine % this.nMAX_LINE);
        ctrl.resetPan();
        ctrl.setText("");
        String strLine = this.txt.readNextLine();
        // A null line means the text has ended; an empty line leaves the cleared slot as a blank
        // row.
        if (strLine == null) {
            if (--this.nScrollMore <= 0) {
                bContinue = false;
            }
            return bContinue;
        }
        else if (strLine.length() == 0) {
            return bContinue;
        }
        // "&e<name>&" tags announce the next image and are stripped from the line
        int nLF;
        while ((nLF = strLine.indexOf("&e")) != -1) {
            final int nRF = strLine.indexOf('&', nLF + 2);
            this.OnNextImage(strLine.substring(nLF + 2, nRF));
            strLine = strLine.substring(nRF + 1);
        }
        // The slot keeps the color at which this line starts. The line is then also drawn through
        // g so that the font color after any inline color codes can be read back into nLastFG.
        ctrl.rgbBase = this.nLastFG;
        ctrl.setText(strLine);
        g.setFontColor(this.nLastFG, -1);
        CtrlRichTextBox.drawColorString(g, strLine, this.width * 0.1f, this.height, 20);
        this.nLastFG = g.getFontFgColor();
        return bContinue;
    }
    
    /**
     * Tactic names are checked first and the first match returns. For a match at index 2 the
     * images are 6 and then 7 if the tag holds the marker string checked below, or 8 otherwise,
     * with deco image 6 as cover. The event loop does not return, so a later matching event
     * overrides an earlier one. Only indexes below 6 set deco image 7 as cover. Without an image
     * handler nothing happens.
     */
    public void OnNextImage(final String strImage) {
        if (this.cis != null) {
            for (int i = 0; i < this.strTactics.length; ++i) {
                if (strImage.contains(this.strTactics[i])) {
                    final int idPNGX = i * 3;
                    int idPNG = idPNGX + 1;
                    if (!strImage.contains("성공")) {
                        ++idPNG;
                    }
                    this.cis.setNextImage(png.prepareImages(PNGList.MSR_WAR, idPNGX), png.prepareImages(PNGList.MSR_WAR, idPNG));
                    this.cis.imgCover = png.prepareImages(PNGList.MSR_Deco, 6);
                    return;
                }
            }
            for (int i = 0; i < this.strEvent.length; ++i) {
                if (strImage.contains(this.strEvent[i])) {
                    this.cis.setNextImage(png.prepareImages(PNGList.MSR_Event, i * 2), png.prepareImages(PNGList.MSR_Event, i * 2 + 1));
                    if (i < 6) {
                        this.cis.imgCover = png.prepareImages(PNGList.MSR_Deco, 7);
                    }
                }
            }
        }
    }
    
    public void OnDone() {
    }
    
    /**
     * Fast is four times normal. Rebasing fOrgPos and tmStart makes the new speed count from the
     * current position, with no jump.
     */
    public void setSpeed(final boolean bFast) {
        this.fVelocity = (bFast ? 4.0f : 1.0f) * GameView.rY;
        this.fOrgPos = this.fScrollPos;
        this.tmStart = System.currentTimeMillis();
    }
    
    @Override
    protected boolean pointerPressed(final int px, final int py) {
        // Only a press inside the control pauses; a release anywhere resumes.
        if (this.inRect(px, py)) {
            this.bPaused = true;
        }
        return super.pointerPressed(px, py);
    }
    
    @Override
    protected boolean pointerReleased(final int px, final int py) {
        this.bPaused = false;
        return super.pointerReleased(px, py);
    }
    
    /**
     * One pool line: its text is drawn in its stored start color in fake bold, 10% in from the
     * left and centered vertically, on a cleared transparent background.
     */
    class StringLine extends CtrlBase
    {
        public StringLine(final int FGColor, final String strTitle) {
            this.strTitle = strTitle;
            this.rgbBase = FGColor;
        }
        
        @Override
        public void OnPaint(final Graphics g) {
            g.clearA();
            g.setFontSize(defkey.FONT_SIZE);
            g.fnt_paint.setFakeBoldText(true);
            g.setFontColor(this.rgbBase, -1);
            CtrlRichTextBox.drawColorString(g, this.strTitle, this.width * 0.1f, this.height / 2.0f, 6);
        }
    }
}
