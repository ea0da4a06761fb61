package com.solsalor.a.c.layout;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.solsalor.sdk.ModuleTag;

/**
 * Utility methods related to system bar insets.
 */
public class InsetsUtils {

    /**
     * Handles system bar insets processing on the {@link View}.
     *
     * @param activity The current {@link Activity}
     * @param viewGroup The {@link View} where the insets should be applied on.
     */
    public static void applyWindowInsets(Activity activity, ViewGroup viewGroup) {
        applyWindowInsetsWith(activity, viewGroup, new PaddingInsetsHandler());
    }

    /**
     * Handles system bar insets processing on the view with the given {@link InsetsHandler}.
     *
     * @param activity The current {@link Activity}.
     * @param view The {@link View} where the insets should be applied on.
     * @param handler Strategy object that takes care of applying the insets on the view.
     */
    public static void applyWindowInsetsWith(Activity activity, ViewGroup view, InsetsHandler handler) {
        // Below Android P nothing is installed or requested, so the view gets no inset handling at
        // all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The listener returns the insets unconsumed, so child views still receive them.
            view.setOnApplyWindowInsetsListener((v, windowInsets) -> dispatchInsets(activity, handler, v, windowInsets));
            requestInsetsWhenAttached(view);
        }
    }

    /**
     * Combines the cutout safe area with the bar sizes into one top and bottom value and hands
     * them to the handler.
     */
    private static WindowInsets dispatchInsets(Activity activity, InsetsHandler handler, View view, WindowInsets windowInsets) {
        Rect safeAreaInsets = new Rect();

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();

        // With no cutout, top and bottom start at 0.
        if (displayCutout != null) {
            safeAreaInsets.top = displayCutout.getSafeInsetTop();
            safeAreaInsets.bottom = displayCutout.getSafeInsetBottom();
        }

        // isSystemBarsHidden is false below R, so the getInsets(Type) calls, which need R, are
        // only reached on R and above.
        if (isSystemBarsHidden(activity)) {
            Insets statusBarInsets = windowInsets.getInsets(WindowInsets.Type.statusBars());

            // Only positive bar sizes are added on top of the cutout inset, e.g. cutout 90 plus
            // status bar 60 gives top 150.
            if (statusBarInsets.top > 0) {
                safeAreaInsets.top += statusBarInsets.top;
            }

            Insets navigationBarInsets = windowInsets.getInsets(WindowInsets.Type.navigationBars());

            if (navigationBarInsets.bottom > 0) {
                safeAreaInsets.bottom += navigationBarInsets.bottom;
            }
        }

        handler.handleInsets(view, safeAreaInsets.top, safeAreaInsets.bottom);
        return windowInsets;
    }

    private static void requestInsetsWhenAttached(ViewGroup viewGroup) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Insets requested before attach would be lost, so an unattached view waits for
            // InsetsRequester to ask on attach.
            if (viewGroup.isAttachedToWindow()) {
                viewGroup.requestApplyInsets();
            } else {
                viewGroup.addOnAttachStateChangeListener(new InsetsRequester());
            }
        } else {
            Log.i(ModuleTag.COMMON.tagFor(InsetsUtils.class),
                    "Can't apply windows insets on legacy devices.");
        }
    }

    /**
     * Determines if the system status and navigation bars are hidden or not.
     *
     * @param activity The current {@link Activity}.
     * @return True on API 35 and above or if both status and navigation bars are hidden, false otherwise.
     */
    public static boolean isSystemBarsHidden(Activity activity) {
        boolean statusBarsHidden = false;
        boolean navigationBarsHidden = false;

        // From API 35 on, bars are always treated as hidden and their sizes are added in
        // dispatchInsets.
        if (Build.VERSION.SDK_INT >= 35) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            View decorView = activity.getWindow().getDecorView();
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();

            // Before the decor view is attached the root insets are null and the result is false.
            if (rootWindowInsets != null) {
                // Bars count as hidden only when both top and bottom system bar insets are 0.
                Insets statusBarInsets = rootWindowInsets.getInsets(WindowInsets.Type.systemBars());
                statusBarsHidden = statusBarInsets.top == 0;
                navigationBarsHidden = statusBarInsets.bottom == 0;

                if (statusBarsHidden && navigationBarsHidden) {
                    return true;
                }
            }
        }
        return false;
    }
}
