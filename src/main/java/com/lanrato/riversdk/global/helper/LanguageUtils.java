/*
 * Chooses and records the SDK's display language and builds asset paths that depend on it.
 * initLanguage picks from three sources in order: a language type already stored in SdkInfo, then
 * a numeric LANGUAGE value from game config converted by the language adapter, then the system
 * locale. It passes the chosen language and country to configAppLanguage, which stores the SDK
 * language string in SdkInfo or falls back to en-US. getFaqAssetPath reads that stored string, so
 * it reflects whatever was last configured. Loading the class also registers three error-code
 * messages through its static block.
 */
package com.lanrato.riversdk.global.helper;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AssetUtil;
import com.lanrato.riversdk.common.utils.JsonFormatter;
import com.lanrato.riversdk.common.utils.SystemInfoUtil;
import com.lanrato.riversdk.core.constant.ErrorMessages;
import com.lanrato.riversdk.core.locale.LocaleConfigHelper;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.global.constant.GlobalErrorCode;
import com.lanrato.riversdk.global.model.SDKLanguage;

import java.util.Locale;

public class LanguageUtils {
    public static final String TAG = "GlobalSDKUtils";

    public static void configAppLanguage(String language, String country) {
        LogHelper.i(TAG, "configAppLanguage language:" + language);
        // Pairs that SDKLanguage does not recognise yield null here, so any unsupported language
        // is stored as the default en-US.
        SDKLanguage sdkLanguage = SDKLanguage.fromLanguage(language, country);
        if (sdkLanguage != null) {
            SdkInfo.getInstance().setLanguage(sdkLanguage.getLanguage());
        } else {
            SdkInfo.getInstance().setLanguage(getDefaultLanguage());
        }
    }

    public static void initLanguage(Context context) {
        int currentLanguage = SdkInfo.getInstance().getLanguageType();
        // A nonzero stored type takes priority over config and system settings; zero means no type
        // has been chosen yet.
        if (currentLanguage != 0) {
            Locale locale = LocaleConfigHelper.getLocale(currentLanguage);
            LocaleConfigHelper.applyLocale(context.getApplicationContext(), locale);
            configAppLanguage(locale.getLanguage(), locale.getCountry());
        } else {
            // 优先使用配置的语言，没有配置则取系统语言
            String langType = GameConfigHolder.getInstance().getSdkConfig().getStringData("LANGUAGE");
            if (JsonFormatter.isNotEmpty(langType)) {
                int result = Integer.valueOf(langType);

                int transType = AdapterProvider.getLanguageAdapter().convertLanguageType(result);

                Locale locale = LocaleConfigHelper.getLocale(transType);

                // Storing the converted type means the next call takes the first branch and no
                // longer reads the config value.
                SdkInfo.getInstance().setLanguageType(transType);
                LocaleConfigHelper.applyLocale(context.getApplicationContext(), locale);
                configAppLanguage(locale.getLanguage(), locale.getCountry());
            } else {
                // This branch applies no locale to the context and stores no language type, so
                // only the SdkInfo language string changes.
                configAppLanguage(SystemInfoUtil.getSystemLanguage(), SystemInfoUtil.getSystemCountry());
            }
        }
    }

    public static String getLanguageTag() {
        // For example, system language en and country US give en-US; the result is not checked
        // against the supported SDKLanguage set.
        return SystemInfoUtil.getSystemLanguage() + "-" + SystemInfoUtil.getSystemCountry();
    }

    public static boolean isVgmChannel() {
        // 如果是VGM包则SLD为vgm
        String sld = GameConfigHolder.getInstance().getSdkConfig().getStringData("RiverSDK.SLD", "examplestudio");
        // A missing SLD setting falls back to the fixed default, so only an exact, case-sensitive
        // match of the configured value returns true.
        if ("vgm".equals(sld)) {
            return true;
        }
        return false;
    }

    /**
     * 获取sdk 支持的语言
     */
    public static String getSupportedLanguage() {
        String sysLan = SystemInfoUtil.getSystemLanguage();
        String sysCountry = SystemInfoUtil.getSystemCountry();
        SDKLanguage sdkLanguage = SDKLanguage.fromLanguage(sysLan, sysCountry);
        if (sdkLanguage == null) {
            return getDefaultLanguage();
        }
        return sdkLanguage.getLanguage();
    }

    /**
     * 注册错误信息
     */
    private static void registerErrorMessages() {
        ErrorMessages.MESSAGES.put(GlobalErrorCode.PACKAGE_NAME_ERROR, "1、请确认使用我方提供的包名\n2、请联系运营检查app包名是否与后台匹配");
        ErrorMessages.MESSAGES.put(GlobalErrorCode.SIGNATURE_ERROR, "签名验证错误，请确保公钥正确，具体联系examplestudio服务端技术同事");
        ErrorMessages.MESSAGES.put(GlobalErrorCode.GOOGLE_SERVICE_ERROR, "请检查手机是否装有谷歌框架");
    }

    /**
     * 获取faq资源文件asset下的地址
     * faq/game_code/lan/index.html
     *
     * @return assetUrl
     */
    public static String getFaqAssetPath(Context context) {
        String gameCode = GameConfigHolder.getInstance().getSdkConfig().getStringData("GAMECODE");
        String language = SdkInfo.getInstance().getLanguage();
        // Example: game code g1 with stored language ja-JP gives faq/g1/ja-JP/index.html; if that
        // asset is absent, the path becomes faq/g1/en-US/index.html.
        StringBuilder builder = new StringBuilder("faq/");
        builder.append(gameCode);
        builder.append("/");
        builder.append(language);
        builder.append("/index.html");
        // The fallback path is returned without an existence check of its own.
        if (!AssetUtil.assetExists(context, builder.toString())) {
            builder = new StringBuilder("faq/");
            builder.append(gameCode);
            builder.append("/");
            builder.append(getDefaultLanguage());
            builder.append("/index.html");
        }
        LogHelper.i(TAG, "assetPath=" + builder.toString());
        return builder.toString();
    }

    public static String getSld() {
        return GameConfigHolder.getInstance().getSdkConfig().getStringData("RiverSDK.SLD", "examplestudio");
    }

    /*
    获取默认语言
     */
    public static String getDefaultLanguage() {
        return "en-US";
    }

    static {
        // This runs once, when the class is first initialised, so the messages are present only
        // after some LanguageUtils member has been used.
        registerErrorMessages();
    }
}
