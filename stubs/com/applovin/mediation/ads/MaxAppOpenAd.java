// Stand-in for AppLovin's MaxAppOpenAd: every load fills; a show runs the whole view on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAppOpenAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile boolean ready;

    public MaxAppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        AppLovinSdk.calls.add("MaxAppOpenAd.loadAd " + adUnitId);
        // Every load fills on the next main-loop turn; MAX may call onAdLoadFailed instead.
        main.post(() -> {
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(new MaxAd(adUnitId, MaxAdFormat.APP_OPEN, null));
            }
        });
    }

    public void showAd(String placement, String customData) {
        AppLovinSdk.calls.add("MaxAppOpenAd.showAd " + adUnitId + " placement=" + placement + " customData=" + customData);
        boolean wasReady = ready;
        ready = false;
        MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.APP_OPEN, placement);
        // Nothing is shown, and displayed, revenue and hidden all fire in one main-thread task; in
        // MAX, onAdHidden comes only when the user closes the ad.
        main.post(() -> {
            MaxAdListener l = listener;
            if (l == null) {
                return;
            }
            if (!wasReady) {
                l.onAdDisplayFailed(ad, new MaxError(-24, "Ad is not ready"));
                return;
            }
            l.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            l.onAdHidden(ad);
        });
    }

    public void destroy() {
        AppLovinSdk.calls.add("MaxAppOpenAd.destroy " + adUnitId);
        ready = false;
        listener = null;
        revenueListener = null;
    }
}
