/*
 * Each getter looks up one key or index with opt, which returns null instead of throwing, and
 * tests the value with instanceof before casting. parseObject catches JSONException, so bad text
 * also gives the caller's default. This lets model readers such as MaiaBox.fromJson chain several
 * reads without try blocks.
 */
package com.fentavik.seamless.instream.backbone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON readers: a null source, a missing key or a value of another type gives the default.
 */
public class JSONUtilities {

    public static JSONObject parseObject(String data, JSONObject defaultValue) {
        if (data == null) {
            return defaultValue;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            // Malformed text, for example "{a:", gives the default instead of an exception.
            return defaultValue;
        }
    }

    public static JSONObject getObjectObject(JSONObject jsonObject, String key, JSONObject defaultValue) {
        Object value = jsonObject != null ? jsonObject.opt(key) : null;
        // JSONObject.NULL is not a JSONObject, so an explicit null in the data also gives the
        // default.
        return value instanceof JSONObject ? (JSONObject) value : defaultValue;
    }

    public static JSONArray getObjectArray(JSONObject jsonObject, String key, JSONArray defaultValue) {
        Object value = jsonObject != null ? jsonObject.opt(key) : null;
        return value instanceof JSONArray ? (JSONArray) value : defaultValue;
    }

    /**
     * Numbers and booleans are given as their text.
     */
    public static String getObjectString(JSONObject jsonObject, String key, String defaultValue) {
        Object value = jsonObject != null ? jsonObject.opt(key) : null;
        // For example, 5 gives "5", true gives "true" and 2.5 gives "2.5", while a nested object
        // or array gives the default.
        return value instanceof String || value instanceof Number || value instanceof Boolean ? String.valueOf(value) : defaultValue;
    }

    public static Integer getObjectInteger(JSONObject jsonObject, String key, Integer defaultValue) {
        Object value = jsonObject != null ? jsonObject.opt(key) : null;
        // Any number is narrowed with intValue, so 2.9 gives 2. A numeric string such as "7" is
        // not parsed and gives the default.
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : defaultValue;
    }

    public static boolean getObjectBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        Object value = jsonObject != null ? jsonObject.opt(key) : null;
        // Only a real JSON boolean counts; the string "true" gives the default.
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : defaultValue;
    }

    public static JSONObject getArrayObject(JSONArray jsonArray, int index, JSONObject defaultValue) {
        // opt returns null for an index that is negative or past the end, so such an index gives
        // the default.
        Object value = jsonArray != null ? jsonArray.opt(index) : null;
        return value instanceof JSONObject ? (JSONObject) value : defaultValue;
    }
}
