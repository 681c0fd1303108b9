/*
 * Wraps one android.os.Bundle and exposes only string and int puts and string reads.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

/** Named values handed between SDK steps (login type, codes, ...). */
public class DataBundle {

    private final Bundle data = new Bundle();

    public void putStringData(String key, String value) {
        data.putString(key, value);
    }

    public void putIntData(String key, int value) {
        data.putInt(key, value);
    }

    public String getStringData(String key) {
        // Null when the key is missing or holds a non-string value, such as one put with
        // putIntData.
        return data.getString(key);
    }

    /**
     * Returns the Bundle itself, so changes made through it show in this object.
     */
    public Bundle getData() {
        return data;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
