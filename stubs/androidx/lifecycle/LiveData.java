// Stand-in for androidx.lifecycle.LiveData: holds a value and hands each new one to observers
// whose owner is at least STARTED; an observer is dropped when its owner is destroyed.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public abstract class LiveData<T> {
    private final ArrayList<Binding> bindings = new ArrayList<>();
    private T value;
    private int version;

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        Binding binding = new Binding(owner, observer);
        bindings.add(binding);
        owner.getLifecycle().addObserver(binding);
    }

    protected void setValue(T newValue) {
        value = newValue;
        version++;
        for (Binding b : new ArrayList<>(bindings)) b.deliver();
    }

    protected void postValue(final T newValue) {
        // This stub delivers every post; the library keeps only the latest value posted before the
        // main thread runs it.
        new Handler(Looper.getMainLooper()).post(() -> setValue(newValue));
    }

    private final class Binding implements DefaultLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        int seen;

        Binding(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        void deliver() {
            if (version > seen && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                seen = version;
                observer.onChanged(value);
            }
        }

        @Override
        public void onStart(LifecycleOwner o) {
            deliver();
        }

        @Override
        public void onDestroy(LifecycleOwner o) {
            bindings.remove(this);
        }
    }
}
