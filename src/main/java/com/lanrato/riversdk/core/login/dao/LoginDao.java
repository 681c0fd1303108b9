/*
 * Subclasses supply the saved account list, the password and the bind data. This class keeps the
 * shared pieces in the two preference files through SPUtil. saveUserInfo and saveRoleInfo write
 * nothing to storage: they set the in-memory SdkInfo and GameConfigHolder singletons.
 * clearLoginAccount depends on the subclass's setPassword to forget the password.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.DeviceUuidFactory;
import com.lanrato.riversdk.common.utils.SPUtil;
import com.lanrato.riversdk.core.login.model.AccountInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.SdkInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * What a login leaves on the device. USER_INFO_STORAGE holds the logged-in user's data (cleared by
 * clearLoginAccount), ACCOUNT_STORAGE the login state, type and saved accounts.
 */
public abstract class LoginDao {

    protected static final String USER_INFO_STORAGE = "RIVERSDK_USER_INFO_STORAGE";
    protected static final String ACCOUNT_STORAGE = "RIVERSDK_ACCOUNT_STORAGE";

    /**
     * Key names inside ACCOUNT_STORAGE, except PREF_EXTRA_INFO, which saveExtraInfo writes into
     * USER_INFO_STORAGE.
     */
    private static final String PREF_ACCOUNTS = "PREF_ACCOUNTS";
    private static final String PREF_USER_NAME = "PREF_USER_NAME";
    private static final String PREF_USER_TYPE = "PREF_USER_TYPE";
    private static final String PREF_LOGIN_STATUS = "PREF_LOGIN_STATUS";
    private static final String PREF_EXTRA_INFO = "PREF_EXTRA_INFO";

    public abstract ArrayList<AccountInfo> getAccounts(Context context);

    public abstract void setPassword(Context context, String password);

    public abstract String getPassword(Context context);

    public abstract void saveLoginAccount(Context context, String account, String password, UserType userType);

    public abstract void saveBindInfo(Context context, UserType userType, JSONObject data);

    /** Puts "account-password" at the end of the saved list, dropping an older entry of that account. */
    public void addAccount(Context context, String account, String password) {
        // The list is comma-separated "account-password" entries. Example: with "a-1,b-2" stored,
        // addAccount(ctx, "a", "3") drops a-1, keeps b-2 and writes "b-2,a-3". With nothing
        // stored, the split gives one empty entry, which is skipped, so the result is just "a-3".
        StringBuilder list = new StringBuilder();
        for (String entry : SPUtil.getString(context, ACCOUNT_STORAGE, PREF_ACCOUNTS, "").split(",")) {
            if (!entry.isEmpty() && !entry.startsWith(account + "-")) {
                list.append(entry).append(',');
            }
        }
        SPUtil.putString(context, ACCOUNT_STORAGE, PREF_ACCOUNTS, list.append(account).append('-').append(password).toString());
    }

    public void setUserName(Context context, String userName) {
        SPUtil.putString(context, ACCOUNT_STORAGE, PREF_USER_NAME, userName);
    }

    public void setUserType(Context context, UserType userType) {
        // The enum's name is stored and read back through UserType.toUserType. Before anything is
        // saved, getUserType parses "".
        SPUtil.putString(context, ACCOUNT_STORAGE, PREF_USER_TYPE, userType.name());
    }

    public UserType getUserType(Context context) {
        return UserType.toUserType(SPUtil.getString(context, ACCOUNT_STORAGE, PREF_USER_TYPE, ""));
    }

    public void setLoginStatus(Context context, boolean login) {
        SPUtil.putBoolean(context, ACCOUNT_STORAGE, PREF_LOGIN_STATUS, login);
    }

    public boolean isUserLoggedIn(Context context) {
        // Reads false until setLoginStatus has run on this device.
        return SPUtil.getBoolean(context, ACCOUNT_STORAGE, PREF_LOGIN_STATUS, false);
    }

    /** The server's answer to a login: the user the SDK now runs as. */
    public void saveUserInfo(Context context, UserType userType, JSONObject data) {
        // optString gives "" for a missing key, so absent fields become empty strings rather than
        // null in SdkInfo and GameConfigHolder.
        SdkInfo.getInstance().setLoginInfo(userType, data.optString("UID"), data.optString("GAME_TOKEN"), data.optString("TIMESTAMP"));
        SdkInfo.getInstance().setMemberId(data.optString("LOGIN_ACCOUNT"));
        SdkInfo.getInstance().setMigrateCode(data.optString("MIGRATE_CODE"));
        GameConfigHolder.getInstance().setLoginTokens(data.optString("LOGIN_TOKEN"), data.optString("SESSION_KEY"));
    }

    public void saveLoginResult(Context context, UserType userType, JSONObject result) {
        // Adds nothing of its own: the result goes straight to the subclass's saveBindInfo.
        saveBindInfo(context, userType, result);
    }

    public void saveBindBundle(Context context, Bundle bundle) {
        // Each key is stored as a string in USER_INFO_STORAGE. Bundle.getString gives null for a
        // value that is not a String.
        for (String key : bundle.keySet()) {
            SPUtil.putString(context, USER_INFO_STORAGE, key, bundle.getString(key));
        }
    }

    public void saveExtraInfo(Context context, String extraInfo) {
        SPUtil.putString(context, USER_INFO_STORAGE, PREF_EXTRA_INFO, extraInfo);
    }

    public void saveRoleInfo(Context context, String serverCode, String roleId, String roleName, String roleLevel) {
        SdkInfo.getInstance().setRoleInfo(serverCode, roleId, roleName, roleLevel);
    }

    /** Forgets the logged-in user's data and the current account name and password. */
    public void clearLoginAccount(Context context) {
        // Clears the whole USER_INFO_STORAGE file, including bundle keys and the extra info, with
        // apply, so the write to disk is asynchronous. The saved account list, user type and login
        // status in ACCOUNT_STORAGE stay.
        context.getSharedPreferences(USER_INFO_STORAGE, Context.MODE_PRIVATE).edit().clear().apply();
        setUserName(context, "");
        setPassword(context, "");
    }

    public String getDeviceLoginId(Context context) {
        return new DeviceUuidFactory(context).getDeviceUuid().toString();
    }
}
