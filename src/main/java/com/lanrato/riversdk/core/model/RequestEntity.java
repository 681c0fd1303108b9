package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.TreeMap;

/** Form fields of a request, sorted by name, every value as text ("" for none). */
public class RequestEntity extends TreeMap<String, String> {

    public static RequestEntity obtain(Bundle bundle) {
        RequestEntity entity = new RequestEntity();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                entity.put(key, value == null ? "" : String.valueOf(value));
            }
        }
        return entity;
    }
}
