/*
 * The game's main activity, which the permission screen starts. Once the parent activity is
 * created, it passes a new platform SDK instance and itself to the shared platform helper.
 */
package com.obvifen.x3dgame;

import android.content.Context;
import android.os.Bundle;

import com.obvifen.platform.PlatformSdk;
import com.obvifen.x3dgame.lib.PlatformHelper;

public class MainActivity extends X3DGameActivity  {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the activity is fully set up before it is passed on.
        init();
    }

    private void init(){
        PlatformHelper.init(new PlatformSdk(this), this );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
