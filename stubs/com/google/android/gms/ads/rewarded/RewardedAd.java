// Stand-in for the Google Mobile Ads SDK's rewarded ad: it loads on the main looper when the
// device has an active network, and a loaded ad shows once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
    private final Context context;
    private final String adUnitId;
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager.getActiveNetworkInfo() == null) {
                callback.onRewardedAdFailedToLoad(new LoadAdError(2, "Network error for " + adUnitId));
            } else {
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    /**
     * Unlike the Mobile Ads SDK, which opens a full-screen ad and calls back as the user watches,
     * this show calls opened, reward and closed at once, with a fixed reward whatever the ad unit.
     */
    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded || shown) {
            callback.onRewardedAdFailedToShow(new AdError(1, shown ? "The ad has already been shown." : "The ad is not ready."));
            return;
        }
        shown = true;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem("coins", 1));
        callback.onRewardedAdClosed();
    }
}
