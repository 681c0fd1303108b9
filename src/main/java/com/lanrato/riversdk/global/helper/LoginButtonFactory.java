/*
 * Turns login types into button views and reports which third-party logins the app's resources
 * enable. createLoginButton builds a new button for a UserType, handing it the given context,
 * listener and load callback. HUAWEI_TYPE and GOOGLE_TYPE share one button class, and types
 * without a case return null. The other two methods read the string-array resource
 * g1_sdk_third_login_type_array. One maps each entry to a short code, and the other checks whether
 * a given type's enum name appears in the array.
 */
package com.lanrato.riversdk.global.helper;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.account.listener.AuthorizedLoginListener;
import com.lanrato.riversdk.global.login.view.BaseAuthorizedLoginButton;
import com.lanrato.riversdk.global.login.view.FbAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.GoogleAuthrizedLoginBtn;
import com.lanrato.riversdk.global.login.view.GuestAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.LineAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.NaverAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.TWAuthorizedLoginBtn;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录按钮标准创建工厂
 */

public class LoginButtonFactory {
    public static BaseAuthorizedLoginButton createLoginButton(UserType type, Context context,
                                                              AuthorizedLoginListener listener,
                                                              ResultCallback2 loginLoadCallback) {
        // This stays null for MIGRATE_CODE and any other type without a case, so callers receive
        // null for those types.
        BaseAuthorizedLoginButton loginButton = null;
        switch (type) {
            case ANYNOMOUS_TYPE:
                loginButton = new GuestAuthorizedLoginBtn(context, listener, loginLoadCallback);
                break;

            case FACEBOOK_TYPE:
                loginButton = new FbAuthorizedLoginBtn(context, listener, loginLoadCallback);
                break;

            case HUAWEI_TYPE:
            case GOOGLE_TYPE:
                loginButton = new GoogleAuthrizedLoginBtn(context, listener, loginLoadCallback);
                break;

            case LINE_TYPE:
                loginButton = new LineAuthorizedLoginBtn(context, listener, loginLoadCallback);
                break;

            case NAVER_TYPE:
                loginButton = new NaverAuthorizedLoginBtn(context, listener, loginLoadCallback);
                break;

            case TWITTER_TYPE:
                loginButton = new TWAuthorizedLoginBtn(context, listener, loginLoadCallback);
            default:
                break;
        }
        return loginButton;
    }

    public static List<String> getThirdLoginTypes(Context context) {
        // Codes are appended in resource order, and a repeated entry in the resource produces a
        // repeated code.
        List<String> thirdLoginTypes = new ArrayList<String>();

        try {
            String[] thirdTypeStrArray = context.getResources().getStringArray(
                    ResourceUtils.getArrayId(context, "g1_sdk_third_login_type_array"));
            for (String type : thirdTypeStrArray) {
                // Entries here are converted with UserType.toUserType, while isThirdLoginSupported
                // compares raw entries with enum constant names.
                UserType userType = UserType.toUserType(type);

                switch (userType) {
                    // ANYNOMOUS_TYPE entries are skipped and add no code.
                    case ANYNOMOUS_TYPE:
                        break;

                    case FACEBOOK_TYPE:
                        thirdLoginTypes.add("fb");
                        break;

                    case LINE_TYPE:
                        thirdLoginTypes.add("ln");
                        break;

                    case NAVER_TYPE:
                        thirdLoginTypes.add("nv");
                        break;

                    case HUAWEI_TYPE:
                        thirdLoginTypes.add("hw");
                        break;

                    case GOOGLE_TYPE:
                        thirdLoginTypes.add("gp");
                        break;

                    case TWITTER_TYPE:
                        thirdLoginTypes.add("tw");
                        break;

                    case MIGRATE_CODE:
                        thirdLoginTypes.add("mg");
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception while reading the resource or converting an entry stops the loop, and
            // the codes gathered so far are still returned.
            e.printStackTrace();
        }

        return thirdLoginTypes;
    }

    /**
     * 是否需要打开第三方登录
     */
    public static boolean isThirdLoginSupported(Context context, UserType userType) {
        String[] thirdTypeStrArray = context.getResources().getStringArray(
                ResourceUtils.getArrayId(context, "g1_sdk_third_login_type_array"));

        if (thirdTypeStrArray != null) {
            for (String type : thirdTypeStrArray) {
                // The match is exact and case-sensitive against the constant's name; for example,
                // only the entry FACEBOOK_TYPE matches UserType.FACEBOOK_TYPE.
                if (type.equals(userType.name())) {
                    return true;
                }
            }
        }

        // An array that lacks the name, including an empty one, means the type is reported as
        // unsupported.
        return false;
    }
}
