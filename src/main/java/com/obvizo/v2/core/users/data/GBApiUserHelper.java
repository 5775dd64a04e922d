/*
 * Singleton that reports the top-level classicV3 flag from Settings.
 */
package com.obvizo.v2.core.users.data;

import com.obvizo.v2.data.Settings;

public enum GBApiUserHelper {
    INSTANCE;

    public boolean isClassicV3() {
        return Settings.getGbsettingsUsersClassicV3();
    }
}
