// Stand-in for Play Billing's LaunchExternalLinkParams.
package com.android.billingclient.api;

import android.net.Uri;

/**
 * Billing program, link type and launch mode are dropped here; only the link URI is kept, unlike
 * Play Billing.
 */
public class LaunchExternalLinkParams {
    private final Uri linkUri;

    private LaunchExternalLinkParams(Uri linkUri) {
        this.linkUri = linkUri;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Uri linkUri;

        public Builder setBillingProgram(int billingProgram) {
            return this;
        }

        public Builder setLinkUri(Uri linkUri) {
            this.linkUri = linkUri;
            return this;
        }

        public Builder setLinkType(int linkType) {
            return this;
        }

        public Builder setLaunchMode(int launchMode) {
            return this;
        }

        public LaunchExternalLinkParams build() {
            return new LaunchExternalLinkParams(linkUri);
        }
    }
}
