/*
 * Stand-in for the mobile ads SDK, which is not served here (see README): no ads are fetched or
 * shown. It keeps only the members that the app calls.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
