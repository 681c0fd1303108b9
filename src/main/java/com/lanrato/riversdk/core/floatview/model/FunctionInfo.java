package com.lanrato.riversdk.core.floatview.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The float view's functions for the current account: the menu the game helper lists.
 */
public class FunctionInfo {
    private List<MenuFunctionInfo> MENU_LIST;

    public List<MenuFunctionInfo> getMENU_LIST() {
        if (MENU_LIST == null) {
            MENU_LIST = new ArrayList<>();
        }
        return MENU_LIST;
    }
}
