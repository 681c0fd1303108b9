package com.lanrato.riversdk.core.login.model;

/**
 * The ways a user logs in. toString gives the code the game uses for it (the loginType of lua:
 * 1 guest, 2 Facebook, 3 Google, 4 Twitter, ...); toUserType reads that code or the constant's name.
 */
public enum UserType {
    NULL_TYPE("0"), ANYNOMOUS_TYPE("1"), FACEBOOK_TYPE("2"), GOOGLE_TYPE("3"), TWITTER_TYPE("4"),
    LINE_TYPE("5"), NAVER_TYPE("6"), HUAWEI_TYPE("7"), MIGRATE_CODE("8"), NORMAL_TYPE("9");

    private final String code;

    UserType(String code) {
        this.code = code;
    }

    /** NULL_TYPE for null or an unknown text. */
    public static UserType toUserType(String text) {
        for (UserType type : values()) {
            if (type.code.equals(text) || type.name().equals(text)) {
                return type;
            }
        }
        return NULL_TYPE;
    }

    @Override
    public String toString() {
        return code;
    }
}
