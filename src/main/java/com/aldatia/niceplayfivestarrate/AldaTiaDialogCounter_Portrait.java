package com.aldatia.niceplayfivestarrate;

/**
 * The rating dialog's sizes for a portrait screen; the parts are counted from the dialog as in
 * landscape.
 */
public class AldaTiaDialogCounter_Portrait extends AldaTiaDialogCounter_LandScape {

    /** Portrait: 90% of the short side wide, 1.2 times as high, at most 80% of the long side. */
    @Override
    protected void countDialogSize(int longSide, int shortSide) {
        dialogWidth = shortSide * 9 / 10;
        dialogHeight = Math.min(dialogWidth * 12 / 10, longSide * 8 / 10);
    }
}
