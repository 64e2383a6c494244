// Stand-in for the Google Play billing client's details of one SKU.
package com.aldatia.util;

public class SkuDetails {
    private final String itemType;

    public SkuDetails(String itemType) {
        this.itemType = itemType;
    }

    public String getType() {
        return itemType;
    }
}
