package com.obvizo.v2;

public class CommonConstants {

    /** Scheme and host of the app's own deep links; the section and item follow after "#!". */
    public static final String DEEP_LINKING_CUSTOM_SCHEME = "ihorror://app";
}
