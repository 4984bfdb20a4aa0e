// Stand-in for the Start.io SDK (not served): nothing ever fills, see stubs/ in README.md.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    /** Reports "no fill" to the listener on the main thread. */
    public void loadAd(AdEventListener listener) {
        // Never fills here, unlike Start.io, which requests an ad and may call onReceiveAd.
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveAd(this));
    }

    public void showAd(AdDisplayListener listener) {
        listener.adNotDisplayed(this);
    }
}
