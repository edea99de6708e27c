package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

/**
 * A bitmap with the size it is drawn at. The sizing calls work from the bitmap's own size, so
 * calling them again gives the same result. A "pngx" image also carries clip points: a PNG
 * followed, after its IEND chunk, by a big-endian int count and that many (x, y) int16 pairs in
 * the bitmap's pixels; getPoint scales them to the display size.
 */
public class Image {
	public Bitmap bmp;
	public float width, height;
	short[] points = null;
	int wPoints, hPoints; // the bitmap size the points were given in

	public Image(Bitmap bmp) {
		this.bmp = bmp;
		width = bmp.getWidth();
		height = bmp.getHeight();
	}

	public static Image createImage(byte[] data, int nOffset, int nLength) {
		Bitmap bmp = BitmapFactory.decodeByteArray(data, nOffset, nLength);
		if (bmp == null)
			return null;
		Image img = new Image(bmp);
		int p = indexOfIEND(data, nOffset, nLength);
		if (p >= 0 && nOffset + nLength - p >= 4) {
			int n = ((data[p] & 0xFF) << 24) | ((data[p + 1] & 0xFF) << 16) | ((data[p + 2] & 0xFF) << 8) | (data[p + 3] & 0xFF);
			img.points = new short[n * 2];
			img.wPoints = bmp.getWidth();
			img.hPoints = bmp.getHeight();
			for (int i = 0; i < n * 2; i++)
				img.points[i] = (short) (((data[p + 4 + i * 2] & 0xFF) << 8) | (data[p + 5 + i * 2] & 0xFF));
		}
		return img;
	}

	/** The position right after the IEND chunk and its CRC, or -1. */
	static int indexOfIEND(byte[] d, int nOffset, int nLength) {
		for (int i = nOffset + 8; i + 8 <= nOffset + nLength; i++)
			if (d[i] == 'I' && d[i + 1] == 'E' && d[i + 2] == 'N' && d[i + 3] == 'D')
				return i + 8;
		return -1;
	}

	/** The texture goes to a new Image, a copy of this one's pixels; this bitmap can then be reused. */
	public static Image moveTextureOnly(Image img) {
		Image moved = new Image(img.bmp.copy(Bitmap.Config.ARGB_8888, true));
		moved.width = img.width;
		moved.height = img.height;
		return moved;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void forceSize(float w, float h) {
		width = w;
		height = h;
	}

	public void forceWidth(float w) {
		height = bmp.getHeight() * w / bmp.getWidth();
		width = w;
	}

	/** Shrinks to fit in w x h, keeping the aspect; a smaller bitmap keeps its own size. */
	public void ensureSize(float w, float h) {
		float r = Math.min(1, Math.min(w / bmp.getWidth(), h / bmp.getHeight()));
		forceSize(bmp.getWidth() * r, bmp.getHeight() * r);
	}

	/** Grows to fill w x h, keeping the aspect; a larger bitmap keeps its own size. */
	public void ensureFillSize(float w, float h) {
		float r = Math.max(1, Math.max(w / bmp.getWidth(), h / bmp.getHeight()));
		forceSize(bmp.getWidth() * r, bmp.getHeight() * r);
	}

	/** Rescales the pixels themselves, e.g. 0.5 halves a bitmap to save memory. */
	public void transformImage(float fScale) {
		int w = Math.max(1, (int) (bmp.getWidth() * fScale)), h = Math.max(1, (int) (bmp.getHeight() * fScale));
		bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
		width = w;
		height = h;
	}

	public Bitmap extractAlpha() {
		return bmp.extractAlpha();
	}

	public int getPointCount() {
		return points == null ? 0 : points.length / 2;
	}

	public void getPoint(int i, PointF pt) {
		pt.set(points[i * 2] * width / wPoints, points[i * 2 + 1] * height / hPoints);
	}
}
