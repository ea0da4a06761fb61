/*
 * Bridges an Android activity's lifecycle to a screen-flow host. On first creation it reads
 * startup bundles from the launching intent, builds a skin from their colors and texts, creates a
 * ScreenHost, and starts a ScreenFlowService. That service gets a callback that either launches an
 * auth activity or reports success at once. Later lifecycle and back events are forwarded to the
 * host, and the auth result becomes this activity's own result before it finishes.
 */
package com.solsalor.fdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.window.OnBackInvokedDispatcher;

import com.solsalor.skin.BundleSkin;
import com.solsalor.ddpx.activity.ActivityLifecycleDelegator;
import com.solsalor.ddpx.flow.ActivityFlowDelegator;
import com.solsalor.ddpx.flow.ScreenFlowService;
import com.solsalor.ddpx.flow.ScreenHost;

public class ExternalDelegator implements ActivityLifecycleDelegator {

    private static final String TAG = "ExtDelegator";

    public static final String STARTUP_DATA_EXTRA_KEY = "startupData";
    public static final String MODULE_CONFIGS = "moduleConfigs";

    public static final String MOCK_SCREEN_CONFIG = "mockScreenConfig";
    public static final String ENABLE_CONTEXTUAL_SCREEN = "contextualScreenRequired";
    public static final String CONTEXTUAL_SCREEN_CONFIG = "contextualScreenConfig";

    public static final String AUTH_MODULE = "auth";
    public static final String AUTH_MODULE_AUTH_INTENT = "authIntent";
    public static final String AUTH_MODULE_REQUIRED_PROPERTY = "authRequired";

    /**
     * Tags the auth activity launch so onActivityResult can recognise its reply.
     */
    public static final int AUTH_REQUEST_CODE = 1337;
    /**
     * Stays null until onCreate runs without saved state, which is why every forwarding method
     * checks it first.
     */
    private ActivityFlowDelegator screenService;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

        Log.d(TAG, "ExtDelegator onCreate");
        // Only a fresh start builds the flow; with saved state this instance creates nothing and
        // its forwarding calls do nothing.
        if (savedInstanceState == null) {
            // The dispatcher exists only on API 33 and above; older versions rely on onBackPressed
            // being called directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::onBackPressed);
            }

            // Build the skin from the startup colors and texts
            Intent activityStartIntent = activity.getIntent();
            // The startup extra and its module configs are required; if either is missing, the
            // next getBundle call throws NullPointerException.
            Bundle startupData = activityStartIntent.getBundleExtra(STARTUP_DATA_EXTRA_KEY);
            Bundle moduleConfigs = startupData.getBundle(MODULE_CONFIGS);

            // Captured for the completion callback; a missing auth bundle fails only when that
            // callback runs.
            Bundle userModuleConfig = moduleConfigs.getBundle(AUTH_MODULE);
            Bundle colors = startupData.getBundle("colors");
            Bundle texts = startupData.getBundle("texts");

            BundleSkin mergedSkin = new BundleSkin(colors, texts);
            screenService = new ScreenHost(mergedSkin);

            // The lambda defers the auth decision until ScreenFlowService invokes it, keeping the
            // activity and auth config it needs.
            var screenFlowService = new ScreenFlowService(screenService, mergedSkin, moduleConfigs,() -> launchAuthFlowIfNecessary(activity, userModuleConfig));
            screenFlowService.start(activity);

        }

    }

    @Override
    public void onDestroy(Activity activity) {
        if (screenService != null) {
            screenService.onDestroy(activity);
        };
    }

    @Override
    public void onPause(Activity activity) {
        if (screenService != null) {
            screenService.onPause(activity);
        };
    }

    @Override
    public void onRestart(Activity activity) {
        if (screenService != null) {
            screenService.onRestart(activity);
        };
    }

    @Override
    public void onResume(Activity activity) {
        if (screenService != null) {
            screenService.onResume(activity);
        };
    }

    @Override
    public void onStart(Activity activity) {
        if (screenService != null) {
            screenService.onStart(activity);
        };
    }

    @Override
    public void onStop(Activity activity) {
        if (screenService != null) {
            screenService.onStop(activity);
        };
    }

    @Override
    public void onBackPressed() {
        if (screenService != null) {
            screenService.onBackPressed();
        };
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfiguration){
        if (screenService != null) {
            screenService.onConfigurationChanged(activity, newConfiguration);
        };
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored.
        if (AUTH_REQUEST_CODE == requestCode) { // Auth request
            // The auth flow reports success with result code 0
            if (resultCode == 0) {
                authSuccess(activity, data);
            } else {
                // Any nonzero code lands here, including Activity.RESULT_OK (-1).
                authFailed(activity, data);
            }
        }
    }

    private void authSuccess(Activity activity, Intent data) {
        // Handle success response
        activity.setResult(0);
        activity.finish();
    }

    private void authFailed(Activity activity, Intent data) {
        // Handle failed response
        activity.setResult(1);
        activity.finish();
    }

    private void launchAuthFlowIfNecessary(Activity activity, Bundle userAuthConfig) {
        // A missing authRequired key counts as true, so auth runs unless the config turns it off
        // explicitly.
        if (userAuthConfig.getBoolean(AUTH_MODULE_REQUIRED_PROPERTY, true)) {
            Intent authIntent = userAuthConfig.getParcelable(AUTH_MODULE_AUTH_INTENT);
            activity.startActivityForResult(authIntent, AUTH_REQUEST_CODE);
        } else {
            // Auth not required: report success directly
            authSuccess(activity, null);
        }
    }
}
