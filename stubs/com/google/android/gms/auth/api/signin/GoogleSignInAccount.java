// Stand-in for Play services' GoogleSignInAccount: the signed-in Google user.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;
    private final boolean expired;

    public GoogleSignInAccount(String id, String email, String displayName, String idToken, boolean expired) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
        this.expired = expired;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    /**
     * Gives the flag fixed at construction, while Play services compares the account's expiry time
     * with the clock.
     */
    public boolean isExpired() {
        return expired;
    }
}
