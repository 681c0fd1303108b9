package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.SPUtil;
import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of the running SDK: the logged-in user, the role the game reported and the language.
 * The chosen language type is kept on the device; the rest lives for the process.
 */
public class SdkInfo {

    private static final String SP_NAME = "RIVERSDK_SDK_INFO";
    private static final String KEY_LANGUAGE_TYPE = "LANGUAGE_TYPE";
    private static final SdkInfo INSTANCE = new SdkInfo();

    private Context appContext;
    private boolean login;
    private UserType userType;
    private String userId = "";
    private String memberId = "";
    private String gameToken = "";
    private String timestamp = "";
    private String migrateCode = "";
    private String loginChannel = "";
    private String serverId = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String language = "en-US";
    private int languageType;

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    /** Reads the kept language type again (and remembers the app context for keeping it). */
    public synchronized void reload(Context context) {
        appContext = context.getApplicationContext();
        languageType = SPUtil.getInt(appContext, SP_NAME, KEY_LANGUAGE_TYPE, languageType);
    }

    /** A finished login: the user the server answered with. */
    public synchronized void setLoginInfo(UserType type, String userId, String gameToken, String timestamp) {
        this.login = true;
        this.userType = type;
        this.userId = userId;
        this.gameToken = gameToken;
        this.timestamp = timestamp;
    }

    public synchronized void clearLoginInfo() {
        login = false;
        userType = null;
        userId = memberId = gameToken = timestamp = migrateCode = "";
        serverId = roleId = roleName = roleLevel = "";
    }

    public synchronized void setRoleInfo(String serverId, String roleId, String roleName, String roleLevel) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public synchronized boolean isLogin() {
        return login;
    }

    public synchronized UserType getUserType() {
        return userType;
    }

    public synchronized String getUserId() {
        return userId;
    }

    /** The same id as getUserId, the server's UID. */
    public synchronized String getUid() {
        return userId;
    }

    public synchronized String getMemberId() {
        return memberId;
    }

    public synchronized void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public synchronized String getGameToken() {
        return gameToken;
    }

    public synchronized String getTimestamp() {
        return timestamp;
    }

    public synchronized String getMigrateCode() {
        return migrateCode;
    }

    public synchronized void setMigrateCode(String migrateCode) {
        this.migrateCode = migrateCode;
    }

    /** The channel of the login under way ("mac", "google", "fb", ...). */
    public synchronized void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    public synchronized String getLoginTypeName() {
        return loginChannel;
    }

    /** The logged-in user as JSON text (sent along with float-view requests). */
    public synchronized String getUserData() {
        JSONObject user = new JSONObject();
        try {
            user.put("user_id", userId);
            user.put("uid", userId);
            user.put("user_type", userType == null ? "" : userType.toString());
            user.put("game_token", gameToken);
            user.put("timestamp", timestamp);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return user.toString();
    }

    public synchronized String getServerId() {
        return serverId;
    }

    public synchronized String getRoleId() {
        return roleId;
    }

    public synchronized String getRoleName() {
        return roleName;
    }

    public synchronized String getRoleLevel() {
        return roleLevel;
    }

    /** The SDK's language tag, e.g. "en-US". */
    public synchronized String getLanguage() {
        return language;
    }

    public synchronized void setLanguage(String language) {
        this.language = language;
    }

    /** 0 while the game has chosen none. */
    public synchronized int getLanguageType() {
        return languageType;
    }

    public synchronized void setLanguageType(int languageType) {
        this.languageType = languageType;
        if (appContext != null) {
            SPUtil.putInt(appContext, SP_NAME, KEY_LANGUAGE_TYPE, languageType);
        }
    }
}
