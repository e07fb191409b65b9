/*
 * Reads a store listing's product id, title, description and price from the service's JSON.
 * optString yields an empty string for any absent key, so the getters never return null.
 */
package com.zentetec.android.zentetec.util.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing in the store, read from the JSON the billing service returns.
 */
public class SkuDetails {
    String mSku;
    String mTitle;
    String mDescription;
    String mPrice;

    /**
     * Throws only when the text is not a JSON object; Inventory keys each listing by mSku.
     */
    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mPrice = o.optString("price");
    }

    public String getSku() { return mSku; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    public String getPrice() { return mPrice; }
}
