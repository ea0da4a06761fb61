/*
 * Drives test-mode startup in two steps that share state through BillingState and the startupData
 * reference. init fetches startup data from the remote service using the manifest app token and
 * the device language, then marks the service connected or failed. showFlexionScreens waits up to
 * a timeout for init to have begun, launches ScreenActivity through ProxyActivity with that data,
 * and reports the outcome when the SCREEN_FLOW_FINISHED event arrives. Both run on one
 * single-thread executor, and a successful screen flow marks purchases loaded, which the billing
 * service's startConnection requires.
 */
package com.solsalor.ddpx.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.solsalor.billing.BillingState;
import com.solsalor.billing.Logger;
import com.solsalor.billing.MainThread;
import com.solsalor.billing.TesterConnection;
import com.solsalor.ddpx.activity.ActivityLifecycleDelegator;
import com.solsalor.ddpx.activity.ProxyActivity;
import com.solsalor.ddpx.eventbus.EventBus;
import com.solsalor.ddpx.eventbus.event.Event;
import com.solsalor.ddpx.eventbus.event.EventListener;
import com.solsalor.ddpx.eventbus.event.EventType;
import com.solsalor.ddpx.listener.InitResultListener;
import com.solsalor.ddpx.listener.ShowScreensResultListener;
import com.solsalor.fdk.ExternalDelegator;
import com.solsalor.fdk.ScreenActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class TestCoreService implements CoreService {

    static final Logger LOG = new Logger(TestCoreService.class.getSimpleName());

    /**
     * One worker thread, so init and showFlexionScreens tasks run strictly in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Startup data returned by the remote init; it stays null until init succeeds and is passed to
     * the screen activity.
     */
    private final AtomicReference<Bundle> startupData = new AtomicReference<>();

    /**
     * Delegator created on demand by createDelegator.
     */
    private final AtomicReference<ActivityLifecycleDelegator> delegator = new AtomicReference<>();

    /**
     * Builds the extra parameters for the remote init call, holding only the language code under
     * "language".
     */
    private Bundle createStartupDataRequestExtraParams(Context context) {
        Bundle extraParams = new Bundle();

        String currentLanguage = getCurrentLanguageIso2(context);

        extraParams.putString("language", currentLanguage);

        return extraParams;
    }

    /**
     * Takes the first locale of the app's configuration on API 24 (N) and later, and the system
     * configuration locale before that. For example, a de_DE locale yields "de".
     */
    private String getCurrentLanguageIso2(Context context) {
        Locale currentLocale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            currentLocale = Resources.getSystem().getConfiguration().locale;
        }

        return currentLocale.getLanguage();
    }

    /**
     * Returns the manifest meta-data, or null when none is declared.
     */
    private Bundle getMetaData(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                context.getPackageName(),
                PackageManager.GET_META_DATA
        );
        return appInfo.metaData;
    }

    /**
     * Maps the screen-flow result code to a listener callback and a BillingState change: 0 marks
     * purchases loaded, while 1 and any other code mark them failed. A missing code reads as -1
     * and is reported as an unexpected error carrying that code.
     */
    final void handleScreenFlowResult(Bundle data, ShowScreensResultListener showScreensResultListener) {
        int resultCode = data.getInt(CoreService.Constants.KEY_STARTUP_FLOW_RESULT_CODE, -1);

        LOG.debug("ResultCode: " + resultCode);

        if (resultCode == 0) {
            LOG.info("Flexion screen flow successfully finished");

            MainThread.post(() -> showScreensResultListener.onShowScreensResult(
                    0,
                    "Flexion screen flow successfully finished"
            ));

            // Marking purchases loaded lets TestBillingService.startConnection proceed.
            BillingState.markPurchasesLoaded();
        } else if (resultCode == 1) {
            LOG.debug("Flexion screen flow finished with error");

            MainThread.post(() -> showScreensResultListener.onShowScreensResult(
                    1,
                    "Flexion screen flow finished with error"
            ));

            BillingState.markPurchasesFailed();
        } else {
            String errorText = "Unexpected error during screen flow, result code: " + resultCode;

            LOG.debug(errorText);

            MainThread.post(() -> showScreensResultListener.onShowScreensResult(
                    resultCode,
                    errorText
            ));

            BillingState.markPurchasesFailed();
        }
    }

    /**
     * Creates the delegator on the first call and returns that same instance afterwards.
     */
    @Override
    public ActivityLifecycleDelegator createDelegator() {
        if (delegator.get() == null) {
            delegator.set(new ExternalDelegator());
        }

        return delegator.get();
    }

    /**
     * Runs init on the executor, with BillingState guarding repeats: if the service is already
     * connected, success is reported again, and in the isBillingReady case the call returns with
     * no callback. markServiceBound is set before the remote call, which releases a
     * showFlexionScreens that is waiting on it.
     */
    @Override
    public void init(Context context, InitResultListener initResultListener) {
        Objects.requireNonNull(context, "context must not be null");
        Objects.requireNonNull(initResultListener, "initResultListener must not be null");

        executor.execute(() -> {
            LOG.debug("init called");

            if (BillingState.isBillingReady()) {
                LOG.debug("init called multiple times before it finished");

                return;
            }

            if (BillingState.isServiceConnected()) {
                LOG.info("Initialization is already finished successfully");

                MainThread.post(() -> initResultListener.onInitResult(
                        0,
                        "Initialization is already finished successfully"
                ));

                return;
            }

            BillingState.markServiceBound();

            try {
                Bundle metaData = getMetaData(context);

                if (metaData != null && metaData.containsKey("com.solsalor.fdk.apptoken")) {
                    // Start time for the duration in the success message; a call that took 250 ms
                    // reports "Initialization completed in 250ms".
                    long startTime = System.currentTimeMillis();

                    String tokenString = metaData.getString("com.solsalor.fdk.apptoken");

                    Bundle extraParams = createStartupDataRequestExtraParams(context);

                    Bundle res = TesterConnection
                            .getInstance()
                            .getRemoteService(context)
                            .init(tokenString, extraParams);

                    LOG.info("Retrieved startupData: " + res);

                    // Kept for showFlexionScreens, which starts the screen flow only when this is
                    // non-null.
                    startupData.set(res);

                    MainThread.post(() -> initResultListener.onInitResult(
                            0,
                            "Initialization completed in " + (System.currentTimeMillis() - startTime) + "ms"
                    ));

                    BillingState.markServiceConnected();
                } else {
                    LOG.error("No com.solsalor.fdk.apptoken in AndroidManifest.xml unable to launch purchase flow");

                    MainThread.post(() -> initResultListener.onInitResult(
                            3,
                            "Failed to connect to CTM app!"
                    ));

                    // Both the missing-token path and the exception path report code 3 and mark
                    // the service failed, which showFlexionScreens later reports as code 1.
                    BillingState.markServiceFailed();
                }
            } catch (Exception e) {
                MainThread.post(() -> initResultListener.onInitResult(
                        3,
                        "Failed to connect to CTM app!"
                ));

                BillingState.markServiceFailed();
            }
        });
    }

    /**
     * Shows the startup screens once: isSupportReady drops a repeat call while a flow is running,
     * and a finished flow is reported again as success. Posted codes are 2 on init timeout, 1 when
     * init failed or an exception occurs, 3 when no startup data exists, and otherwise the code
     * from handleScreenFlowResult.
     */
    @Override
    public void showFlexionScreens(Context context, ShowScreensResultListener showScreensResultListener) {
        Objects.requireNonNull(context, "context must not be null");
        Objects.requireNonNull(showScreensResultListener, "showScreensResultListener must not be null");

        executor.execute(() -> {
            LOG.debug("showFlexionScreens called");

            if (BillingState.isSupportReady()) {
                LOG.debug("showFlexionScreens called multiple times before it finished");

                return;
            }

            if (BillingState.isPurchasesLoaded()) {
                LOG.info("Flexion Screen Flow has already finished");

                MainThread.post(() -> showScreensResultListener.onShowScreensResult(
                        0,
                        "Flexion Screen Flow has already finished"
                ));

                return;
            }

            // Marked before waiting, so a second call queued meanwhile returns silently.
            BillingState.markSupportReady();

            try {
                // Blocks this executor thread for up to WAIT_FOR_SDK_INIT_TIMEOUT_SECONDS until
                // init marks the service bound; a timeout is reported as code 2 and marks
                // purchases failed.
                if (!BillingState.awaitServiceBound(CoreService.Constants.WAIT_FOR_SDK_INIT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    LOG.error("Could not start the Flexion screen flow: SDK initialization has timed out");

                    MainThread.post(() -> showScreensResultListener.onShowScreensResult(
                            2,
                            "Could not start the Flexion screen flow: SDK initialization has timed out"
                    ));

                    BillingState.markPurchasesFailed();

                    return;
                }

                // The purchases state is left unchanged on this path.
                if (BillingState.isServiceFailed()) {
                    LOG.error("SDK init has finished with error");

                    MainThread.post(() -> showScreensResultListener.onShowScreensResult(
                            1,
                            "SDK init has finished with error"
                    ));

                    return;
                }

                Bundle data = startupData.get();

                if (data != null) {
                    LOG.info("Flexion Screen Flow started");

                    // Registered before the activity starts; it handles the first
                    // SCREEN_FLOW_FINISHED event and then unregisters itself.
                    EventBus.getInstance().register(new EventListener() {
                        @Override
                        public Set<EventType> getTypes() {
                            return new HashSet<>(Collections.singleton(EventType.SCREEN_FLOW_FINISHED));
                        }

                        @Override
                        public void onReceive(Event event) {
                            LOG.debug("SCREEN_FLOW_FINISHED event received");

                            Bundle data = event.getPayload();

                            handleScreenFlowResult(data, showScreensResultListener);

                            EventBus.getInstance().unregister(this);
                        }
                    });

                    Intent screenIntent = new Intent(context, ScreenActivity.class);
                    screenIntent.putExtra(ExternalDelegator.STARTUP_DATA_EXTRA_KEY, startupData.get());

                    // ScreenActivity is launched wrapped by ProxyActivity, carrying the startup
                    // data under ExternalDelegator.STARTUP_DATA_EXTRA_KEY.
                    context.startActivity(ProxyActivity.createIntent(context, screenIntent));
                } else {
                    LOG.error("Could not start the Flexion screen flow: fatal error");

                    MainThread.post(() -> showScreensResultListener.onShowScreensResult(
                            3,
                            "Could not start the Flexion screen flow: fatal error"
                    ));

                    BillingState.markPurchasesFailed();
                }
            } catch (Exception e) {
                // Any exception, including a launch failure, is reported as code 1 with its
                // message and marks purchases failed.
                String errorText = "Unexpected error during screen flow: " + e.getMessage();

                LOG.error(errorText, e);

                MainThread.post(() -> showScreensResultListener.onShowScreensResult(
                        1,
                        errorText
                ));

                BillingState.markPurchasesFailed();
            }
        });
    }
}
