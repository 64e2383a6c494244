package com.aldatia.auth.util;

import android.os.Bundle;

/**
 * Size of the SDK's full-screen banners (maintenance, VIP): nine tenths of each screen side, in
 * pixels, under "bannerlongside" and "bannershortside".
 */
public class NPResolutionCounter {

    public static Bundle countbannerratio(String type, int longSide, int shortSide) {
        Bundle bundle = new Bundle();
        bundle.putInt("bannerlongside", longSide * 9 / 10);
        bundle.putInt("bannershortside", shortSide * 9 / 10);
        return bundle;
    }
}
