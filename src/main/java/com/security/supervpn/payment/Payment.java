/*
 * Holds the in-app product ids: six consumable one- and three-month items, including sale20 and
 * sale50 variants, and one monthly subscription, grouped into lists by purchase type.
 */
package com.security.supervpn.payment;

import java.util.Arrays;
import java.util.List;

/**
 * Store all information to payment
 */
class Payment {
    // Fixed item to consume
    static final String SKU_CONSUME_3MONTH = "com.security.supervpn.consume_3_month";
    static final String SKU_CONSUME_1MONTH = "com.security.supervpn.consume_1_month";
    static final String SKU_CONSUME_1MONTH_SALE20 = "com.security.supervpn.consume_1_month_sale20";
    static final String SKU_CONSUME_3MONTH_SALE20 = "com.security.supervpn.consume_3_month_sale20";
    static final String SKU_CONSUME_1MONTH_SALE50 = "com.security.supervpn.consume_1_month_sale50";
    static final String SKU_CONSUME_3MONTH_SALE50 = "com.security.supervpn.consume_3_month_sale50";
    // Fixed item to subscription
    static final String SKU_SUBSCRIBE_MONTHLY = "com.security.supervpn.subscribe_monthly";

    /**
     * These match the endings of the sale ids, e.g. SKU_CONSUME_1MONTH_SALE50 ends with
     * POSTFIX_SALE50.
     */
    public static final String POSTFIX_SALE50 = "sale50";
    public static final String POSTFIX_SALE20 = "sale20";

    static final List<String> LIST_SUBSCRIPTION_SKUS = Arrays.asList(SKU_SUBSCRIBE_MONTHLY);
    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException; a consumable id not written here is not part of this list.
     */
    static final List<String> LIST_CONSUME_SKUS = Arrays.asList(SKU_CONSUME_1MONTH, SKU_CONSUME_1MONTH_SALE20
            , SKU_CONSUME_1MONTH_SALE50, SKU_CONSUME_3MONTH
            , SKU_CONSUME_3MONTH_SALE20, SKU_CONSUME_3MONTH_SALE50);
}
