/*
 * Stand-in for the Play Store in-app billing service (com.android.vending.billing), which cannot be
 * reached here. It is the store as the app sees it: it answers SKU details for any SKU it is asked
 * about (a title made from the SKU id and a fixed price), answers purchases through the replaceable
 * hook below, and consumes any purchase token.
 *
 * Purchase hook: InAppBilling.store decides whether a purchase is paid. The default, UNPAID, answers
 * RESULT_USER_CANCELED (the user cancelled / did not pay). A test installs a paid store with
 *     InAppBilling.store = new InAppBilling.Store() {
 *         public int purchase(String sku, String itemType) { return InAppBilling.RESULT_OK; }
 *     };
 * and puts back InAppBilling.UNPAID afterwards. When the hook answers RESULT_OK, buy() writes the
 * purchase JSON itself.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class InAppBilling {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** Keys of the Bundle that buy() returns. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** Decides the outcome of one purchase; returns a RESULT_ code. */
    public interface Store {
        int purchase(String sku, String itemType);
    }

    /** The default store: nobody pays. */
    public static final Store UNPAID = new Store() {
        @Override
        public int purchase(String sku, String itemType) {
            return RESULT_USER_CANCELED;
        }
    };

    public static Store store = UNPAID;

    private InAppBilling() {
    }

    /** Billing is always available in the stand-in. */
    public static int isBillingSupported() {
        return RESULT_OK;
    }

    /**
     * One JSON object per SKU asked for: productId, type, title (from the SKU id, e.g.
     * "com.x.consume_1_month" -> "Consume 1 month") and price.
     */
    public static ArrayList<String> getSkuDetails(String itemType, List<String> skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            String name = sku.substring(sku.lastIndexOf('.') + 1).replace('_', ' ');
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("productId", sku);
            detail.put("type", itemType);
            detail.put("title", Character.toUpperCase(name.charAt(0)) + name.substring(1));
            detail.put("price", "$2.99");
            details.add(new JSONObject(detail).toString());
        }
        return details;
    }

    /**
     * Asks the store hook; RESPONSE_CODE holds its answer and, when it is RESULT_OK,
     * INAPP_PURCHASE_DATA the purchase JSON.
     */
    public static Bundle buy(String packageName, String sku, String itemType, String developerPayload) {
        Bundle result = new Bundle();
        int response = store.purchase(sku, itemType);
        result.putInt(RESPONSE_CODE, response);
        if (response == RESULT_OK) {
            long now = System.currentTimeMillis();
            Map<String, Object> purchase = new LinkedHashMap<>();
            purchase.put("orderId", "GPA." + now);
            purchase.put("packageName", packageName);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", now);
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", developerPayload);
            purchase.put("purchaseToken", UUID.randomUUID().toString());
            result.putString(INAPP_PURCHASE_DATA, new JSONObject(purchase).toString());
        }
        return result;
    }

    /** Consumes the purchase with this token, so its item can be bought again. */
    public static int consumePurchase(String purchaseToken) {
        return RESULT_OK;
    }
}
