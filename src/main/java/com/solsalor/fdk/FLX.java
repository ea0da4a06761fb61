/*
 * Public entry point that hands work to FlexionBridge, which loads the service implementations
 * from the plugin dex. init asks the bridge for the core service once, stores it in CORE_SERVICE
 * and then forwards to it; showFlexionScreens reuses that stored service, so it must be called
 * after init. Billing and channel-info services are requested from the bridge on each call, and
 * the bridge itself caches one instance per type. The nested classes hold the integer result codes
 * passed to the listeners.
 */
package com.solsalor.fdk;

import android.content.Context;

import com.solsalor.ddpx.listener.InitResultListener;
import com.solsalor.ddpx.listener.PurchasesUpdateListener;
import com.solsalor.ddpx.listener.ShowScreensResultListener;
import com.solsalor.ddpx.service.BillingService;
import com.solsalor.ddpx.service.ChannelInfoService;
import com.solsalor.ddpx.service.CoreService;

import java.util.concurrent.atomic.AtomicReference;

public abstract class FLX {

    /**
     * Holds the core service after the first init and stays null until then.
     */
    private static final AtomicReference<CoreService> CORE_SERVICE = new AtomicReference<>(null);

    private FLX() {
        // prevents instantiation
    }

    public static void init(Context context, InitResultListener initResultListener) {
        if (CORE_SERVICE.get() == null)
            CORE_SERVICE.set(FlexionBridge.createCoreService(context));

        CORE_SERVICE.get().init(context, initResultListener);
    }

    public static void showFlexionScreens(Context context, ShowScreensResultListener resultListener) {
        // Reads CORE_SERVICE without creating it, so init must have run first.
        CORE_SERVICE.get().showFlexionScreens(context, resultListener);
    }

    public static BillingService createBillingService(Context context, PurchasesUpdateListener purchasesUpdateListener) {
        return FlexionBridge.createBillingService(context, purchasesUpdateListener);
    }

    public static ChannelInfoService createChannelInfoService(Context context) {
        return FlexionBridge.createChannelInfoService(context);
    }

    public static final class InitResultCodes {

        /**
         * The sdk was initialized correctly.
         */
        public static final int INIT_SUCCESS = 0;
        /**
         * A failure related to file operations has occurred.
         */
        public static final int FILE_PERSIST_ERROR = 1;
        /**
         * A communication problem has occurred.
         */
        public static final int COMMUNICATION_ERROR = 2;
        /**
         * An unexpected, fatal error has occurred.
         */
        public static final int UNEXPECTED_ERROR = 3;
    }

    public static final class ShowScreenResultCodes {

        public static final int SCREEN_FLOW_SUCCESS = 0;
        public static final int SCREEN_FLOW_ERROR = 1;
        public static final int SCREEN_FLOW_INIT_TIMEOUT = 2;
        public static final int SCREEN_FLOW_INIT_FATAL = 3;
    }

}
