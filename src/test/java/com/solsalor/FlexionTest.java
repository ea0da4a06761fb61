/*
 * Drives the Flexion billing client through FLX against a TesterService bound in place of the
 * tester app. It covers init, the start-up screens played by FlexionStore.runThroughProxy,
 * connection, product queries, purchases, owned-purchase queries and consumption. Before each
 * test, setUp registers and binds the tester service and builds a bare host activity.
 * connectedBilling runs the screen flow only while BillingState says purchases are not loaded, so
 * later tests in name order reuse the first one's state. waitFor polls a condition, idling the
 * main looper in 20 ms steps, and fails after 20 s of wall time.
 */
package com.solsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralledor.sdk.flexion.FlexionStore;
import com.solsalor.billing.BillingState;
import com.solsalor.ddpx.activity.ProxyActivity;
import com.solsalor.ddpx.model.BillingResult;
import com.solsalor.ddpx.model.ProductDetails;
import com.solsalor.ddpx.model.Purchase;
import com.solsalor.ddpx.model.params.BillingFlowParams;
import com.solsalor.ddpx.model.params.ConsumeParams;
import com.solsalor.ddpx.model.params.ProductDetailsParams;
import com.solsalor.ddpx.model.params.QueryPurchasesParams;
import com.solsalor.ddpx.service.BillingService;
import com.solsalor.fdk.FLX;
import com.solsalor.fdk.ScreenActivity;
import com.solsalor.fdktester.PurchaseActivity;
import com.solsalor.fdktester.TesterService;
import com.solsalor.fdktester.TesterStore;
import com.solsalor.skin.BundleSkin;
import com.solsalor.theme.RadianceVersion;
import com.solsalor.theme.Theme;
import com.solsalor.ui.dialog.HeaderBarBuilder;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The billing part as the app reaches it through FLX, against the tester app stand-in. The
 * process-wide state (FLX, BillingState) carries over from test to test, so they run in order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlexionTest {

    /**
     * The Robolectric application, taken afresh in each setUp.
     */
    private Application app;
    /**
     * A plain activity given to FLX as the caller of the start-up screens and billing flows.
     */
    private Activity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tester service is registered under the tester app's package name, with its class as
        // the component.
        ComponentName tester = new ComponentName("com.solsalor.fdktester", TesterService.class.getName());
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(tester);
        // An intent with this action now resolves to the tester component.
        packageManager.addIntentFilterForService(tester, new IntentFilter("com.solsalor.testapp.CoreService_v4"));
        // Binding to that component hands back the binder of a set-up TesterService, so billing
        // calls reach it within the test process.
        shadowOf(app).setComponentNameAndServiceForBindService(tester,
                Robolectric.setupService(TesterService.class).onBind(new Intent()));
        // setup() takes the host through create, start and resume before any FLX call uses it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) {
        // The deadline is on the real clock, not the looper's, so the 20 ms looper steps do not
        // count toward it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Advances the main looper's clock and runs what becomes due; the short sleep after it
            // gives real time a chance to pass too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * FLX.init answers through a callback; its code is caught in an AtomicReference and waited
     * for, failing if none comes within the deadline.
     */
    private int init() {
        AtomicReference<Integer> code = new AtomicReference<>();
        FLX.init(app, (resultCode, message) -> code.set(resultCode));
        waitFor(() -> code.get() != null);
        return code.get();
    }

    /** Runs the start-up screens as the user would (FlexionStore's steps). */
    private int runScreenFlow() {
        // init must answer 0 before the screens are shown.
        assertEquals(0, init());
        AtomicReference<Integer> code = new AtomicReference<>();
        // The screens start through ProxyActivity; runThroughProxy plays them and returns their
        // result, after which this callback gives the flow's code.
        FLX.showFlexionScreens(host, (resultCode, message) -> code.set(resultCode));
        FlexionStore.runThroughProxy(ScreenActivity.class);
        waitFor(() -> code.get() != null);
        return code.get();
    }

    private BillingService connectedBilling(List<Object[]> updates) {
        // The flow runs only while purchases are not yet loaded; once a run has loaded them,
        // BillingState carries that into later tests, which skip it.
        if (!BillingState.isPurchasesLoaded()) {
            assertEquals(0, runScreenFlow());
        }
        // Each purchase update is appended as {result, purchase} to the caller's list, which every
        // test makes a CopyOnWriteArrayList.
        BillingService billing = FLX.createBillingService(app, (result, purchase) -> updates.add(new Object[]{result, purchase}));
        AtomicReference<BillingResult> connected = new AtomicReference<>();
        billing.startConnection(app, new com.solsalor.ddpx.listener.ConnectionStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                connected.set(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        waitFor(() -> connected.get() != null);
        // The connection must answer 1000 and the service must report ready before it is handed
        // out.
        assertEquals(1000, connected.get().getResponseCode());
        assertTrue(billing.isReady());
        return billing;
    }

    /**
     * Buys through the proxy and the tester app's purchase screen; returns the update delivered.
     */
    private Object[] purchase(BillingService billing, List<Object[]> updates, String itemId, String payload) {
        // The list's size before launching is the index at which this purchase's update will land.
        int before = updates.size();
        // The launch must answer 2000; runThroughProxy then plays the proxy through
        // PurchaseActivity.
        assertEquals(2000, billing.launchBillingFlow(host, new BillingFlowParams(itemId, "inapp", payload)).getResponseCode());
        FlexionStore.runThroughProxy(PurchaseActivity.class);
        waitFor(() -> updates.size() > before);
        // Only the first new update is returned; any after it stay in the list.
        return updates.get(before);
    }

    private List<Purchase> ownedPurchases(BillingService billing) {
        AtomicReference<List<Purchase>> owned = new AtomicReference<>();
        // Owned purchases are queried as inapp; the callback asserts 5000 and hands the list over.
        billing.queryPurchasesAsync(new QueryPurchasesParams("inapp"), (result, purchases) -> {
            assertEquals(5000, result.getResponseCode());
            owned.set(purchases);
        });
        waitFor(() -> owned.get() != null);
        return owned.get();
    }

    @Test
    public void test1ProductDetailsCarryPriceAndCurrency() {
        TesterStore.addProduct("gem_pack", "Gem pack", 990000L, "USD");
        List<Object[]> updates = new java.util.concurrent.CopyOnWriteArrayList<>();
        BillingService billing = connectedBilling(updates);

        AtomicReference<List<ProductDetails>> details = new AtomicReference<>();
        // Two ids are asked for, one of them unknown; the answer is 4000 with one entry, so the
        // unknown id is left out rather than failing the query.
        billing.queryProductDetailsAsync(new ProductDetailsParams("inapp", Arrays.asList("gem_pack", "unknown")),
                (result, list) -> {
                    assertEquals(4000, result.getResponseCode());
                    details.set(list);
                });
        waitFor(() -> details.get() != null);
        assertEquals(1, details.get().size());
        assertEquals("gem_pack", details.get().get(0).getId());
        // The price is in micros: 990000 micros is 0.99 USD.
        assertEquals(Long.valueOf(990000L), details.get().get(0).getPriceAmountMicros());
        assertEquals("USD", details.get().get(0).getPriceCurrencyCode());
    }

    @Test
    public void test2PaidPurchaseIsOwnedUntilConsumed() {
        TesterStore.addProduct("gem_pack", "Gem pack", 990000L, "USD");
        List<Object[]> updates = new java.util.concurrent.CopyOnWriteArrayList<>();
        BillingService billing = connectedBilling(updates);
        // Purchases are paid only while setPaid is true; finally turns it off however the purchase
        // ends.
        TesterStore.setPaid(true);
        try {
            Object[] update = purchase(billing, updates, "gem_pack", "order-2");
            Purchase bought = (Purchase) update[1];
            assertNotNull(bought.getToken());
        } finally {
            TesterStore.setPaid(false);
        }

        List<Purchase> owned = ownedPurchases(billing);
        // Exactly one owned purchase, whose token must match the purchase in the last update.
        assertEquals(1, owned.size());
        String token = owned.get(0).getToken();
        assertEquals(((Purchase) updates.get(updates.size() - 1)[1]).getToken(), token);

        AtomicReference<BillingResult> consumed = new AtomicReference<>();
        // Consuming the owned token answers 6000 and empties the owned list.
        billing.consumeAsync(new ConsumeParams(token), consumed::set);
        waitFor(() -> consumed.get() != null);
        assertEquals(6000, consumed.get().getResponseCode());
        assertTrue(ownedPurchases(billing).isEmpty());

        // A token that is no longer owned cannot be consumed twice.
        consumed.set(null);
        // A second consume of the same token answers 6001.
        billing.consumeAsync(new ConsumeParams(token), consumed::set);
        waitFor(() -> consumed.get() != null);
        assertEquals(6001, consumed.get().getResponseCode());
    }

    @Test
    public void test3PurchaseScreenOpensOnceWhenTheDeviceTurns() {
        TesterStore.addProduct("gem_pack", "Gem pack", 990000L, "USD");
        List<Object[]> updates = new java.util.concurrent.CopyOnWriteArrayList<>();
        BillingService billing = connectedBilling(updates);
        // The flow is launched with payload order-3; the proxy it starts is set up here rather
        // than through runThroughProxy.
        assertEquals(2000, billing.launchBillingFlow(host, new BillingFlowParams("gem_pack", "inapp", "order-3")).getResponseCode());
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class,
                FlexionStore.awaitStarted(ProxyActivity.class)).setup();
        // The device turns while the tester app's purchase screen is open: the proxy is recreated.
        proxy.recreate();
        // Every started activity is drained, keeping only PurchaseActivity starts; the recreated
        // proxy must not have opened a second one.
        List<Intent> opened = new java.util.ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && PurchaseActivity.class.getName().equals(next.getComponent().getClassName())) {
                opened.add(next);
            }
        }
        // Exactly one PurchaseActivity start across the original proxy and its recreation.
        assertEquals(1, opened.size());

        Intent intent = opened.get(0);
        Activity screen = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        // The screen's result goes to the recreated proxy, which must then deliver an update and
        // finish.
        shadowOf(proxy.get()).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> !updates.isEmpty());
        assertTrue(proxy.get().isFinishing());
    }

    /** The header bar of the start-up screens' terms panel: its title is set in the theme's bold typeface. */
    @Test
    public void test4HeaderBarTitleIsBold() {
        // An empty BundleSkin with RadianceVersion.V2 is all the theme needs here.
        Theme theme = Theme.create(host, new BundleSkin(new Bundle(), new Bundle()), RadianceVersion.V2);
        TextView title = (TextView) ((ViewGroup) new HeaderBarBuilder(host, theme).setTitle("Test mode").build()).getChildAt(0);
        // assertSame: the title's typeface must be the very object the theme returns, not merely
        // an equal one.
        assertSame(theme.getBoldTypeface(), title.getTypeface());
    }
}
