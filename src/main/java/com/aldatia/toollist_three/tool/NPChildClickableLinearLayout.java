package com.aldatia.toollist_three.tool;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that can keep touches from its children: with setChildClickable(false) it takes
 * every touch itself, so no child gets a click.
 */
public class NPChildClickableLinearLayout extends LinearLayout {
    private boolean childClickable = true;

    public NPChildClickableLinearLayout(Context context) {
        super(context);
    }

    public void setChildClickable(boolean clickable) {
        childClickable = clickable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !childClickable;
    }
}
