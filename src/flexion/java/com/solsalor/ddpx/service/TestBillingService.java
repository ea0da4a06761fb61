/*
 * Implements the billing API in test mode by relaying billing requests to a remote billing service
 * obtained from TesterConnection. startConnection must succeed first: it reads the package name
 * and the app token from manifest meta-data, then fetches the remote service on a single
 * background executor, and isReady becomes true only once all three are set. The two queries run
 * on that executor and parse a JSON "data" array from the returned Bundle into model objects,
 * while consume runs on the caller's thread. Purchases run through ProxyActivity; the outcome
 * comes back as an event-bus payload, and onPurchaseFinished turns it into a
 * purchasesUpdateListener callback.
 */
package com.solsalor.ddpx.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.solsalor.billing.Logger;
import com.solsalor.billing.MainThread;
import com.solsalor.billing.TesterConnection;
import com.solsalor.ddpx.activity.ProxyActivity;
import com.solsalor.ddpx.eventbus.EventBus;
import com.solsalor.ddpx.eventbus.event.Event;
import com.solsalor.ddpx.eventbus.event.EventListener;
import com.solsalor.ddpx.eventbus.event.EventType;
import com.solsalor.ddpx.listener.ConnectionStateListener;
import com.solsalor.ddpx.listener.ConsumeAsyncListener;
import com.solsalor.ddpx.listener.PurchasesUpdateListener;
import com.solsalor.ddpx.listener.QueryProductDetailsResultListener;
import com.solsalor.ddpx.listener.QueryPurchasesAsyncListener;
import com.solsalor.ddpx.model.BillingResult;
import com.solsalor.ddpx.model.BillingResults;
import com.solsalor.ddpx.model.ProductDetails;
import com.solsalor.ddpx.model.ProductDetailsItem;
import com.solsalor.ddpx.model.Purchase;
import com.solsalor.ddpx.model.PurchaseItem;
import com.solsalor.ddpx.model.params.BillingFlowParams;
import com.solsalor.ddpx.model.params.ConsumeParams;
import com.solsalor.ddpx.model.params.ProductDetailsParams;
import com.solsalor.ddpx.model.params.QueryPurchasesParams;
import com.solsalor.billing.BillingState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test-mode BillingService that forwards each call to the tester app binder obtained through
 * TesterConnection. Every listener callback is posted through MainThread, including errors
 * and the not-ready case.
 */
public class TestBillingService implements BillingService {

    /**
     * Wait before the delayed-success branch (result code 1) of onPurchaseFinished reports the
     * purchase: 10000 ms, that is 10 seconds.
     */
    private static final int PURCHASE_DELAY_MILLISECONDS = 10000;

    final Logger LOG = new Logger(TAG);

    private final static String TAG = "TestBillingService";

    private final PurchasesUpdateListener purchasesUpdateListener;

    /**
     * A single worker thread, so the remote connection and query tasks run one at a time in
     * submission order without blocking the caller.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Remote service handle, set on the executor thread once startConnection connects and read
     * from caller threads, hence the atomic reference. It stays null until then, which keeps
     * isReady false.
     */
    private final AtomicReference<com.solsalor.billing.BillingService> fdkTestBillingService = new AtomicReference<>();

    /**
     * Read from the com.solsalor.fdk.apptoken meta-data in startConnection and passed with each
     * remote call this class makes.
     */
    private String appToken;

    /**
     * Host package name taken from the Context in startConnection and stamped onto every
     * PurchaseItem this class builds.
     */
    private String packageName;

    /**
     * The listener receives every purchase outcome, because launchBillingFlow itself only reports
     * whether the flow started.
     */
    public TestBillingService(PurchasesUpdateListener purchasesUpdateListener) {
        this.purchasesUpdateListener = purchasesUpdateListener;
    }

    /**
     * Returns the application's manifest meta-data Bundle, which is null when the manifest
     * declares none, so callers check for null. Throws if the app's own package cannot be found.
     */
    private Bundle getMetaData(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                context.getPackageName(),
                PackageManager.GET_META_DATA);
        return appInfo.metaData;
    }

    /**
     * Turns the Bundle carried by the TEST_MODE_PURCHASE_FINISHED event into a single
     * purchasesUpdateListener call. The result code picks the outcome: 0 is success with a
     * PurchaseItem, 1 is the same success after a delay, 2 is pending, 3 is user-cancelled, and
     * any other code is an error. Only the two success cases carry purchase data.
     */
    final void onPurchaseFinished(Bundle result) {
        int resultCode = result.getInt("testPurchaseFlowResultCode");

        try {
            String itemId = result.getString("itemId");
            String orderId = result.getString("orderId");
            int purchaseState = result.getInt("purchaseState");
            // A missing purchase time reads as 0.
            long purchaseTime = result.getLong("purchaseTime", 0L);
            String developerPayload = result.getString("developerPayload");
            String purchaseToken = result.getString("purchaseToken");
            String provider = result.getString("provider");
            String originalJson = result.getString("purchaseJson");
            String signature = result.getString("signature");

            // Assigned by the switch and posted once after it; the delayed case returns before
            // reaching that shared post.
            Runnable billingResultRunnable;

            switch (resultCode) {
                case 0: {
                    LOG.info("Received purchase success result code");

                    // The lambda captures the values read above, so the PurchaseItem is built only
                    // when the main thread runs it.
                    billingResultRunnable = () -> purchasesUpdateListener.onPurchasesUpdated(
                            BillingResults.PURCHASE_SUCCESS,
                            new PurchaseItem(
                                    Collections.singletonList(itemId),
                                    orderId,
                                    purchaseState,
                                    purchaseTime,
                                    developerPayload,
                                    purchaseToken,
                                    provider,
                                    originalJson,
                                    signature,
                                    packageName
                            )
                    );
                }
                break;

                case 3: {
                    LOG.info("Received cancelled purchase result code");

                    billingResultRunnable = () -> purchasesUpdateListener.onPurchasesUpdated(
                            BillingResults.PURCHASE_USER_CANCELLED,
                            null
                    );
                }
                break;

                case 2: {
                    LOG.info("Received pending purchase result code");

                    billingResultRunnable = () -> purchasesUpdateListener.onPurchasesUpdated(
                            BillingResults.PURCHASE_PENDING,
                            null
                    );
                }
                break;

                // Deliver the success result after PURCHASE_DELAY_MILLISECONDS
                case 1: {
                    LOG.info("Received delayed purchase success result code");

                    // A separate thread does the waiting, so the calling thread is not held for
                    // the 10-second delay.
                    new Thread(() -> {
                        try {
                            Thread.sleep(PURCHASE_DELAY_MILLISECONDS);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag; the success result is still posted,
                            // only sooner than the full delay.
                            Thread.currentThread().interrupt();
                        }

                        MainThread.post(() -> purchasesUpdateListener.onPurchasesUpdated(
                                BillingResults.PURCHASE_SUCCESS,
                                new PurchaseItem(
                                        Collections.singletonList(itemId),
                                        orderId,
                                        purchaseState,
                                        purchaseTime,
                                        developerPayload,
                                        purchaseToken,
                                        provider,
                                        originalJson,
                                        signature,
                                        packageName
                                )
                        ));
                    }).start();

                    // Skips the shared post below, because the thread above posts the result
                    // itself.
                    return;
                }

                default: {
                    LOG.info("Received failed purchase result code");

                    billingResultRunnable = () -> purchasesUpdateListener.onPurchasesUpdated(
                            BillingResults.PURCHASE_ERROR,
                            null
                    );
                }
            }

            MainThread.post(billingResultRunnable);
        } catch (Exception e) {
            // Any failure while reading the result or building the callback is reported as
            // PURCHASE_ERROR with no purchase.
            LOG.error("onPurchaseFinished - unknown error: " + e.getMessage(), e);

            MainThread.post(() -> purchasesUpdateListener.onPurchasesUpdated(BillingResults.PURCHASE_ERROR, null));
        }
    }

    /**
     * Parses the "data" string of the remote response as a JSON array and maps each object to a
     * ProductDetailsItem, keeping array order. A missing key or a wrong type makes org.json throw
     * JSONException, which the caller turns into an error result; an empty array yields an empty
     * list.
     */
    private List<ProductDetails> toProductDetailsList(Bundle testBillingQueryProductsResponse) throws JSONException {
        List<ProductDetails> productDetailsList = new ArrayList<>();

        JSONArray data = new JSONArray(testBillingQueryProductsResponse.getString("data"));

        for (int i = 0; i < data.length(); i++) {
            JSONObject itemJson = data.getJSONObject(i);
            productDetailsList.add(new ProductDetailsItem(
                    itemJson.getString("itemId"),
                    itemJson.getString("itemType"),
                    itemJson.getString("price"),
                    itemJson.getString("title"),
                    itemJson.getString("description"),
                    itemJson.getLong("priceAmountInMicros"),
                    itemJson.getString("currencyCode")
            ));
        }

        return productDetailsList;
    }

    /**
     * Consumes the purchase identified by its token. Unlike the queries, the remote call runs on
     * the calling thread and only the result is posted. CONSUME_SUCCESS is posted whenever
     * consumePurchase returns without throwing, and any exception maps to CONSUME_ERROR.
     */
    @Override
    public void consumeAsync(ConsumeParams consumeParams, ConsumeAsyncListener consumeAsyncListener) {
        LOG.debug("consumeAsync called");

        Objects.requireNonNull(consumeParams, "consumeParams must not be null");
        Objects.requireNonNull(consumeAsyncListener, "consumeAsyncListener must not be null");

        if (!isReady()) {
            MainThread.post(() ->
                    consumeAsyncListener.onConsumeAsyncResult(BillingResults.CONSUME_BILLING_SERVICE_NOT_READY_ERROR)
            );
            return;
        }

        try {
            fdkTestBillingService.get().consumePurchase(
                    consumeParams.getPurchaseToken(),
                    appToken
            );

            MainThread.post(() ->
                    consumeAsyncListener.onConsumeAsyncResult(BillingResults.CONSUME_SUCCESS)
            );
        } catch (Exception e) {
            LOG.error("Could not consume purchase", e);

            MainThread.post(() ->
                    consumeAsyncListener.onConsumeAsyncResult(BillingResults.CONSUME_ERROR)
            );
        }
    }

    /**
     * True only after startConnection has set the app token and package name and its executor task
     * has stored the remote service; every public method checks this before calling the remote
     * side.
     */
    @Override
    public boolean isReady() {
        return fdkTestBillingService.get() != null
                && this.appToken != null
                && this.packageName != null;
    }

    /**
     * Starts a purchase and returns at once, so BILLING_FLOW_STARTED_SUCCESS means only that the
     * activity was launched. The remote service builds the buy intent, which is wrapped in a
     * ProxyActivity intent; a one-shot event-bus listener then forwards the
     * TEST_MODE_PURCHASE_FINISHED payload to onPurchaseFinished.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams) {
        LOG.debug("launchBillingFlow called");

        Objects.requireNonNull(activity, "activity must not be null");
        Objects.requireNonNull(billingFlowParams, "billingFlowParams must not be null");

        if (!isReady()) {
            return BillingResults.BILLING_FLOW_BILLING_SERVICE_NOT_READY_ERROR;
        }

        try {
            Intent purchaseIntent = fdkTestBillingService.get().getBuyIntent(
                    billingFlowParams.getItemId(),
                    billingFlowParams.getItemType(),
                    billingFlowParams.getDeveloperPayload(),
                    appToken
            );

            // Lets the nested extras be unparceled with this class's loader when the intent is
            // read back.
            purchaseIntent.setExtrasClassLoader(TestBillingService.this.getClass().getClassLoader());

            // ProxyActivity receives the buy intent under TARGET_INTENT, together with the request
            // code 7331.
            Intent proxyIntent = new Intent(activity, ProxyActivity.class);
            proxyIntent.putExtra("FDK_REQUEST_CODE", 7331);
            proxyIntent.putExtra("TARGET_INTENT", purchaseIntent);
            proxyIntent.setExtrasClassLoader(TestBillingService.this.getClass().getClassLoader());

            // Registered before the activity starts, so a listener is already in place when the
            // finish event is published; each launch registers its own listener.
            EventBus.getInstance().register(new EventListener() {
                @Override
                public Set<EventType> getTypes() {
                    return new HashSet<>(Collections.singletonList(EventType.TEST_MODE_PURCHASE_FINISHED));
                }

                @Override
                public void onReceive(Event event) {
                    LOG.debug("PURCHASE_FINISHED event received, payload: " + event.getPayload());
                    onPurchaseFinished(event.getPayload());
                    // Unregisters after the first matching event, so one launch yields one
                    // purchase callback.
                    EventBus.getInstance().unregister(this);
                }
            });

            activity.startActivity(proxyIntent);
        } catch (Exception e) {
            LOG.error("Unexpected launchBillingFlow error", e);

            // Launch failures are returned directly to the caller rather than through
            // purchasesUpdateListener.
            return new BillingResult(2001, "could not start billing flow: " + e.getMessage());
        }

        return BillingResults.BILLING_FLOW_STARTED_SUCCESS;
    }

    /**
     * Fetches product details of the requested type and ids on the executor and posts the parsed
     * list. Remote or parse failures are posted as a result with code 4001 and a null list.
     */
    @Override
    public void queryProductDetailsAsync(ProductDetailsParams productDetailsParams, QueryProductDetailsResultListener queryProductDetailsResultListener) {
        LOG.debug("queryProductDetailsAsync called");

        Objects.requireNonNull(productDetailsParams, "productDetailsParams must not be null");
        Objects.requireNonNull(queryProductDetailsResultListener, "queryProductDetailsResultListener must not be null");

        if (!isReady()) {
            MainThread.post(() -> queryProductDetailsResultListener.onQueryProductDetailsResult(
                    BillingResults.QUERY_PRODUCT_DETAILS_BILLING_SERVICE_NOT_READY_ERROR,
                    null
            ));
            return;
        }

        // An empty id list succeeds with an empty list without calling the remote service.
        if (productDetailsParams.getProductIds().isEmpty()) {
            MainThread.post(() -> queryProductDetailsResultListener.onQueryProductDetailsResult(
                    BillingResults.QUERY_PRODUCT_DETAILS_SUCCESS,
                    Collections.emptyList()
            ));
            return;
        }

        executor.execute(() -> {
            try {
                List<ProductDetails> productDetailsList =
                        toProductDetailsList(fdkTestBillingService.get().getItemDetails(
                                productDetailsParams.getProductType(),
                                productDetailsParams.getProductIds(),
                                appToken
                        ));

                MainThread.post(() -> queryProductDetailsResultListener.onQueryProductDetailsResult(
                        BillingResults.QUERY_PRODUCT_DETAILS_SUCCESS,
                        productDetailsList
                ));
            } catch (Exception e) {
                LOG.error("Could not query product details", e);

                MainThread.post(() -> queryProductDetailsResultListener.onQueryProductDetailsResult(
                        new BillingResult(4001, "could not query product details: " + e.getMessage()),
                        null
                ));
            }
        });
    }

    /**
     * Lists owned purchases of type inapp on the executor, building one PurchaseItem for each
     * element of the response's "data" JSON array.
     */
    @Override
    public void queryPurchasesAsync(QueryPurchasesParams queryPurchasesParams, QueryPurchasesAsyncListener queryPurchasesAsyncListener) {
        LOG.debug("queryPurchasesAsync called");

        Objects.requireNonNull(queryPurchasesParams, "queryPurchasesParams must not be null");
        Objects.requireNonNull(queryPurchasesAsyncListener, "queryPurchasesAsyncListener must not be null");

        if (!isReady()) {
            MainThread.post(() -> queryPurchasesAsyncListener.onQueryPurchasesAsyncResult(
                    BillingResults.QUERY_PURCHASES_BILLING_SERVICE_NOT_READY_ERROR,
                    null
            ));
            return;
        }

        // Only "inapp" is queried remotely; any other item type, including null, gets an empty
        // successful list.
        if (!"inapp".equals(queryPurchasesParams.getItemType())) {
            MainThread.post(() -> queryPurchasesAsyncListener.onQueryPurchasesAsyncResult(
                    BillingResults.QUERY_PURCHASES_SUCCESS,
                    Collections.emptyList()
            ));
            return;
        }

        executor.execute(() -> {
            try {
                Bundle response = fdkTestBillingService.get().getPurchases("inapp", appToken);

                List<Purchase> purchaseList = new ArrayList<>();

                JSONArray data = new JSONArray(response.getString("data"));

                for (int i = 0; i < data.length(); i++) {
                    JSONObject itemJson = data.getJSONObject(i);

                    // Each purchase holds a single item id, and every key is required, so one
                    // malformed entry fails the whole query with QUERY_PURCHASES_ERROR.
                    Purchase purchase = new PurchaseItem(
                            Collections.singletonList(itemJson.getString("itemId")),
                            itemJson.getString("orderId"),
                            itemJson.getInt("purchaseState"),
                            itemJson.getLong("purchaseTime"),
                            itemJson.getString("developerPayload"),
                            itemJson.getString("purchaseToken"),
                            itemJson.getString("provider"),
                            itemJson.getString("purchaseJson"),
                            itemJson.getString("signature"),
                            packageName
                    );

                    purchaseList.add(purchase);
                }

                MainThread.post(() -> queryPurchasesAsyncListener.onQueryPurchasesAsyncResult(
                        BillingResults.QUERY_PURCHASES_SUCCESS,
                        purchaseList
                ));
            } catch (Exception e) {
                LOG.error("Could not query purchases", e);

                MainThread.post(() -> queryPurchasesAsyncListener.onQueryPurchasesAsyncResult(
                        BillingResults.QUERY_PURCHASES_ERROR,
                        null
                ));
            }
        });
    }

    /**
     * Connects in two phases: the package name and app token are read synchronously, then the
     * remote service is fetched on the executor. Success is posted only after the service is
     * stored, so isReady is already true when the listener hears CONNECTION_SUCCESS.
     */
    @Override
    public void startConnection(Context context, ConnectionStateListener connectionStateListener) {
        LOG.debug("startConnection called");

        Objects.requireNonNull(context, "context must not be null");
        Objects.requireNonNull(connectionStateListener, "connectionStateListener must not be null");

        // A repeat call after a successful connection reports success again without reconnecting.
        if (isReady()) {
            MainThread.post(() -> connectionStateListener.onBillingSetupFinished(BillingResults.CONNECTION_SUCCESS));
            return;
        }

        // The connection is refused until the screen flow has finished;
        // TestCoreService.handleScreenFlowResult marks purchases loaded when that flow succeeds.
        if (!BillingState.isPurchasesLoaded()) {
            MainThread.post(() -> connectionStateListener.onBillingSetupFinished(BillingResults.SCREEN_FLOW_NOT_FINISHED));
            return;
        }

        try {
            // Set before the token check, so a failure below can leave packageName set while
            // isReady stays false.
            this.packageName = context.getPackageName();

            Bundle metaData = getMetaData(context);

            if (metaData != null && metaData.containsKey("com.solsalor.fdk.apptoken")) {
                appToken = metaData.getString("com.solsalor.fdk.apptoken");
            } else {
                LOG.error("No com.solsalor.fdk.apptoken in AndroidManifest.xml unable to launch purchase flow");

                MainThread.post(() -> connectionStateListener.onBillingSetupFinished(BillingResults.CONNECTION_ERROR));
                return;
            }
        } catch (Exception e) {
            LOG.error("Could not find tester app package", e);

            MainThread.post(() -> connectionStateListener.onBillingSetupFinished(BillingResults.CONNECTION_ERROR));
            return;
        }

        executor.execute(() -> {
            try {
                com.solsalor.billing.BillingService billingService = TesterConnection.getInstance().getRemoteService(context);

                TesterConnection.getInstance().registerStateListener(connectionStateListener);

                // Stored last, so isReady turns true only once the service is available.
                fdkTestBillingService.set(billingService);

                MainThread.post(() -> connectionStateListener.onBillingSetupFinished(BillingResults.CONNECTION_SUCCESS));
            } catch (Exception e) {
                LOG.error("Could not connect to tester app", e);

                MainThread.post(() -> connectionStateListener.onBillingSetupFinished(BillingResults.CONNECTION_ERROR));
            }
        });
    }
}
