// Stand-in for Play services' GoogleSignIn. No Google account service runs here: the sign-in
// screen's answer is the result Intent a test hands back, whose extras "id", "email",
// "displayName" and "idToken" describe the account; without an "id" the sign-in failed with
// status 12501 (cancelled by the user).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = new Task<>();
        if (data == null || data.getStringExtra("id") == null) {
            task.setException(new ApiException(12501, "sign in cancelled"));
        } else {
            lastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                    data.getStringExtra("displayName"), data.getStringExtra("idToken"), false);
            task.setResult(lastAccount);
        }
        return task;
    }
}
