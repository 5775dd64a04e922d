/*
 * Lazily parses the JSON settings asset into one cached object and answers typed lookups into it.
 * Lookups walk from the root into "sections", then a section id, then "fields" or "subsections".
 * Each missing level is replaced by an empty object or array, so absent entries give empty
 * strings, false, zero or empty lists rather than null. URLs are made by putting the root
 * contentServer string before a section's relative path.
 */
package com.obvizo.v2.data;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;
import com.obvizo.v2.data.SettingsConstants.ModuleType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The app's settings, read once from assets/settings.json. */
public class Settings {

    /**
     * Cached root object, filled on first use by settings(); AppStart.setSetting edits it in place
     * through reflection, and later getters see the change because they all read this same object.
     */
    private static JSONObject sSettings;

    /**
     * The method is synchronized so that two threads calling it first at the same moment parse the
     * asset once and share one object.
     */
    private static synchronized JSONObject settings() {
        if (sSettings == null) {
            try (InputStream in = GBApplication.getAppContext().getAssets().open("settings.json")) {
                sSettings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any read or parse failure becomes an unchecked IllegalStateException, so callers
                // of the getters have no checked exception to handle.
                throw new IllegalStateException("settings.json can't be read", e);
            }
        }
        return sSettings;
    }

    /**
     * A missing or non-object value gives a fresh empty object, so chained lookups such as field()
     * keep going without null checks.
     */
    private static JSONObject child(JSONObject parent, String key) {
        JSONObject child = parent.optJSONObject(key);
        return child == null ? new JSONObject() : child;
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        // Keys come in the order the JSONObject iterates them, and FormFragment lays out its
        // fields in that order.
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static JSONObject section(String sectionId) {
        return child(child(settings(), "sections"), sectionId);
    }

    private static JSONObject field(String sectionId, String fieldId) {
        return child(child(section(sectionId), "fields"), fieldId);
    }

    private static JSONArray subsections(String sectionId) {
        JSONArray subsections = section(sectionId).optJSONArray("subsections");
        return subsections == null ? new JSONArray() : subsections;
    }

    private static JSONObject subsection(String sectionId, int index) {
        // An index below zero or past the end makes optJSONObject return null, which becomes an
        // empty object, so that subsection's title is "".
        JSONObject subsection = subsections(sectionId).optJSONObject(index);
        return subsection == null ? new JSONObject() : subsection;
    }

    public static boolean getGbsettingsUsersClassicV3() {
        return settings().optBoolean("classicV3");
    }

    public static List<String> getGbsettingsSectionsIds() {
        return keys(child(settings(), "sections"));
    }

    public static String getGbsettingsSectionsTitle(String sectionId) {
        return section(sectionId).optString("title");
    }

    public static ModuleType getGbsettingsSectionsType(String sectionId) {
        String type = section(sectionId).optString("type");
        // A missing type gives null, but an unknown name makes Enum.valueOf throw
        // IllegalArgumentException.
        return type.isEmpty() ? null : ModuleType.valueOf(type);
    }

    public static CategoryTemplate getGbsettingsSectionsCategoryTemplate(String sectionId) {
        String template = section(sectionId).optString("categoryTemplate");
        return template.isEmpty() ? null : CategoryTemplate.valueOf(template);
    }

    public static String getGbsettingsSectionsSorting(String sectionId) {
        // Unlike the other string getters, a missing sorting key gives null rather than an empty
        // string.
        return section(sectionId).optString("sorting", null);
    }

    public static boolean getGbsettingsSectionsSubsectionsEnabled(String sectionId) {
        return section(sectionId).optBoolean("subsectionsEnabled");
    }

    public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
        return subsections(sectionId).length();
    }

    public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int index) {
        return subsection(sectionId, index).optString("title");
    }

    public static String getGbsettingsSectionsSubsectionsUrl(String sectionId, int index) {
        // This is plain concatenation: a contentServer of "A" and a url of "/b" give "A/b", so any
        // separator has to be in the settings themselves.
        return settings().optString("contentServer") + subsection(sectionId, index).optString("url");
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
        return section(sectionId).optBoolean("disableNotificationPlayer");
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
        return section(sectionId).optBoolean("liveNoBufferWhenStopped");
    }

    public static String getGbsettingsSectionsFormUrl(String sectionId) {
        return settings().optString("contentServer") + section(sectionId).optString("formUrl");
    }

    public static String getGbsettingsSectionsFormDesign(String sectionId, String key, String fallback) {
        // The fallback is returned only when the design object lacks the key.
        return child(section(sectionId), "design").optString(key, fallback);
    }

    public static List<String> getGbsettingsSectionsFieldsIds(String sectionId) {
        return keys(child(section(sectionId), "fields"));
    }

    public static String getGbsettingsSectionsFieldsType(String sectionId, String fieldId) {
        return field(sectionId, fieldId).optString("type");
    }

    public static boolean getGbsettingsSectionsFieldsRequired(String sectionId, String fieldId) {
        return field(sectionId, fieldId).optBoolean("required");
    }

    public static String getGbsettingsSectionsFieldsInstructions(String sectionId, String fieldId) {
        return field(sectionId, fieldId).optString("instructions");
    }

    public static String getGbsettingsSectionsFieldsDefaultdate(String sectionId, String fieldId) {
        return field(sectionId, fieldId).optString("defaultDate");
    }

    /** The field's placeholder, marked with an asterisk when the field is required. */
    public static String getGbsettingsSectionsFieldsPlaceholder(String sectionId, String fieldId, boolean required) {
        String placeholder = field(sectionId, fieldId).optString("placeholder");
        // An empty placeholder stays empty even for a required field, so no lone " *" appears.
        return required && !placeholder.isEmpty() ? placeholder + " *" : placeholder;
    }

    public static String[] getGbsettingsSectionsFieldsChoices(String sectionId, String fieldId) {
        JSONArray choices = field(sectionId, fieldId).optJSONArray("choices");
        // A missing choices array gives a zero-length result, and non-string entries come back in
        // their string form.
        String[] result = new String[choices == null ? 0 : choices.length()];
        for (int i = 0; i < result.length; i++) result[i] = choices.optString(i);
        return result;
    }
}
