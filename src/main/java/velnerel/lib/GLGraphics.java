package velnerel.lib;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The screen. Drawing goes, in logical units scaled by scale2Screen, into a frame bitmap of the
 * surface's size, and reset() puts the frame drawn since the last reset on the GL surface as one
 * texture.
 */
public class GLGraphics extends Graphics {
	public static int width = 0, height = 0;
	static GL10 gl = null;
	Bitmap frame = null;
	int[] texture = new int[1];
	FloatBuffer quad, uv;

	public GLGraphics(Bitmap bmp) {
		super(bmp);
		quad = floats(-1, -1, 1, -1, -1, 1, 1, 1);
	}

	static FloatBuffer floats(float... f) {
		FloatBuffer b = ByteBuffer.allocateDirect(f.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(f).position(0);
		return b;
	}

	public static void setGL10(GL10 gl10) {
		gl = gl10;
	}

	public void scale2Screen(float sx, float sy) {
		rX = sx;
		rY = sy;
		reset();
	}

	/** The frame as it stands: what the last pass drew. */
	public Bitmap getFrame() {
		return frame;
	}

	@Override
	public void reset() {
		if (frame != null && gl != null)
			flush();
		if (width > 0 && height > 0 && (frame == null || frame.getWidth() != width || frame.getHeight() != height)) {
			texture[0] = 0;
			frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			frame.eraseColor(0xFF000000);
			setBitmap(frame);
		}
		super.reset();
	}

	void flush() {
		ByteBuffer pixels = ByteBuffer.allocateDirect(frame.getByteCount()).order(ByteOrder.nativeOrder());
		frame.copyPixelsToBuffer(pixels);
		pixels.position(0);
		// the texture's sides are powers of two (GL ES 1); the frame fills its top left part
		int pw = Integer.highestOneBit(width * 2 - 1), ph = Integer.highestOneBit(height * 2 - 1);
		if (texture[0] == 0) {
			gl.glGenTextures(1, texture, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, pw, ph, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
			uv = floats(0, (float) height / ph, (float) width / pw, (float) height / ph, 0, 0, (float) width / pw, 0);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, quad);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uv);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/** Draws img centred on (x, y), turned by fAngle degrees around (px, py) of the image. */
	public void drawImageGLRotate(Image img, float x, float y, float px, float py, float fAngle) {
		save();
		rotate(fAngle, x, y);
		drawImage(img, x - px + img.getWidth() / 2, y - py + img.getHeight() / 2, HCENTER | VCENTER);
		restore();
	}
}
