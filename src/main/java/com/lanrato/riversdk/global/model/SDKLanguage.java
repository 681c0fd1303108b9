package com.lanrato.riversdk.global.model;

/**
 * The languages the SDK's texts come in, as language-country tags such as "ko-KR".
 */
public enum SDKLanguage {
    EN_US("en", "US"),
    KO_KR("ko", "KR"),
    JA_JP("ja", "JP"),
    ZH_TW("zh", "TW"),
    ZH_CN("zh", "CN"),
    TH_TH("th", "TH"),
    VI_VN("vi", "VN");

    private final String language;
    private final String country;

    SDKLanguage(String language, String country) {
        this.language = language;
        this.country = country;
    }

    public String getLanguage() {
        return language + "-" + country;
    }

    /**
     * The entry for the language and country; for a known language in another country, the first
     * entry of that language (so "en-GB" gives "en-US", "zh-HK" gives "zh-TW"); else null.
     */
    public static SDKLanguage fromLanguage(String language, String country) {
        SDKLanguage sameLanguage = null;
        for (SDKLanguage sdkLanguage : values()) {
            if (sdkLanguage.language.equalsIgnoreCase(language)) {
                if (sdkLanguage.country.equalsIgnoreCase(country)) {
                    return sdkLanguage;
                }
                if (sameLanguage == null) {
                    sameLanguage = sdkLanguage;
                }
            }
        }
        return sameLanguage;
    }
}
