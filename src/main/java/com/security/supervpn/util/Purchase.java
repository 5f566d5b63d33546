package com.security.supervpn.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it. The original JSON is kept as it came, because the server
 * checks the purchase from it.
 */
public class Purchase {
    String mItemType;
    String mOrderId;
    String mPackageName;
    String mSku;
    long mPurchaseTime;
    int mPurchaseState;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    /**
     * Parses the store's purchase JSON (orderId, packageName, productId, purchaseTime,
     * purchaseState, developerPayload, purchaseToken).
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    /** Item type of the purchase: the store's "inapp" (consumable) or "subs" (subscription). */
    public String getItemType() { return mItemType; }
    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
}
