package com.aldatia.niceplayfivestarrate;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Measures the screen and gives the rating dialog's sizes in pixels for a landscape screen: the
 * dialog, its title bar, the banner picture, the submit and cancel buttons and the text box.
 */
public class AldaTiaDialogCounter_LandScape {
    private static final String TAG = "NPFiveStarRate";
    protected int dialogWidth = -1;
    protected int dialogHeight = -1;
    private int titleBar_Width = -1;
    private int titleBar_Height = -1;
    private int bannerPic_Width = -1;
    private int bannerPic_Height = -1;
    private int submitBtn_Width = -1;
    private int submitBtn_Height = -1;
    private int cancelBtn_Width = -1;
    private int cancelBtn_Height = -1;
    private int edittext_Width = -1;
    private int edittext_Height = -1;

    /**
     * 0 when the sizes were counted, -1 when the screen could not be measured.
     */
    public int StartCount(Activity activity) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
            int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
            if (shortSide <= 0)
                return -1;
            countDialogSize(longSide, shortSide);
            titleBar_Width = dialogWidth;
            titleBar_Height = dialogHeight / 8;
            bannerPic_Width = dialogWidth;
            bannerPic_Height = dialogHeight * 6 / 10;
            cancelBtn_Width = titleBar_Height * 6 / 10;
            cancelBtn_Height = cancelBtn_Width;
            submitBtn_Width = dialogWidth / 4;
            submitBtn_Height = titleBar_Height * 8 / 10;
            edittext_Width = dialogWidth * 8 / 10;
            edittext_Height = bannerPic_Height / 2;
            return 0;
        } catch (Exception e) {
            Log.d(TAG, "StartCount Exception : " + e.toString());
            return -1;
        }
    }

    /** Landscape: 80% of the short side high, 1.6 times as wide, at most 90% of the long side. */
    protected void countDialogSize(int longSide, int shortSide) {
        dialogHeight = shortSide * 8 / 10;
        dialogWidth = Math.min(dialogHeight * 16 / 10, longSide * 9 / 10);
    }

    public int getDialogWidth() { return dialogWidth; }
    public int getDialogHeight() { return dialogHeight; }
    public int getTitleBar_Width() { return titleBar_Width; }
    public int getTitleBar_Height() { return titleBar_Height; }
    public int getBannerPic_Width() { return bannerPic_Width; }
    public int getBannerPic_Height() { return bannerPic_Height; }
    public int getSubmitBtn_Width() { return submitBtn_Width; }
    public int getSubmitBtn_Height() { return submitBtn_Height; }
    public int getCancelBtn_Width() { return cancelBtn_Width; }
    public int getCancelBtn_Height() { return cancelBtn_Height; }
    public int getEdittext_Width() { return edittext_Width; }
    public int getEdittext_Height() { return edittext_Height; }
}
