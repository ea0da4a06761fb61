/*
 * Leaves a first paid purchase unanswered so the store holds it as owned, reads that order id from
 * the billing-flow call, then pays for the same product again. The second pay answers with the
 * first order's id and launches no new billing flow. It sends the server a google notification
 * marked isOldOrder true, and the owned list ends empty once the purchase is consumed.
 */
package com.ralledor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.m2.m2frame.GameStart;
import com.ralledor.stub.server.SdkApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paying again for a product the store says is owned and unconsumed delivers that earlier order instead of charging twice. */
@RunWith(RobolectricTestRunner.class)
public class OwnedPurchaseTest {
    @Test
    public void anOwnedProductIsVerifiedAsItsOwnOrderAndConsumed() throws Exception {
        Shop.openWithRole();
        // The store takes the payment but the SDK gets no answer, so the purchase stays owned and
        // unconsumed.
        BillingClient.payNextPurchaseUnanswered();
        Shop.startPay("gem_1", "cp-4");
        GameStart.idleUntil(() -> BillingClient.owned.size() == 1, "the paid purchase in the store");
        String flow = BillingClient.calls.stream().filter(c -> c.startsWith("launchBillingFlow gem_1")).findFirst().get();
        // The order id sits between account= and profile= in the logged flow. The 8 skips the
        // length of account=.
        String firstOrder = flow.substring(flow.indexOf("account=") + 8, flow.indexOf(" profile="));

        JSONObject reply = Shop.pay("gem_1", "cp-5");

        assertEquals("0", reply.getString("result"));
        assertEquals(firstOrder, reply.getString("orderId"));
        // There is still only one flow, the first; the second pay never opened the store.
        assertEquals(1, BillingClient.calls.stream().filter(c -> c.startsWith("launchBillingFlow")).count());
        assertTrue(SdkApiServer.calls().toString(), SdkApiServer.calls().stream().anyMatch(c -> c.startsWith(
                "POST /api/v1.0/payment/notification/google {\"orderId\":\"" + firstOrder + "\"") && c.contains("\"isOldOrder\":\"true\"")));
        assertTrue(BillingClient.owned.isEmpty());
    }
}
