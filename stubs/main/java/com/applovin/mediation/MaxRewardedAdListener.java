// Stand-in for the AppLovin MAX SDK (not served): nothing ever fills, see stubs/ in README.md.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd maxAd, MaxReward maxReward);

    void onRewardedVideoStarted(MaxAd maxAd);

    void onRewardedVideoCompleted(MaxAd maxAd);
}
