// Stand-in for androidx.activity.OnBackPressedDispatcher: a back press goes to the newest enabled
// callback whose owner is at least STARTED, else to the fallback (the activity's own back
// handling); a callback goes away when its owner is destroyed.
package androidx.activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

public final class OnBackPressedDispatcher {
    private final Runnable fallback;
    private final ArrayList<OnBackPressedCallback> callbacks = new ArrayList<>();
    private final ArrayList<LifecycleOwner> owners = new ArrayList<>();

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void addCallback(LifecycleOwner owner, OnBackPressedCallback callback) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        callbacks.add(callback);
        owners.add(owner);
    }

    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            Lifecycle.State state = owners.get(i).getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                callbacks.remove(i);
                owners.remove(i);
            } else if (callbacks.get(i).isEnabled() && state.isAtLeast(Lifecycle.State.STARTED)) {
                callbacks.get(i).handleOnBackPressed();
                return;
            }
        }
        if (fallback != null) fallback.run();
    }
}
