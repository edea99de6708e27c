/*
 * Maps image pool slots to image names: each integer constant is an index into strMSR, and the
 * constructor gives that array to the ImagePool superclass so lookups by those indices find the
 * listed names.
 */
package velnerel.game.ms3.Google.en;

import velnerel.lib.ImagePool;

// PNG LIST 앞에 번호를 붙이는 방식으로 사용
public class PNGList extends ImagePool {
    // PNG LIST ---------------
    public final static int MSR_Intro   = 0;
    public final static int MSR_iconTitle	= MSR_Intro	+1;
    public final static int MSR_COMMON	= MSR_iconTitle+1;
    public final static int MSR_Icons	= MSR_COMMON+ 1;
    public final static int MSR_Deco	= MSR_Icons	+ 1;
    public final static int MSR_Char	= MSR_Deco	+1;
    /**
     * Character images take three slots in a row (imgChar00 to imgChar02 at 5, 6 and 7), so the
     * item slot is MSR_Char plus 3, which gives 8.
     */
    public final static int MSR_Item	= MSR_Char	+3;
    public final static int MSR_Town	= MSR_Item	+1;

    /**
     * From here on the values are fixed and must follow the array order: the town images fill
     * slots 9 and 10, so the tactic icons start at 11.
     */
    public final static int MSR_Tactic	= 11;
    public final static int MSR_Army	= 12;
    public final static int MSR_Event	= 13;
    public final static int MSR_InApps	= 14;
    public final static int MSR_WAR	= 15;

    public String strMSR[] = {
            "imgIntro",
            "iconTitle",
            "imgCommon",
            "iconMenu",
            "imgDeco",
            "imgChar00",
            "imgChar01",
            "imgChar02",
            "imgItem",
            "imgTown0",
            "imgTown1",
            "iconTactic",
            "iconArmy",
            "imgEvt",
            "imgInApps",
            "imgWar"
    };

    public PNGList(){
        super.strMSR= strMSR;
    }

}
