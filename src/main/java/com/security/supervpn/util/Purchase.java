package com.security.supervpn.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it. The original JSON is kept as it came, because the server
 * checks the purchase from it.
 */
public class Purchase {
    String mItemType;
    String mToken;
    String mOriginalJson;

    /**
     * Reads the purchase token from the store's purchase JSON.
     */
    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mToken = new JSONObject(mOriginalJson).getString("purchaseToken");
    }

    /** Item type of the purchase: the store's "inapp" (consumable) or "subs" (subscription). */
    public String getItemType() { return mItemType; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
}
