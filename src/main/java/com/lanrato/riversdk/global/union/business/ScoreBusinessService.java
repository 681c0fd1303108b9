/*
 * Business service that configures review prompts from the appScore object of a server response.
 * prepare rejects null data and the Huawei platform and otherwise caches the parsed object.
 * execute passes the cached or freshly parsed config to GameReviewManager and installs a listener
 * that opens review links with WebViewUtil.
 */
package com.lanrato.riversdk.global.union.business;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.union.BusinessService;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.webview.helper.UrlCodec;

import org.json.JSONObject;

/**
 * <p>
 *     Api Union: 好评服务业务实现类
 * </p>
 */

public class ScoreBusinessService extends BusinessService<RoleInfo> {
    private static final String TAG = "ScoreBusinessService";

    private JSONObject cachedData = null;

    @Override
    public boolean prepare(JSONObject jsonData) {
        if (jsonData == null) {
            return false;
        }

        // 华为平台不支持评分
        if(GameConfigHolder.getInstance().getPlatform() == PlatformInfo.Platform.HUAWEI){
            // Returning here, before parse, leaves cachedData untouched on Huawei while prepare
            // reports false.
            return false;
        }

        // 解析点评配置数据
        cachedData = parse(jsonData);
        return cachedData != null;
    }

    @Override
    public void execute(Context context, JSONObject jsonData, RoleInfo requestData) {
        // Unlike prepare, execute has no platform check, and it parses jsonData itself when the
        // cache is empty.
        if (cachedData == null) {
            cachedData = parse(jsonData);
        }

        // 设置评价配置数据
        GameReviewManager.getInstance().setSDKReviewConfig(context, cachedData);

        // 设置跳转网页逻辑
        GameReviewManager.getInstance().setReviewDialogListener(new GameReviewManager.ReviewDialogListener() {
            @Override
            public void openBrowserWithSession(Activity activity, String url) {
                // The url is encoded with UrlCodec before WebViewUtil opens it, whereas the UI
                // adapters decode their dialog links.
                WebViewUtil.openUrl(activity, UrlCodec.encode(url));
            }
        });
    }

    private JSONObject parse(JSONObject jsonData){
        try {
            return getJsonByKey("appScore", jsonData);
        } catch (Exception e) {
            LogHelper.w(TAG, "parse jsonData error!!");
        }
        return null;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
