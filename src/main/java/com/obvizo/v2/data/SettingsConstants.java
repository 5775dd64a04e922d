package com.obvizo.v2.data;

/** Values of the app's settings (assets/settings.json) that the code switches on. */
public class SettingsConstants {

    /**
     * Names must match settings values exactly, since Settings uses valueOf.
     */
    public enum CategoryTemplate { CIRCLEBAND, ICON_CIRCLEBAND, DROPDOWN }

    public enum ModuleType { LIST, SOUND, LIVE, FORM }
}
