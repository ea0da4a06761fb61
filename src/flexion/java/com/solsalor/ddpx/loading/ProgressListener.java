/*
 * Bridges a ProgressPoller thread and a LoadingScreen. It holds the duration and the stop and
 * pause flags the poller reads, forwards percent values to the screen's bar, and accepts terms
 * when time runs out.
 */
package com.solsalor.ddpx.loading;

import android.util.Log;

public class ProgressListener implements ProgressObserver {
    private static final String TAG = "ProgressChangeListener";

    private final int durationSeconds;
    private final LoadingScreen loadingScreen;

    /**
     * Volatile because the main thread sets these flags while the poller thread reads them each
     * tick.
     */
    private volatile boolean stopped = false;
    private volatile boolean paused = false;

    public ProgressListener(LoadingScreen loadingScreen, int timeOutSeconds) {
        this.loadingScreen = loadingScreen;
        this.durationSeconds = timeOutSeconds;
    }

    @Override
    public void onStarted() {
        Log.d(TAG, "onStarted");
    }

    @Override
    public void setProgress(int progress) {
        loadingScreen.getProgressBar().setProgress(progress);
    }

    @Override
    public void onPaused() {
        Log.d(TAG, "onPaused");
        paused = true;
    }

    @Override
    public void onResumed() {
        Log.d(TAG, "onResumed");
        paused = false;
    }

    @Override
    public void onStopped() {
        Log.d(TAG, "onStopped");
        stopped = true;
    }

    @Override
    public void onProgressFinished() {
        Log.d(TAG, "onProgressFinished");
        // Uses the bar's context for the preferences write, after which the screen finishes.
        loadingScreen.acceptTerms(loadingScreen.getProgressBar().getContext());
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public int getDurationMs() {
        // Converts seconds to ms: 5 becomes 5000.
        return durationSeconds * 1000;
    }
}
