package com.lanrato.riversdk.core.webveiew.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The preload list pulled from the server (webview_op/pull): pages and resources to cache, and
 * whether caching is on (preload 1).
 */
public class CacheEntryData {
    private int preload;
    private List<String> htmls;
    private List<CacheEntry> lists;

    public int getPreload() {
        return preload;
    }

    public List<String> getHtmls() {
        return htmls == null ? new ArrayList<String>() : htmls;
    }

    public void setHtmls(List<String> htmls) {
        this.htmls = htmls;
    }

    public List<CacheEntry> getLists() {
        return lists;
    }
}
