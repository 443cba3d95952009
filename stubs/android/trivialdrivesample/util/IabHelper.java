/*
 * Stand-in for Google Play in-app billing (the billing helper the app was built on). No store is
 * reached. Set-up succeeds only when the store package com.android.vending is installed. A purchase
 * opens a purchase screen (an activity started for result) and, when it answers, comes out unpaid
 * unless a test has called setPaid(true). A paid purchase, or one put there by own(sku), stays owned
 * until consumed; buying an owned one answers BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED.
 * failConsumption(true) makes consumption fail, as it does when the store can't be reached.
 */
package android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ACTION_PURCHASE = "android.trivialdrivesample.util.PURCHASE";

    private static final Map<String, Purchase> owned = new ConcurrentHashMap<String, Purchase>();
    private static volatile boolean paid;
    private static volatile boolean consumptionFails;

    private final Context context;
    private int requestCode = -1;
    private String sku;
    private String payload;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The key is ignored here; the real helper keeps it to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    /** For a test's own call only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** For a test's own call only. */
    public static void own(String sku) {
        owned.put(sku, new Purchase(sku, ""));
    }

    /** For a test's own call only. */
    public static void failConsumption(boolean fails) {
        consumptionFails = fails;
    }

    /**
     * Empty in this stub; the real helper turns its debug logging on or off.
     */
    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        } catch (PackageManager.NameNotFoundException e) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."),
                new Inventory(new HashMap<String, Purchase>(owned)));
    }

    public void launchPurchaseFlow(final Activity act, String sku, String itemType, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase ownedPurchase = owned.get(sku);
        if (ownedPurchase != null) {
            // The real helper reports this error with a null purchase; this stub hands back the
            // owned one.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned."), ownedPurchase);
            return;
        }
        this.sku = sku;
        this.payload = extraData;
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        final Intent screen = new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("payload", extraData);
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                act.startActivityForResult(screen, requestCode);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode == Activity.RESULT_OK && paid) {
            Purchase purchase = new Purchase(sku, payload);
            owned.put(sku, purchase);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else {
            // Any unpaid answer gives 1 here; the real helper reports a cancelled screen as -1005.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        // Calls back at once on the caller's thread; the real helper consumes on a worker thread
        // and posts the result back.
        if (consumptionFails) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE, "Store unreachable."));
            return;
        }
        owned.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku()));
    }

    public void dispose() {
        purchaseListener = null;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
