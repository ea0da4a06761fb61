/*
 * Pays for gem_1 with the store set to answer, then follows the purchase through each step. The
 * reply carries result 0, the SDK order id and a store transaction id. The server receives a
 * google notification and an order-status query. The billing client acknowledges and consumes the
 * same purchase. Adjust records the revenue under the order id.
 */
package com.ralledor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.ralledor.stub.server.SdkApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The engine's pay call when the player pays: acknowledged, verified by the server, consumed, delivered. */
@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseJobTest {
    @Test
    public void aPaidPurchaseIsVerifiedConsumedAndAnsweredPurchased() throws Exception {
        Shop.openWithRole();
        BillingClient.payNextPurchase();
        JSONObject reply = Shop.pay("gem_1", "cp-2");

        assertEquals("0", reply.getString("result"));
        String orderId = reply.getString("orderId");
        String transactionId = reply.getString("transactionId");
        // The transaction id starts with GPA., which marks it as the store's id, distinct from the
        // SDK's order id.
        assertTrue(transactionId, transactionId.startsWith("GPA."));
        List<String> calls = SdkApiServer.calls();
        // The notification names the SDK order first, marks it as a new order and includes the
        // store's transaction id.
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("POST /api/v1.0/payment/notification/google {\"orderId\":\"" + orderId + "\"")
                && c.contains("\"isOldOrder\":\"false\"") && c.contains(transactionId)));
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("GET /api/v1.0/payment/order-status")));
        String ack = BillingClient.calls.stream().filter(c -> c.startsWith("acknowledgePurchase ")).findFirst().orElse("none");
        // The text after the first space of the acknowledge entry names the purchase, and the same
        // text must follow consume.
        assertTrue(BillingClient.calls.toString(), BillingClient.calls.contains("consume " + ack.substring(ack.indexOf(' ') + 1)));
        // A consumed purchase leaves the owned list, so gem_1 can be bought again.
        assertTrue(BillingClient.owned.isEmpty());
        // The server's verification says report it (reportAdjust): the revenue, once, under the SDK's order id.
        assertTrue(Adjust.tracked.stream().anyMatch(e -> e instanceof AdjustEvent && orderId.equals(((AdjustEvent) e).deduplicationId)
                && ((AdjustEvent) e).revenue == 4.99));
    }
}
