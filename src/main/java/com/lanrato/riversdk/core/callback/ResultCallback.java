package com.lanrato.riversdk.core.callback;

import java.util.Map;

/** A result for the game: a status code (1 = success) and its data. */
public interface ResultCallback {
    void onResult(int code, Map<String, String> data);
}
