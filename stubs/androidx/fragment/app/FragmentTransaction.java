// Stand-in for androidx.fragment.app.FragmentTransaction: a list of add/replace steps, run by its
// FragmentManager on commit and, when put on the back stack, undone by popBackStack.
package androidx.fragment.app;

import android.os.Bundle;

import java.util.ArrayList;

public class FragmentTransaction {
    static final class Op {
        final boolean replace;
        final int containerId;
        final Fragment fragment;

        Op(boolean replace, int containerId, Fragment fragment) {
            this.replace = replace;
            this.containerId = containerId;
            this.fragment = fragment;
        }
    }

    private final FragmentManager manager;
    final ArrayList<Op> ops = new ArrayList<>();
    final ArrayList<Fragment> added = new ArrayList<>();
    final ArrayList<Fragment> removed = new ArrayList<>();
    boolean toBackStack;
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        ops.add(new Op(false, containerViewId, fragment));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        ops.add(new Op(true, containerViewId, fragment));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Class<? extends Fragment> fragmentClass, Bundle args) {
        Fragment fragment;
        try {
            fragment = fragmentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to instantiate fragment " + fragmentClass.getName(), e);
        }
        fragment.setArguments(args);
        return replace(containerViewId, fragment);
    }

    public FragmentTransaction addToBackStack(String name) {
        // The name is ignored in this stub; the library keeps it on the back stack entry.
        toBackStack = true;
        return this;
    }

    public int commit() {
        if (committed) throw new IllegalStateException("commit already called");
        committed = true;
        // This stub runs the transaction at once; the library's commit only schedules it on the
        // main thread.
        manager.execute(this);
        return toBackStack ? manager.getBackStackEntryCount() - 1 : -1;
    }
}
