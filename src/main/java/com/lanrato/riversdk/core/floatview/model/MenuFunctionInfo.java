/*
 * Holds one menu entry of the float view as plain values. Only the red-point flag can be changed
 * after the object exists, through its setter; the other fields have getters alone.
 */
package com.lanrato.riversdk.core.floatview.model;

import java.util.Map;

/**
 * One entry of the float view's menu, as the server sends it (get_sdk_param).
 */
public class MenuFunctionInfo {
    private String CONFIG_ID;
    private String FUNCTION_TYPE;
    private String FUNCTION_URL;
    private String FUNCTION_ICON;
    private String FUNCTION_LANG_NAME_CHOOSE;
    /**
     * Menu names by key. The getter hands back this map itself rather than a copy, so changes made
     * by a caller show up here.
     */
    private Map<String, String> FUNCTION_LANG_NAME;
    /**
     * Kept as a String like the other fields, and the only one with a setter, so the red point can
     * be updated locally.
     */
    private String HAS_RED_POINT;

    public String getCONFIG_ID() {
        return CONFIG_ID;
    }

    public String getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public String getFUNCTION_URL() {
        return FUNCTION_URL;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    public String getFUNCTION_LANG_NAME_CHOOSE() {
        return FUNCTION_LANG_NAME_CHOOSE;
    }

    public Map<String, String> getFUNCTION_LANG_NAME() {
        return FUNCTION_LANG_NAME;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    public void setHAS_RED_POINT(String hasRedPoint) {
        HAS_RED_POINT = hasRedPoint;
    }
}
