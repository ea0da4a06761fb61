// Stand-in for the tester app's store: start-up data, a product catalogue (stubs/store-products.json, and any a test adds)
// and owned purchases.
// It answers unpaid (the purchase screen cancels) unless setPaid(true) is called.
package com.solsalor.fdktester;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.solsalor.billing.BillingServiceStub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TesterStore extends BillingServiceStub {

    private static final Map<String, JSONObject> PRODUCTS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> OWNED = new ConcurrentHashMap<>();
    private static volatile boolean paid = false;

    static {
        try {
            JSONArray products = new JSONArray(Files.readString(Paths.get("stubs/store-products.json")));
            for (int i = 0; i < products.length(); i++) {
                PRODUCTS.put(products.getJSONObject(i).getString("itemId"), products.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void addProduct(String itemId, String title, long priceAmountInMicros, String currencyCode) {
        try {
            PRODUCTS.put(itemId, new JSONObject()
                    .put("itemId", itemId)
                    .put("itemType", "inapp")
                    .put("price", String.format(java.util.Locale.US, "%.2f %s", priceAmountInMicros / 1e6, currencyCode))
                    .put("title", title)
                    .put("description", title)
                    .put("priceAmountInMicros", priceAmountInMicros)
                    .put("currencyCode", currencyCode));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What the purchase screen answers for a buy intent: code 0 with the purchase when paid,
     * 4 (error) for an unknown product, otherwise 3 (cancelled) and nothing bought.
     */
    static int completePurchase(Intent buyIntent, Intent result) throws JSONException {
        String itemId = buyIntent.getStringExtra("itemId");
        if (!PRODUCTS.containsKey(itemId)) {
            return 4;
        }
        if (!paid) {
            return 3;
        }
        String token = UUID.randomUUID().toString();
        JSONObject purchase = new JSONObject()
                .put("itemId", itemId)
                .put("orderId", "TEST." + UUID.randomUUID())
                .put("purchaseState", 0)
                .put("purchaseTime", System.currentTimeMillis())
                .put("developerPayload", buyIntent.getStringExtra("developerPayload"))
                .put("purchaseToken", token)
                .put("provider", "fdktester")
                .put("signature", "");
        purchase.put("purchaseJson", purchase.toString());
        OWNED.put(token, purchase);
        for (String key : new String[]{"itemId", "orderId", "developerPayload", "purchaseToken", "provider", "purchaseJson", "signature"}) {
            result.putExtra(key, purchase.getString(key));
        }
        result.putExtra("purchaseState", purchase.getInt("purchaseState"));
        result.putExtra("purchaseTime", purchase.getLong("purchaseTime"));
        return 0;
    }

    @Override
    public Bundle init(String appToken, Bundle params) {
        Bundle mockScreenConfig = new Bundle();
        mockScreenConfig.putBoolean("contextualScreenRequired", true);
        mockScreenConfig.putString("loadingScreenTime", "1");
        Bundle auth = new Bundle();
        auth.putBoolean("authRequired", true);
        auth.putParcelable("authIntent", new Intent().setClassName("com.solsalor.fdktester", SignInActivity.class.getName()));
        Bundle moduleConfigs = new Bundle();
        moduleConfigs.putBundle("mockScreenConfig", mockScreenConfig);
        moduleConfigs.putBundle("contextualScreenConfig", new Bundle());
        moduleConfigs.putBundle("auth", auth);

        Bundle colors = new Bundle();
        String[] dark = {"backgroundColor", "onPrimaryColor", "onSecondaryColor"};
        String[] light = {"onBackgroundColor", "secondaryColor", "thumbColor", "animationColor"};
        String[] grey = {"onBackgroundLightColor", "primaryDisabledColor", "secondaryDisabledColor",
                "onPrimaryDisabledColor", "onSecondaryDisabledColor", "dividerColor", "trackColor",
                "primaryBorderColorDisabled", "secondaryBorderColorDisabled"};
        String[] accent = {"primaryColor", "primaryBorderColor", "secondaryBorderColor", "linkColor"};
        for (String name : dark) colors.putInt("radiance-" + name, Color.rgb(0x20, 0x20, 0x24));
        for (String name : light) colors.putInt("radiance-" + name, Color.WHITE);
        for (String name : grey) colors.putInt("radiance-" + name, Color.GRAY);
        for (String name : accent) colors.putInt("radiance-" + name, Color.rgb(0x2e, 0x86, 0xde));

        Bundle loading = new Bundle();
        loading.putString("loadingScreenFirstStartMoreInformation", "Test mode: purchases are not charged.");
        loading.putString("loadingScreenMoreInformation", "More information");
        loading.putString("loadingScreenFinishButtonText", "Accept");
        loading.putString("radiance2.0-termsScreenTitle", "Test mode");
        loading.putString("termsScreenText", "This app runs against the tester app. No payment is taken.");
        loading.putString("termsUserIdLabel", "User ID");
        loading.putString("termsVersionLabel", "Version");
        loading.putString("termsContactLabel", "Contact");
        loading.putString("termsTextCopiedMessage", "Copied");
        Bundle contextual = new Bundle();
        contextual.putString("contextualScreenText", "Purchases in this session are test purchases.");
        contextual.putString("contextualScreenButtonText", "Continue");
        Bundle texts = new Bundle();
        texts.putBundle("loading", loading);
        texts.putBundle("contextual", contextual);

        Bundle startupData = new Bundle();
        startupData.putBundle("moduleConfigs", moduleConfigs);
        startupData.putBundle("colors", colors);
        startupData.putBundle("texts", texts);
        return startupData;
    }

    @Override
    public Bundle getPurchases(String itemType, String appToken) {
        JSONArray data = new JSONArray();
        for (JSONObject purchase : OWNED.values()) {
            data.put(purchase);
        }
        Bundle reply = new Bundle();
        reply.putString("data", data.toString());
        return reply;
    }

    @Override
    public Bundle getItemDetails(String itemType, List<String> itemIds, String appToken) {
        JSONArray data = new JSONArray();
        for (String itemId : itemIds) {
            JSONObject product = PRODUCTS.get(itemId);
            if (product != null && product.optString("itemType").equals(itemType)) {
                data.put(product);
            }
        }
        Bundle reply = new Bundle();
        reply.putString("data", data.toString());
        return reply;
    }

    @Override
    public void consumePurchase(String purchaseToken, String appToken) {
        if (OWNED.remove(purchaseToken) == null) {
            throw new IllegalArgumentException("No purchase with this token");
        }
    }

    @Override
    public Intent getBuyIntent(String itemId, String itemType, String developerPayload, String appToken) {
        return new Intent()
                .setClassName("com.solsalor.fdktester", PurchaseActivity.class.getName())
                .putExtra("itemId", itemId)
                .putExtra("itemType", itemType)
                .putExtra("developerPayload", developerPayload);
    }
}
