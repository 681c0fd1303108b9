package com.lanrato.riversdk.core.monitor;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps the operation stack of the SDK's web pages (operations the pages push, and each tracked
 * page that finishes loading) and sends it along with the third-party payment result the page
 * reports, after which the stack starts anew.
 */
public class WebOperationTrackManager {
    private static final String TAG = "WebOperationTrackManager";
    private static final int MAX_OPERATIONS = 50;

    private static final WebOperationTrackManager instance = new WebOperationTrackManager();
    private final LinkedList<String> operations = new LinkedList<>();

    private WebOperationTrackManager() {
    }

    public static WebOperationTrackManager getInstance() {
        return instance;
    }

    public synchronized void addOperation(String operation) {
        if (TextUtils.isEmpty(operation)) {
            return;
        }
        operations.add(operation);
        if (operations.size() > MAX_OPERATIONS) {
            operations.removeFirst();
        }
    }

    /** A loaded page joins the stack when it is one of the tracked pages. */
    public void interceptUrl(String url) {
        if (RiverDataMonitor.getInstance().isTrackedUrl(url)) {
            addOperation("page:" + url);
        }
    }

    public void reportThirdPartPayResult(String result) {
        Map<String, Object> params = new HashMap<>();
        params.put("result", result);
        synchronized (this) {
            params.put("operations", TextUtils.join("\n", operations));
            operations.clear();
        }
        LogHelper.i(TAG, "third part pay result " + params);
        RiverDataMonitor.getInstance().trackEvent("third_part_pay_result", params);
    }
}
