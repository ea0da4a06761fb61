/*
 * Holds one process-wide Activity reference: the instance is created lazily on the first
 * getInstance call, and callers store the activity with setActivity and read it back later.
 */
package com.solsalor.a.activity;

import android.app.Activity;

public class CurrentActivity {

    private static CurrentActivity instance;
    private Activity activity;

    public static CurrentActivity getInstance() {
        if (instance == null) {
            instance = new CurrentActivity();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
