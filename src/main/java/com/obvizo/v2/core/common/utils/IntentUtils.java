package com.obvizo.v2.core.common.utils;

import android.app.PendingIntent;
import android.os.Build;

public class IntentUtils {

    /** Adds FLAG_IMMUTABLE from Android 12 on, where every PendingIntent must state its mutability. */
    public static int getPendingIntentFlags(int flags) {
        // Below Android 12 the flags pass through unchanged; for example, 0 stays 0.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
