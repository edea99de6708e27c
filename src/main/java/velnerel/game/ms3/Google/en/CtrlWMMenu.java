/*
 * A grid menu whose tree is read from a script file, where each scene gives a grid size and the
 * items that branch from it, and items are loaded recursively. loadInfo replaces this control's
 * children with CtrlWMButtons for one tree node laid out in that grid. A button click starts
 * MENU_CHANGE; after a handler veto check this fades the buttons out, loads the target node and
 * fades the new buttons in. doAction sets the state and resets nStep. OnPaint advances the state
 * and keeps repainting until idle. A press on the menu itself goes back to the parent node.
 */
package velnerel.game.ms3.Google.en;

import android.os.SystemClock;

import velnerel.lib.CtrlBase;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlRichTextBox;
import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.MSTextFile;

public class CtrlWMMenu extends CtrlBase
{
    static final int MENU_IDLE = 0;
    static final int MENU_FI = 1;
    static final int MENU_FO = 2;
    static final int MENU_CHANGE = 3;
    static final int MENU_RETURN = 4;
    static final int MENU_SET = 5;
    static final int MENU_SET_IDLE = 6;
    static final int MENU_MARGIN = 5;
    int nAction;
    int nParam;
    int nStep;
    /**
     * Scene ID of the node on screen; -1 until loadInfo first runs.
     */
    int KEY_SCENE;
    long tOld;
    /**
     * Animation length in ms for the menu and its buttons. Zero makes changes load at once and
     * turns off spoken titles.
     */
    int MOTION_TIME;
    protected MenuHandler Handler;
    CtrlButton.ClickHandler defaultClickHandler;
    private MenuItem Tree;
    private MenuItem posTree;
    
    CtrlWMMenu(final MenuHandler Handler, final int idMenuFile, final int idPNGFile) {
        this.KEY_SCENE = -1;
        this.MOTION_TIME = 350;
        // A click moves to the node whose ID equals the button's ID and, when animation is on,
        // speaks the button title.
        this.defaultClickHandler = new CtrlButton.ClickHandler() {
            @Override
            public boolean onClick(final CtrlBase ctrl) {
                CtrlWMMenu.this.doAction(MENU_CHANGE, ctrl.id);
                if (CtrlWMMenu.this.MOTION_TIME > 0) {
                    GameView.stopSpeech();
                    GameView.doSpeech(ctrl.strTitle, true);
                }
                return true;
            }
        };
        this.Tree = new MenuItem();
        this.Handler = Handler;
        this.png = mGameView.png;
        final MSTextFile txt = new MSTextFile();
        txt.read(1, idMenuFile);
        this.loadTree(1000, this.Tree, txt, idPNGFile);
        this.posTree = this.Tree;
    }
    
    /**
     * A found scene gives the grid column and row counts, kept in the node's width and height.
     * Each scene read by readNextScene adds a child with an ID, an image index, a color index and
     * a title from the next line. Each child is then loaded with its own ID as the scene key. A
     * key with no scene leaves a leaf node.
     */
    void loadTree(final int nKeyScene, final MenuItem root, final MSTextFile txt, final int idPNGFile) {
        root.id = nKeyScene;
        if (txt.readScene(nKeyScene)) {
            root.width = txt.getIntArg(0);
            root.height = txt.getIntArg(1);
            while (txt.readNextScene()) {
                final MenuItem branch = new MenuItem();
                root.addChild(branch);
                branch.imgBackground = this.png.prepareNonDisposableImage(idPNGFile, txt.getIntArg(1));
                branch.rgbBase = CtrlRichTextBox.registerdColor[txt.getIntArg(2)];
                branch.setText(txt.readNextLine());
                branch.id = txt.getIntArg(0);
            }
            int nIndex = -1;
            while (true) {
                ++nIndex;
                final MenuItem item = (MenuItem)root.getChildByIndex(nIndex);
                if (item == null) {
                    break;
                }
                this.loadTree(item.id, item, txt, idPNGFile);
            }
        }
    }
    
    public boolean isRoot() {
        return this.nAction == MENU_IDLE && this.posTree.getParent() == null;
    }
    
    @Override
    public void OnPaint(final Graphics g) {
        g.clearA(0);
        // A 4-pixel gradient line is drawn along the top edge.
        g.drawGradientHLine(0.0f, 0.0f, (int)this.width, 4.0f, 0, 0xFF000000);
        switch (this.nAction) {
            case MENU_IDLE: {
                this.menuidle(g);
                break;
            }
            case MENU_FI: {
                this.menuFI(g);
                break;
            }
            case MENU_FO: {
                this.menuFO(g);
                break;
            }
            case MENU_CHANGE: {
                this.menuchange(g);
                break;
            }
            case MENU_SET: {
                this.loadInfo(this.nParam);
                this.doAction(MENU_IDLE, 0);
                break;
            }
            case MENU_SET_IDLE: {
                this.doAction(MENU_IDLE, 0);
                break;
            }
        }
        if (this.nAction != MENU_IDLE) {
            this.invalidate();
        }
    }
    
    void menuidle(final Graphics g) {
        ++this.nStep;
    }
    
    /**
     * Every button is advanced by the time since tOld, which is set on the first step. d ends as
     * the last button's progress. The group alpha runs from 255/n to 255 on fade-in and back on
     * fade-out; with 4 buttons that is 63 to 255. Returns true while time remains.
     */
    boolean step(final Graphics g, final boolean bFadeIn) {
        final long tNew = SystemClock.uptimeMillis();
        float d = 0.0f;
        float n = 0.0f;
        if (this.nStep == 0) {
            this.tOld = tNew;
        }
        for (CtrlWMButton sible = (CtrlWMButton)this.child; sible != null; sible = (CtrlWMButton)sible.getNext()) {
            ++n;
            d = sible.step(tNew - this.tOld);
        }
        if (bFadeIn) {
            g.setAlpha((int)(255.0f / n + (255.0f - 255.0f / n) * d));
        }
        else {
            g.setAlpha((int)(255.0f - (255.0f - 255.0f / n) * d));
        }
        ++this.nStep;
        return tNew - this.tOld < this.MOTION_TIME;
    }
    
    void menuFI(final Graphics g) {
        if (!this.step(g, true)) {
            g.setAlpha(255);
            this.doAction(MENU_IDLE, 0);
        }
    }
    
    void menuFO(final Graphics g) {
        if (this.nStep == 0) {
            // On the first step every button is aimed at the whole menu rectangle, the same
            // rectangle that loadInfo makes new buttons start from.
            for (CtrlWMButton sible = (CtrlWMButton)this.child; sible != null; sible = (CtrlWMButton)sible.getNext()) {
                sible.setRect(false, 0.0f, 0.0f, this.width, this.height);
            }
        }
        if (!this.step(g, false)) {
            // A positive target loads the new node and runs its first fade-in step in this same
            // paint, so no frame shows the new buttons unanimated.
            if (this.nParam > 0) {
                this.loadInfo(this.nParam);
                this.doAction(MENU_FI, 0);
                this.menuFI(g);
            }
            else {
                this.doAction(MENU_IDLE, 0);
            }
        }
    }
    
    void menuchange(final Graphics g) {
        // The handler can veto the change. MENU_SET_IDLE then returns to idle on the next paint without
        // loading anything.
        if (this.Handler != null && !this.Handler.onPreOpen(this, this.nParam)) {
            this.doAction(MENU_SET_IDLE, 0);
            return;
        }
        // Choosing the node already shown just returns to idle.
        if (this.KEY_SCENE > 0 && this.KEY_SCENE == this.nParam) {
            this.doAction(MENU_IDLE, 0);
            return;
        }
        if (this.MOTION_TIME == 0) {
            this.loadInfo(this.nParam);
            this.doAction(MENU_IDLE, 0);
            return;
        }
        this.doAction(MENU_FO, this.nParam);
    }
    
    void doAction(final int nAction, final int nParam) {
        this.nStep = 0;
        this.nAction = nAction;
        this.nParam = nParam;
        switch (nAction) {
            // At the root there is nothing to go back to. Otherwise the state becomes a fade-out
            // toward the parent's ID, which skips onPreOpen.
            case MENU_RETURN: {
                if (this.posTree.getParent() == null) {
                    this.doAction(MENU_IDLE, 0);
                    return;
                }
                this.nAction = MENU_FO;
                this.nParam = ((this.posTree.getParent() != null) ? this.posTree.getParent().id : 1000);
                break;
            }
            case MENU_CHANGE: {
                mGameView.playEffect(R.raw.fx_click);
                break;
            }
            case MENU_IDLE: {
                this.setEnable(true);
                break;
            }
        }
        this.invalidate();
    }
    
    /**
     * Reloading the current node rebuilds the buttons to fit the new bounds.
     */
    @Override
    public void recalcLayout() {
        this.loadInfo(this.KEY_SCENE);
        super.recalcLayout();
    }
    
    /**
     * Grid example: width 405 with 4 columns gives a 100-pixel pitch, buttons 95 wide, and column
     * c at x = c*100 + 5. The column wraps after xCount buttons. onPostOpen runs after every
     * button is placed.
     */
    void loadInfo(final int nKeyScene) {
        int xBtn = 0;
        int yBtn = 0;
        int nIndex = -1;
        this.posTree = (MenuItem)this.Tree.seekChildByID(nKeyScene);
        this.KEY_SCENE = nKeyScene;
        this.removeChildren();
        final int xCount = (int)this.posTree.width;
        final int yCount = (int)this.posTree.height;
        while (true) {
            ++nIndex;
            final MenuItem item = (MenuItem)this.posTree.getChildByIndex(nIndex);
            if (item == null) {
                break;
            }
            final CtrlWMButton btn = new CtrlWMButton(item.imgBackground, item.strTitle);
            this.addChild(btn);
            btn.setID(item.id);
            btn.rgbBase = item.rgbBase;
            btn.setButtonStyle(this.fSubStyle);
            btn.MOTION_TIME = this.MOTION_TIME;
            btn.registerClickHandler(this.defaultClickHandler);
            btn.setBounds(0.0f, 0.0f, (this.width - MENU_MARGIN) / xCount - MENU_MARGIN, (this.height - MENU_MARGIN) / yCount - MENU_MARGIN);
            btn.align(xBtn * (this.width - MENU_MARGIN) / xCount + MENU_MARGIN, yBtn * (this.height - MENU_MARGIN) / yCount + MENU_MARGIN, 20);
            btn.setRect(true, 0.0f, 0.0f, this.width, this.height);
            if (++xBtn == xCount) {
                xBtn = 0;
                ++yBtn;
            }
        }
        if (this.Handler != null) {
            this.Handler.onPostOpen(this, nKeyScene);
        }
    }
    
    /**
     * Drags are ignored, and releases report true.
     */
    @Override
    protected boolean pointerDragged(final int px, final int py) {
        return false;
    }
    
    @Override
    protected boolean pointerPressed(final int px, final int py) {
        this.doAction(MENU_RETURN, 0);
        return false;
    }
    
    @Override
    protected boolean pointerReleased(final int px, final int py) {
        return true;
    }
    
    public interface MenuHandler
    {
        boolean onPreOpen(CtrlWMMenu ctrl, int nKeyScene);
        
        void onPostOpen(CtrlWMMenu ctrl, int nKeyScene);
    }
    
    /**
     * A tree node only, never painted. It reuses CtrlBase fields: id, width and height for the
     * grid counts, imgBackground, rgbBase and strTitle.
     */
    private static class MenuItem extends CtrlBase
    {
        @Override
        public void OnPaint(final Graphics g) {
        }
    }
}
