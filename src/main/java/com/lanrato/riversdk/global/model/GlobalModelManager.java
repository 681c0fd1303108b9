/*
 * Keeps values from GlobalLoginDao in one process-wide map and hands them back through get and the
 * per-platform getters. Each setter writes one fixed key, and the matching getter reads that same
 * key, so renaming a key means changing both. Each single read or write holds the instance lock,
 * but load takes that lock once per key, so a reader running during load can see some platforms
 * updated and others not. After clearUserData, every getter returns "" until load or a setter runs
 * again.
 */
package com.lanrato.riversdk.global.model;

import android.content.Context;

import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's platform binds and display name in memory, under the keys the game's login
 * result uses (is_gp_bind, gp_name, gp_account, ...; gp, fb, tw, line, naver, hw).
 */
public class GlobalModelManager {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares one
     * map.
     */
    private static final GlobalModelManager INSTANCE = new GlobalModelManager();
    /**
     * HashMap itself is not thread-safe; it is only touched inside the synchronized get, put and
     * clearUserData.
     */
    private final Map<String, String> values = new HashMap<>();

    public static GlobalModelManager getInstance() {
        return INSTANCE;
    }

    /** The value of a key, "" when unknown. */
    public synchronized String get(String key) {
        // HashMap accepts null values, so a setter given null stores null; this check turns both a
        // missing key and a stored null into "".
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /**
     * Private, so every write goes through a named setter and its fixed key.
     */
    private synchronized void put(String key, String value) {
        values.put(key, value);
    }

    /** Reads what GlobalLoginDao kept. */
    public void load(Context context) {
        // Nothing is cleared first: each of the keys below is overwritten with whatever the DAO
        // returns, and get turns a null into "".
        GlobalLoginDao dao = GlobalLoginDao.getInstance();
        setIsBindGp(dao.isGpBind(context));
        setGpName(dao.getGpName(context));
        setGpAccount(dao.getGpAccount(context));
        setIsBindFb(dao.isFbBind(context));
        setFbName(dao.getFbName(context));
        setFbAccount(dao.getFbAccount(context));
        setIsBindTw(dao.isTwBind(context));
        setTwName(dao.getTwName(context));
        setTwAccount(dao.getTwAccount(context));
        setIsBindLine(dao.isLineBind(context));
        setLineName(dao.getLineName(context));
        setLineAccount(dao.getLineAccount(context));
        setIsBindNaver(dao.isNaverBind(context));
        setNaverName(dao.getNaverName(context));
        setNaverAccount(dao.getNaverAccount(context));
        setIsBindHuawei(dao.isHuaweiBind(context));
        setHuaweiName(dao.getHuaweiName(context));
        setHuaweiAccount(dao.getHuaweiAccount(context));
        setDisplayName(dao.getDisplayName(context));
    }

    /**
     * Drops every key, the bind flags and display name included.
     */
    public synchronized void clearUserData() {
        values.clear();
    }

    public void setDisplayName(String v) {
        put("display_name", v);
    }

    /**
     * The flag is stored as the DAO's string; no format is checked here.
     */
    public void setIsBindGp(String v) {
        put("is_gp_bind", v);
    }

    public void setGpName(String v) {
        put("gp_name", v);
    }

    public void setGpAccount(String v) {
        put("gp_account", v);
    }

    public void setIsBindFb(String v) {
        put("is_fb_bind", v);
    }

    public void setFbName(String v) {
        put("fb_name", v);
    }

    public void setFbAccount(String v) {
        put("fb_account", v);
    }

    public void setIsBindTw(String v) {
        put("is_tw_bind", v);
    }

    public void setTwName(String v) {
        put("tw_name", v);
    }

    public void setTwAccount(String v) {
        put("tw_account", v);
    }

    public void setIsBindLine(String v) {
        put("is_line_bind", v);
    }

    public void setLineName(String v) {
        put("line_name", v);
    }

    public void setLineAccount(String v) {
        put("line_account", v);
    }

    public void setIsBindNaver(String v) {
        put("is_naver_bind", v);
    }

    public void setNaverName(String v) {
        put("naver_name", v);
    }

    public void setNaverAccount(String v) {
        put("naver_account", v);
    }

    public void setIsBindHuawei(String v) {
        // Huawei values sit under the "hw" keys, which getHuaweiName and getHuaweiUserId read
        // back.
        put("is_hw_bind", v);
    }

    public void setHuaweiName(String v) {
        put("hw_name", v);
    }

    public void setHuaweiAccount(String v) {
        put("hw_account", v);
    }

    /**
     * The Google, Facebook and Twitter getters read the gp, fb and tw keys, and each UserId getter
     * reads the matching *_account key.
     */
    public String getGoogleName() {
        return get("gp_name");
    }

    public String getGoogleUserId() {
        return get("gp_account");
    }

    public String getFacebookName() {
        return get("fb_name");
    }

    public String getFacebookUserId() {
        return get("fb_account");
    }

    public String getTwitterName() {
        return get("tw_name");
    }

    public String getTwitterUserId() {
        return get("tw_account");
    }

    public String getLineName() {
        return get("line_name");
    }

    public String getLineUserId() {
        return get("line_account");
    }

    public String getNaverName() {
        return get("naver_name");
    }

    public String getNaverUserId() {
        return get("naver_account");
    }

    public String getHuaweiName() {
        return get("hw_name");
    }

    public String getHuaweiUserId() {
        return get("hw_account");
    }
}
