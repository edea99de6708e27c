/*
 * Scrolls queued news strings from right to left as a ticker, and while any news exists it pans
 * sibling plates by yShow - yHide to make room. addNews measures each string and queues it with a
 * three-minute expiry. Each paint drops expired items that are off screen, draws the visible ones
 * and advances the scroll offset, invalidating itself so the scroll keeps running. Both paths lock
 * on news.
 */
package velnerel.game.ms3.Google.en;

import java.util.LinkedList;

import velnerel.lib.CtrlBase;
import velnerel.lib.CtrlRichTextBox;
import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.defkey;

public class CtrlNotification extends CtrlBase {
    
    static final int INTER_MARGIN = 64;
    LinkedList<article> news = new LinkedList<article>();

    /**
     * Plate pan positions; showInfo applies their difference.
     */
    float yShow, yHide;
    
    /**
     * sc is the scroll distance in pixels; the field ow holds the total item width from the
     * previous paint.
     */
    float sc = 0f;
    float ow = 0f;
    
    @Override
    public void OnPaint(Graphics g) {
        g.clearA(0);
        g.setAlpha(0x80);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setAlpha(255);
        g.drawGradientVLine(width/2, 0, width/2f, 1, 0xffffd900, 0);
        g.drawGradientVLine(0, 0, width/2f, 1, 0, 0xffffd900);
        synchronized(news) {
            if(!news.isEmpty()) {
                float ow = 0f;
                float x0 = 0f;
                g.setFontSize(defkey.FONT_SIZE);
                g.setFontColor(0xffffff, -1);
                for(int i=0; i<news.size();) {
                    article a = news.get(i);
                    // An item is removed only once it is expired and off screen, so text never
                    // vanishes mid-scroll; a new item starts with bShow true and lasts until it is
                    // first drawn.
                    if((a.tmExpired < System.currentTimeMillis()) && !a.bShow) {
                        // remove expired news
                        x0 += a.width;
                        // Adding removed widths to x0 keeps the remaining items where they were on
                        // screen this frame.
                        news.remove(i);
                    }
                    else {
                        ++i;
                        ow += a.width;
                    }
                }
                // Wrapping sc against the previous cycle, before ow is replaced, keeps the offset
                // bounded; a cycle is all items plus the panel width less one margin.
                if(this.ow > 0) sc %= this.ow + width - INTER_MARGIN;
                this.ow = ow;
                ow += width - INTER_MARGIN;
                for(article a: news) {
                    // Items start at the right edge and move left as sc grows; each is drawn only
                    // if part of it lies within [-width, width).
                    float scx = x0 - (sc % ow) + width;
                    a.bShow = false;
                    if((scx >= -a.width) && (scx < width)) {
                        float d = CtrlRichTextBox.drawColorString(g, a.str, scx, height / 2f, 6);
                        // bShow stays true while the drawn text still reaches more than 5 px past
                        // the left edge.
                        a.bShow = (scx + d - 5f) > 0;
                    }
                    x0 += a.width;
                }
                invalidate();
                // Speed grows with the backlog: items totalling twice the width make ow about
                // three widths, so sc moves about 0.8 px per frame.
                sc += (5f + (ow / width)) * 0.1f;
                showInfo(true);
            }
            else {
                showInfo(false);
            }
        }  // end sync
    }
    
    void setVisiblePosition(float yShow, float yHide) {
        this.yShow = yShow;
        this.yHide = yHide;
    }

    void addNews(String strNews) {
        setVisible(true);
        GameView.mGameCanvas.setFontSize(defkey.FONT_SIZE);
        synchronized(news) {
            // Width is measured at FONT_SIZE, the size OnPaint draws with, plus INTER_MARGIN as
            // the gap to the next item; 180000 ms gives a three-minute life.
            news.add(new article(strNews, 180000 + System.currentTimeMillis(), CtrlRichTextBox.getLinePixelWidth(strNews, 0, false) + INTER_MARGIN));
        }
        invalidate();
    }

    void showInfo(boolean bShow) {
        CtrlBase ctrlPlate;
        // Children 4096 to 4100 of the parent are panned; missing ones, or ones without a plate,
        // are skipped.
        for(int nChild=0; (nChild < 5) && (parent != null); ++nChild) {
            ctrlPlate = parent.getChildByID(nChild + 4096);
            if(ctrlPlate == null) continue;
            ctrlPlate = ctrlPlate.getPlate();
            if(ctrlPlate == null) continue;
            if(bShow == true)
                ctrlPlate.setPan(0, yShow - yHide);
            else
                ctrlPlate.setPan(0, 0);
        }
    }
    
    class article {
        String str;
        long tmExpired;
        float width;
        boolean bShow;
        public article(String str, long tmExpired, float W) {
            this.str = str; this.tmExpired = tmExpired; this.width = W; this.bShow = true;
        }
    }
}
