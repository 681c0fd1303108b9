package com.lanrato.riversdk.core.union;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service fed by the answer of the union request of its type: prepare() gets the answer's
 * data and says whether the service has work; only then execute() runs, at once, or posted to
 * the main thread after the others when isAsync().
 */
public abstract class BusinessService<T> {

    public abstract boolean prepare(JSONObject jsonData);

    public abstract void execute(Context context, JSONObject jsonData, T requestData);

    public boolean isAsync() {
        return false;
    }

    /** 1: the init request; 2: the request sent when a role enters a server. */
    public abstract int getType();

    public abstract String getName();

    /** The object under key in json; json itself for an empty key. Throws when it is missing. */
    protected JSONObject getJsonByKey(String key, JSONObject json) throws JSONException {
        return TextUtils.isEmpty(key) ? json : json.getJSONObject(key);
    }
}
