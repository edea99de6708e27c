/*
 * Draws a pie chart of land use on a button. Farm, town, barrack and market each get a slice sized
 * by its share of NationInfo.nLand, and each slice starts where the previous one ended, beginning
 * at -90. A black disc offset by one pixel lies underneath, and an overlay image is drawn when the
 * button is not pressed.
 */
package velnerel.game.ms3.Google.en;

import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlBuilding extends CtrlWMButton
{
	CtrlBuilding(Image img, String strTitle){
		super(img, strTitle);
	}

	@Override
	public void OnPaint(Graphics g) {
		g.clearA(0);
		
		// The integer division happens before conversion to double, so shares are whole per-mille
		// values: 37 farms on 100 land gives 370, which is 133.2 degrees.
		double rF = NationInfo.nFarm*1000 / NationInfo.nLand;
		double rT = NationInfo.nTown*1000 / NationInfo.nLand;
		double rB = NationInfo.nBarrack*1000 / NationInfo.nLand;
		double rM = NationInfo.nMarket*1000 / NationInfo.nLand;

		float r = height-2;
		
		double rMax = 0;
		double da = 0;
		
		g.setColor(0);
		g.fillArc(3, 1, r-2, r-2, 0, 360);
		
		
		g.setColor(0x008000);
		da = 360*rF/1000;
		// Slices of 3 degrees or less are skipped, but rMax still advances so the later slices
		// keep their correct angles.
		if(da > 3) g.fillArc(2, 0, r, r, -90, (int)da);
		rMax += da;
		
		g.setColor(0xA0F3);
		da = 360*rT/1000;
		if(da > 3) g.fillArc(2, 0, r, r, (int)rMax-90, (int)da);
		rMax += da;
		
		g.setColor(0xFF8000);
		da = 360*rB/1000;
		if(da > 3) g.fillArc(2, 0, r, r, (int)rMax-90, (int)da);
		rMax += da;
		
		g.setColor(0xF7BB1D);
		da = 360*rM/1000;
		if(da > 3) g.fillArc(2, 0, r, r, (int)rMax-90, (int)da);
		rMax += da;
		
		if(!bPushed){
			png.drawGeneralImage(g, PNGList.MSR_COMMON, 17, 2, 0, r, r, Graphics.LEFT|Graphics.TOP);
		}
	}
}
