/*
 * Sells VIP subscriptions and coin packs through the Google Play Billing client and leaves the
 * server to decide whether each purchase counts. The constructor connects at once. When setup
 * succeeds, the product details for both SKU lists are cached in skuDetailsMap and any work queued
 * by runWhenReady runs. purchase() launches the flow, and Google Play answers through
 * onPurchasesUpdated. handlePurchase passes each completed purchase to verifyPurchase, which posts
 * it to the server, applies the returned VIP status or coin balance to the profile and only then
 * acknowledges or consumes it. Outcomes of launched flows reach the UI as PurchaseDoneEvent,
 * except a user cancel, which posts nothing.
 */
package com.dradefen.cougard.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.dradefen.cougard.CallBack;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.event.ProfileChangedEvent;
import com.dradefen.cougard.event.PurchaseDoneEvent;
import com.dradefen.cougard.event.VipStatusChangeEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.tool.ProfileHelper;
import com.loopj.android.http.RequestParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing: VIP subscriptions and coin packs. A purchase counts only after the server
 * has verified it (me/android_purchase_verify); then it is acknowledged (subscription) or
 * consumed (coins), the profile is updated and a PurchaseDoneEvent is posted. New purchases
 * arrive only through onPurchasesUpdated.
 */
public class BillingHelper implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "BillingHelper";

    /**
     * Product ids queried as subscriptions; getSkuType also treats any purchased sku that is not
     * in INAPP_SKUS as a subscription.
     */
    private static final List<String> SUBS_SKUS = Arrays.asList(
            "cougard_vip_1", "cougard_vip_3", "cougard_vip_6", "cougard_vip_10off", "cougard_vip_20off");
    /**
     * Coin product ids; being in this list is the only thing that makes getSkuType treat a
     * purchase as consumable.
     */
    private static final List<String> INAPP_SKUS = Arrays.asList(
            "cougard_coins_200", "cougard_coins_500", "cougard_coins_2000", "cougard_coins_10000");

    /**
     * Outcome of a server verification: message is empty on success and a user-facing error text
     * otherwise.
     */
    private interface VerifyCallback {
        void onResult(boolean verified, String message);
    }

    private final Context context;
    private final BillingClient billingClient;
    /**
     * Query callbacks are re-posted through this handler so that their results are applied on the
     * main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by sku and filled by querySkuDetails for both types; lookups filter by type because
     * subscriptions and coins share this one map.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new LinkedHashMap<>();
    /**
     * Work waiting for the billing service connection.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Set by checkSubscriptionStatus to the first PURCHASED subscription or to null, and by
     * handlePurchase after a subscription is verified.
     */
    private Purchase activeSubscription;
    /**
     * Type of the last launched purchase flow, for results that carry no purchase.
     */
    private String purchasingSkuType = SkuType.SUBS;

    /**
     * Registers this object as the purchase listener, allows pending purchases and starts
     * connecting; onBillingSetupFinished runs later, not inside the constructor.
     */
    public BillingHelper(Context context) {
        this.context = context;
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        connect();
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        // On a failed setup the queued tasks are dropped, not kept; a later runWhenReady or
        // purchase call starts a new connection attempt.
        if (result.getResponseCode() != BillingResponseCode.OK) {
            Log.w(TAG, "Billing setup failed: " + result.getResponseCode() + " " + result.getDebugMessage());
            pendingTasks.clear();
            return;
        }
        querySkuDetails(SkuType.SUBS, SUBS_SKUS);
        querySkuDetails(SkuType.INAPP, INAPP_SKUS);
        // The queue is copied and cleared before any task runs, so a task that queues more work
        // does not change the list being iterated.
        List<Runnable> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing reconnects here; connect() runs again only on the next purchase or runWhenReady
        // call while the client is not ready.
        Log.w(TAG, "Billing service disconnected");
    }

    /**
     * Cached details of one product, or null when Google Play has not delivered them.
     */
    public SkuDetails getSkuDetails(String sku, String skuType) {
        SkuDetails details = skuDetailsMap.get(sku);
        // Also returns null when the sku is cached under the other type, for example asking for
        // cougard_coins_200 as "subs".
        return details != null && skuType.equals(details.getType()) ? details : null;
    }

    /**
     * Cached details of all products of the type ("subs" or "inapp"); empty until Google Play
     * has delivered them.
     */
    public List<SkuDetails> getSkuDetails(String skuType) {
        List<SkuDetails> list = new ArrayList<>();
        for (SkuDetails details : skuDetailsMap.values()) {
            if (skuType.equals(details.getType())) {
                list.add(details);
            }
        }
        return list;
    }

    /**
     * Launches the Google Play purchase flow. When it cannot start, a failed PurchaseDoneEvent is
     * posted at once.
     */
    public void purchase(BaseActivity activity, String productId, String skuType) {
        // Stored before any check so that a later error from onPurchasesUpdated that carries no
        // purchase is labelled with this type.
        purchasingSkuType = skuType;
        // A connection is started for the next attempt, but this attempt fails at once instead of
        // waiting for setup.
        if (!billingClient.isReady()) {
            connect();
            postResult(skuType, false, context.getString(R.string.billing_unavailable));
            return;
        }
        SkuDetails details = getSkuDetails(productId, skuType);
        if (details == null) {
            postResult(skuType, false, context.getString(R.string.billing_product_unavailable));
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        // A non-OK launch is reported here; an OK launch means the real outcome arrives later
        // through onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingResponseCode.OK) {
            postResult(skuType, false, getErrorMessage(result));
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        int code = result.getResponseCode();
        // Each purchase in the list is handled separately, so one update can post several
        // PurchaseDoneEvents.
        if (code == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (code != BillingResponseCode.USER_CANCELED) {
            postResult(purchasingSkuType, false, getErrorMessage(result));
        }
    }

    /**
     * Finishes coin purchases that were paid but never consumed, for example when the app ended
     * before the server was reached.
     */
    public void checkPurchase() {
        runWhenReady(() -> billingClient.queryPurchasesAsync(SkuType.INAPP, (result, purchases) ->
                mainHandler.post(() -> {
                    if (result.getResponseCode() != BillingResponseCode.OK) {
                        return;
                    }
                    for (Purchase purchase : purchases) {
                        // Only PURCHASED coin purchases are sent again, and pending ones are
                        // skipped. A confirmed purchase is consumed by finishPurchase, while the
                        // result here is only logged and no PurchaseDoneEvent is posted.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            verifyPurchase(purchase, SkuType.INAPP, (verified, message) ->
                                    Log.i(TAG, "Restore coins " + getSkuFromPurchase(purchase) + ": " + verified));
                        }
                    }
                })));
    }

    /**
     * Refreshes the active subscription. One that is not acknowledged yet, or that the profile
     * does not show as VIP, is verified by the server; the callback runs once it is verified.
     */
    public void checkSubscriptionStatus(CallBack callback) {
        runWhenReady(() -> billingClient.queryPurchasesAsync(SkuType.SUBS, (result, purchases) ->
                mainHandler.post(() -> {
                    if (result.getResponseCode() != BillingResponseCode.OK) {
                        return;
                    }
                    // Reset before the scan so that a subscription that is no longer returned
                    // clears the value from the previous check.
                    activeSubscription = null;
                    // Only the first PURCHASED subscription is kept; the break ignores any later
                    // ones.
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            activeSubscription = purchase;
                            break;
                        }
                    }
                    Purchase subscription = activeSubscription;
                    // The server is skipped when there is no subscription, or when Play has it
                    // acknowledged and the profile already shows VIP; an unacknowledged purchase
                    // is verified even for a VIP profile.
                    if (subscription == null || (subscription.isAcknowledged()
                            && UserInfoHolder.getInstance().getProfile().isVip())) {
                        return;
                    }
                    verifyPurchase(subscription, SkuType.SUBS, (verified, message) -> {
                        if (verified && callback != null) {
                            callback.process();
                        }
                    });
                })));
    }

    /**
     * The subscription found by the last check, or null.
     */
    public Purchase getActiveSubscription() {
        return activeSubscription;
    }

    public String getSkuFromPurchase(Purchase purchase) {
        // Only the first sku is used; a purchase with no skus gives null, which getSkuType then
        // treats as a subscription.
        List<String> skus = purchase.getSkus();
        return skus.isEmpty() ? null : skus.get(0);
    }

    private void handlePurchase(Purchase purchase) {
        // The type comes from the purchase's own sku, not from purchasingSkuType, so each purchase
        // in a batch is labelled by what it actually is.
        String skuType = getSkuType(purchase);
        // A pending payment is reported as not done, with the pending text, and is not sent to the
        // server.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            postResult(skuType, false, context.getString(R.string.billing_purchase_pending));
            return;
        }
        // Any other non-PURCHASED state is ignored and posts no event.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        verifyPurchase(purchase, skuType, (verified, message) -> {
            // VipStatusChangeEvent is posted only for a verified subscription; coins rely on the
            // profile update made during verification.
            if (verified && SkuType.SUBS.equals(skuType)) {
                activeSubscription = purchase;
                EventBus.getDefault().post(new VipStatusChangeEvent(true));
            }
            postResult(skuType, verified, message);
        });
    }

    /**
     * Sends the purchase to the server. Only a server answer carrying the new state counts: for
     * a subscription "vip_status" above 0, for coins the new "coins" balance. After that the
     * profile is updated and the purchase acknowledged or consumed.
     */
    private void verifyPurchase(Purchase purchase, String skuType, VerifyCallback callback) {
        // The request carries the session id, the Play purchase token, the first sku and the type
        // "subs" or "inapp".
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("purchase_token", purchase.getPurchaseToken());
        params.put("sku", getSkuFromPurchase(purchase));
        params.put("type", skuType);
        NetworkService.getInstance().submitRequest(NetworkService.USER_VERIFY_RECEIPT, params,
                new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Even a successful HTTP answer fails when the expected field is missing,
                        // and then the purchase is neither acknowledged nor consumed.
                        if (!applyVerifiedPurchase(skuType, response)) {
                            callback.onResult(false, context.getString(R.string.billing_verify_failed));
                            return;
                        }
                        // Acknowledging or consuming happens only after the profile update, so an
                        // unconfirmed purchase stays open in Google Play and checkPurchase or
                        // checkSubscriptionStatus can retry it.
                        finishPurchase(purchase, skuType);
                        callback.onResult(true, "");
                    }

                    @Override
                    public void onFail(JSONObject response) {
                        // The server's error message is preferred; a null response or an empty
                        // message falls back to the generic verify-failed text.
                        String message = response == null ? "" : response.optString(NetworkService.ERROR_MSG);
                        callback.onResult(false, message.isEmpty()
                                ? context.getString(R.string.billing_verify_failed) : message);
                    }

                    @Override
                    public void onCancel() {
                        callback.onResult(false, context.getString(R.string.billing_verify_failed));
                    }
                });
    }

    private boolean applyVerifiedPurchase(String skuType, JSONObject response) {
        Profile profile = UserInfoHolder.getInstance().getProfile();
        if (SkuType.SUBS.equals(skuType)) {
            // A missing vip_status or a value of 0 or below means the server did not grant VIP.
            int vipStatus = response.optInt("vip_status", 0);
            if (vipStatus <= 0) {
                return false;
            }
            profile.setVipStatus(vipStatus);
            // Also written to the stored "profile" preferences so that they agree with the
            // in-memory profile.
            CougarDApp.getSharedPreferenceUtils().updatePreference("profile", "vip_status", vipStatus);
            EventBus.getDefault().post(new ProfileChangedEvent());
            return true;
        }
        // Without a coins field verification fails; when the field is present it holds the new
        // total balance, not the amount bought.
        if (!response.has("coins")) {
            return false;
        }
        // changeCoins takes a difference: with a profile at 150 and a server answer of 650, +500
        // is applied.
        ProfileHelper.changeCoins(response.optInt("coins") - profile.getCoins());
        return true;
    }

    private void finishPurchase(Purchase purchase, String skuType) {
        // Coins are consumed so that the same pack can be bought again; a subscription is only
        // acknowledged, and only if it was not acknowledged already.
        if (SkuType.INAPP.equals(skuType)) {
            ConsumeParams params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(params, (result, token) ->
                    Log.i(TAG, "Consume " + token + ": " + result.getResponseCode()));
        } else if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(params, result ->
                    Log.i(TAG, "Acknowledge " + purchase.getOrderId() + ": " + result.getResponseCode()));
        }
    }

    private void querySkuDetails(String skuType, List<String> skus) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, (result, detailsList) -> mainHandler.post(() -> {
            // On failure the map keeps what it had, so these products stay unavailable until a
            // later setup queries them successfully.
            if (result.getResponseCode() != BillingResponseCode.OK || detailsList == null) {
                Log.w(TAG, "Query " + skuType + " details failed: " + result.getResponseCode());
                return;
            }
            for (SkuDetails details : detailsList) {
                // Entries are stored by sku, so a repeated setup overwrites earlier details
                // instead of adding duplicates.
                skuDetailsMap.put(details.getSku(), details);
            }
        }));
    }

    private void connect() {
        // Only a DISCONNECTED client is started; a connecting or connected one is left alone, so
        // repeated calls do not start parallel connections.
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            billingClient.startConnection(this);
        }
    }

    private void runWhenReady(Runnable task) {
        // Runs the task at once when the client is ready; otherwise it waits for
        // onBillingSetupFinished, which drops it if setup fails.
        if (billingClient.isReady()) {
            task.run();
        } else {
            pendingTasks.add(task);
            connect();
        }
    }

    private String getSkuType(Purchase purchase) {
        // Any sku that is not a known coin pack, including a null sku, is treated as a
        // subscription.
        return INAPP_SKUS.contains(getSkuFromPurchase(purchase)) ? SkuType.INAPP : SkuType.SUBS;
    }

    private String getErrorMessage(BillingResult result) {
        // The four connection-type codes share the unavailable text and ITEM_ALREADY_OWNED has its
        // own text; every other code gets the generic failure text.
        switch (result.getResponseCode()) {
            case BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.SERVICE_TIMEOUT:
            case BillingResponseCode.BILLING_UNAVAILABLE:
                return context.getString(R.string.billing_unavailable);
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return context.getString(R.string.billing_already_owned);
            default:
                return context.getString(R.string.billing_purchase_failed);
        }
    }

    private void postResult(String skuType, boolean isSuccess, String message) {
        EventBus.getDefault().post(new PurchaseDoneEvent(skuType, isSuccess, message));
    }
}
