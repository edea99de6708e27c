/*
 * Paints a status panel of three boxes with two rows each: population, popularity, army, morale,
 * fame and heroes. Values are coloured by thresholds on NationInfo, and a help icon appears beside
 * rows that are in trouble. Help buttons are created once per id base. drawBox positions them and
 * ShowButton toggles them, and clicking one asks BattleNet to open a page named by the button id.
 * When MS3.bBackInfo is off, painting only hides the buttons. CtrlRight reuses this layout, the
 * buttons and both drawing helpers.
 */
package velnerel.game.ms3.Google.en;

import velnerel.lib.CtrlBase;
import velnerel.lib.CtrlButton;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlLeft extends CtrlBase {

    /**
     * Static, so the first constructor loads it and sizes it to 40x40 for every later instance.
     */
    static Image imgIcon = null;

    BattleNet BN = null;

    public CtrlLeft(BattleNet battleNet, int idBase)
    {
        BN = battleNet;
        if(imgIcon == null) {
            imgIcon = png.prepareNonDisposableImage(PNGList.MSR_COMMON, 37);
            imgIcon.ensureSize(40, 40);
        }
        CreateHelpButton(idBase);
    }
    
    /**
     * Button id 1001, for example, opens "//1001".
     */
    CtrlButton.ClickHandler HelpHandler = new CtrlButton.ClickHandler() {
        @Override
        public boolean onClick(CtrlBase ctrl) {
            BN.linkPage("//" + ctrl.id);
            return false;
        }
    };
    
    /**
     * Slot i belongs to id idBase + i; slots 2n and 2n+1 sit beside the two rows of box n.
     */
    CtrlButton[] HelpButton = new CtrlButton[6];
    
    void CreateHelpButton(int idBase)
    {
        for(int i=0; i<6; ++i) {
            // These ids get no button, so their slot stays null and every user of HelpButton checks
            // for null.
            if((idBase + i == 1004) || (idBase + i == 1100) || (idBase + i == 1102) || (idBase + i == 1104)) continue;
            HelpButton[i] = new CtrlButton(0, 0, imgIcon);
            HelpButton[i].registerClickHandler(HelpHandler);
            HelpButton[i].setVisible(false); // init invisibly
            HelpButton[i].setEnable(false);
            HelpButton[i].setID(idBase + i);
            addChild(HelpButton[i]);
        }
    }

    /**
     * Half a row height, set at the start of each paint; drawBox and drawString read it, so it
     * must be set before they run.
     */
    float yMargin = 0f;
    /**
     * An empty slot is left alone.
     */
    public void ShowButton(int nIndex, boolean bShow) {
        if(HelpButton[nIndex] == null) return;
        HelpButton[nIndex].setVisible(bShow);
        HelpButton[nIndex].setEnable(bShow);
    }
    public void OnPaint(Graphics g)
    {
        g.clearA(0);
        
        if(MS3.bBackInfo == false) {
            for(int i=0; i<HelpButton.length; ++i) {
                if(HelpButton[i] == null) continue;
                ShowButton(i, false);
            }
            return;
        }

        float x = 4;
        float y = 5;
        // vH is a sixth of the height and vM a third of that. Each box is 2vH - vM tall and its
        // two rows are vH - vM apart. A further vH + vM/2 step leads to the next box, leaving vH/6
        // between boxes.
        float vH = height / 6f;
        float vM = vH / 3f;
        int rgb = 0x404040;
        float ratio = 0f;
        
        // 여백을 버튼 크기의 절반으로 지정.
        yMargin = vH / 2f;
        
        g.setFontSize(width / 9f);
        g.setFontColor(0xffffff, -6);
        
        /////////////////
        // 인구
        drawBox(g, 0, y, vH * 2 - vM, 0);
        // With no population, the colour stays grey and help button 0 keeps its last state.
        if(NationInfo.lPopulation > 0) {
            if(NationInfo.ldRice == 0) {
                ratio = -1f; // 식량변화 없으면.
            }
            else {
                // For example, ldRice 300 with population 1000 gives log(1.2)*0.003, about
                // 0.00055, which is white. A negative ldRice makes the log NaN, so every
                // comparison below fails and the row turns red.
                ratio = (float)Math.log(NationInfo.ldRice * 4.0 / NationInfo.lPopulation) * 0.003f;
            }

            ShowButton(0, false);

            if(ratio > 0.05f) {
                rgb = 0xa0f3; //Positive overfull
            }
            else if(ratio > 0.005f) {
                rgb = 0x00ff00;
            }
            else if(ratio >= 0f) {
                rgb = 0xffffff; // 0~0.005
            }
            else {
                if(ratio >= -0.005f) {
                    rgb = 0xffd900; //Negative falling
                }
                else {
                    rgb = 0xff0000;
                }

                ShowButton(0, true);
            }
        }
        
        drawString(g, "Pop.: " + Misc.MakeTitleNumber(NationInfo.lPopulation, false), x, y, rgb);
        y += vH - vM;
        
        /////////////////
        // 지지도
        if(NationInfo.nRoyalty < 50) {
            rgb = 0xff0000;
        }
        else if(NationInfo.nRoyalty <= 80) {
            rgb = 0xffd900;
        }
        else {
            rgb = 0xffffff;
        }

        // The help icon appears whenever the colour is not white, that is for popularity of 80 or
        // less.
        ShowButton(1, rgb != 0xffffff);
        
        drawString(g, "Popularity: " + NationInfo.nRoyalty, x, y, rgb);
        y += vH + (vM / 2f);
        
        ////////////////
        // 군사 정착률 20%
        rgb = 0xff0000;
        // Expected army is 20% of population for nType 0 and 10% otherwise; with no population the
        // row stays red and button 2 is left as it was.
        ratio = NationInfo.lPopulation * ((NationInfo.nType == 0) ? 0.2f : 0.1f);
        if(ratio > 0f) {
            // Population 10000 of type 0 expects 2000, so 1000 soldiers give 0.5. The checks run
            // in order and later ones override, so 0.5 ends yellow with help shown, 0.2 red, 1.5
            // green, and 2 or more 0xa0f3.
            ratio = NationInfo.lArmy / ratio;
            rgb = 0xa0f3;
            
            if(ratio<2f) rgb = 0x00ff00;
            if(ratio<=1f) rgb = 0xffffff;
            if(ratio<0.6f) {
                rgb = 0xffd900;
                ShowButton(2, true);
            }
            else ShowButton(2, false);
            if(ratio<0.3f) rgb = 0xff0000;
        }
            
        drawBox(g, 0, y, vH * 2 - vM, 1);
        
        drawString(g, "Army: " + Misc.MakeTitleNumber(NationInfo.lArmy, false), x, y, rgb);
        y += vH - vM;
        // Without an army, morale is grey and its help icon is hidden.
        if(NationInfo.lArmy > 0) {
            if(NationInfo.nMorale < 80) {
                rgb = 0xff0000;
            }
            else if(NationInfo.nMorale < 100) {
                rgb = 0xffd900;
            }
            else if(NationInfo.nMorale == 100) {
                rgb = 0xffffff;
            }
            else {
                rgb = 0xa0f3;
            }

            ShowButton(3, NationInfo.nMorale < 100);
        }
        else {
            rgb = 0x808080;

            ShowButton(3, false);
        }
        drawString(g, "Morale: " + NationInfo.nMorale, x, y, rgb);
        y += vH + (vM / 2f);
        
        drawBox(g, 0, y, vH * 2 - vM, 2);
        drawString(g, "Fame: " + Misc.MakeTitleNumber(NationInfo.nNF, false), x, y, 0xffffff);
        y += vH - vM;

        if(NationInfo.nGen <= 3) {
            rgb = 0xff0000;
        }
        else if(NationInfo.nGen < Math.min(18, NationInfo.nSirTitle * 3 + 3)) {
            rgb = 0xffd900;
        }
        else {
            rgb = 0xffffff;
        }

        ShowButton(5, rgb != 0xffffff);
        
        drawString(g, "Hero: " + NationInfo.nGen, x, y, rgb);
    }
    
    void drawBox(Graphics g, float x, float y, float h, int nBox)
    {
        g.setAlpha(0x70);
        g.fillRoundRect(x, y, width - x, h, 5, 5);
        g.setAlpha(255);
        
        // Buttons are squares half the box height plus yMargin wide. They are aligned against the
        // right edge at a quarter and at three quarters of the box height.
        float dh = h / 2f + yMargin;

        if(HelpButton[nBox * 2] != null) {
            HelpButton[nBox * 2].setBounds(0, 0, dh, dh);
            HelpButton[nBox * 2].align(width + x - (h * 0.25f), y + (h * 0.25f), 3);
        }
        if(HelpButton[(nBox * 2) + 1] != null) {
            HelpButton[(nBox * 2) + 1].setBounds(0, 0, dh, dh);
            HelpButton[(nBox * 2) + 1].align(width + x - (h * 0.25f), y + (h * 0.75f), 3);
        }
    }
    
    void drawString(Graphics g, String strText, float x, float y, int rgb)
    {
        g.setFontColor(rgb, -7);
        // Text starts yMargin below the row top and 0.168 yMargin in from x.
        g.drawString(strText, x + (yMargin * 0.168f), y + yMargin, 6);
    }
}
