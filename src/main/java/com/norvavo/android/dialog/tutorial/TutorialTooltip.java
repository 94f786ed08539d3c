/*
 * Pairs a tooltip drawable resource with the id of the view it is drawn over; the constructor's
 * layoutId argument becomes hookId.
 */
package com.norvavo.android.dialog.tutorial;

public class TutorialTooltip {

    public int hookId;
    public int drawableId;
    
    public TutorialTooltip(int drawableId, int layoutId) {
        this.hookId = layoutId;
        this.drawableId = drawableId;
    }
    
    @Override
    public String toString() {
        return "TutorialTooltip{" +
                "hookId="+hookId+", drawableId="+drawableId+"}";
    }
}
