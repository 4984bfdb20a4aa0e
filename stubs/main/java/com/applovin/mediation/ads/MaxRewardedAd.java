// Stand-in for the AppLovin MAX SDK (not served): nothing ever fills, see stubs/ in README.md.
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxRewardedAd extends MaxFullscreenAd {

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // A new object on every call here; MAX reuses one per ad unit.
        return new MaxRewardedAd(adUnitId);
    }
}
