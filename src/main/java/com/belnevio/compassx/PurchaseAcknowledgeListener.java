package com.belnevio.compassx;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

/**
 * Stateless singleton, so one shared instance can serve every acknowledge request; the private
 * constructor keeps INSTANCE the only one.
 */
public final class PurchaseAcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public static final PurchaseAcknowledgeListener INSTANCE = new PurchaseAcknowledgeListener();

    private PurchaseAcknowledgeListener() {
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Forwards the billing result unchanged to BillingManager.
        BillingManager._lambda$onPurchasesUpdated$1(billingResult);
    }
}
