// Stand-in for androidx.fragment.app.FragmentActivity: an activity whose fragment manager puts
// fragments into its views and keeps them in step with the activity's lifecycle.
package androidx.fragment.app;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

public class FragmentActivity extends ComponentActivity {
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragmentManager.moveAllTo(Lifecycle.State.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragmentManager.moveAllTo(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onPause() {
        fragmentManager.moveAllTo(Lifecycle.State.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragmentManager.moveAllTo(Lifecycle.State.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragmentManager.moveAllTo(Lifecycle.State.DESTROYED);
        super.onDestroy();
    }
}
