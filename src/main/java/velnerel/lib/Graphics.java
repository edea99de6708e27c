package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

/**
 * A Canvas with the J2ME-style calls of the engine: colours are 0xRRGGBB with the alpha of
 * setAlpha, strings are placed by anchors, and a font colour pair (foreground, background) where a
 * background of -1 draws no background and other negative values draw a dark shadow.
 */
public class Graphics extends Canvas {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	public Paint default_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint line_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint fnt_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	Paint image_paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public int FNT_HEIGHT, HANFONT_WIDTH, ENGFONT_WIDTH;
	/** pixels per logical unit */
	public float rX = 1, rY = 1;

	int nAlpha = 255, rgbColor = 0, rgbFontFg = 0xFFFFFF, rgbFontBg = -1;
	int nClipSave = 0;
	RectF rc = new RectF();

	public Graphics(Bitmap bmp) {
		super(bmp);
		line_paint.setStyle(Paint.Style.STROKE);
		setFontSize(defkey.FONT_SIZE);
	}

	/** Restores the state a new drawing pass starts with: no clip, no mode, full alpha. */
	public void reset() {
		restoreToCount(1);
		nClipSave = 0;
		setMatrix(null);
		scale(rX, rY);
		resetMode();
		resetBlurFilter();
		resetImageColorFilter();
		setAlpha(255);
		setColor(0);
		setFontSize(defkey.FONT_SIZE);
		setFontColor(0xFFFFFF, -1);
		fnt_paint.setFakeBoldText(false);
	}

	/** Mixes rgb1 toward rgb2 by nPercent: getRGB(50, 0x000000, 0xFFFFFF) is 0x7F7F7F. */
	public static int getRGB(int nPercent, int rgb1, int rgb2) {
		int r = 0;
		for (int s = 0; s < 24; s += 8) {
			int c1 = (rgb1 >> s) & 0xFF, c2 = (rgb2 >> s) & 0xFF;
			r |= ((c1 * (100 - nPercent) + c2 * nPercent) / 100) << s;
		}
		return r;
	}

	int argb(int rgb) {
		return (nAlpha << 24) | (rgb & 0xFFFFFF);
	}

	public void setAlpha(int a) {
		nAlpha = Math.max(0, Math.min(255, a));
		setColor(rgbColor);
		image_paint.setAlpha(nAlpha);
	}

	public void setColor(int rgb) {
		rgbColor = rgb;
		default_paint.setColor(argb(rgb));
		line_paint.setColor(argb(rgb));
	}

	public void setColorA(int argb) {
		rgbColor = argb;
		default_paint.setColor(argb);
		line_paint.setColor(argb);
	}

	public void clear(int rgb) {
		drawColor(0xFF000000 | rgb, PorterDuff.Mode.SRC);
	}

	public void clearA(int argb) {
		drawColor(argb, PorterDuff.Mode.SRC);
	}

	public void clearA() {
		clearA(0);
	}

	public void setReplaceMode() {
		default_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	public void setClearMode() {
		default_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void resetMode() {
		default_paint.setXfermode(null);
	}

	public void setBlurDrawFilter(float r) {
		default_paint.setMaskFilter(new BlurMaskFilter(r, BlurMaskFilter.Blur.NORMAL));
	}

	public void resetBlurFilter() {
		default_paint.setMaskFilter(null);
	}

	/** Blends the images drawn next toward the colour by its alpha: 0x80000000 darkens by half. */
	public void setImageColorFilter(int argb) {
		image_paint.setColorFilter(new PorterDuffColorFilter(argb, PorterDuff.Mode.SRC_ATOP));
	}

	public void resetImageColorFilter() {
		image_paint.setColorFilter(null);
	}

	/** J2ME-style: the clip's width and height, not its right and bottom. */
	@Override
	public boolean clipRect(float x, float y, float w, float h) {
		return super.clipRect(x, y, x + w, y + h);
	}

	public void reserveClip() {
		save();
	}

	public void recoverClip() {
		restore();
	}

	/** Drops the clip set since the last resetClip, so a new clip can be set. */
	public void resetClip() {
		if (nClipSave > 0)
			restoreToCount(nClipSave);
		nClipSave = save();
	}

	// ---- shapes ----
	public void fillRect(float x, float y, float w, float h) {
		drawRect(x, y, x + w, y + h, default_paint);
	}

	public void drawRect(float x, float y, float w, float h) {
		drawRect(x, y, x + w, y + h, line_paint);
	}

	public void drawLine(float x1, float y1, float x2, float y2) {
		drawLine(x1, y1, x2, y2, line_paint);
	}

	/** The focus line under a selected item: w long, h (at least 2) thick. */
	public void drawHFlow(float x, float y, float w, float h, int nPhase, int rgb) {
		drawGradientVLine(x, y, w, Math.max(2, h), argb(rgb), argb(getRGB(60, rgb, 0)));
	}

	public void drawDotLine(float x1, float y1, float x2, float y2) {
		line_paint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		drawLine(x1, y1, x2, y2, line_paint);
		line_paint.setPathEffect(null);
	}

	public void fillRoundRect(float x, float y, float w, float h) {
		fillRoundRect(x, y, w, h, 5, 5);
	}

	public void fillRoundRect(float x, float y, float w, float h, float rx, float ry) {
		rc.set(x, y, x + w, y + h);
		drawRoundRect(rc, rx, ry, default_paint);
	}

	public void drawRoundRect(float x, float y, float w, float h) {
		drawRoundRect(x, y, w, h, 5, 5);
	}

	public void drawRoundRect(float x, float y, float w, float h, float rx, float ry) {
		rc.set(x, y, x + w, y + h);
		drawRoundRect(rc, rx, ry, line_paint);
	}

	public void fillColorRoundRect(float x, float y, float w, float h, int argb) {
		int old = default_paint.getColor();
		default_paint.setColor(argb);
		fillRoundRect(x, y, w, h);
		default_paint.setColor(old);
	}

	/** A darkened, see-through box over what is drawn below. */
	public void drawBlurRect(float x, float y, float w, float h) {
		fillColorRoundRect(x, y, w, h, 0x90000000);
	}

	/** A bar shaded from a lighter tone at the top to rgb at the bottom. */
	public void fillTitleRect(float x, float y, float w, float h, int rgb) {
		drawGradientRect(x, y, w, h, argb(getRGB(40, rgb, 0xFFFFFF)), argb(rgb));
	}

	/** Vertical gradient from argbTop to argbBottom. */
	public void drawGradientRect(float x, float y, float w, float h, int argbTop, int argbBottom) {
		Paint p = new Paint(default_paint);
		p.setShader(new LinearGradient(0, y, 0, y + h, argbTop, argbBottom, Shader.TileMode.CLAMP));
		rc.set(x, y, x + w, y + h);
		drawRoundRect(rc, 3, 3, p);
	}

	/** A horizontal band shaded from top to bottom. */
	public void drawGradientHLine(float x, float y, float w, float h, int argbTop, int argbBottom) {
		Paint p = new Paint();
		p.setShader(new LinearGradient(0, y, 0, y + h, argbTop, argbBottom, Shader.TileMode.CLAMP));
		drawRect(x, y, x + w, y + Math.max(1, h), p);
	}

	/** A band shaded from left to right. */
	public void drawGradientVLine(float x, float y, float w, float h, int argbLeft, int argbRight) {
		Paint p = new Paint();
		p.setShader(new LinearGradient(x, 0, x + w, 0, argbLeft, argbRight, Shader.TileMode.CLAMP));
		drawRect(x, y, x + w, y + Math.max(1, h), p);
	}

	public void drawGradientOval(float x, float y, float w, float h, int argbCenter, int argbEdge) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setShader(new RadialGradient(x + w / 2, y + h / 2, Math.max(1, Math.max(w, h) / 2), argbCenter, argbEdge, Shader.TileMode.CLAMP));
		rc.set(x, y, x + w, y + h);
		drawOval(rc, p);
	}

	/** Circle outline around (cx, cy). */
	public void drawArc(float cx, float cy, float r) {
		drawCircle(cx, cy, r, line_paint);
	}

	public void fillArc(float cx, float cy, float r) {
		drawCircle(cx, cy, r, default_paint);
	}

	/** A pie in the box (x, y, w, h), angles in degrees clockwise from 3 o'clock. */
	public void fillArc(float x, float y, float w, float h, int nStart, int nSweep) {
		rc.set(x, y, x + w, y + h);
		drawArc(rc, nStart, nSweep, true, default_paint);
	}

	// ---- images ----
	/** Draws img at its display size (Image.getWidth/getHeight), placed by the anchor. */
	public void drawImage(Image img, float x, float y, int anchor) {
		if (img == null || img.bmp == null)
			return;
		float w = img.getWidth(), h = img.getHeight();
		x = anchorX(x, w, anchor);
		y = anchorY(y, h, anchor);
		rc.set(x, y, x + w, y + h);
		drawBitmap(img.bmp, null, rc, image_paint);
	}

	static float anchorX(float x, float w, int anchor) {
		if ((anchor & RIGHT) != 0)
			return x - w;
		return (anchor & HCENTER) != 0 ? x - w / 2 : x;
	}

	static float anchorY(float y, float h, int anchor) {
		if ((anchor & BOTTOM) != 0)
			return y - h;
		return (anchor & VCENTER) != 0 ? y - h / 2 : y;
	}

	// ---- text ----
	public void setFontSize(float size) {
		fnt_paint.setTextSize(size);
		Paint.FontMetrics fm = fnt_paint.getFontMetrics();
		FNT_HEIGHT = (int) Math.ceil(fm.descent - fm.ascent);
		if (FNT_HEIGHT <= 0)
			FNT_HEIGHT = (int) Math.ceil(size);
		HANFONT_WIDTH = (int) Math.ceil(fnt_paint.measureText("\uAC00"));
		ENGFONT_WIDTH = (int) Math.ceil(fnt_paint.measureText("W"));
	}

	public float getFontSize() {
		return fnt_paint.getTextSize();
	}

	public void setFontColor(int fg, int bg) {
		rgbFontFg = fg;
		rgbFontBg = bg;
	}

	public void setFontFgColor(int fg) {
		rgbFontFg = fg;
	}

	public void setFontBgColor(int bg) {
		rgbFontBg = bg;
	}

	public int getFontFgColor() {
		return rgbFontFg;
	}

	public int getFontBgColor() {
		return rgbFontBg;
	}

	public float getStringPixelLength(String str) {
		return str == null ? 0 : fnt_paint.measureText(str);
	}

	public float getCharPixelLength(char c) {
		return fnt_paint.measureText(String.valueOf(c));
	}

	/** Returns the width drawn, so that callers can go on after the text. */
	public float drawString(String str, float x, float y, int anchor) {
		if (str == null)
			return 0;
		float w = getStringPixelLength(str);
		x = anchorX(x, w, anchor);
		y = anchorY(y, FNT_HEIGHT, anchor) - fnt_paint.getFontMetrics().ascent;
		if (rgbFontBg >= 0) {
			Paint p = new Paint();
			p.setColor(argb(rgbFontBg));
			drawRect(x, y + fnt_paint.getFontMetrics().ascent, x + w, y + fnt_paint.getFontMetrics().descent, p);
		} else if (rgbFontBg != -1) {
			fnt_paint.setColor(argb(0));
			drawText(str, x + 1, y + 1, fnt_paint);
		}
		fnt_paint.setColor(argb(rgbFontFg));
		drawText(str, x, y, fnt_paint);
		return w;
	}
}
