package com.obvizo.v2.core.users.data;

import com.obvizo.v2.data.Settings;

public enum GBApiUserHelper {
    INSTANCE;

    /** Classic V3 users get their banners driven by their subscriptions. */
    public boolean isClassicV3() {
        return Settings.getGbsettingsUsersClassicV3();
    }
}
