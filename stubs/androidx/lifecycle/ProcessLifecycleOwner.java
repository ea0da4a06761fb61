// Stand-in for androidx.lifecycle.ProcessLifecycleOwner: the lifecycle of the whole app, STARTED
// while any activity is started and RESUMED while any is resumed, counted from the
// application's activity callbacks.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static ProcessLifecycleOwner instance;
    private final Lifecycle lifecycle = new Lifecycle(this);
    private int started;
    private int resumed;

    public static synchronized ProcessLifecycleOwner get() {
        if (instance == null) {
            instance = new ProcessLifecycleOwner();
            instance.attach(ActivityThread.currentApplication());
        }
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private void attach(Application app) {
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
        if (app == null) return;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
                if (++started == 1 && resumed == 0) lifecycle.setCurrentState(Lifecycle.State.STARTED);
            }

            public void onActivityResumed(Activity a) {
                if (++resumed == 1) lifecycle.setCurrentState(Lifecycle.State.RESUMED);
            }

            public void onActivityPaused(Activity a) {
                // This stub steps down at once; the library delays its pause and stop events by a
                // short timeout, so a quick activity switch does not trigger them.
                if (--resumed == 0) lifecycle.setCurrentState(Lifecycle.State.STARTED);
            }

            public void onActivityStopped(Activity a) {
                if (--started == 0) lifecycle.setCurrentState(Lifecycle.State.CREATED);
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        });
    }
}
