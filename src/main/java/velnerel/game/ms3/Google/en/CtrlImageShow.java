/*
 * Animates a reveal of a new image scene by scene. setNextImage scales the image and the point set
 * pngx, whose points come in groups of four that form one quad per scene. Each OnPaint clips to
 * every quad in turn and draws imgNext there with a colour filter set by progress, then draws
 * imgCover over the whole control. fProgress grows by dV on each paint, and the control repaints
 * until every scene is done. imgCover must be set whenever imgNext is; without a next image only
 * imgBackground is drawn.
 */
package velnerel.game.ms3.Google.en;

import android.graphics.Path;
import android.graphics.PointF;

import velnerel.lib.CtrlBase;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlImageShow extends CtrlBase 
{
	int nMaxScene;
	float fProgress;
	public Image imgCover = null;

	Image imgNext = null;
	Image pngx = null;	// Holds the scene clip points

	float xN, yN;
	float dV = 0.05f;
	
	long tmStart = 0;
	long tmPlay = 25000;
	
	@Override
	public void OnPaint(Graphics g)
	{
		if(imgNext != null){
			g.clear(0);
			
			for(int i=0; i<nMaxScene; i++){
				// Show Next
				clipArea(g, i);
				int a=255;
				// Scenes below the whole part of fProgress are drawn with no filter. For fProgress
				// 2.4, scene 2 gets a = 255 - 102 = 153, and every later scene gets 255.
				if((int)fProgress <= i){
					if((int)fProgress == i) a = 255-(int)(a * (fProgress-i));					
					g.setImageColorFilter(a << 24);
				}
				g.drawImage(imgNext, xN, yN, Graphics.LEFT|Graphics.TOP);
				g.resetImageColorFilter();
				g.resetClip();
			}

			imgCover.forceSize(width, height);
			g.drawImage(imgCover, 0, 0, Graphics.LEFT|Graphics.TOP);
		}
		else if(imgBackground != null){
			imgBackground.forceSize(width, height);
			g.drawImage(imgBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
		}
		
		// Progress advances per paint, not per clock time. At dV 0.05 each scene takes 20 paints;
		// at the fast speed of 0.15 it takes about 7.
		fProgress += dV;
		if(fProgress < nMaxScene)
			invalidate();
		else{
			// Clearing imgNext after the last scene makes later paints fall back to imgBackground.
			imgNext = null;
			nMaxScene = 0;
		}
	}

	// Source Scene Coord
	PointF pt = new PointF();
    Path scene = new Path();

	void clipArea(Graphics g, int idx){
		g.resetClip();
		scene.reset();
		{
			// Scene idx uses points idx*4 through idx*4+3.
			int i = idx*4;
			for(int j=0; j<4; j++){
				pngx.getPoint(j+i, pt);
				if(j == 0) scene.moveTo(pt.x, pt.y);
				else scene.lineTo(pt.x, pt.y);
			}
		}
		// The clip is moved by the same offset as the image so that the quads line up with it.
		scene.offset(xN, yN);
		g.clipPath(scene);
	}
	
	public void setSpeed(boolean bFast){
		dV = (bFast ? 0.15f : 0.05f);
	}
	
	public void setNextImage(Image pngx, Image img){
		xN=22;
		yN=23;

		// The image and the points are scaled by the same factors, 733/800 of the width and
		// 374/550 of the height; for an 800 by 550 control that is 733 by 374.
		img.forceSize(733f * width / 800f, 374 * height/550f);
		pngx.forceSize(733f * width / 800f, 374 * height/550f);
		// Integer division, so any leftover points fewer than four are ignored.
		nMaxScene = pngx.getPointCount() / 4;
		tmStart = System.currentTimeMillis();
		fProgress = 0;
		this.pngx = pngx;
		imgNext = img;
		invalidate();
	}
	
}
