// Stand-in for the AppLovin MAX SDK (not served): nothing ever fills, see stubs/ in README.md.
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxInterstitialAd extends MaxFullscreenAd {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }
}
