/*
 * Adds an AdMob banner on demand. loadBanner is called with a per-screen flag, checks
 * Config.AD_STATUS as well, and fills the activity's adView container, which the current layout
 * must contain.
 */
package diy.fazzbe.stylecost.utilities;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import diy.fazzbe.stylecost.R;

public class Ads {

    private final Activity activity;

    public Ads(Activity activity) {
        this.activity = activity;
    }

    /** Puts a banner into the layout's adView container and loads it, when asked and ads are on. */
    public void loadBanner(boolean show) {
        if (show && Config.AD_STATUS.equals("on")) {
            FrameLayout container = activity.findViewById(R.id.adView);
            AdView adView = new AdView(activity);
            adView.setAdUnitId(Config.ADMOB_BANNER_UNIT_ID);
            // Clearing the container first makes a repeated call replace the banner instead of
            // stacking a second one.
            container.removeAllViews();
            container.addView(adView);
            adView.loadAd(Tools.getAdRequest(activity));
        }
    }
}
