package com.ralledor.sdk.flexion;

import static org.junit.Assert.assertTrue;

import com.solsalor.billing.BillingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Flexion store build's start: the SDK's init runs FlexionSdk, which connects to the tester app and shows the start-up screens. */
@RunWith(RobolectricTestRunner.class)
public class FlexionStoreInitJobTest {
    @Test
    public void startRunsTheFlexionInitAndItsStartUpScreens() throws Exception {
        FlexionStore.start();
        assertTrue(BillingState.isServiceConnected());
        assertTrue(BillingState.isPurchasesLoaded());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("SdkV4-settings", 0)
                .getBoolean("hasAcceptedTerms", false));
    }
}
