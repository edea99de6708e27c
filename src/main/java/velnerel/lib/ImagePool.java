package velnerel.lib;

import android.graphics.RectF;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Images by chunk file and index, from the .msr files named in strMSR. prepareImages keeps an
 * image until releaseAllImage; a non-disposable image stays for the whole run.
 */
public class ImagePool {
	public String strMSR[] = {};
	final MSR msr = new MSR();
	final HashMap<Long, Image> images = new HashMap<Long, Image>();
	final HashMap<Long, Boolean> lasting = new HashMap<Long, Boolean>();

	public Image loadImageAsDrawable(String strFile, int nIndex) {
		synchronized (msr) {
			if (!msr.openChunkFile(strFile))
				return null;
			return msr.loadChunkImage(nIndex);
		}
	}

	Image prepare(String strFile, int nIndex, boolean bLasting) {
		long key = ((long) strFile.hashCode() << 32) | nIndex;
		synchronized (images) {
			Image img = images.get(key);
			if (img == null) {
				img = loadImageAsDrawable(strFile, nIndex);
				if (img == null)
					return null;
				images.put(key, img);
			}
			if (bLasting)
				lasting.put(key, true);
			return img;
		}
	}

	public Image prepareImages(int iMSR, int nIndex) {
		return prepare(strMSR[iMSR], nIndex, false);
	}

	public Image prepareNonDisposableImage(int iMSR, int nIndex) {
		return prepare(strMSR[iMSR], nIndex, true);
	}

	public Image prepareNonDisposableImage(String strFile, int nIndex) {
		return prepare(strFile, nIndex, true);
	}

	public void releaseAllImage() {
		synchronized (images) {
			for (Iterator<Map.Entry<Long, Image>> it = images.entrySet().iterator(); it.hasNext();)
				if (!lasting.containsKey(it.next().getKey()))
					it.remove();
		}
	}

	/**
	 * Draws an image at w x h placed by the anchor; a negative h (or w) keeps the image's aspect.
	 */
	public void drawGeneralImage(Graphics g, int iMSR, int nIndex, float x, float y, float w, float h, int anchor) {
		Image img = prepareImages(iMSR, nIndex);
		if (img == null)
			return;
		if (h < 0)
			h = w * img.bmp.getHeight() / img.bmp.getWidth();
		if (w < 0)
			w = h * img.bmp.getWidth() / img.bmp.getHeight();
		x = Graphics.anchorX(x, w, anchor);
		y = Graphics.anchorY(y, h, anchor);
		g.drawBitmap(img.bmp, null, new RectF(x, y, x + w, y + h), g.image_paint);
	}
}
