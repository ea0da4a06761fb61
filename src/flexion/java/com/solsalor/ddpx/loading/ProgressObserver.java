package com.solsalor.ddpx.loading;

/**
 * What the progress poller thread reports to and reads from.
 */
public interface ProgressObserver {
    void onStarted();

    void setProgress(int progress);

    void onPaused();

    void onResumed();

    void onStopped();

    void onProgressFinished();

    boolean isStopped();

    boolean isPaused();

    int getDurationMs();
}
