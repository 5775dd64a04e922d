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

/**
 * Static getters over the app's settings, read once from assets/settings.json.
 */
public class Settings {

    private static JSONObject sSettings;

    private static synchronized JSONObject settings() {
        if (sSettings == null) {
            try (InputStream in = GBApplication.getAppContext().getAssets().open("settings.json")) {
                sSettings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("settings.json can't be read", e);
            }
        }
        return sSettings;
    }

    private static List<JSONObject> list(JSONObject parent, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = parent.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    private static List<String> ids(List<JSONObject> list) {
        List<String> ids = new ArrayList<>();
        for (JSONObject o : list) ids.add(o.optString("id"));
        return ids;
    }

    private static JSONObject find(List<JSONObject> list, String id) {
        int index = ids(list).indexOf(id);
        return index < 0 ? new JSONObject() : list.get(index);
    }

    private static JSONObject section(String sectionId) {
        return find(list(settings(), "sections"), sectionId);
    }

    private static JSONObject field(String sectionId, String fieldId) {
        return find(list(section(sectionId), "fields"), fieldId);
    }

    private static JSONObject subsection(String sectionId, int index) {
        List<JSONObject> subsections = list(section(sectionId), "subsections");
        return index >= 0 && index < subsections.size() ? subsections.get(index) : new JSONObject();
    }

    public static boolean getGbsettingsUsersClassicV3() {
        return settings().optBoolean("classicV3");
    }

    public static List<String> getGbsettingsSectionsIds() {
        return ids(list(settings(), "sections"));
    }

    public static String getGbsettingsSectionsTitle(String sectionId) {
        return section(sectionId).optString("title");
    }

    public static ModuleType getGbsettingsSectionsType(String sectionId) {
        String type = section(sectionId).optString("type");
        return type.isEmpty() ? null : ModuleType.valueOf(type);
    }

    public static CategoryTemplate getGbsettingsSectionsCategoryTemplate(String sectionId) {
        String template = section(sectionId).optString("categoryTemplate");
        return template.isEmpty() ? null : CategoryTemplate.valueOf(template);
    }

    public static String getGbsettingsSectionsSorting(String sectionId) {
        return section(sectionId).optString("sorting", null);
    }

    public static boolean getGbsettingsSectionsSubsectionsEnabled(String sectionId) {
        return section(sectionId).optBoolean("subsectionsEnabled");
    }

    public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
        return list(section(sectionId), "subsections").size();
    }

    public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int index) {
        return subsection(sectionId, index).optString("title");
    }

    public static String getGbsettingsSectionsSubsectionsUrl(String sectionId, int index) {
        return subsection(sectionId, index).optString("url");
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
        return section(sectionId).optBoolean("disableNotificationPlayer");
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
        return section(sectionId).optBoolean("liveNoBufferWhenStopped");
    }

    public static String getGbsettingsSectionsFormUrl(String sectionId) {
        return section(sectionId).optString("formUrl");
    }

    /** A value of the form's design, or the fallback when the section sets none. */
    public static String getGbsettingsSectionsFormDesign(String sectionId, String key, String fallback) {
        JSONObject design = section(sectionId).optJSONObject("design");
        return design == null ? fallback : design.optString(key, fallback);
    }

    public static List<String> getGbsettingsSectionsFieldsIds(String sectionId) {
        return ids(list(section(sectionId), "fields"));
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
        return required && !placeholder.isEmpty() ? placeholder + " *" : placeholder;
    }

    public static String[] getGbsettingsSectionsFieldsChoices(String sectionId, String fieldId) {
        JSONArray choices = field(sectionId, fieldId).optJSONArray("choices");
        String[] result = new String[choices == null ? 0 : choices.length()];
        for (int i = 0; i < result.length; i++) result[i] = choices.optString(i);
        return result;
    }
}
