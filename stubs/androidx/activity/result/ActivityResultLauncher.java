// Stand-in for androidx.activity.result.ActivityResultLauncher: starts the request of its contract.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
