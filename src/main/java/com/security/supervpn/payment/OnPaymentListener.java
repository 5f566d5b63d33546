/*
 * Callbacks through which a billing flow reports setup, inventory query, purchase, consumption and
 * message events to its listener.
 */
package com.security.supervpn.payment;

import com.security.supervpn.util.Purchase;

public interface OnPaymentListener {

    void onPaymentSetupCompleted();

    void onPaymentSetupFailed(String message);

    void onPaymentQueryCompleted();

    void onPaymentSuccess(Purchase purchase);

    void onPaymentConsumeSuccess(Purchase purchase);

    void onPaymentMessage(String message);
}
