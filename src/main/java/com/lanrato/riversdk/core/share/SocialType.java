package com.lanrato.riversdk.core.share;

/**
 * Where a share goes. The game's lua names a type by its index in values(), pages by its code.
 * A type with an app package shares straight to that app when it is installed; otherwise, and for
 * OTHER, the system share sheet lets the user pick.
 */
public enum SocialType {
    FACEBOOK("fb", "com.facebook.katana"),
    TWITTER("tw", "com.twitter.android"),
    LINE("ln", "jp.naver.line.android"),
    OTHER("other", null);

    private final String code;
    private final String packageName;

    SocialType(String code, String packageName) {
        this.code = code;
        this.packageName = packageName;
    }

    public String getCode() {
        return code;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The type with the code given, or null when no type has it. */
    public static SocialType toSocialType(String code) {
        for (SocialType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
