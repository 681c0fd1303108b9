package com.lanrato.riversdk.global.resource;

/**
 * Base of the brand, language, UI and privacy-dialog strategies that AdapterProvider looks up.
 */
public abstract class ResourceStraegy {

    /** Whether refusing the privacy dialog asks again through RefusePrivacyDialog. */
    public boolean needRefuseDialog() {
        return true;
    }
}
