/*
 * A menu button that can animate its bounds between two rectangles and paints in one of two frame
 * styles with an image, a title and a count badge. setRect records the start and end rectangles,
 * and step, called by CtrlWMMenu with the elapsed time, blends them and writes the result back
 * into x, y, width and height. The paint path picks the frame by sub-style, then draws the image
 * and title, then a badge when nSelect is positive.
 */
package velnerel.game.ms3.Google.en;

import android.graphics.Bitmap;
import android.graphics.RectF;

import velnerel.lib.CtrlButton;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MathExt;
import velnerel.lib.defkey;

public class CtrlWMButton extends CtrlButton
{
    public float MOTION_TIME;
    String strHelp;
    /**
     * Row 0 is the start rectangle, row 1 the end rectangle and row 2 the current one, each stored
     * as x, y, width and height.
     */
    float[][] mRect;
    RectF _rc;
    float rTouch;
    
    CtrlWMButton(final Image img, final String strTitle) {
        this.MOTION_TIME = 350.0f;
        this.strHelp = null;
        this.mRect = new float[3][4];
        this._rc = new RectF();
        this.rTouch = 0.0f;
        this.imgSrc = img;
        this.strTitle = strTitle;
        this.fStyle = 0x80000000;
    }
    
    /**
     * With bFrom true the button moves from the given rectangle to its present bounds; with false
     * it moves from its present bounds to the given rectangle. Row 2 begins at the end rectangle.
     */
    public void setRect(final boolean bFrom, final float sx, final float sy, final float sw, final float sh) {
        final int iFrom = bFrom ? 1 : 0;
        final int iTo = bFrom ? 0 : 1;
        this.mRect[iFrom][0] = this.x;
        this.mRect[iFrom][1] = this.y;
        this.mRect[iFrom][2] = this.width;
        this.mRect[iFrom][3] = this.height;
        this.mRect[iTo][0] = sx;
        this.mRect[iTo][1] = sy;
        this.mRect[iTo][2] = sw;
        this.mRect[iTo][3] = sh;
        for (int i = 0; i < 4; ++i) {
            this.mRect[2][i] = this.mRect[1][i];
        }
    }
    
    /**
     * Progress d is clamped to 1 at MOTION_TIME and squared for an ease-in. Example: 175 ms of 350
     * gives d 0.5, so the bounds are 25% of the way. The unsquared d is returned.
     */
    public float step(final long dt) {
        float d;
        if (dt >= this.MOTION_TIME) {
            d = 1.0f;
        }
        else {
            d = dt / this.MOTION_TIME;
        }
        for (int i = 0; i < 4; ++i) {
            final float fDelta = this.mRect[1][i] - this.mRect[0][i];
            this.mRect[2][i] = this.mRect[0][i] + fDelta * d * d;
        }
        this.x = this.mRect[2][0];
        this.y = this.mRect[2][1];
        this.width = this.mRect[2][2];
        this.height = this.mRect[2][3];
        return d;
    }
    
    @Override
    public void drawAura(final Graphics g, final Image img, final float x, final float y) {
        // Two blurred copies of the image's alpha mask are drawn: a half-transparent white one
        // shifted one pixel down-right and a half-transparent black one shifted one pixel up-left.
        final Bitmap simg = img.extractAlpha();
        final float w = img.width;
        final float h = img.height;
        final float fLeft = x - w / 2.0f;
        final float fTop = y - h / 2.0f;
        g.setBlurDrawFilter(8.0f);
        g.default_paint.setColor(0x80FFFFFF);
        this._rc.set(fLeft + 1.0f, fTop + 1.0f, fLeft + w + 1.0f, fTop + h + 1.0f);
        g.drawBitmap(simg, null, this._rc, g.default_paint);
        g.default_paint.setColor(0x80000000);
        this._rc.set(fLeft - 1.0f, fTop - 1.0f, fLeft + w - 1.0f, fTop + h - 1.0f);
        g.drawBitmap(simg, null, this._rc, g.default_paint);
        g.resetBlurFilter();
    }
    
    void drawFrame(final Graphics g) {
        g.clearA(0);
        // When pushed, the fill color comes from Graphics.getRGB with 50, a fixed dark color and
        // rgbBase, drawn as an inset rounded rectangle; otherwise a title rectangle is drawn in
        // rgbBase.
        g.setColor(this.bPushed ? Graphics.getRGB(50, 0x292E32, this.rgbBase) : this.rgbBase);
        if (this.bPushed) {
            g.fillRoundRect(1.0f, 1.0f, this.width - 2.0f, this.height - 2.0f);
        }
        else {
            g.fillTitleRect(0.0f, 0.0f, this.width - 1.0f, this.height - 1.0f, this.rgbBase);
        }
    }
    
    void drawVoidFrame(final Graphics g) {
        if (this.bPushed) {
            // Each paint moves rTouch toward half the smaller side while pushed and back toward 0
            // when released. The repaint below keeps the circle animating until it reaches 0.
            this.rTouch = MathExt.approach(this.rTouch, Math.min(this.width / 2.0f, this.height / 2.0f), 0.1f, 1.0f);
        }
        else {
            this.rTouch = MathExt.approach(this.rTouch, 0.0f, 0.1f, 1.0f);
        }
        if (this.rTouch > 0.0f) {
            g.drawGradientOval(this.width / 2.0f - this.rTouch, this.height / 2.0f - this.rTouch, this.rTouch * 2.0f, 2.0f * this.rTouch, -1, 0);
            this.invalidate();
        }
    }
    
    @Override
    public void OnPaint(final Graphics g) {
        switch (this.fSubStyle) {
            case 0: {
                this.drawFrame(g);
                break;
            }
            case 1: {
                this.drawVoidFrame(g);
                break;
            }
        }
        if (this.imgSrc != null) {
            // The image is fitted to 68.1% of the button. With a title it is raised to 38.1% of
            // the height and the title sits at 84% of the height, but at least half a font height
            // above the bottom.
            this.imgSrc.ensureSize(this.width * 0.681f, this.height * 0.681f);
            if (this.strTitle == null) {
                g.drawImage(this.imgSrc, this.width / 2.0f, this.height / 2.0f, 3);
                return;
            }
            else {
                g.drawImage(this.imgSrc, this.width / 2.0f, this.height * 0.381f, 3);
                g.setFontSize(20.0f);
                g.setFontColor(0xFFFFFF, -7);
                g.drawString(this.strTitle, this.width / 2.0f, Math.min(this.height * 0.84f, this.height - g.FNT_HEIGHT / 2), 3);
                g.setFontSize(defkey.FONT_SIZE);
            }
        }
        else {
            g.setFontSize(20.0f);
            g.setFontColor(0xFFFFFF, -7);
            g.drawString(this.strTitle, this.width / 2.0f, this.height / 2.0f, 3);
            g.setFontSize(defkey.FONT_SIZE);
        }
        // The badge sits near the top right; counts of 10 or more show "!".
        if (this.nSelect > 0) {
            g.setFontSize(20.0f);
            g.setFontColor(0xFFFFFF, -1);
            final float dx = this.width * 0.831f;
            final float dy = g.FNT_HEIGHT / 2 + 1;
            g.setColor(0xFFFFFF);
            g.drawArc(dx, dy, 8.0f);
            g.setColor(0xEA4C06);
            g.fillArc(dx, dy, 8.2f);
            g.drawString((this.nSelect < 10) ? Integer.toString(this.nSelect) : "!", dx, dy - 1.0f, 3);
            g.setFontSize(defkey.FONT_SIZE);
        }
    }
}
