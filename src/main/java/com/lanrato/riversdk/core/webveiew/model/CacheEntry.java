package com.lanrato.riversdk.core.webveiew.model;

/**
 * A static resource (script, style, image) the web view cache keeps.
 */
public class CacheEntry {
    private String url;

    public String getUrl() {
        return url;
    }
}
