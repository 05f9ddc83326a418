// Stand-in for the Google Play in-app billing helper's purchase: the purchase JSON and its signature.
package com.belrorix.voxox.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String originalJson;
    private final String signature;
    private final String sku;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.sku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return sku;
    }

    public String getSignature() {
        return signature;
    }
}
