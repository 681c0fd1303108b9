/*
 * Holds six strings set once in the constructor, with no getters shown, so its fields are read
 * only as BindInfo's JSON puts them out.
 */
package com.lanrato.riversdk.global.model;

/** The logged-in user as the account pages show it. */
public class UserInfo {
    private final String nickName;
    private final String memberId;
    private final String email;
    private final String loginType;
    private final String uid;
    private final String migrateCode;

    /**
     * Arguments are stored as given, null included; nothing is checked.
     */
    public UserInfo(String nickName, String memberId, String email, String loginType, String uid, String migrateCode) {
        this.nickName = nickName;
        this.memberId = memberId;
        this.email = email;
        this.loginType = loginType;
        this.uid = uid;
        this.migrateCode = migrateCode;
    }
}
