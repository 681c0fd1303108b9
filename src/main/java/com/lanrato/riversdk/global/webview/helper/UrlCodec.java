package com.lanrato.riversdk.global.webview.helper;

import android.net.Uri;

import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.global.config.GlobalServerConfig;

import java.net.URLDecoder;

/**
 * Builds and normalises the SDK's page addresses: query encoding, the common page parameters
 * (game, user, role, language) and the account's direct-login parameters.
 */
public class UrlCodec {

    public static String decode(String url) {
        if (url == null) {
            return "";
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    /** url with each query value percent-encoded once. */
    public static String encode(String url) {
        return build(parse(url));
    }

    public static Uri parse(String url) {
        return Uri.parse(url == null ? "" : url.trim());
    }

    /** The address again, its query values re-encoded in one consistent form. */
    public static String build(Uri uri) {
        Uri.Builder builder = uri.buildUpon().clearQuery();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }

    /** Fills the placeholders {gameId}, {uid}, {serverId}, {roleId} and {lang} of url. */
    public static String formatUrl(String url) {
        SdkInfo info = SdkInfo.getInstance();
        return url.replace("{gameId}", gameId()).replace("{uid}", text(info.getUid()))
                .replace("{serverId}", text(info.getServerId())).replace("{roleId}", text(info.getRoleId()))
                .replace("{lang}", text(info.getLanguage()));
    }

    /** url with the game, user, role and language the page needs. */
    public static String appendCommonParams(String url) {
        SdkInfo info = SdkInfo.getInstance();
        return parse(url).buildUpon().appendQueryParameter("gameId", gameId())
                .appendQueryParameter("uid", text(info.getUid()))
                .appendQueryParameter("serverId", text(info.getServerId()))
                .appendQueryParameter("roleId", text(info.getRoleId()))
                .appendQueryParameter("lang", text(info.getLanguage()))
                .build().toString();
    }

    /** url with the account's token, so the page logs the user in directly. */
    public static String appendDirectLogin(String url) {
        return parse(url).buildUpon().appendQueryParameter("directLogin", "1")
                .appendQueryParameter("uid", text(SdkInfo.getInstance().getUid()))
                .appendQueryParameter("gameToken", text(SdkInfo.getInstance().getGameToken()))
                .build().toString();
    }

    /** The FAQ for players not logged in: game and language only. */
    public static String getDefaultFaqUrl() {
        return parse(GlobalServerConfig.getBaseUrl() + "faq").buildUpon().appendQueryParameter("gameId", gameId())
                .appendQueryParameter("lang", text(SdkInfo.getInstance().getLanguage())).build().toString();
    }

    /** Where pages send the user to log in. */
    public static String getLoginPath() {
        return GlobalServerConfig.getLoginBaseUrl();
    }

    private static String gameId() {
        return text(GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID"));
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
