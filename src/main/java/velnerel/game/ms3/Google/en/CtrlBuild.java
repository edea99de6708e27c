/*
 * Lays out one drag-bar row per building type for changing counts: five rows when building, four
 * when disbanding, since disbanding drops the Castle row. The constructor reads three int args per
 * row from src: the current count at i*3+1, a unit at i*3+2 and the bar maximum at i*3+3. Each bar
 * move runs updateInfo, which recomputes turns needed and vacant land, then updateViewport, which
 * limits every bar's range by the turns still free. toString encodes the selections for the
 * caller.
 */
package velnerel.game.ms3.Google.en;

import velnerel.lib.CtrlBase;
import velnerel.lib.CtrlDragBar;
import velnerel.lib.CtrlRichTextBox;
import velnerel.lib.CtrlStatic;
import velnerel.lib.Graphics;
import velnerel.lib.MSTextFile;
import velnerel.lib.MathExt;

public class CtrlBuild extends CtrlBase
{
	int nAvail = 5;
	CtrlDragBar[] bar = new CtrlDragBar[5];
	int[] fUnit = new int[5];
	int[] nCurrent = new int[5];
	int[] nUT = new int[5];
	String[] strBuild = new String[]{ "Farm", "Town", "Barrack", "Market", "Castle" };
	int[] rgbType = new int[]{0x00FF00, 0xA0F3, 0xFF8000, 0xF7BB1D, 0xA0A0A0};
	int nUsingTurn, nWasteLand;
	boolean bConstruct = true;
	int nLeftTurn;
	
	public CtrlBuild(MSTextFile src, float width, float height, boolean bConstruct){
		float dy = 0;
		nLeftTurn = NationInfo.nLeftTurn;
		// Disband mode leaves out the last row, Castle, so only four bars are built.
		nAvail = (this.bConstruct = bConstruct) ? 5 : 4;
		
		final float	LH = 56;
		for(int i=0; i<nAvail; i++){
			fUnit[i] = src.getIntArg(i*3+2);
			nCurrent[i] = src.getIntArg(i*3+1);
			bar[i] = new CtrlDragBar(0, src.getIntArg(i*3+3), 1, nCurrent[i]){
				@Override
				public void OnSelChange(int nNewSelect){
					super.OnSelChange(nNewSelect);
					updateInfo();
					updateViewport();
				}
			};
			bar[i].setBounds(190, dy, width-200, LH);
			bar[i].rgbOld = rgbType[i];
			// Build mode uses a colour blended from the type colour; disband mode marks changes in
			// red.
			bar[i].rgbNew = bConstruct ? Graphics.getRGB(50, rgbType[i], 0xFFFFFF) : 0xFF0000;
			bar[i].setID(i);
			addChild(bar[i]);
			// Labels get id i+10 so updateInfo can find them by row.
			addChild(new CtrlStatic(png.prepareImages(PNGList.MSR_COMMON, i+28), strBuild[i])).setBounds(0, dy, 190, LH).setID(i+10);
			dy += LH;
		}
		
		updateInfo();
		updateViewport();
	}
	
	/**
	 * Turns for a row are the size of the change divided by fUnit, passed to MathExt.intMost. Only
	 * the first four rows count toward used land, so Castle never reduces the vacant lots.
	 */
	void updateInfo(){
		int nB = 0;
		nUsingTurn = 0;
		for(int i=0; i<nAvail; i++){
			int nC = bar[i].nSelect;
			if(i != 4)
				nB += nC;
			nUT[i] = MathExt.intMost((float)Math.abs(nC-nCurrent[i]) / fUnit[i]);
			((CtrlStatic)getChildByID(i+10)).rgbFont = (nC == nCurrent[i] ? 0xA0A0A0 : 0xFFFFFF);
			nUsingTurn += nUT[i];
			
			// The percentage uses integer division; for example 30 of a maximum of 120 shows
			// "(25%)".
			getChildByID(i+10).setText(strBuild[i]+ " " + nC + "\n(" + nC*100/bar[i].nMax + "%)");
		}
		
		nWasteLand = NationInfo.nLand - nB;
	}	
	
	void updateViewport(){
		for(int i=0; i<nAvail; i++){
			// Turns left for this row are the total left minus the turns used by the other rows;
			// the row's own turns are added back.
			int nAvailTurn = NationInfo.nLeftTurn - nUsingTurn + nUT[i];
			if(bConstruct){
				// Non-castle rows are capped by both turns and vacant land. For example, 3 turns,
				// fUnit 4 and 5 vacant lots give min(12, 5) = 5 more than the current selection.
				// The lower bound nCurrent stops building from going below the existing count.
				int nToBuild = (i == 4) ? nAvailTurn * fUnit[i] : Math.min(fUnit[i] * nAvailTurn, nWasteLand);
				bar[i].setViewPort(nCurrent[i], Math.max(nCurrent[i], bar[i].nSelect+nToBuild));
			} else {
				// Disband
				int nMin = (i == 1) ? 10 : 0;
				// Disbanding can go down to the current count minus fUnit times the free turns,
				// but never below nMin; Town rows keep at least 10.
				bar[i].setViewPort(Math.max(nMin, nCurrent[i] - fUnit[i]*nAvailTurn), nCurrent[i]);
			}
		}
	}
	@Override
	public void OnPaint(Graphics g){
		// Drawn just under the last row, since each row is 56 high.
		CtrlRichTextBox.drawColorString(g, "&F8&Req. Turn :&F15&"+nUsingTurn + 
				"&F8&, Vacant lot :&F15&"+nWasteLand,
				width/2, nAvail*56, Graphics.HCENTER|Graphics.TOP);
	}

	@Override
	public String toString(){
		// Returns null while nUsingTurn is 0; otherwise one value per row, each the selection
		// minus the bar's nMin, joined by commas.
		if(nUsingTurn == 0) return null;
		String str = "";
		for(int i=0; i<nAvail; i++){
			if(i > 0) str += ",";
			str += Integer.toString(bar[i].nSelect-bar[i].nMin);
		}
		return str;
	}
	
}
