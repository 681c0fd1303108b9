package com.lanrato.riversdk.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Text checks and JSON text for logs. */
public class JsonFormatter {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** True when the text is a JSON object or array. */
    public static boolean isValid(String text) {
        if (isEmpty(text)) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException e2) {
                return false;
            }
        }
    }

    /** Indented text of a JSON object ("null" for none). */
    public static String format(JSONObject json) {
        if (json == null) {
            return "null";
        }
        try {
            return json.toString(2);
        } catch (JSONException e) {
            return json.toString();
        }
    }

    public static String toJsonString(Object value) {
        if (value == null || value instanceof JSONObject || value instanceof JSONArray) {
            return String.valueOf(value);
        }
        return GsonHelper.getGson().toJson(value);
    }
}
