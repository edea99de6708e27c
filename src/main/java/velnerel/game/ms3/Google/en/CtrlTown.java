/*
 * Paints a town backdrop chosen by season and time of day, fading into the image for one hour
 * ahead as the hour goes by. getIndex maps a moment to an image index from 0 to 7, and drawTown
 * draws the current image and then the next one with alpha set by the minute. All calls share one
 * static Calendar that each call resets, so the minute is read from the one-hour-ahead time, which
 * has the same minute.
 */
package velnerel.game.ms3.Google.en;

import java.util.Calendar;

import velnerel.lib.CtrlBase;
import velnerel.lib.GameView;
import velnerel.lib.Graphics;

public class CtrlTown extends CtrlBase
{
    static Calendar cal = Calendar.getInstance();
    
    @Override
    public void OnPaint(final Graphics g) {
        this.drawTown(g, NationInfo.nSirTitle);
    }
    
    public static boolean isDay() {
        cal.setTimeInMillis(System.currentTimeMillis());
        final int nCal = cal.get(Calendar.HOUR_OF_DAY);
        // Day runs from 06:00 through 18:59.
        return nCal >= 6 && nCal <= 18;
    }
    
    /**
     * Even indexes are day images and odd indexes are night images. Example: July at 20:00 gives
     * month 6, so 2, and hour 20, so 3.
     */
    int getIndex(final long dt) {
        int i = 0;
        cal.setTimeInMillis(System.currentTimeMillis() + dt);
        // The month is zero-based. March to May gives 0, June to August 2, September to
        // November 4, and December to February 6.
        final int nCal = cal.get(Calendar.MONTH);
        if (nCal >= 2 && nCal <= 4) {
            i = 0;
        }
        if (nCal >= 5 && nCal <= 7) {
            i = 2;
        }
        if (nCal >= 8 && nCal <= 10) {
            i = 4;
        }
        if (nCal < 2 || nCal >= 11) {
            i = 6;
        }
        final int nCal2 = cal.get(Calendar.HOUR_OF_DAY);
        if (nCal2 < 6 || nCal2 > 18) {
            ++i;
        }
        return i;
    }
    
    void drawTown(final Graphics g, final int nType) {
        int nBase = PNGList.MSR_Town;
        final int iNow = this.getIndex(0L);
        final int iNext = this.getIndex(3600000L);
        // Example: minute 30 gives alpha 127.
        final int nAlpha = cal.get(Calendar.MINUTE) * 255 / 60;
        // A nation title value of 4 or more selects the next image set after PNGList.MSR_Town.
        if (nType >= 4) {
            ++nBase;
        }
        // The image width keeps the screen aspect ratio at this height, but is never narrower than
        // the control.
        float fixedWidth = this.height * GameView.rX / GameView.rY;
        if (fixedWidth < this.width) {
            fixedWidth = this.width;
        }
        png.drawGeneralImage(g, nBase, iNow, this.width / 2.0f, this.height, fixedWidth, this.height, 33);
        // The overlay appears only when the season or day/night changes within the next hour. For
        // example, at 18:45 the night image is drawn over the day image at alpha 191.
        if (iNow != iNext) {
            g.setAlpha(nAlpha);
            png.drawGeneralImage(g, nBase, iNext, this.width / 2.0f, this.height, fixedWidth, this.height, 33);
            g.setAlpha(255);
        }
    }
}
