/*
 * Starts the Flexion store build in game and lets the tester app take a payment whose result never
 * reaches the proxy. It then pays for the same product again. The second pay must succeed without
 * any purchase screen being driven. The server stub's log must show two orders but one Flexion
 * verification, marked as an old order and carrying the first order's id. TesterStore.setPaid is
 * turned back off in a finally block so a failing step cannot leave it on.
 */
package com.ralledor.sdk.flexion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.m2.m2frame.GameStart;
import com.m2.sdk.ChannelUtils;
import com.ralledor.sdk.activity.PamentCallActivity;
import com.ralledor.stub.server.SdkApiServer;
import com.solsalor.ddpx.activity.ProxyActivity;
import com.solsalor.fdktester.PurchaseActivity;
import com.solsalor.fdktester.TesterStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import engine.GameEngine;

/**
 * A Flexion purchase the tester app took but whose answer never came back is still owned: the next pay of that
 * product delivers it under the order it was bought for, instead of charging again.
 */
@RunWith(RobolectricTestRunner.class)
public class FlexionStoreOwnedPurchaseTest {
    @Test
    public void nextPayOfTheProductDeliversTheOwnedPurchaseUnderItsOwnOrder() throws Exception {
        TesterStore.addProduct("gem_pack", "Gem pack", 990000L, "USD");
        FlexionStore.startInGame();

        // The tester app takes the payment; its answer is lost on the way back.
        ChannelUtils.pay(new JSONObject().put("productId", "gem_pack").put("extendInfo", "cp-1").toString());
        // The payment screen is only set up, and the proxy it leads to is built by hand, so this
        // test controls what reaches the proxy.
        Robolectric.buildActivity(PamentCallActivity.class, FlexionStore.awaitStarted(PamentCallActivity.class)).setup();
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, FlexionStore.awaitStarted(ProxyActivity.class))
                .setup().get();
        TesterStore.setPaid(true);
        String boughtFor;
        try {
            // The tester app's purchase screen is built from the proxy's pending request, but its
            // result is never passed to proxy.receiveResult; that is how the answer gets lost.
            PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class,
                    shadowOf(proxy).getNextStartedActivityForResult().intent).setup().get();
            // developerPayload in the screen's result is the order the purchase was made for, kept
            // to compare with the verification below.
            boughtFor = shadowOf(store).getResultIntent().getStringExtra("developerPayload");
        } finally {
            TesterStore.setPaid(false);
        }

        // Marks how many engine messages came before, so the await below only considers later
        // ones.
        int from = GameEngine.received().size();
        ChannelUtils.pay(new JSONObject().put("productId", "gem_pack").put("extendInfo", "cp-2").toString());
        // This time no purchase screen is run, yet the reply must still be result 0.
        Robolectric.buildActivity(PamentCallActivity.class, FlexionStore.awaitStarted(PamentCallActivity.class)).setup();
        JSONObject reply = new JSONObject(GameStart.await(from, "onPayRespone", null)[1]);
        assertEquals(reply.toString(), "0", reply.getString("result"));

        // The trailing space in each prefix keeps the path exact, so a longer path sharing the
        // start does not match.
        List<JSONObject> orders = bodies("POST /api/v1.0/payment/order ");
        List<JSONObject> verified = bodies("POST /api/v1.0/payment/notification/flexion ");
        // Both pays placed an order, but only the owned purchase was verified. It was verified as
        // an old order under the first order's id, which the pay reply also carries.
        assertEquals(2, orders.size());
        assertEquals(1, verified.size());
        assertEquals("true", verified.get(0).getString("isOldOrder"));
        assertEquals(boughtFor, verified.get(0).getString("orderId"));
        assertEquals(boughtFor, reply.getString("orderId"));
    }

    /**
     * Each matching log line is the prefix followed by a JSON body; a body that does not parse
     * fails the test with the whole line as message.
     */
    private static List<JSONObject> bodies(String prefix) {
        return SdkApiServer.calls().stream().filter(c -> c.startsWith(prefix)).map(c -> {
            try {
                return new JSONObject(c.substring(prefix.length()));
            } catch (Exception e) {
                throw new AssertionError(c, e);
            }
        }).collect(Collectors.toList());
    }
}
