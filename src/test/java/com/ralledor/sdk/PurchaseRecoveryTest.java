package com.ralledor.sdk;

import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.m2.m2frame.GameStart;
import com.ralledor.core.SdkGlobals;
import com.ralledor.sdk.utils.AdapterUtil;
import com.ralledor.stub.server.SdkApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A purchase paid in the store while the game was gone is verified under its own order, credited and consumed at the next start. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRecoveryTest {
    @Test
    public void theNextStartRecoversAPaidUnfinishedOrder() throws Exception {
        ActivityController<?> game = Shop.openWithRole();
        BillingClient.payNextPurchaseUnanswered();
        Shop.startPay("gem_1", "cp-3");
        GameStart.idleUntil(() -> BillingClient.owned.size() == 1, "the paid purchase in the store");
        String flow = BillingClient.calls.stream().filter(c -> c.startsWith("launchBillingFlow gem_1")).findFirst().get();
        String orderId = flow.substring(flow.indexOf("account=") + 8, flow.indexOf(" profile="));
        String token = BillingClient.owned.get(0).getPurchaseToken();
        assertTrue(SdkGlobals.INSTANCE.getEngine().getPaymentOrderStorage().get(orderId).contains("gem_1"));

        // The next start: a new process keeps only what was stored, and the store keeps the unconsumed purchase.
        Shop.payScreen.pause().stop().destroy();
        game.pause().stop().destroy();
        AdapterUtil.INSTANCE.setSdkCore(null);
        SdkGlobals.INSTANCE.setInitialized(false);
        SdkGlobals.INSTANCE.setPlayer(null);
        int from = SdkApiServer.calls().size();
        GameStart.start();
        GameStart.init();
        GameStart.login();
        GameStart.extenInter("requestProductInfo", "[\"gem_1\"]");
        GameStart.idleUntil(() -> BillingClient.calls.contains("consume " + token), "the recovered purchase consumed");

        List<String> next = SdkApiServer.calls().subList(from, SdkApiServer.calls().size());
        assertTrue(next.toString(), next.stream().anyMatch(c -> c.startsWith("POST /api/v1.0/payment/notification/google {\"orderId\":\"" + orderId + "\"")
                && c.contains("\"isOldOrder\":\"true\"") && c.contains(token)));
        assertTrue(BillingClient.owned.isEmpty());
        // The server took it as paid (its verification says report it): the revenue, under the original order id.
        GameStart.idleUntil(() -> Adjust.tracked.stream().anyMatch(e -> e instanceof AdjustEvent
                && orderId.equals(((AdjustEvent) e).deduplicationId) && ((AdjustEvent) e).revenue == 4.99), "the revenue reported");
    }
}
