// Stand-in for the Unity Ads SDK (not served): nothing is ever ready, see stubs/ in README.md.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    public enum UnityAdsShowError {NOT_READY}

    public enum UnityAdsShowCompletionState {SKIPPED, COMPLETED}

    /** Reports that no ad is ready, on the main thread. */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        // Always fails with NOT_READY; the real Unity Ads shows a loaded ad.
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "No ad is ready"));
    }
}
