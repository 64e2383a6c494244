// Stand-in for the Google Play billing client's purchase record, read from its original JSON.
package com.aldatia.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        // Only orderId, productId and developerPayload are read, while the billing sample's
        // Purchase also reads token, purchase time and state.
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.developerPayload = json.optString("developerPayload");
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getItemType() { return itemType; }
    public String getOrderId() { return orderId; }
    public String getSku() { return sku; }
    public String getDeveloperPayload() { return developerPayload; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }

    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
