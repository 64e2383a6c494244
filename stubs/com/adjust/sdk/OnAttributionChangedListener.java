// Stand-in for the Adjust attribution SDK's attribution callback.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
