package com.lanrato.riversdk.core.constant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Help texts for error codes, registered by the builds that know them. */
public class ErrorMessages {
    public static final Map<Integer, String> MESSAGES = new ConcurrentHashMap<>();
}
