/*
 * Advances a timer for one ProgressObserver on a background thread and posts start, progress,
 * finish and stop calls to the main thread.
 */
package com.solsalor.ddpx.loading;

import com.solsalor.billing.MainThread;

/**
 * Runs on its own thread. Every 50 ms it adds the real time slept to elapsedMs unless paused, and
 * hands progress updates to MainThread.
 */
public class ProgressPoller implements Runnable {
    private final static int SLEEP_MS = 50;
    final private ProgressObserver listener;

    /**
     * Counts only unpaused ticks, using measured sleep time, so it can pass the duration slightly.
     */
    private int elapsedMs = 0;

    public ProgressPoller(ProgressObserver listener) {
        this.listener = listener;
    }

    private void reportProgress() {
        // Reads elapsedMs when the posted call runs. Example: 1250 of 5000 ms gives 25, and an
        // overshoot such as 5040 gives 100.
        int percent = (int) ((((float) elapsedMs) / listener.getDurationMs()) * 100f);
        listener.setProgress(percent);
    }

    @Override
    public void run() {
        MainThread.post(listener::onStarted);
        // A zero duration skips the loop and finishes at once.
        while (!listener.isStopped() && elapsedMs < listener.getDurationMs()) {
            long start = System.currentTimeMillis();
            try {
                Thread.sleep(SLEEP_MS);
                if (!listener.isPaused()) {
                    int sleepRealDuration = (int) (System.currentTimeMillis() - start);
                    elapsedMs += sleepRealDuration;
                    MainThread.post(this::reportProgress);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Only a run that reached the duration finishes; a stop at 3000 of 5000 ms does not.
        if (elapsedMs >= listener.getDurationMs()) {
            MainThread.post(listener::onProgressFinished);
        }
        MainThread.post(listener::onStopped);
    }
}
