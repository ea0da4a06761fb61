// Stand-in for AppLovin's MaxRewardedAd: one per ad unit id; every load fills; a show runs the whole view on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        AppLovinSdk.calls.add("MaxRewardedAd.loadAd " + adUnitId);
        // Every load fills on the next main-loop turn; MAX may call onAdLoadFailed instead.
        main.post(() -> {
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(new MaxAd(adUnitId, MaxAdFormat.REWARDED, null));
            }
        });
    }

    public void showAd(String placement, String customData, Activity activity) {
        AppLovinSdk.calls.add("MaxRewardedAd.showAd " + adUnitId + " placement=" + placement + " customData=" + customData);
        boolean wasReady = ready;
        ready = false;
        MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.REWARDED, placement);
        // Nothing is shown, and displayed, revenue, reward and hidden all fire in one main-thread
        // task; in MAX, the reward and onAdHidden wait on the user watching and closing the ad.
        main.post(() -> {
            MaxRewardedAdListener l = listener;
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
            // A fixed reward here, whereas MAX passes the amount and label set up for the ad unit.
            l.onUserRewarded(ad, new MaxReward(1, "reward"));
            l.onAdHidden(ad);
        });
    }

    public void destroy() {
        AppLovinSdk.calls.add("MaxRewardedAd.destroy " + adUnitId);
        ready = false;
        listener = null;
        revenueListener = null;
        synchronized (MaxRewardedAd.class) {
            INSTANCES.remove(adUnitId);
        }
    }
}
