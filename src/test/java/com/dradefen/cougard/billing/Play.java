/*
 * Replaces the billing client inside the app's billing helper with an in-memory one, so tests can
 * script what the store answers. install swaps it in and connects at once, so the helper's setup
 * callback has already run when install returns. The helper's later queries, consumes and
 * acknowledgements are answered synchronously: they read held and write finished. A purchase made
 * in a flow reaches the helper only through complete, which calls its onPurchasesUpdated directly.
 * Every answer carries OK, and a product's type comes from its sku prefix.
 */
package com.dradefen.cougard.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dradefen.cougard.CougarDApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play as only a test can have it. Without {@link #install}, the app keeps the billing
 * library's own client, which finds no Play Store here and answers unpaid. Installed, this client
 * sells the products it is given (at EUR prices), holds the purchases the test puts in it, and
 * starts purchase flows that nothing completes but {@link #complete}, a test's own call.
 */
final class Play extends BillingClient {

    /**
     * Skus this Play will describe in querySkuDetailsAsync. An sku missing here gets no details,
     * but held purchases of it are still returned by queryPurchasesAsync.
     */
    private final List<String> sold = new ArrayList<>();
    /** Purchases Play holds for the user; the test adds them. */
    final List<Purchase> held = new ArrayList<>();
    /** Tokens the app consumed or acknowledged. */
    final List<String> finished = new ArrayList<>();
    /**
     * Number of launchBillingFlow calls, so a test can see that a purchase screen was asked for
     * even though no flow runs.
     */
    int flows;
    /**
     * Set by startConnection and cleared by endConnection. It backs both isReady and
     * getConnectionState, so the two always agree.
     */
    private boolean ready;

    /** Puts this Play in the app's billing helper, which connects as it does at the app's start. */
    static Play install(String... skus) throws ReflectiveOperationException {
        Play play = new Play();
        Collections.addAll(play.sold, skus);
        // Writes the helper's private billingClient field, so the app's own code talks to this
        // object from then on.
        Field client = BillingHelper.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(CougarDApp.getBillingHelper(), play);
        // Uses the helper as the state listener, the way the app connects. Because startConnection
        // answers synchronously, the helper sees setup finished before install returns.
        play.startConnection(CougarDApp.getBillingHelper());
        return play;
    }

    /** A purchase of the sku; state 0 is purchased, 4 pending. */
    static Purchase purchase(String sku, String token, int state, boolean autoRenewing, boolean acknowledged) throws JSONException {
        // Builds the purchase from JSON fields the billing library parses. The order id reuses the
        // token, so two purchases with different tokens also differ in order id.
        JSONObject json = new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.dradefen.cougard")
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", state)
                .put("purchaseToken", token).put("autoRenewing", autoRenewing).put("acknowledged", acknowledged);
        return new Purchase(json.toString(), "signature");
    }

    /**
     * A purchased (state 0), auto-renewing purchase that is not yet acknowledged: the shape of a
     * fresh subscription the app has never checked.
     */
    static Purchase purchase(String sku, String token) throws JSONException {
        return purchase(sku, token, 0, true, false);
    }

    /** Play ends a purchase flow: the purchase is paid, or the code says why not. */
    static void complete(int responseCode, Purchase purchase) {
        // Goes straight to the helper's purchase listener, as the library would at the end of a
        // flow. A null purchase becomes a null list, as for a flow that ended with nothing bought.
        CougarDApp.getBillingHelper().onPurchasesUpdated(result(responseCode),
                purchase == null ? null : Collections.singletonList(purchase));
    }

    static void complete(Purchase purchase) {
        complete(BillingResponseCode.OK, purchase);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static String type(String sku) {
        // For example, cougard_coins_100 is a one-time in-app product, while cougard_vip_1 and any
        // other sku count as a subscription.
        return sku.startsWith("cougard_coins_") ? SkuType.INAPP : SkuType.SUBS;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public int getConnectionState() {
        return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                // An sku is described only if this Play sells it and the query asks for its type,
                // so a subscription sku is left out of an INAPP query.
                if (sold.contains(sku) && type(sku).equals(params.getSkuType())) {
                    // Chosen by the sku's suffix. cougard_vip_1 gets 27990000 micros, shown as
                    // €27.99, because micros / 1000000 is 27 and ".99" is appended.
                    long micros = sku.endsWith("_1") ? 27990000 : sku.endsWith("_3") ? 59970000 : 89940000;
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", type(sku))
                            .put("price", "\u20ac" + micros / 1000000 + ".99").put("price_amount_micros", micros)
                            .put("price_currency_code", "EUR").put("introductoryPrice", "\u20ac19.99").toString()));
                }
            }
        } catch (JSONException e) {
            // The JSON here is built from fixed keys, so a JSONException is turned into an
            // unchecked failure of the test.
            throw new IllegalStateException(e);
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only counts. The purchase result waits until the test calls complete.
        flows++;
        return result(BillingResponseCode.OK);
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : held) {
            // Filters by the type of the purchase's first sku. An empty held list yields an OK
            // answer with an empty list.
            if (type(purchase.getSkus().get(0)).equals(skuType)) {
                found.add(purchase);
            }
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Consumed and acknowledged tokens go to the same list, so a test can check that a
        // purchase was finished either way.
        finished.add(params.getPurchaseToken());
        listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        finished.add(params.getPurchaseToken());
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Throws, so any call through this path fails the test instead of getting a made-up
        // answer.
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void endConnection() {
        ready = false;
    }
}
