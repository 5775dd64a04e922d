package com.obvizo.v2.core.data.stats;

import android.util.Log;

/** Analytics stand-in: logs each event where the app would send it to its analytics service. */
public class StatsManager {

    private static final String TAG = StatsManager.class.getSimpleName();
    private static final StatsManager INSTANCE = new StatsManager();

    public static StatsManager getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String category, String action, String label) {
        // Logged under the tag "StatsManager" as "category / action / label"; ListFragmentTest
        // matches these exact messages.
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
