package com.lanrato.riversdk.global.resource;

/**
 * Turns the language type configured for the game into one of the SDK's language types.
 */
public abstract class LanguageAdapter extends ResourceStraegy {

    public abstract int convertLanguageType(int languageType);
}
