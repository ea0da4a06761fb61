// Stand-in for Play Integrity's standard API: tokens are base64 JSON of what was asked (package, project, request hash, time), unsigned.
package com.google.android.play.core.integrity;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class here, though Play Integrity's StandardIntegrityManager is an interface.
 */
public class StandardIntegrityManager {
    /** What the API was asked, in order. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** The code showDialog answers: 0, no remediation dialog in this store. */
    public static int dialogResponse = 0;
    private final String packageName;

    StandardIntegrityManager(String packageName) {
        this.packageName = packageName;
    }

    public Task<StandardIntegrityTokenProvider> prepareIntegrityToken(PrepareIntegrityTokenRequest request) {
        calls.add("prepareIntegrityToken cloudProjectNumber=" + request.cloudProjectNumber);
        return Task.onMainThread(() -> new StandardIntegrityTokenProvider(packageName, request.cloudProjectNumber));
    }

    public static class PrepareIntegrityTokenRequest {
        final long cloudProjectNumber;

        private PrepareIntegrityTokenRequest(long cloudProjectNumber) {
            this.cloudProjectNumber = cloudProjectNumber;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private long cloudProjectNumber;

            public Builder setCloudProjectNumber(long cloudProjectNumber) {
                this.cloudProjectNumber = cloudProjectNumber;
                return this;
            }

            public PrepareIntegrityTokenRequest build() {
                return new PrepareIntegrityTokenRequest(cloudProjectNumber);
            }
        }
    }

    public static class StandardIntegrityTokenRequest {
        final String requestHash;

        private StandardIntegrityTokenRequest(String requestHash) {
            this.requestHash = requestHash;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private String requestHash;

            public Builder setRequestHash(String requestHash) {
                this.requestHash = requestHash;
                return this;
            }

            public StandardIntegrityTokenRequest build() {
                return new StandardIntegrityTokenRequest(requestHash);
            }
        }
    }

    public static class StandardIntegrityTokenProvider {
        private final String packageName;
        private final long cloudProjectNumber;

        StandardIntegrityTokenProvider(String packageName, long cloudProjectNumber) {
            this.packageName = packageName;
            this.cloudProjectNumber = cloudProjectNumber;
        }

        public Task<StandardIntegrityToken> request(StandardIntegrityTokenRequest request) {
            calls.add("request requestHash=" + request.requestHash);
            return Task.onMainThread(() -> {
                // Play Integrity issues encrypted tokens that a server decodes through Google into
                // requestDetails, appIntegrity and deviceIntegrity verdicts, while this token is
                // readable Base64 of the flat JSON built below and carries no verdicts.
                String json = new JSONObject()
                        .put("packageName", packageName)
                        .put("cloudProjectNumber", cloudProjectNumber)
                        .put("requestHash", request.requestHash)
                        .put("timestampMillis", System.currentTimeMillis())
                        .toString();
                return new StandardIntegrityToken(
                        Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            });
        }
    }

    public static class StandardIntegrityToken {
        private final String token;

        StandardIntegrityToken(String token) {
            this.token = token;
        }

        public String token() {
            return token;
        }

        /**
         * Shows nothing and uses the activity and typeCode only for the call record, while Play
         * Integrity displays a remediation dialog.
         */
        public Task<Integer> showDialog(Activity activity, int typeCode) {
            calls.add("showDialog typeCode=" + typeCode);
            return Task.onMainThread(() -> dialogResponse);
        }
    }
}
