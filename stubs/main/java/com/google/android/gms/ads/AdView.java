// Stand-in for the Google Mobile Ads SDK (not served): nothing ever fills, see stubs/ in README.md.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty banner: loadAd never fills it. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing here, while the SDK's AdView requests and shows a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
