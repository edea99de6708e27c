/*
 * Draws an info button that shows either an icon image or a framed title, plus a countdown for a
 * turn limit or a server-time window. UpdateData stores the limits and classifies the button.
 * checkType re-evaluates that class on each paint, so an expired time window can fall back to the
 * turn limit and a used-up limit drops to NONE. Over an icon, the title and countdown appear for
 * about four seconds after a press and then fade out. Pressing the button also shows its help
 * text.
 */
package velnerel.game.ms3.Google.en;

import velnerel.lib.CtrlRichTextBox;
import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

public class CtrlInfoButton extends CtrlWMButton
{
    public boolean bOnEffect = false;

    /**
     * Holds TURN, NONE or TIME; it is recomputed by UpdateData and narrowed by checkType as limits
     * run out.
     */
    int nInfoType = -1;
    int nEndTurn = 0;
    int nEdge = 12;

    /**
     * Window bounds are in seconds and are compared with the server time divided by 1000; both
     * zero means there is no time limit.
     */
    long tmStart = 0L;
    long tmEnd = 0L;
    /**
     * Millisecond clock of the last paint while pushed; it drives the text fade over an icon.
     */
    long tmAlpha = 0L;

    String strInfo = "";

    final static int TURN = 0;
    final static int NONE = 1;
    final static int TIME = 2;
    
    CtrlInfoButton(String strTitle)
    {
        super(null, strTitle);
    }
    
    public void UpdateData(int nType, int nIcon, int nEdge, int nEndTurn, long tmStart, long tmEnd)
    {
        nInfoType = NONE;
        if(nEndTurn > 0) nInfoType = TURN;
        // A time bound wins over a turn limit because it is tested last; checkType falls back to
        // TURN once the window has passed.
        if((tmStart != 0) || (tmEnd != 0)) nInfoType = TIME;
                
        this.id = nType;
        nSelect = nIcon;
        this.nEndTurn = nEndTurn;
        this.tmStart = tmStart;
        this.tmEnd = tmEnd;
        this.nEdge = nEdge;
        checkType();
        invalidate();   // force redraw
    }
    
    void checkType()
    {
        rgbBase = 0;
        bOnEffect = false;
        switch(nInfoType) {
        case TURN:
            // 턴 제한 체크
            if(NationInfo.nUsedTurn >= nEndTurn) {
                nInfoType = NONE;
            }
            else {
                strInfo = (nEndTurn - NationInfo.nUsedTurn) + " Turn";
                bOnEffect = true;
            }
            break;
        case TIME:
            // 시간 제한 체크
            long tmNow = NationInfo.getServerTime() / 1000;
            // Before the window opens, tmNow - tmStart is negative, so getTimeString takes its
            // negative branch; two hours early gives -7200 and "-2H".
            if(tmStart > tmNow) {
                // 시작전. 시작 시간까지 카운트
                strInfo = getTimeString(tmNow - tmStart);
            }
            else if(tmEnd > tmNow) {
                // 제한사용시간. 카운트
                strInfo = getTimeString(tmEnd - tmNow);
                bOnEffect = true;
            }
            else {
                // 사용기간 종료
                nInfoType = NONE;
            }
            // One recursion with TURN is enough, because the TURN case never sets nInfoType back
            // to TIME.
            if((nInfoType == NONE) && (nEndTurn > 0)) {
                // 턴 제한이 있으면 넘어감
                nInfoType = TURN;
                checkType();
            }
            break;
        }

        // The base is red only for an active countdown with no icon; OnPaint resets rgbBase again
        // when it draws the text.
        if((nInfoType != NONE) && (nSelect == 0)) rgbBase = 0xff0000;
    }
    
    public void OnPaint(Graphics g)
    {
        float dv = height / 2f;
        // Runs on every paint because the server time and the used turns keep moving.
        checkType();
        
        if(bPushed) {
            tmAlpha = System.currentTimeMillis();
        }

        // 누른 뒤 4096ms 동안 텍스트를 보여준다
        long dt = tmAlpha - System.currentTimeMillis() + 4096;

        // Icon ids pack two values, so 1203 is passed to drawGeneralImage as 12 and 3.
        if(nSelect > 0) {
            // 버튼을 그려 이미지를 채운다
            png.drawGeneralImage(g, nSelect / 100, nSelect % 100, 1, 1, width - 2, height - 2, 20);
        }
        else {
            // 이미지가 없으면 버튼을 그린다
            drawFrame(g);
        }
        
        if((nSelect == 0) || ((dt > 0) && (nSelect > 0))) {
            // submenu type이거나 이미지가 display되고 있으면 text를 그린다
            g.setFontSize(14);
            g.setFontColor(0xffffff, -7);
            if(nSelect > 0) {
                // Alpha is a quarter of the remaining milliseconds, capped at 255: dt 4096 gives
                // 255 and dt 400 gives 100, so the fade covers the last 1020 ms. invalidate keeps
                // frames coming until alpha reaches zero.
                int alpha = (int)Math.min(255, dt >> 2);
                g.setAlpha(alpha / 2);
                g.setColor(0);
                g.fillRect(0, 0, width, height);
                g.setAlpha(alpha);
                if(alpha > 0) invalidate();
            }
            
            if(nInfoType != NONE) {
                // With a countdown, the title moves to the upper quarter, a divider goes at
                // mid-height and strInfo sits at three quarters.
                dv = height / 4f;

                g.setColor(0xffffff);
                g.drawLine(5, height/2, width-5, height/2);

                g.drawString(strInfo, width / 2, height * 3 / 4, 3);
                rgbBase = 0xff0000;
            }
            else {
                rgbBase = 0;
            }

            g.drawString(strTitle, width / 2, dv, 3);
            dv += height / 2f;
            
            g.setAlpha(255);
        }
        
        // nEdge indexes CtrlRichTextBox.registerdColor, so it must be within that table.
        if(nSelect > 0) {
            // 테두리를 그린다
            g.setColor(CtrlRichTextBox.registerdColor[nEdge]);
            g.line_paint.setStrokeWidth(2);
            g.drawRoundRect(1, 1, width-2, height-2);
        }
        
    }
    
    /**
     * Non-negative seconds format as 129600 to "1.5D", 36000 to "10H" and 3725 to "1:02:05".
     * Negative ones become D- with MathExt.intMost of the days, whole hours such as "-2H", or
     * "-02:05" for -125.
     */
    String getTimeString(long tSec)
    {
        String s;
        if(tSec < 0) {
            long tAbs = -tSec;
            if(tAbs >= 24 * 60 * 60) {
                s = "D-" + MathExt.intMost((tAbs / (24f * 60 * 60)));
            }
            else if(tAbs >= 60 * 60) {
                s = "-" + (tAbs / (60 * 60)) + "H";
            }
            else {
                s = String.format("-%02d:%02d", (tAbs % (60 * 60)) / 60, (tAbs % 60));
            }
        }
        else {
            if(tSec >= 24 * 60 * 60) {
                s = String.format("%.1fD", tSec / (24f * 60 * 60));
            }
            else if(tSec >= 10 * 60 * 60) {
                s = String.format("%dH", tSec / (60 * 60));
            }
            else {
                s = String.format("%d:%02d:%02d", tSec / (60 * 60), (tSec % (60 * 60)) / 60, (tSec % 60));
            }
        }
        return s;
    }
    
    @Override
    public boolean pointerPressed(int px, int py) {
        // Help text is shown only when the press leaves the button pushed and strHelp is set.
        boolean bReturn = super.pointerPressed(px, py);
        if((bPushed == true) && (strHelp != null)) {
            GameView.showBriefMsg(strHelp);
        }
        return bReturn;
    }
}
