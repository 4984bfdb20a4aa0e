// Stand-in for the Google Mobile Ads SDK (not served): nothing ever fills, see stubs/ in README.md.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
