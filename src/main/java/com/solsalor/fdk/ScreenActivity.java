/*
 * Activity whose lifecycle callbacks are forwarded to an ActivityLifecycleDelegator from the core
 * service. Each callback calls the superclass first, then the delegator, passing this activity;
 * onBackPressed skips the superclass, leaving back handling entirely to the delegator. The
 * delegator is fetched on the first callback, normally onCreate, and kept for the life of the
 * activity instance.
 */
package com.solsalor.fdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solsalor.ddpx.activity.ActivityLifecycleDelegator;

import java.util.concurrent.atomic.AtomicReference;

public class ScreenActivity extends Activity{

    private AtomicReference<ActivityLifecycleDelegator> delegatorRef = new AtomicReference<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDelegator().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDelegator().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDelegator().onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getDelegator().onRestart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegator().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getDelegator().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegator().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegator().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getDelegator().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        getDelegator().onBackPressed();
    }

    /**
     * Gets the core service through FlexionBridge, which returns the instance already cached if
     * FLX.init created one, and asks it for a new delegator only once per activity instance.
     */
    private ActivityLifecycleDelegator getDelegator() {
        if (delegatorRef.get() == null) {
            ActivityLifecycleDelegator delegator = FlexionBridge.createCoreService(this).createDelegator();
            delegatorRef.set(delegator);
        }
        return delegatorRef.get();
    }
}
