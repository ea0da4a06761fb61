/*
 * Contract for the core service loaded from the plugin dex: initialization with a result listener,
 * showing the screen flow, and making a lifecycle delegator for each hosting activity.
 */
package com.solsalor.ddpx.service;

import android.content.Context;

import com.solsalor.ddpx.activity.ActivityLifecycleDelegator;
import com.solsalor.ddpx.listener.InitResultListener;
import com.solsalor.ddpx.listener.ShowScreensResultListener;

public interface CoreService {

    void init(Context context, InitResultListener listener);

    void showFlexionScreens(Context context, ShowScreensResultListener listener);

    ActivityLifecycleDelegator createDelegator();

    /**
     * Nested in the interface, this class is implicitly public and static and only holds request
     * codes, intent extra keys and a timeout.
     */
    abstract class  Constants {

        public static final int PURCHASE_ACTIVITY_REQUEST_CODE = 7331;
        public static final int FDK_REQUEST_CODE = 7531;
        public static final String FDK_REQUEST_CODE_KEY = "FDK_REQUEST_CODE";
        public static final String TARGET_INTENT = "TARGET_INTENT";
        public static final String KEY_STARTUP_FLOW_RESULT_CODE = "startupFlowResultCode";

        public static final int WAIT_FOR_SDK_INIT_TIMEOUT_SECONDS = 300;

    }
}
