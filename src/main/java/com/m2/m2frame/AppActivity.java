/*
 * Single activity that sets up the channel on creation and then forwards lifecycle callbacks,
 * results, permission answers, new intents, configuration and focus changes, saved state and back
 * presses to the channel from ChannelAndroid.sharePlatform. The created instance is kept in a
 * static field for code that has no context. Most callbacks call super first and forward
 * afterwards; onDestroy forwards first, and onBackPressed never calls super.
 */
package com.m2.m2frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;

/**
 * The game host: picks and creates the channel, sends its parameters to the engine and forwards
 * the activity's lifecycle, results and permission answers to it.
 */
public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";
    /**
     * Set in each onCreate to the newest instance; null until the first one.
     */
    private static AppActivity activity;

    /** Set once a permission answer has come back to the channel. */
    public boolean isRequestPermissionsResult = false;

    public static AppActivity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Both statics are set before the channel is set up, so code run during that setup can
        // already reach this activity.
        ChannelUtils.actionActivity = this;

        ChannelAndroid.setChannelBaseClassName();
        // Only onCreate and the two callbacks that make several calls keep a local reference;
        // every other callback asks sharePlatform again.
        ChannelBase channel = ChannelAndroid.sharePlatform();
        ChannelAndroid.setChannelPraram();
        // A channel that asks for an init callback gets one that only logs; otherwise the plain
        // overload is used.
        if (channel.useInitCallback()) {
            channel.activityCreate(savedInstanceState, () -> Log.i(TAG, "channel ready"));
        } else {
            channel.activityCreate(savedInstanceState);
        }
    }

    /** Asks whether to leave the game. */
    public void showTips() {
        // runOnUiThread lets this be called off the main thread. Confirm finishes the activity,
        // and cancel only closes the dialog.
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setTitle(com.m2.showbiz.R.string.app_name)
                .setMessage(com.ralledor.sdk.R.string.exit)
                .setPositiveButton(com.m2.showbiz.R.string.ldt_confirm, (dialog, which) -> finish())
                .setNegativeButton(com.m2.showbiz.R.string.ldt_cancel, null)
                .show());
    }

    @Override
    protected void onStart() {
        super.onStart();
        ChannelAndroid.sharePlatform().activityOnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelAndroid.sharePlatform().activityOnReStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelAndroid.sharePlatform().activityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelAndroid.sharePlatform().activityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelAndroid.sharePlatform().activityStop();
    }

    @Override
    protected void onDestroy() {
        // The channel is told before super.onDestroy, the reverse of the other callbacks' order.
        ChannelAndroid.sharePlatform().activityDestory();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The channel and then the avatar handler both receive every request code.
        ChannelAndroid.sharePlatform().activityResult(requestCode, resultCode, data);
        GlobalFuntion.avatar_onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelBase channel = ChannelAndroid.sharePlatform();
        // The channel first hears that an answer arrived, then gets the answer itself, and the
        // tracking module receives the same answer last.
        channel.activityRequestPermissions();
        channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MotuTrackingUtils.getInstance().onRequestPermissionsResult(getApplication(), requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelAndroid.sharePlatform().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ChannelAndroid.sharePlatform().activityConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChannelAndroid.sharePlatform().activityWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ChannelAndroid.sharePlatform().saveInstanceState(outState);
    }

    /** The back key goes to the channel, which asks the game (keyBack) or asks whether to leave. */
    @Override
    public void onBackPressed() {
        ChannelBase channel = ChannelAndroid.sharePlatform();
        channel.activityBackPressed();
        // Without super, the back key does not close the activity; leaving is up to these two
        // channel calls.
        channel.keybackActivity();
    }
}
