/*
 * Loads and holds the game's settings in one shared instance. loadConfig fills two DataMaps: the
 * manifest one from meta-data, and the SDK one as a copy of it overlaid by the properties file.
 * Callers then read them through the getters. The class also keeps the app context that the device
 * and login-id getters need, the language sent in the device JSON and the tokens of the finished
 * login. init or loadConfig must run before getDevice, getDeviceInfo or getLoginId, since
 * appContext stays null until then.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUuidFactory;
import com.lanrato.riversdk.common.utils.SPUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The game's settings. The SDK config is the manifest's meta-data overlaid by the config file
 * assets/SDKConfig.properties (GAMECODE, PRODUCTID, SECRETKEY, SERVER_URL, ...). The manifest
 * config is the application's meta-data alone (RiverSDK.PublishPlatform, ...).
 */
public class GameConfigHolder {

    private static final String DEFAULT_CONFIG = "com.lanrato.riversdk.core.config.SDKConfig";
    private static final String SP_NAME = "RIVERSDK_GAME_CONFIG";
    private static final String KEY_LOGIN_ID = "LOGIN_ID";
    private static final GameConfigHolder INSTANCE = new GameConfigHolder();

    private final DataMap sdkConfig = new DataMap();
    private final DataMap manifestConfig = new DataMap();
    /**
     * The application context, not the one passed in; null until loadConfig runs.
     */
    private Context appContext;
    private String language = "";
    private String loginToken = "";
    private String sessionKey = "";

    public static GameConfigHolder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        loadConfig(context, DEFAULT_CONFIG);
    }

    /**
     * Reads the meta-data and the config file named after the config's last name part
     * (com.lanrato.riversdk.core.config.SDKConfig is assets/SDKConfig.properties).
     */
    public synchronized void loadConfig(Context context, String configName) {
        appContext = context.getApplicationContext();
        // Cleared first so a second loadConfig drops meta-data keys that are no longer present.
        manifestConfig.clear();
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                for (String key : meta.keySet()) {
                    // Every meta-data value becomes text, e.g. an integer 5 is stored as "5" and a
                    // boolean as "true", which DataMap.getBoolData reads back.
                    manifestConfig.putStringData(key, String.valueOf(meta.get(key)));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Without application info the manifest config stays empty and loading goes on with
            // the file.
            LogHelper.e("GameConfigHolder", "no application info: " + e);
        }
        // For example "a.b.SDKConfig" gives "SDKConfig.properties"; a name with no dot has
        // lastIndexOf -1, so the whole name is used.
        String file = configName.substring(configName.lastIndexOf('.') + 1) + ".properties";
        Properties props = new Properties();
        try (InputStream in = appContext.getAssets().open(file)) {
            // Read as UTF-8 through a Reader, so non-Latin values are kept rather than read as
            // ISO-8859-1 as Properties.load(InputStream) would.
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A missing file leaves props empty, so the SDK config ends up as the manifest config
            // alone.
            LogHelper.e("GameConfigHolder", "config file missing: " + file);
        }
        sdkConfig.clear();
        // Manifest values go in first so the file's keys overwrite them; file values are trimmed,
        // manifest values are not.
        sdkConfig.putAll(manifestConfig);
        for (String key : props.stringPropertyNames()) {
            sdkConfig.putStringData(key, props.getProperty(key).trim());
        }
    }

    public DataMap getSdkConfig() {
        return sdkConfig;
    }

    /**
     * getConfig and getGameConfig return the same map as getSdkConfig; getPreferences returns the
     * manifest map.
     */
    public DataMap getConfig() {
        return getSdkConfig();
    }

    public DataMap getGameConfig() {
        return getSdkConfig();
    }

    public DataMap getManifestConfig() {
        return manifestConfig;
    }

    public DataMap getPreferences() {
        return getManifestConfig();
    }

    public PlatformInfo.Platform getPlatform() {
        // Falls back to "googlePlay" when the meta-data has no RiverSDK.PublishPlatform key.
        return PlatformInfo.Platform.fromPublishName(
                getManifestConfig().getStringData("RiverSDK.PublishPlatform", "googlePlay"));
    }

    /** The id of this device install. */
    public String getDevice() {
        return new DeviceUuidFactory(appContext).getDeviceUuid().toString();
    }

    /** The device, the app and the language as JSON text (sent with requests). */
    public String getDeviceInfo() {
        JSONObject device = new JSONObject();
        try {
            device.put("device", getDevice());
            device.put("os", "android");
            device.put("os_version", Build.VERSION.RELEASE);
            device.put("model", Build.MODEL);
            device.put("brand", Build.BRAND);
            device.put("package", appContext.getPackageName());
            // Stays "" until updateLanguage is called.
            device.put("language", language);
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, neither of which
            // occurs here, so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return device.toString();
    }

    public synchronized void updateLanguage(String languageTag) {
        language = languageTag;
    }

    /** The id the device logs in with (guest login), "" until one is saved. */
    public String getLoginId() {
        // Reads with the stored app context, while saveLoginId writes with the context passed to
        // it; both use the same preferences file and key.
        return SPUtil.getString(appContext, SP_NAME, KEY_LOGIN_ID, "");
    }

    public void saveLoginId(Context context, String loginId) {
        SPUtil.putString(context, SP_NAME, KEY_LOGIN_ID, loginId);
    }

    public synchronized String getLoginToken() {
        return loginToken;
    }

    public synchronized String getSessionKey() {
        return sessionKey;
    }

    /** Tokens of the finished login that later requests sign with. */
    public synchronized void setLoginTokens(String loginToken, String sessionKey) {
        // Both tokens start as "" and are replaced together here.
        this.loginToken = loginToken;
        this.sessionKey = sessionKey;
    }
}
