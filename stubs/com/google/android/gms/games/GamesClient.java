// Stand-in for Play Games' GamesClient: keeps where popups would be shown.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    private int gravity;
    private View popupView;

    public void setGravityForPopups(int gravity) {
        this.gravity = gravity;
    }

    public void setViewForPopups(View view) {
        popupView = view;
    }
}
