// Stand-in for Google Play Billing's BillingClient: a local store that answers unpaid; only a test's payNextPurchase() makes one purchase paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    /** What the clients were asked, in order. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** Products the store offers, by product id: those of stubs/store-products.json, and any a test adds. */
    public static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    static {
        try {
            JSONArray products = new JSONArray(Files.readString(Paths.get("stubs/store-products.json")));
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                catalog.put(p.getString("itemId"), new ProductDetails(p.getString("itemId"), p.getString("itemType"), p.getString("title"),
                        p.getString("description"), p.getLong("priceAmountInMicros"), p.getString("currencyCode"), p.getString("price")));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Purchases owned and not yet consumed. */
    public static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    private static boolean payNext, unanswered;

    /** Test hook: the next launched billing flow ends paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    /** Test hook: the next launched billing flow ends paid, but the app is gone before the store answers it. */
    public static void payNextPurchaseUnanswered() {
        payNext = true;
        unanswered = true;
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    private final PurchasesUpdatedListener listener;
    /**
     * No method here checks this state, so queries, flows, acknowledges and consumes succeed even
     * before startConnection or after endConnection, where Play Billing answers
     * SERVICE_DISCONNECTED.
     */
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(Builder builder) {
        listener = builder.listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableUserChoiceBilling(UserChoiceBillingListener listener) {
            return this;
        }

        public Builder enableBillingProgram(int billingProgram) {
            calls.add("enableBillingProgram " + billingProgram);
            return this;
        }

        /**
         * Play Billing's build() throws unless pending purchases were enabled and a listener was
         * set; this one builds either way, and the client then skips the purchase callbacks when
         * the listener is null.
         */
        public BillingClient build() {
            return new BillingClient(this);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        calls.add("startConnection");
        connectionState = ConnectionState.CONNECTED;
        // Play Billing reports setup finished later, on the main thread; here the state listener
        // runs before startConnection returns, and the other response listeners are likewise
        // called before their methods return.
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        calls.add("endConnection");
        connectionState = ConnectionState.CLOSED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            calls.add("queryProductDetails " + product.getProductId() + " " + product.getProductType());
            ProductDetails details = catalog.get(product.getProductId());
            if (details != null && details.getProductType().equals(product.getProductType())) {
                found.add(details);
            }
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        calls.add("queryPurchases " + params.getProductType());
        List<Purchase> found = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.productType.equals(params.getProductType())) {
                    found.add(purchase);
                }
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        calls.add("launchBillingFlow " + details.getProductId() + " account=" + params.getObfuscatedAccountId()
                + " profile=" + params.getObfuscatedProfileId());
        if (!payNext) {
            if (listener != null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Purchase not paid"), null);
            }
            return result(BillingResponseCode.OK, "");
        }
        payNext = false;
        Purchase purchase = new Purchase(details.getProductId(), details.getProductType(),
                "GPA." + UUID.randomUUID(), UUID.randomUUID().toString(),
                new AccountIdentifiers(params.getObfuscatedAccountId(), params.getObfuscatedProfileId()));
        owned.add(purchase);
        if (unanswered) {
            unanswered = false;
            return result(BillingResponseCode.OK, "");
        }
        if (listener != null) {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
        }
        return result(BillingResponseCode.OK, "");
    }

    private static Purchase ownedByToken(String token) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(token)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        calls.add("acknowledgePurchase " + params.getPurchaseToken());
        Purchase purchase = ownedByToken(params.getPurchaseToken());
        if (purchase == null) {
            responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"));
            return;
        }
        purchase.acknowledged = true;
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        calls.add("consume " + params.getPurchaseToken());
        Purchase purchase = ownedByToken(params.getPurchaseToken());
        if (purchase == null) {
            responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.getPurchaseToken());
            return;
        }
        owned.remove(purchase);
        responseListener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.getPurchaseToken());
    }

    public void isBillingProgramAvailableAsync(int billingProgram, BillingProgramAvailabilityListener availabilityListener) {
        calls.add("isBillingProgramAvailable " + billingProgram);
        availabilityListener.onBillingProgramAvailabilityResponse(
                result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "No billing programs in this store"), false);
    }

    public void createBillingProgramReportingDetailsAsync(BillingProgramReportingDetailsParams params,
                                                          BillingProgramReportingDetailsListener detailsListener) {
        calls.add("createBillingProgramReportingDetails " + params.getBillingProgram());
        detailsListener.onCreateBillingProgramReportingDetailsResponse(
                result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "No billing programs in this store"), null);
    }

    public void launchExternalLink(Activity activity, LaunchExternalLinkParams params, LaunchExternalLinkResponseListener linkListener) {
        calls.add("launchExternalLink " + params.getLinkUri());
        linkListener.onLaunchExternalLinkResponse(
                result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "No billing programs in this store"));
    }
}
