package com.lanrato.riversdk.global.model;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.global.floatview.request.FloatRequestHelper;

import org.json.JSONObject;

/**
 * Server side of a share: asks the game's server for the share award of the role shared from.
 */
public class ShareModel {
    private static final String TAG = "ShareModel";

    public void requestShareAward(Context context, ShareAwardInfo info, ResultCallback2<JSONObject> callback) {
        LogHelper.d(TAG, "requestShareAward info=" + info);
        RoleInfo roleInfo = new RoleInfo(info.getServerId(), info.getRoleId(), info.getRoleName(), "", "", "", "");
        FloatRequestHelper.requestShareReward(context, roleInfo, callback);
    }
}
