package com.lanrato.riversdk.common.utils;

import android.content.res.Resources;

import java.util.Locale;

/** Language and country of the device's system setting (not of the app's chosen locale). */
public class SystemInfoUtil {

    private static Locale systemLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    public static String getSystemLanguage() {
        return systemLocale().getLanguage();
    }

    public static String getSystemCountry() {
        return systemLocale().getCountry();
    }
}
