package com.lanrato.riversdk.core.model;

import java.util.HashMap;
import java.util.Map;

/** String settings by key (the game's config, manifest meta-data). */
public class DataMap {

    private final Map<String, String> data = new HashMap<>();

    public synchronized void putStringData(String key, String value) {
        data.put(key, value);
    }

    public synchronized void putAll(DataMap other) {
        data.putAll(other.data);
    }

    /** The value, or "" when the key is missing. */
    public String getStringData(String key) {
        return getStringData(key, "");
    }

    public synchronized String getStringData(String key, String def) {
        String value = data.get(key);
        return value == null ? def : value;
    }

    /** "true"/"false" (any case) as a boolean; def when missing or anything else. */
    public boolean getBoolData(String key, boolean def) {
        String value = getStringData(key, null);
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return def;
    }

    public synchronized void clear() {
        data.clear();
    }

    @Override
    public synchronized String toString() {
        return data.toString();
    }
}
