package com.ralledor.sdk.flexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.m2.m2frame.GameStart;
import com.solsalor.billing.BillingState;
import com.solsalor.ddpx.listener.ConnectionStateListener;
import com.solsalor.ddpx.model.BillingResult;
import com.solsalor.ddpx.model.BillingResults;
import com.solsalor.fdk.FLX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The player backs out of the tester app's sign-in at the Flexion store build's start: the start-up screens end
 * with an error and the billing client refuses to connect. (A class of its own: a second start in one run would
 * find the screens already finished.)
 */
@RunWith(RobolectricTestRunner.class)
public class FlexionStoreCancelledSignInTest {
    @Test
    public void billingStaysClosed() throws Exception {
        FlexionStore.start(false);
        assertTrue(BillingState.isPurchasesFailed());
        AtomicReference<BillingResult> connected = new AtomicReference<>();
        FLX.createBillingService(RuntimeEnvironment.getApplication(), (result, purchase) -> { })
                .startConnection(RuntimeEnvironment.getApplication(), new ConnectionStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        connected.set(billingResult);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
        GameStart.idleUntil(() -> connected.get() != null, "the billing client's answer");
        assertEquals(BillingResults.ResultCode.SCREEN_FLOW_NOT_FINISHED_ERROR_CODE, connected.get().getResponseCode());
    }
}
