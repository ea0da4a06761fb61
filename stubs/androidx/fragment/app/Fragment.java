// Stand-in for androidx.fragment.app.Fragment: a piece of screen that its FragmentManager creates,
// puts into a container view of the activity and moves along the activity's lifecycle.
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;

public class Fragment implements LifecycleOwner {
    private final Lifecycle lifecycle = new Lifecycle(this);
    private final ViewModelStore viewModelStore = new ViewModelStore();
    private Bundle arguments;
    FragmentActivity host;
    FragmentManager manager;
    int containerId;
    boolean showing;
    private View view;
    private Lifecycle viewLifecycle;
    private final LifecycleOwner viewLifecycleOwner = () -> viewLifecycle;

    public Fragment() {
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    public LifecycleOwner getViewLifecycleOwner() {
        if (viewLifecycle == null) throw new IllegalStateException("Fragment " + this + " has no view");
        return viewLifecycleOwner;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final FragmentActivity getActivity() {
        return host;
    }

    public Context getContext() {
        return host;
    }

    public final FragmentActivity requireActivity() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return host;
    }

    public final FragmentManager getParentFragmentManager() {
        if (manager == null) throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        return manager;
    }

    public final boolean isAdded() {
        return host != null && manager != null && manager.holds(this);
    }

    public final Resources getResources() {
        return requireActivity().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    /** The launcher is joined to the host activity when first launched. */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            final ActivityResultContract<I, O> contract, final ActivityResultCallback<O> callback) {
        // In this stub the launcher registers with the activity on first launch, with no state
        // check; the library registers as the fragment is created and throws if called after it is
        // created.
        return new ActivityResultLauncher<I>() {
            private ActivityResultLauncher<I> inner;

            @Override
            public void launch(I input) {
                if (inner == null) inner = requireActivity().registerForActivityResult(contract, callback);
                inner.launch(input);
            }
        };
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onDestroyView() {
    }

    /** Steps this fragment (and its view, while it is showing) to the given state. */
    void moveTo(Lifecycle.State target) {
        // Here only onAttach, onCreate, onCreateView, onViewCreated, onStart and onDestroyView
        // run, and saved state is never passed, so the bundle is always null; the library also
        // calls onResume, onPause, onStop, onDestroy and onDetach.
        Lifecycle.State now = lifecycle.getCurrentState();
        if (now == Lifecycle.State.DESTROYED) return;
        if (now == Lifecycle.State.INITIALIZED && target.isAtLeast(Lifecycle.State.CREATED)) {
            onAttach(host);
            onCreate(null);
            lifecycle.setCurrentState(Lifecycle.State.CREATED);
        }
        if (showing && view == null && target.isAtLeast(Lifecycle.State.CREATED)) {
            ViewGroup container = host.findViewById(containerId);
            viewLifecycle = new Lifecycle(viewLifecycleOwner);
            view = onCreateView(LayoutInflater.from(host), container, null);
            if (view != null) {
                container.addView(view);
                onViewCreated(view, null);
            }
            viewLifecycle.setCurrentState(Lifecycle.State.CREATED);
        }
        if (showing && target.isAtLeast(Lifecycle.State.STARTED) && !lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            onStart();
        }
        Lifecycle.State running = target == Lifecycle.State.DESTROYED ? Lifecycle.State.CREATED : target;
        if (!showing && running.isAtLeast(Lifecycle.State.STARTED)) running = Lifecycle.State.CREATED;
        lifecycle.setCurrentState(running);
        if (viewLifecycle != null) viewLifecycle.setCurrentState(running);
        if ((!showing || target == Lifecycle.State.DESTROYED) && viewLifecycle != null) {
            viewLifecycle.setCurrentState(Lifecycle.State.DESTROYED);
            onDestroyView();
            viewLifecycle = null;
            if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
        if (target == Lifecycle.State.DESTROYED) {
            viewModelStore.clear();
            lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
            host = null;
        }
    }
}
