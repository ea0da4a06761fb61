// Stand-in for androidx.lifecycle.Lifecycle: a state that moves step by step, each step told to
// the observers (DefaultLifecycleObserver callbacks); a late observer is brought up to the
// current state.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This stub is concrete and has a public setCurrentState; in the library Lifecycle is abstract and
 * LifecycleRegistry holds and sets the state.
 */
public class Lifecycle {
    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }

    private final LifecycleOwner owner;
    private State state = State.INITIALIZED;
    private final Map<LifecycleObserver, State> observers = new HashMap<>();
    private final ArrayList<LifecycleObserver> order = new ArrayList<>();

    public Lifecycle(LifecycleOwner owner) {
        this.owner = owner;
    }

    public State getCurrentState() {
        return state;
    }

    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) return;
        observers.put(observer, state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        order.add(observer);
        sync(observer);
    }

    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
        order.remove(observer);
    }

    /** Moves to the given state, telling every observer each step on the way. */
    public void setCurrentState(State target) {
        if (state == State.DESTROYED || state == target) return;
        state = target;
        for (LifecycleObserver observer : new ArrayList<>(order)) {
            if (observers.containsKey(observer)) sync(observer);
        }
        if (state == State.DESTROYED) {
            observers.clear();
            order.clear();
        }
    }

    private void sync(LifecycleObserver observer) {
        State at = observers.get(observer);
        while (at != null && at != state && observers.containsKey(observer)) {
            boolean up = at.compareTo(state) < 0;
            State next;
            if (up) {
                next = at == State.INITIALIZED ? State.CREATED : State.values()[at.ordinal() + 1];
            } else {
                next = at == State.CREATED ? State.DESTROYED : State.values()[at.ordinal() - 1];
            }
            observers.put(observer, next);
            // Only DefaultLifecycleObserver gets callbacks in this stub; the library also delivers
            // events to LifecycleEventObserver and other observer types.
            if (observer instanceof DefaultLifecycleObserver) {
                dispatch((DefaultLifecycleObserver) observer, up ? next : at, up);
            }
            at = next;
            if (next == State.DESTROYED) break;
        }
    }

    private void dispatch(DefaultLifecycleObserver o, State s, boolean up) {
        switch (s) {
            case CREATED:
                if (up) o.onCreate(owner); else o.onDestroy(owner);
                break;
            case STARTED:
                if (up) o.onStart(owner); else o.onStop(owner);
                break;
            case RESUMED:
                if (up) o.onResume(owner); else o.onPause(owner);
                break;
            default:
                break;
        }
    }
}
