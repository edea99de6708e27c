/*
 * Paints the second status panel with the layout and help buttons inherited from CtrlLeft: land
 * and castles, gold and its change, rice and its change. Values are coloured red, yellow or white
 * from NationInfo. The help icons for castles, gold change and rice change follow those colours.
 * With MS3.bBackInfo off, it only hides the buttons.
 */
package velnerel.game.ms3.Google.en;

import velnerel.lib.Graphics;

public class CtrlRight extends CtrlLeft {

    public CtrlRight(BattleNet bN, int idBase) {
        super(bN, idBase);
    }
    
    public void OnPaint(Graphics g)
    {
        if(MS3.bBackInfo == false) {
            for(int i=0; i<HelpButton.length; ++i) {
                if(HelpButton[i] == null) continue;
                ShowButton(i, false);
            }
            return;
        }

        g.clearA(0);
        float x = 4;
        float y = 5;
        float vH = height / 6f;
        float vM = vH / 3f;
        int rgb = 0;
        
        // 여백을 버튼 크기의 절반으로 지정.
        yMargin = vH / 2f;
        
        g.setFontSize(width / 9f);
        g.setFontColor(0xffffff, -6);
        
        /////////////////
        // 왕국의 땅
        drawBox(g, 0, y, vH * 2 - vM, 0);
        String s = "Land: " + Misc.MakeTitleNumber(NationInfo.nLand, false);
        rgb = 0xffffff;
        drawString(g, s, x, y, rgb);
        y += vH - vM;

        /////////////////
        // 성
        int nMax = NationInfo.nLand / 100;
        if(NationInfo.nCastle > (nMax / 3) && NationInfo.nCastle >= 3) {
            if(NationInfo.nCastle < nMax) {
                rgb = 0xffd900;
            }
            else {
                rgb = 0xffffff;
            }
        }
        else {
            rgb = 0xff0000;
        }
        
        ShowButton(1, rgb != 0xffffff);
        drawString(g, "Castle: " + Misc.MakeTitleNumber(NationInfo.nCastle, false), x, y, rgb);
        y += vH + (vM / 2f);
        
        drawBox(g, 0, y, vH * 2 - vM, 1);
        
        // Gold is white if it stays positive after adding ten times ldGold, and yellow if it does
        // after five times. Gold 100 with ldGold -15 is yellow, and with -20 it is red.
        if((NationInfo.lGold + (NationInfo.ldGold * 10)) > 0) {
            rgb = 0xffffff;
        }
        else if((NationInfo.lGold + (NationInfo.ldGold * 5)) > 0) {
            rgb = 0xffd900;
        }
        else {
            rgb = 0xff0000;
        }
        
        drawString(g, "Gold: " + Misc.MakeTitleNumber(NationInfo.lGold, false), x, y, rgb);
        y += vH - vM;

        // A zero change counts as green; only a negative change shows the help icon.
        if(NationInfo.ldGold < 0) {
            rgb = 0xff0000;
        }
        else {
            rgb = 0x00ff00;
        }
        
        ShowButton(3, rgb == 0xff0000);
        drawString(g, "(" + Misc.MakeTitleNumber(NationInfo.ldGold, true) + ")  ", x, y, rgb);
        y += vH + (vM / 2f);
        
        drawBox(g, 0, y, vH * 2 - vM, 2);
        
        // Same test as for gold, applied to rice and ldRice.
        if((NationInfo.lRice + (NationInfo.ldRice * 10)) > 0) {
            rgb = 0xffffff;
        }
        else if((NationInfo.lRice + (NationInfo.ldRice * 5)) > 0) {
            rgb = 0xffd900;
        }
        else {
            rgb = 0xff0000;
        }
        
        drawString(g, "Rice: " + Misc.MakeTitleNumber(NationInfo.lRice, false), x, y, rgb);
        y += vH - vM;

        if(NationInfo.ldRice < 0) {
            rgb = 0xff0000;
        }
        else {
            rgb = 0x00ff00;
        }
        
        ShowButton(5, rgb == 0xff0000);
        drawString(g, "(" + Misc.MakeTitleNumber(NationInfo.ldRice, true) + ")  ", x, y, rgb);
    }
}
