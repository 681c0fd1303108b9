/*
 * Keeps the global build's login state in shared preferences through SPUtil, extending LoginDao
 * and writing both to its storage names (USER_INFO_STORAGE, ACCOUNT_STORAGE) and to its own
 * PREF_STORAGE_NAME file. Most methods are setter/getter pairs over one key, and each getter
 * returns a fixed default when the key was never written. Passwords go through CryptoHelper on the
 * way in and out, so callers pass and receive plain text while the stored value is ciphertext.
 * Login and bind responses arrive as JSONObject, are copied into GlobalModelManager and then
 * saved. Callers reach it only through the lazily created singleton from getInstance.
 */
package com.lanrato.riversdk.global.login.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.JsonFormatter;
import com.lanrato.riversdk.common.utils.SPUtil;
import com.lanrato.riversdk.core.crypto.CryptoHelper;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.AccountInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.model.GlobalModelManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class GlobalLoginDao extends LoginDao {

    public static final String TAG = "GlobalLoginDao";

    protected static String PREF_STORAGE_NAME = "RIVERSDK_GLOBAL_LOGIN_SP_STORAGE";

    /**
     * The three keys for the HW/HUAWEI provider are constants used both by saveBindInfo and by its
     * getters; the other providers use inline literals, so a renamed key must be changed in the
     * bundle and in the matching getter together.
     */
    protected static final String PREF_IS_BIND_HUAWEI = "PREF_IS_BIND_HUAWEI";
    protected static final String PREF_HUAWEI_NAME = "PREF_HUAWEI_NAME";
    protected static final String PREF_HUAWEI_ACCOUNT = "PREF_HUAWEI_ACCOUNT";

    protected static final String PREF_DISPLAY_NAME = "PREF_DISPLAY_NAME";
    // 用户模式
    protected static final String PREF_USER_MODE = "PREF_USER_MODE";

    protected static final String PREF_FIRST_MIGRATE_CODE_LOGIN = "PREF_FIRST_MIGRATE_CODE_LOGIN";
    //是否同意服务协议
    protected static final String PREF_AGREEMENT_STATE = "PREF_AGREEMENT_STATE";

    protected static final String PREF_FLOATVIEW_URL = "PREF_FLOAT_VIEW_URL";

    protected static final String PREF_FUNCTION_INFO = "PREF_FLOAT_VIEW_FUN_INFO";

    //悬浮球不再显示
    protected static final String PREF_FLOATVIEW_NEVER_SHOW = "PREF_FLOATVIEW_NEVER_SHOW";

    protected static final String PREF_SHOW_AGE_CLASSIFICATION_DIALOG = "PREF_SHOW_AGE_CLASSIFICATION_DIALOG";//是否展示 选择年龄分类 dialog
    protected static final String PREF_SHOW_PRIVACY_RULE = "PREF_SHOW_PRIVACY_RULE";          // 是否需要展示隐私条款

    /**
     * volatile makes the double-checked locking in getInstance work: without it another thread
     * could see a non-null reference to an instance whose construction is not yet visible.
     */
    private static volatile GlobalLoginDao INSTANCE;
    private GlobalLoginDao() {}

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static GlobalLoginDao getInstance(){
        if(INSTANCE == null){
            synchronized (GlobalLoginDao.class){
                if(INSTANCE == null){
                    INSTANCE = new GlobalLoginDao();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The display name goes to USER_INFO_STORAGE, the same storage the bind getters read, not to
     * PREF_STORAGE_NAME; getDisplayName returns "" if it was never set.
     */
    public void setDisplayName(Context context, String displayName) {
        SPUtil.putString(context, USER_INFO_STORAGE, PREF_DISPLAY_NAME, displayName);
    }

    public String getDisplayName(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, PREF_DISPLAY_NAME, "");
    }

    public void setFloatViewUrl(Context context, String url) {

        SPUtil.putString(context, PREF_STORAGE_NAME, PREF_FLOATVIEW_URL, url);
    }

    public String getFloatViewUrl(Context context) {
        return SPUtil.getString(context, PREF_STORAGE_NAME, PREF_FLOATVIEW_URL, "");
    }

    /**
     * A null argument stores an empty string rather than leaving the old JSON, so a later
     * getFloatViewFunInfo returns null and the value reads as cleared.
     */
    public void setFloatViewFunInfo(Context context, FunctionInfo functionInfo) {

        if (functionInfo != null) {

            String userSettingInfo = GsonHelper.getGson().toJson(functionInfo);
            SPUtil.putString(context, ACCOUNT_STORAGE, PREF_FUNCTION_INFO, userSettingInfo);

        } else {
            SPUtil.putString(context, ACCOUNT_STORAGE, PREF_FUNCTION_INFO, "");
        }
    }

    public FunctionInfo getFloatViewFunInfo(Context context) {

        String json = SPUtil.getString(context, ACCOUNT_STORAGE, PREF_FUNCTION_INFO, "");

        // Both an unset key and a cleared one give the empty default, and return null before Gson
        // is called.
        if (JsonFormatter.isEmpty(json)) {
            return null;
        }

        // Malformed stored JSON is logged and turned into null, so callers handle "no info" and
        // "unreadable info" the same way instead of getting an exception.
        try {

            return GsonHelper.getGson().fromJson(json, FunctionInfo.class);

        } catch (Exception e) {

            e.printStackTrace();
            LogHelper.e(TAG, "getFloatViewFunInfo error:" + e.toString());
            return null;
        }
    }

    public void setMigrateCodeLogin(Context context, boolean firstMigrate) {
        SPUtil.putBoolean(context, PREF_STORAGE_NAME, PREF_FIRST_MIGRATE_CODE_LOGIN, firstMigrate);
    }

    public boolean isFirstMigrateCodeLogin(Context context) {
        return SPUtil.getBoolean(context, PREF_STORAGE_NAME, PREF_FIRST_MIGRATE_CODE_LOGIN, false);
    }

    public void setFloatViewNeverShow(Context context, boolean neverShow) {
        SPUtil.putBoolean(context, PREF_STORAGE_NAME, PREF_FLOATVIEW_NEVER_SHOW, neverShow);
    }

    public boolean isFloatViewNeverShow(Context context) {
        return SPUtil.getBoolean(context, PREF_STORAGE_NAME, PREF_FLOATVIEW_NEVER_SHOW, false);
    }

    /**
     * Takes an int, not a boolean; only the value 1 makes isShowAgeClassificationDialog return
     * true.
     */
    public void setShowAgeClassificationDialog(Context context, int isShow) {
        SPUtil.putInt(context, PREF_STORAGE_NAME, PREF_SHOW_AGE_CLASSIFICATION_DIALOG, isShow);
    }

    /**
     * 是否需要展示年龄分类提示弹窗
     *
     * @param context
     * @return true 展示，false 不展示
     */
    public boolean isShowAgeClassificationDialog(Context context) {
        // The default of 1 means the dialog shows when nothing was saved; any saved value other
        // than 1, such as 0 or 2, hides it.
        return SPUtil.getInt(context, PREF_STORAGE_NAME, PREF_SHOW_AGE_CLASSIFICATION_DIALOG, 1) == 1;
    }

    /**
     * 设置是否展示隐私条款
     *
     * @param context
     * @param showPrivacyRule
     */
    public void setShowPrivacyRule(Context context, int showPrivacyRule) {
        SPUtil.putInt(context, PREF_STORAGE_NAME, PREF_SHOW_PRIVACY_RULE, showPrivacyRule);
    }

    /**
     * Returns the raw int, 0 when never set, leaving its meaning to the caller.
     */
    public int getShowPrivacyRule(Context context) {
        return SPUtil.getInt(context, PREF_STORAGE_NAME, PREF_SHOW_PRIVACY_RULE, 0);
    }

    @Override
    public ArrayList<AccountInfo> getAccounts(Context mContext){
        // The list is one string under "PREF_ACCOUNTS"; this parser reads it as comma-separated
        // entries, each a user name and an encrypted password joined by "-".
        String accountsStr = SPUtil.getString(mContext, ACCOUNT_STORAGE, "PREF_ACCOUNTS", "");
        ArrayList<AccountInfo> accountArray = new ArrayList<>();
        if (!JsonFormatter.isNotEmpty(accountsStr)) {
            return accountArray;
        }
        String[] accounts = accountsStr.split(",");
        // split never returns null, but a string made only of commas, such as ",,", splits to an
        // empty array because trailing empty pieces are dropped.
        if (accounts == null || accounts.length == 0) {
            return accountArray;
        }
        for (int i = 0; i < accounts.length; i++) {
            String[] splitArray = accounts[i].split("-");
            String userName = splitArray[0];
            String encryptPwd = splitArray[1];
            // Each password is decrypted here, so for a stored "a-E1,b-E2" the list holds two
            // AccountInfo entries, user names a and b, with plain-text passwords.
            AccountInfo user = new AccountInfo(userName, CryptoHelper.getInstance().decrypt(encryptPwd));
            accountArray.add(user);
        }
        return accountArray;
    }

    @Override
    public void setPassword(Context context, String password){
        // Null or empty passwords are stored unencrypted, so getPassword reads the empty value and
        // skips decryption as well.
        if (JsonFormatter.isNotEmpty(password)) {
            password = CryptoHelper.getInstance().encrypt(password);
        }
        SPUtil.putString(context, ACCOUNT_STORAGE, "PREF_PWD", password);
    }

    @Override
    public String getPassword(Context context) {
        String pwdEncode = SPUtil.getString(context, ACCOUNT_STORAGE, "PREF_PWD", "");
        // An unset key gives "", which is returned as is without calling decrypt.
        if (JsonFormatter.isNotEmpty(pwdEncode)) {
            pwdEncode = CryptoHelper.getInstance().decrypt(pwdEncode);
        }
        return pwdEncode;
    }

    public void setAgreementState(Context context, boolean agreementState) {
        SPUtil.putBoolean(context, PREF_STORAGE_NAME, PREF_AGREEMENT_STATE, agreementState);
    }

    public boolean isAgreementAccepted(Context context) {
        return SPUtil.getBoolean(context, PREF_STORAGE_NAME, PREF_AGREEMENT_STATE, false);
    }

    /**
     * The JSON keys and the saved preference keys differ: "IS_BIND_GP" is read here but saved and
     * later read as "PREF_IS_BIND_GP". optString returns "" for any missing key, so an absent
     * provider is written as empty strings rather than skipped.
     */
    public void saveBindInfo(Context context,UserType userType,JSONObject jsonObject) throws RuntimeException {
        String googleIsBind = jsonObject.optString("IS_BIND_GP");
        GlobalModelManager.getInstance().setIsBindGp(googleIsBind);

        String gpName = jsonObject.optString("GP_NAME");
        GlobalModelManager.getInstance().setGpName(gpName);

        String googleAccount = jsonObject.optString("GP_ACCOUNT");
        GlobalModelManager.getInstance().setGpAccount(googleAccount);

        String facebookIsBind = jsonObject.optString("IS_BIND_FB");
        GlobalModelManager.getInstance().setIsBindFb(facebookIsBind);

        String fbName = jsonObject.optString("FB_NAME");
        GlobalModelManager.getInstance().setFbName(fbName);

        String facebookAccount = jsonObject.optString("FB_ACCOUNT");
        GlobalModelManager.getInstance().setFbAccount(facebookAccount);

        String twIsBind = jsonObject.optString("IS_BIND_TW");
        GlobalModelManager.getInstance().setIsBindTw(twIsBind);

        String twName = jsonObject.optString("TW_NAME");
        GlobalModelManager.getInstance().setTwName(twName);

        String twAccount = jsonObject.optString("TW_ACCOUNT");
        GlobalModelManager.getInstance().setTwAccount(twAccount);

        String lineIsBind = jsonObject.optString("IS_BIND_LINE");
        GlobalModelManager.getInstance().setIsBindLine(lineIsBind);

        String lineName = jsonObject.optString("LINE_NAME");
        GlobalModelManager.getInstance().setLineName(lineName);

        String lineAccount = jsonObject.optString("LINE_ACCOUNT");
        GlobalModelManager.getInstance().setLineAccount(lineAccount);

        String naverIsBind = jsonObject.optString("IS_BIND_NAVER");
        GlobalModelManager.getInstance().setIsBindNaver(naverIsBind);

        String naverName = jsonObject.optString("NAVER_NAME");
        GlobalModelManager.getInstance().setNaverName(naverName);

        String naverAccount = jsonObject.optString("NAVER_ACCOUNT");
        GlobalModelManager.getInstance().setNaverAccount(naverAccount);

        String huaweiIsBind = jsonObject.optString("IS_BIND_HW");
        GlobalModelManager.getInstance().setIsBindHuawei(huaweiIsBind);

        String huaweiName = jsonObject.optString("HUAWEI_NAME");
        GlobalModelManager.getInstance().setHuaweiName(huaweiName);

        String huaweiAccount = jsonObject.optString("HUAWEI_ACCOUNT");
        GlobalModelManager.getInstance().setHuaweiAccount(huaweiAccount);

        // The bundle holds all eighteen values, three per provider (flag, name, account) for six
        // providers, under the same names the isXxxBind, getXxxName and getXxxAccount methods
        // below read.
        Bundle bundle = new Bundle();
        bundle.putString("PREF_IS_BIND_GP",googleIsBind);
        bundle.putString("PREF_GP_NAME",gpName);
        bundle.putString("PREF_GP_ACCOUNT",googleAccount);
        bundle.putString("PREF_IS_BIND_FB",facebookIsBind);
        bundle.putString("PREF_FB_NAME",fbName);
        bundle.putString("PREF_FB_ACCOUNT",facebookAccount);
        bundle.putString("PREF_IS_BIND_TW",twIsBind);
        bundle.putString("PREF_TW_NAME",twName);
        bundle.putString("PREF_TW_ACCOUNT",twAccount);
        bundle.putString("PREF_IS_BIND_LINE",lineIsBind);
        bundle.putString("PREF_LINE_NAME",lineName);
        bundle.putString("PREF_LINE_ACCOUNT",lineAccount);
        bundle.putString("PREF_IS_BIND_NAVER",naverIsBind);
        bundle.putString("PREF_NAVER_NAME",naverName);
        bundle.putString("PREF_NAVER_ACCOUNT",naverAccount);
        bundle.putString(PREF_IS_BIND_HUAWEI, huaweiIsBind);
        bundle.putString(PREF_HUAWEI_NAME, huaweiName);
        bundle.putString(PREF_HUAWEI_ACCOUNT, huaweiAccount);
        // saveBindBundle is inherited from LoginDao; the GlobalModelManager fields are set first,
        // before the bundle is handed over.
        getInstance().saveBindBundle(context,bundle);
    }

    /**
     * Bind flags come back as strings with "0" as the default for a never-saved key, while name
     * and account getters default to "".
     */
    public String isGpBind(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_IS_BIND_GP", "0");
    }

    public String getGpName(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_GP_NAME", "");
    }

    public String getGpAccount(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_GP_ACCOUNT", "");
    }

    public String isFbBind(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_IS_BIND_FB", "0");
    }

    public String getFbName(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_FB_NAME", "");
    }

    public String getFbAccount(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_FB_ACCOUNT", "");
    }

    public String isTwBind(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_IS_BIND_TW", "0");
    }

    public String getTwName(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_TW_NAME", "");
    }

    public String getTwAccount(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_TW_ACCOUNT", "");
    }

    public String isLineBind(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_IS_BIND_LINE", "0");
    }

    public String getLineName(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_LINE_NAME", "");
    }

    public String getLineAccount(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_LINE_ACCOUNT", "");
    }

    public String isNaverBind(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_IS_BIND_NAVER", "0");
    }

    public String getNaverName(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_NAVER_NAME", "");
    }

    public String getNaverAccount(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, "PREF_NAVER_ACCOUNT", "");
    }

    public void setUserMode(Context context, String userMode) {
        SPUtil.putString(context, PREF_STORAGE_NAME, PREF_USER_MODE, userMode);
    }

    public String getUserMode(Context context) {
        // The user mode is a string whose default, when never set, is "2".
        return SPUtil.getString(context, PREF_STORAGE_NAME, PREF_USER_MODE, "2");
    }

    public String isHuaweiBind(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, PREF_IS_BIND_HUAWEI, "0");
    }

    public String getHuaweiName(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, PREF_HUAWEI_NAME, "");
    }

    public String getHuaweiAccount(Context context) {
        return SPUtil.getString(context, USER_INFO_STORAGE, PREF_HUAWEI_ACCOUNT, "");
    }

    @Override
    public void saveLoginAccount(Context context, String account, String password, UserType userType){
        // Name, password and the saved-accounts list are written only for UserType.NORMAL_TYPE
        // logins where both account and password are non-empty; other login types store no
        // credentials.
        if (UserType.NORMAL_TYPE == userType && JsonFormatter.isNotEmpty(account) && JsonFormatter.isNotEmpty(password)) {
            this.setUserName(context, account);
            // setPassword and addAccount each encrypt the plain password they get, so the password
            // is encrypted once for each store.
            this.setPassword(context, password);
            // 存储账号到列表
            this.addAccount(context, account, password);
        }
        // User type and login status are written on every call, including those that skipped
        // storing credentials.
        this.setUserType(context, userType);
        this.setLoginStatus(context, true);
    }

    @Override
    public void addAccount(Context context, String account, String password){
        // Empty account or password is ignored, so no entry with a missing part reaches the list
        // that getAccounts parses.
        if(JsonFormatter.isEmpty(account) || JsonFormatter.isEmpty(password)){
            return;
        }
        // The parent receives ciphertext, which is why getAccounts decrypts each entry it reads
        // back.
        super.addAccount(context, account, CryptoHelper.getInstance().encrypt(password));
    }

    @Override
    public void saveLoginResult(Context context, UserType userType,  JSONObject result){
        // The parent's handling of the result runs first; only the display name is added here.
        super.saveLoginResult(context, userType, result);

        // The has() check keeps a response without "DISPLAY_NAME" from overwriting a stored name
        // with the "" that optString would return; a null result is skipped as well.
        if(null != result && result.has("DISPLAY_NAME")) {
            String displayName = result.optString("DISPLAY_NAME");
            this.setDisplayName(context, displayName);
            GlobalModelManager.getInstance().setDisplayName(displayName);
        }
    }

}
