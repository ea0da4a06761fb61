/*
 * Stocks the store, starts and initializes the game, then calls the engine's requestProductInfo
 * with two known ids and one unknown id. The reply is the third element of what extenInter
 * returns. It is a JSON object keyed by product id, holding each product's title, description,
 * price and currency sign.
 */
package com.ralledor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.m2.m2frame.GameStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's requestProductInfo: the store's products (in-app and subscription ids) with their prices. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobTest {
    @Test
    public void requestProductInfoAnswersTheStorePrices() throws Exception {
        Shop.stock();
        GameStart.start();
        GameStart.init();
        JSONObject reply = new JSONObject(GameStart.extenInter("requestProductInfo", "[\"gem_1\",\"subs_month\",\"gone\"]")[2]);

        // There are two entries: gone has no store product, so only gem_1 and subs_month appear.
        assertEquals(2, reply.length());
        JSONObject gem = reply.getJSONObject("gem_1");
        assertEquals("Gems", gem.getString("localizedTitle"));
        assertEquals("A bag of gems", gem.getString("localizedDescription"));
        assertEquals("4.99", gem.getString("price"));
        assertEquals("$", gem.getString("priceLocale"));
        assertEquals("9.99", reply.getJSONObject("subs_month").getString("price"));
        // Each id is queried with its own product type, subs_month as subs and gem_1 as inapp. The
        // call log serves as the failure message.
        assertTrue(BillingClient.calls.toString(), BillingClient.calls.contains("queryProductDetails subs_month subs"));
        assertTrue(BillingClient.calls.toString(), BillingClient.calls.contains("queryProductDetails gem_1 inapp"));
    }
}
