// Stand-in for Google Mobile Ads: reward.RewardedVideoAd (loads at once; show plays it through, rewards and closes).
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Lets go of the listener (and so of the activity), as the activity's onDestroy asks.
     */
    public void destroy(Context context) {
        listener = null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loaded at once; the listener hears onRewardedVideoAdLoaded on the main looper.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        loaded = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    /**
     * An ad is shown once: opened, started, completed, rewarded, then closed.
     */
    public void show() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                });
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
