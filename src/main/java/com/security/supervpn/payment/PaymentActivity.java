/*
 * Runs store billing and code entry through the BaseActivity user data request, which supplies
 * userManager, messageUpdateApp and requestUserData. On create it checks billing support, queries
 * subscription and then one-off SKUs, and draws one button per SKU. A successful buy is kept in
 * pendingPurchase and its original JSON is sent with requestUserData. When that request completes,
 * a pending purchase is consumed (subscriptions skip the store call); with no pending purchase,
 * the outcome of an entered code is shown. Every outcome ends as text in statusView.
 */
package com.security.supervpn.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.core.BaseActivity;
import com.security.supervpn.util.IabResult;
import com.security.supervpn.util.Purchase;

import de.blinkt.openvpn.core.VPNApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP screen: lists the VIP plans from the store and buys them, and sends codes (promotion or a
 * friend's invite code) with the user data request. The action show_dialog_enter_code opens the
 * code dialog at once, prefilled with the tag_sale_code extra.
 */
public class PaymentActivity extends BaseActivity implements OnPaymentListener {
    /**
     * Intent action that makes onCreate open the code dialog at once.
     */
    private static final String ACTION_SHOW_DIALOG_ENTER_CODE = "show_dialog_enter_code";
    private static final String EXTRA_SALE_CODE = "tag_sale_code";

    private LinearLayout planList;
    private TextView statusView;
    /** The SKU details the store answered, in the order the plans are listed. */
    private List<JSONObject> skuDetails = new ArrayList<>();
    /** A paid purchase sent to the server; it is consumed once the server has taken it. */
    private Purchase pendingPurchase;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTracker.trackerScreen(this);
        setContentView(R.layout.activity_payment);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.payment_title);

        planList = (LinearLayout) findViewById(R.id.payment_plans);
        statusView = (TextView) findViewById(R.id.payment_status);
        findViewById(R.id.payment_enter_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogEnterCode(null);
            }
        });

        // Setup, SKU query and button drawing are direct calls and finish before the code dialog
        // below can open on top.
        setupBilling();

        if (ACTION_SHOW_DIALOG_ENTER_CODE.equals(getIntent().getAction())) {
            // A missing extra gives null, which leaves the field empty, just as the Enter code
            // button does.
            showDialogEnterCode(getIntent().getStringExtra(EXTRA_SALE_CODE));
        }
    }

    private void setupBilling() {
        IabResult result = new IabResult(InAppBilling.isBillingSupported(), getString(R.string.payment_setup_failed));
        if (result.isSuccess()) {
            onPaymentSetupCompleted();
        } else {
            onPaymentSetupFailed(result.getMessage());
        }
    }

    /** Asks the store for the subscription plan, then the one-off plans. */
    private void querySkuDetails() {
        // Cleared so a repeated query does not list plans twice.
        skuDetails.clear();
        // Subscriptions are added first, so the subscription plan appears above the one-off plans.
        addSkuDetails(InAppBilling.getSkuDetails(InAppBilling.ITEM_TYPE_SUBS, Payment.LIST_SUBSCRIPTION_SKUS));
        addSkuDetails(InAppBilling.getSkuDetails(InAppBilling.ITEM_TYPE_INAPP, Payment.LIST_CONSUME_SKUS));
        onPaymentQueryCompleted();
    }

    private void addSkuDetails(List<String> details) {
        for (String detail : details) {
            try {
                // A detail that fails to parse is logged and skipped; the other plans still get
                // buttons.
                skuDetails.add(new JSONObject(detail));
            } catch (JSONException e) {
                AppTracker.error(this, e);
            }
        }
    }

    private void buy(String sku, String itemType) {
        Bundle answer = InAppBilling.buy(getPackageName(), sku, itemType, VPNApplication.getUUID());
        // The response code is checked before any purchase data is read; on failure no request is
        // sent.
        IabResult result = new IabResult(answer.getInt(InAppBilling.RESPONSE_CODE), getString(R.string.payment_not_completed));
        if (result.isFailure()) {
            onPaymentMessage(result.getMessage());
            return;
        }
        try {
            // If the purchase data cannot be parsed, it is logged and reported as not completed,
            // and nothing is sent or consumed.
            onPaymentSuccess(new Purchase(itemType, answer.getString(InAppBilling.INAPP_PURCHASE_DATA)));
        } catch (JSONException e) {
            AppTracker.error(this, e);
            onPaymentMessage(result.getMessage());
        }
    }

    /** Subscriptions stay owned; only the one-off plans are consumed, so they can be bought again. */
    private void consume(Purchase purchase) {
        if (InAppBilling.ITEM_TYPE_SUBS.equals(purchase.getItemType())) {
            onPaymentConsumeSuccess(purchase);
            return;
        }
        // A failed consume leaves the purchase owned and only shows the message.
        IabResult result = new IabResult(InAppBilling.consumePurchase(purchase.getToken()), getString(R.string.payment_consume_failed));
        if (result.isSuccess()) {
            onPaymentConsumeSuccess(purchase);
        } else {
            onPaymentMessage(result.getMessage());
        }
    }

    /** The code dialog; Send with a code sends it with the user data request. */
    private void showDialogEnterCode(@Nullable String code) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_enter_code, null);
        final EditText codeText = (EditText) view.findViewById(R.id.dialog_enter_code_text);
        codeText.setText(code);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.payment_enter_code)
                .setView(view)
                .create();
        view.findViewById(R.id.dialog_enter_code_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = codeText.getText().toString().trim();
                // The error is shown on the field and the dialog stays open for another try.
                if (text.isEmpty()) {
                    codeText.setError(getString(R.string.payment_code_empty));
                    return;
                }
                // Dismissed before sending; the answer arrives later in onFetchUserDataCompleted
                // or onFetchUserDataFailed and is written to statusView.
                dialog.dismiss();
                statusView.setText(R.string.payment_sending);
                // No purchase JSON is sent, only the code, so the completion handler sees no
                // pendingPurchase and takes the code branch.
                requestUserData(userManager.getUserIdToken(), null, text);
            }
        });
        view.findViewById(R.id.dialog_enter_code_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onPaymentSetupCompleted() {
        querySkuDetails();
    }

    @Override
    public void onPaymentSetupFailed(String message) {
        statusView.setText(message);
    }

    /** One button per plan, showing its title and price. */
    @Override
    public void onPaymentQueryCompleted() {
        // Emptied first so a repeated query replaces the buttons instead of adding to them.
        planList.removeAllViews();
        for (JSONObject detail : skuDetails) {
            // optString yields "" for a missing key, so such a detail still gets a button with an
            // empty SKU or title.
            final String sku = detail.optString("productId");
            // This store type goes to buy and into the Purchase, and consume later compares it
            // with ITEM_TYPE_SUBS.
            final String itemType = detail.optString("type");
            Button button = new Button(this);
            button.setAllCaps(false);
            button.setText(getString(R.string.payment_plan, detail.optString("title"), detail.optString("price")));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy(sku, itemType);
                }
            });
            planList.addView(button);
        }
    }

    /** The server checks the purchase and grants VIP with the user data request. */
    @Override
    public void onPaymentSuccess(Purchase purchase) {
        // Stored before the request so that onFetchUserDataCompleted can tell a purchase answer
        // from a code answer.
        pendingPurchase = purchase;
        statusView.setText(R.string.payment_sending);
        requestUserData(userManager.getUserIdToken(), purchase.getOriginalJson(), null);
    }

    @Override
    public void onPaymentConsumeSuccess(Purchase purchase) {
        statusView.setText(R.string.payment_vip_now);
    }

    @Override
    public void onPaymentMessage(String message) {
        statusView.setText(message);
    }

    /** After a purchase the purchase is consumed; after a code the server's message is shown. */
    @Override
    public void onFetchUserDataCompleted() {
        // The field is cleared before consume, so each purchase is consumed at most once and a
        // later code answer takes the code branch.
        if (pendingPurchase != null) {
            Purchase purchase = pendingPurchase;
            pendingPurchase = null;
            consume(purchase);
        } else if (TextUtils.isEmpty(messageUpdateApp)) {
            statusView.setText(R.string.payment_code_accepted);
        } else {
            statusView.setText(messageUpdateApp);
        }
    }

    @Override
    public void onFetchUserDataFailed(String msg) {
        // Cleared on failure, so the purchase is not consumed, and the next completion is treated
        // as a code answer.
        pendingPurchase = null;
        statusView.setText(msg);
    }

    /**
     * The sign-in and user data callbacks below only log; this screen shows nothing for them.
     */
    @Override
    public void googleSignInCompleted(String idToken) {
        AppTracker.log(this, "googleSignInCompleted");
    }

    @Override
    public void onAuthenticationFail(String msg) {
        AppTracker.log(this, "onAuthenticationFail " + msg);
    }

    @Override
    public void onUserDataCleared() {
        AppTracker.log(this, "onUserDataCleared");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
