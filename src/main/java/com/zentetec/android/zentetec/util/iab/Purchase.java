package com.zentetec.android.zentetec.util.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned product, read from the purchase data JSON the billing service returns.
 */
public class Purchase {
    String mSku;

    public Purchase(String json) throws JSONException {
        mSku = new JSONObject(json).optString("productId");
    }

    public String getSku() { return mSku; }
}
