// Stand-in for androidx.fragment.app.FragmentManager: runs transactions at once (fragments shown
// in their container views, replaced ones kept on the back stack) and pops them back.
package androidx.fragment.app;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;

public class FragmentManager {
    private final FragmentActivity host;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<FragmentTransaction> backStack = new ArrayList<>();

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    /**
     * This stub pops at once; the library's popBackStack only queues the pop to run later on the
     * main thread.
     */
    public void popBackStack() {
        if (backStack.isEmpty()) return;
        FragmentTransaction record = backStack.remove(backStack.size() - 1);
        for (Fragment f : record.added) {
            fragments.remove(f);
            f.moveTo(Lifecycle.State.DESTROYED);
        }
        for (Fragment f : record.removed) {
            if (!fragments.contains(f)) continue;
            f.showing = true;
            f.moveTo(hostState());
        }
    }

    boolean holds(Fragment fragment) {
        return fragments.contains(fragment);
    }

    private Lifecycle.State hostState() {
        Lifecycle.State state = host.getLifecycle().getCurrentState();
        return state.isAtLeast(Lifecycle.State.CREATED) ? state : Lifecycle.State.CREATED;
    }

    void execute(FragmentTransaction t) {
        if (t.toBackStack) backStack.add(t);
        for (FragmentTransaction.Op op : t.ops) {
            if (op.replace) {
                for (Fragment old : new ArrayList<>(fragments)) {
                    if (old.containerId != op.containerId || !old.showing) continue;
                    old.showing = false;
                    if (t.toBackStack) {
                        t.removed.add(old);
                        old.moveTo(Lifecycle.State.CREATED);
                    } else {
                        fragments.remove(old);
                        old.moveTo(Lifecycle.State.DESTROYED);
                    }
                }
            }
            Fragment f = op.fragment;
            f.host = host;
            f.manager = this;
            f.containerId = op.containerId;
            f.showing = true;
            // A fragment already added is added again here without a check; the library throws
            // IllegalStateException for this.
            fragments.add(f);
            t.added.add(f);
            f.moveTo(hostState());
        }
    }

    void moveAllTo(Lifecycle.State state) {
        for (Fragment f : new ArrayList<>(fragments)) f.moveTo(state);
    }
}
