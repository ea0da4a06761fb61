package com.ralledor.sdk.flexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.m2.m2frame.GameStart;
import com.m2.sdk.ChannelUtils;
import com.ralledor.sdk.activity.PamentCallActivity;
import com.ralledor.stub.server.SdkApiServer;
import com.solsalor.fdktester.PurchaseActivity;
import com.solsalor.fdktester.TesterStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import engine.GameEngine;

/**
 * The engine's pay in the Flexion store build: the core purchase places the order, the Flexion billing runs the
 * tester app's purchase screen, and a paid purchase is verified by the server before the engine hears of it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlexionStorePurchaseJobTest {

    /** The engine's pay; the purchase screen and the tester app's purchase screen run; returns the pay reply. */
    private static JSONObject pay(String productId, String extendInfo) throws Exception {
        int from = GameEngine.received().size();
        ChannelUtils.pay(new JSONObject().put("productId", productId).put("extendInfo", extendInfo).toString());
        Robolectric.buildActivity(PamentCallActivity.class, FlexionStore.awaitStarted(PamentCallActivity.class)).setup();
        FlexionStore.runThroughProxy(PurchaseActivity.class);
        return new JSONObject(GameStart.await(from, "onPayRespone", null)[1]);
    }

    @Test
    public void purchaseIsUnpaidUntilTheTesterAppPaysThenTheServerVerifiesIt() throws Exception {
        TesterStore.addProduct("gem_pack", "Gem pack", 990000L, "USD");
        FlexionStore.startInGame();

        JSONObject unpaid = pay("gem_pack", "cp-1");
        assertEquals(unpaid.toString(), "1", unpaid.getString("result"));

        TesterStore.setPaid(true);
        JSONObject paid;
        try {
            paid = pay("gem_pack", "cp-2");
        } finally {
            TesterStore.setPaid(false);
        }
        assertEquals(paid.toString(), "0", paid.getString("result"));
        assertTrue(paid.getString("transactionId").startsWith("TEST."));
        assertTrue(SdkApiServer.calls().toString(), SdkApiServer.calls().stream()
                .anyMatch(c -> c.startsWith("POST /api/v1.0/payment/notification/flexion ")));
    }
}
