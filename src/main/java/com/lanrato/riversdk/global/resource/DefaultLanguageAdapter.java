package com.lanrato.riversdk.global.resource;

import com.lanrato.riversdk.core.locale.LocaleConfigHelper;

/**
 * Keeps a type the SDK supports; any other type becomes the default (English) type.
 */
public class DefaultLanguageAdapter extends LanguageAdapter {
    @Override
    public int convertLanguageType(int languageType) {
        return LocaleConfigHelper.isSupported(languageType) ? languageType : LocaleConfigHelper.DEFAULT_TYPE;
    }
}
