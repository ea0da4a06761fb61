// Stand-in for Play Age Signals' AgeSignalsManager: this store knows no user's age, so it answers status 4 (unknown) unless a test sets result or error.
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class AgeSignalsManager {
    private static final String INSTALL_ID = UUID.randomUUID().toString();
    /** The answer checkAgeSignals gives; null answers the unknown status. */
    public static AgeSignalsResult result;
    /** When set, checkAgeSignals fails with it instead. */
    public static AgeSignalsException error;
    public static int checks;

    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        checks++;
        return Task.onMainThread(() -> {
            if (error != null) {
                throw error;
            }
            return result != null ? result : new AgeSignalsResult(INSTALL_ID, 4, null, null, null);
        });
    }
}
