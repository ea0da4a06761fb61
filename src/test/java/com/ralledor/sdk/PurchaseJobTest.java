/*
 * Pays for gem_1 with the store flow ending unpaid, then checks the reply, the server order and
 * the billing flow. The reply is result 1 with payType nova, the game's extendInfo and the SDK's
 * order id. Its transactionId is empty, since the store took no payment, and no payment
 * notification reaches the server.
 */
package com.ralledor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.ralledor.stub.server.SdkApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's pay call when the player does not pay: the order is placed, the store flow ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest {
    @Test
    public void anUnpaidPurchaseAnswersCancelledWithTheSdkOrder() throws Exception {
        Shop.openWithRole();
        JSONObject reply = Shop.pay("gem_1", "cp-1");

        assertEquals("1", reply.getString("result"));
        assertEquals("nova", reply.getString("payType"));
        assertEquals("cp-1", reply.getString("extendInfo"));
        String orderId = reply.getString("orderId");
        assertFalse(orderId.isEmpty());
        assertEquals("", reply.getString("transactionId"));
        // The order request carries role id r1 and the extendInfo as gameExt. gameExt sits inside
        // an escaped JSON string, hence the backslashes.
        assertTrue(SdkApiServer.calls().stream().anyMatch(c -> c.startsWith("POST /api/v1.0/payment/order ")
                && c.contains("\"gameExt\\\":\\\"cp-1\\\"") && c.contains("\"userRoleId\":\"r1\"")));
        // The store flow is launched with the SDK order id as its account value.
        assertTrue(BillingClient.calls.toString(), BillingClient.calls.stream().anyMatch(c -> c.startsWith("launchBillingFlow gem_1 account=" + orderId + " ")));
        assertFalse(SdkApiServer.calls().stream().anyMatch(c -> c.contains("/payment/notification/")));
    }
}
