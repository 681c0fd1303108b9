package com.mimetra.c6.c6sdk;

import android.content.res.Resources;

import java.util.Locale;

/** Device facts the game asks through C6SDKMainActivity. */
public class PhoneInfoHandler {

    /**
     * The device's language (not the app's, which SetLocalLanguage may change) as
     * "language-COUNTRY", e.g. "en-US", or the language alone.
     */
    public static String GetSystemLanguage() {
        Locale locale = Resources.getSystem().getConfiguration().locale;
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
