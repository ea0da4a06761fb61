/*
 * Runnable that FadingScrollView posts with a delay; running it hides the custom scrollbar thumb.
 */
package com.solsalor.ui.scroll;

final class HideScrollbarTask implements Runnable {

    private FadingScrollView scrollView;

    HideScrollbarTask(FadingScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.setScrollbarVisible(false);
    }

}
