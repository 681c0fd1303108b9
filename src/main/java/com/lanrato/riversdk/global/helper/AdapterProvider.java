/*
 * Resolves the brand, language, UI and privacy-dialog implementations the SDK uses. Each getter
 * passes its path constant to the same call chain, casts the result to the expected interface, and
 * uses a new default instance when that result is null, so none of the getters returns null. The
 * fallback default is created afresh on every call and is not cached.
 */
package com.lanrato.riversdk.global.helper;

import com.lanrato.riversdk.global.resource.BrandAdapter;
import com.lanrato.riversdk.global.resource.DefaultBrandAdapter;
import com.lanrato.riversdk.global.resource.DefaultLanguageAdapter;
import com.lanrato.riversdk.global.resource.DefaultPrivacyDialogProvider;
import com.lanrato.riversdk.global.resource.DefaultUIAdapter;
import com.lanrato.riversdk.global.resource.LanguageAdapter;
import com.lanrato.riversdk.global.resource.PrivayDialogProvider;
import com.lanrato.riversdk.global.resource.UIAdapter;

public class AdapterProvider {

    /**
     * These path values are used only as the argument each getter passes to its call chain, so
     * changing one changes what that getter is looked up by.
     */
    public static final String BRAND_PATH = "/blanco/brand";

    public static final String LANGUAGE_PATH = "/blanco/language";

    public static final String UI_PATH = "/blanco/ui";

    public static final String PRIVACY_DIALOG_PATH = "/blanco/privacyDialog";

    public static BrandAdapter getBrandAdapter() {
        // A non-null result of an unrelated type throws ClassCastException at this cast rather
        // than falling back to the default.
        BrandAdapter adapter = (BrandAdapter) pur.pur.pur.mzg.a_2.b().a(BRAND_PATH).e();
        if (adapter == null) {
            adapter = new DefaultBrandAdapter();
        }
        return adapter;
    }

    public static LanguageAdapter getLanguageAdapter() {
        LanguageAdapter adapter = (LanguageAdapter) pur.pur.pur.mzg.a_2.b().a(LANGUAGE_PATH).e();
        if (adapter == null) {
            adapter = new DefaultLanguageAdapter();
        }
        return adapter;
    }

    public static PrivayDialogProvider getPrivacyDialogProvider() {
        PrivayDialogProvider provider = (PrivayDialogProvider) pur.pur.pur.mzg.a_2.b().a(PRIVACY_DIALOG_PATH).e();
        if (provider == null) {
            provider = new DefaultPrivacyDialogProvider();
        }
        return provider;
    }

    public static UIAdapter getUiAdapter() {
        UIAdapter adapter = (UIAdapter) pur.pur.pur.mzg.a_2.b().a(UI_PATH).e();
        if (adapter == null) {
            adapter = new DefaultUIAdapter();
        }
        return adapter;
    }
}
