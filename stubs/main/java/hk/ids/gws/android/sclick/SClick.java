// Stand-in for the SClick library (not served): a per-tag guard against repeated taps.
package hk.ids.gws.android.sclick;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SClick {
    private static final Map<String, Long> lastPassed = new HashMap<>();

    /** True when the tag was never let through, or last let through at least millis ago. */
    public static synchronized boolean check(String tag, long millis) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastPassed.get(tag);
        if (last != null && now - last < millis) return false;
        lastPassed.put(tag, now);
        return true;
    }
}
