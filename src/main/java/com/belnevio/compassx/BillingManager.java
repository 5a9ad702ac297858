/*
 * Wraps the Play Billing client for the app's single in-app product. The constructor builds the
 * client, with this object as the purchase listener, and starts connecting. Once setup reports OK,
 * checkItems asks for the product's details and passes them to the BillingManagerListener. The
 * caller then gives a chosen SkuDetails back to purchaseItem to open the purchase screen. The
 * outcome arrives in onPurchasesUpdated, which acknowledges a completed purchase and reports
 * success, reports a restore when the item is already owned, and shows a toast for any other
 * result.
 */
package com.belnevio.compassx;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private final BillingClient mBillingClient;
    private BillingManagerListener billingManagerListener;
    private final Activity mActivity;
    private static final String SKU = "com.belnevio.compassx.no.ads";
    private static final String TAG = "BillingManager";

    public BillingManager(Activity activity, BillingManagerListener bml) {
        mActivity = activity;
        billingManagerListener = bml;

        // setListener(this) routes every purchase-flow result to onPurchasesUpdated, and
        // enablePendingPurchases lets purchases arrive in a not-yet-paid state, which
        // onPurchasesUpdated only logs.
        mBillingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Connection is asynchronous, so the product query is sent only from the OK branch below.
        // A failed setup or a later disconnect is only logged, with no reconnect attempt, so the
        // listener may never get onItemsAvailable.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "onBillingSetupFinished() response: " + billingResult.getResponseCode());
                    checkItems();
                } else {
                    Log.w(TAG, "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "onBillingServiceDisconnected()");
            }
        });
    }

    /**
     * Builds a one-entry list holding SKU and queries it as an INAPP product. A non-OK response or
     * a null list returns silently, so the listener hears nothing in that case.
     */
    private void checkItems() {
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                        return;
                    }
                    if (billingManagerListener != null) {
                        billingManagerListener.onItemsAvailable(skuDetailsList);
                    }
                });
    }

    private void consumePurchase(ConsumeParams consumeParams) {
        // The listener logs the whole BillingResult object rather than only its code.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> Log.w(TAG, "onConsumeResponse() response code: " + billingResult);

        mBillingClient.consumeAsync(consumeParams, listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated() response: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            if (!purchases.isEmpty()) {
                if (billingManagerListener != null) {
                    Purchase purchase = purchases.get(0);
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult12 -> {

                        });

                        billingManagerListener.onPurchaseSucceed(purchase);
                    } else {
                        Log.i(TAG, "onPurchasesUpdated() purchase state: " + purchase.getPurchaseState());
                    }
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingManagerListener.onPurchaseRestored();
        } else {
            // Every other outcome lands here, including a user cancel and an OK response with a
            // null purchase list.
            Toast.makeText(mActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects SkuDetails taken from onItemsAvailable, so it only makes sense after the connection
     * and query have succeeded. The result comes back through onPurchasesUpdated, not from this
     * call.
     */
    public void purchaseItem(SkuDetails skuDetails) {
        // Obtain purchase params.
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // Launch billing flow using billing client.
        mBillingClient.launchBillingFlow(mActivity, params);
    }

    /**
     * Callbacks the owning screen implements to receive product details, a new purchase, or a
     * restored one.
     */
    public interface BillingManagerListener {
        void onItemsAvailable(List<SkuDetails> skuDetails);
        void onPurchaseSucceed(Purchase purchase);
        void onPurchaseRestored();
    }
}
