/*
 * Lists rows whose title opens, when selected, into rich text drawn by one shared CtrlRichTextBox.
 * _paintLine animates the selected row toward its full height and loads that row's text into the
 * shared box only when the selection changes. It also records each row's collapsed and expanded
 * heights, flagging a relayout when they change, and getActualHeight sums those heights. Selecting
 * the open row again closes it.
 */
package velnerel.game.ms3.Google.en;

import velnerel.lib.CtrlBase;
import velnerel.lib.CtrlList;
import velnerel.lib.CtrlRichTextBox;
import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.defkey;

public class CtrlRTBList extends CtrlList {

    /**
     * One box serves every row; its nSelect records which row's text it holds, and -1 means none,
     * so the first selection loads text.
     */
    CtrlRichTextBox RTB = new CtrlRichTextBox(true);
    public CtrlRTBList(int nCellHeight, int nInitialSize) {
        super(nCellHeight, nInitialSize);
        RTB.nSelect = -1;
        RTB.setProperty(false, true);
    }
    
    public void addLine(String strTitle, String strContents) {
        addLine(0, null, strTitle, strContents);
    }
    /**
     * Contents are cast to String when the row opens, so they must be a String or null.
     */
    public void addTitle(int nKey, String strTitle, Object strContents) {
        addLine(nKey, null, strTitle, strContents);
    }
    
    public void setContents(int nIndex, String strContents) {
        setObject(nIndex, strContents);
    }
    
    @Override
    public CtrlBase setBounds(float x, float y, float w, float h) {
        // override. set RTB bounds
        RTB.setBounds(0, 0, w - 8, h);
        // The inner box is 8 px narrower, matching the width _paintLine gives it.
        return super.setBounds(x, y, w, h);
    }

    public synchronized float getActualHeight() {
        int nRow = 0;
        yTotal = 0;
        
        for(CtrlList.RowElement e: line) {
            // The selected row counts at its expanded height and the others at their collapsed
            // height.
            yTotal += (nRow != nSelect) ? e.nMinHeight: e.nMaxHeight;
            ++nRow;
        }

        return yTotal;
    }
    
    protected void _paintLine(Graphics g, CtrlList.RowElement e, int nRow, int x1, int y1)
    {
        if(nRow != nSelect) {
            e._height = e.nMinHeight;
        }
        else {
            // Moves _height toward nMaxHeight on each paint, and keeps repainting and relaying out
            // until it arrives.
            e._height = MathExt.approach(e._height, e.nMaxHeight, 0.5f, 1);
            if(e._height != e.nMaxHeight) {
                invalidate();
                bRecalcLayout = true;   // UI animation RECALC moment!!
            }
        }
        g.save();
        g.setFontFgColor(0xffffff);
        g.setFontSize(defkey.FONT_SIZE);
        g.clipRect(x1, y1, width, e._height);
        int xText = x1 + 4;
        float yBox = 0f;
        float dy = 0f;
        if(e.str != null) {
            if(nRow == nSelect) {
                g.setColor(0xa0a0a0);

                g.setFontColor(0xffffff, -7);

                g.fillRoundRect(xText, y1 + 4, width - 8, nCellHeight - 8);
            }
            else {
                g.setFontColor(0, -1);
                g.fillTitleRect(xText, y1 + 4, width - 8, nCellHeight - 8, 0xa0a0a0);
            }
            
            CtrlRichTextBox.drawColorString(
                g, e.str, xText + 16, (nCellHeight / 2) + y1, 6);
        
            dy += nCellHeight;
        }
        if(nRow == nSelect) {
            if(e.obj != null) {
                // Text is reset and measured only when the open row changes, not on every frame.
                if(RTB.nSelect != nSelect) {
                    RTB.setText((String)e.obj);
                    RTB.nSelect = nSelect;
                    RTB.setBounds(0, 0, width - 8, RTB.getActualHeight());
                }
                RTB.OnEmbededDraw(g, xText, y1 + dy);
                // The expanded extra height is the text height plus 10 px.
                yBox = (int)RTB.height + 10;
            }
        }
        
        // Rows without a title still keep one cell of collapsed height.
        dy = Math.max(dy, nCellHeight);
        
        if(e.nMinHeight != dy) {
            bRecalcLayout = true;
            e.nMinHeight = dy;
        }
        if(e.nMaxHeight != (e.nMinHeight + yBox)) {
            bRecalcLayout = true;
            e.nMaxHeight = e.nMinHeight + yBox;
        }

        g.restore();
    }

    @Override
    public boolean OnSelChange(int nNewSelect) {
        // Choosing the open row closes it and returns false: with row 2 open, 2 gives -1 and
        // false, while 3 gives 3 and true.
        if(nSelect == nNewSelect) nSelect = -1;
        else nSelect = nNewSelect;
        return (nSelect == nNewSelect);
    }
}
