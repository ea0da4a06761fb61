// Stand-in for the Facebook SDK's ShareDialog. No Facebook app runs here: a link can always be
// shared (through the web), photos only when the Facebook app is installed; show records the
// content, and the outcome comes only from a test's finishShare, cancelShare or failShare call.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    /** The dialog shown last, for a test to answer. */
    public static ShareDialog lastShown;
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;
    public ShareContent shown;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public boolean canShow(ShareContent content) {
        if (content instanceof ShareLinkContent) return true;
        try {
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(ShareContent content) {
        shown = content;
        lastShown = this;
    }

    public void finishShare(String postId) {
        callback.onSuccess(new Sharer.Result(postId));
    }

    public void cancelShare() {
        callback.onCancel();
    }

    public void failShare(String message) {
        callback.onError(new FacebookException(message));
    }
}
