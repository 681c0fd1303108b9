package com.lanrato.riversdk.core.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Language types as the game sends them (1 English, 2 Korean, 3 Japanese, 4 Traditional Chinese,
 * 5 Simplified Chinese, 6 Thai, 7 Vietnamese; 0 none chosen) and their locales.
 */
public class LocaleConfigHelper {
    public static final int DEFAULT_TYPE = 1;

    private static final Locale[] LOCALES = {null, Locale.US, Locale.KOREA, Locale.JAPAN, Locale.TAIWAN,
            Locale.CHINA, new Locale("th", "TH"), new Locale("vi", "VN")};

    public static boolean isSupported(int languageType) {
        return languageType > 0 && languageType < LOCALES.length;
    }

    /** An unknown type gives the default (English) locale. */
    public static Locale getLocale(int languageType) {
        return LOCALES[isSupported(languageType) ? languageType : DEFAULT_TYPE];
    }

    /** Sets the locale of the context's resources, so texts looked up through it follow. */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Applies the locale of the language type to the context and gives its configuration. */
    public static Configuration getConfiguration(Context context, int languageType) {
        applyLocale(context, getLocale(languageType));
        return context.getResources().getConfiguration();
    }
}
