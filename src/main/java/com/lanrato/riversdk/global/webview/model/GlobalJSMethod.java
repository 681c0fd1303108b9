/*
 * Exposes SDK actions to page JavaScript through @JavascriptInterface methods and sends results
 * back into the page. Most calls log their raw params and pass them to a GlobalJSPresenter along
 * with the current activity. Where the page expects a reply, a listener forwards the presenter's
 * chosen method name and JSON back through invokeJSMethod. Tracking calls go to RiverDataMonitor
 * or WebOperationTrackManager, and popup calls go to GlobalPopupManager. Some work on the activity
 * is posted to the UI thread, since Android calls these methods on a background thread. The
 * purchaseInfo field is read by startPayPage and trackSelectThird and stays null until
 * setPurchaseInfo is called.
 */
package com.lanrato.riversdk.global.webview.model;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.jsbridge.JsCallbacks;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.popup.GlobalPopupManager;
import com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter;

import java.util.Map;

/**
 * JS 与SDK进行交互的方法（供JS调用,供SDK调用）
 */

public class GlobalJSMethod extends SDKJSMethod {
    public final static String TAG = "GlobalJSMethod";
    /**
     * Result code set on the activity when the page reports that user info is complete, so the
     * activity that started this one can tell that case apart.
     */
    public static final int RESULT_FINISH_USER_INFO = 100;
    // 支付相关页面使用的 PurchaseInfo，用于打开充值页和打点上报
    protected PurchaseInfo purchaseInfo;
    /**
     * One presenter per bridge instance handles every action that needs the activity or a reply to
     * the page.
     */
    protected GlobalJSPresenter presenter = new GlobalJSPresenter();

    /**
     * 账号绑定
     */
    @Override
    @JavascriptInterface
    public void bindAccount(String params) {
        LogHelper.i(TAG, "bindAccount params = " + params);
        // The presenter decides which JS function to call and with what JSON; the listener only
        // relays it. The other presenter calls that take a listener use the same relay.
        presenter.bindAccount(getActivity(), params, new JsCallbacks.OnFinishedListener() {
            @Override
            public void onFinished(String methodName, String jsonParams) {
                invokeJSMethod(methodName, jsonParams);
            }
        });
    }

    /**
     * 上报第三方支付结果
     */
    @Override
    @JavascriptInterface
    public void changeStoreStatus(String params) {
        LogHelper.i(TAG,"changeStoreStatus=" + params);
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(params);
    }

    /**
     * 退出Webview
     */
    @JavascriptInterface
    public void closeWebview() {
        // Without an activity nothing happens. Otherwise the close is posted to the UI thread,
        // because this method is called off it.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.closeWebview(getActivity());
                }
            });
        }
    }

    /**
     * 复制文字到剪贴板
     * @param params
     */
    @Override
    @JavascriptInterface
    public void copyText(String params) {
        // Unlike closeWebview, this is neither posted to the UI thread nor guarded by an activity
        // check.
        presenter.copyText(getActivity(), params);
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    /**
     * 隐藏页面顶部的标题栏
     */
    @Override
    @JavascriptInterface
    public void hideNavigationView(String params) {
        LogHelper.i(TAG, "hideNavigationView" + params);
        // The navigation container is hidden before the presenter builds its reply, and only when
        // a web view is attached. The presenter call runs either way.
        if (getWebView() != null) {
            getWebView().hideNavigationContainer();
        }
        presenter.hideNavContainerBack(params, new JsCallbacks.OnFinishedListener() {
            @Override
            public void onFinished(String methodName, String jsonParams) {
                invokeJSMethod(methodName, jsonParams);
            }
        });
    }

    @JavascriptInterface
    public void hideWindowWithinDays(String params) {
        LogHelper.i(TAG, "hideWindowWithinDays params = " + params);
        // Sends no reply to the page; the presenter receives only the activity and the raw params.
        presenter.hideWindowWithinDays(getActivity(), params);
    }

    @Override
    @JavascriptInterface
    public void improveUserInfoSuccess(String params) {
        LogHelper.i(TAG, "improveUserInfoSuccess");
        // setResult must come before finish so that the caller receives RESULT_FINISH_USER_INFO.
        // The page's params are not used.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity().setResult(RESULT_FINISH_USER_INFO);
                getActivity().finish();
            }
        });
    }

    @JavascriptInterface
    public void initPageInfo(String params) {
        LogHelper.i(TAG, "initPageInfo params = " + params);
        presenter.initPageInfo(getActivity(), params, new JsCallbacks.OnFinishedListener() {
            @Override
            public void onFinished(String methodName, String jsonParams) {
                invokeJSMethod(methodName, jsonParams);
            }
        });
    }
    
    @JavascriptInterface
    public void initPopupInfo(String params) {
        LogHelper.i(TAG, "initPopupInfo params = " + params);
        // Uses the same relay as initPageInfo, but passes through the presenter's popup handling.
        presenter.initPopupInfo(getActivity(), params, new JsCallbacks.OnFinishedListener() {
            @Override
            public void onFinished(String methodName, String jsonParams) {
                invokeJSMethod(methodName, jsonParams);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void logout(String params) {
        LogHelper.i(TAG, "logout");
        // The page's params are not passed on; only the activity reaches the presenter.
        presenter.logout(getActivity());
    }

    /**
     * 访问上报
     * @param params
     */
    @Override
    @JavascriptInterface
    public void notifyVisit(String params) {
        LogHelper.i(TAG, "notifyVisit params = " + params);
        // Forwarded as raw text to the popup manager; no activity or reply is involved.
        GlobalPopupManager.getInstance().notifyVisit(params);
    }

    /**
     * 弹窗渲染完成
     */
    @Override
    @JavascriptInterface
    public void onPopupWindowFinished(String params) {
        LogHelper.i(TAG, "onPopupWindowFinished");
        // The popup is shown only when a web view is attached, using this bridge's activity and
        // web view.
        if (getWebView() != null) {
            GlobalPopupManager.getInstance().showPopupWindow(getActivity(), getWebView());
        }
    }

    /**
     * 使用浏览器打开链接
     */
    @Override
    @JavascriptInterface
    public void openBrowser(String params) {
        LogHelper.i(TAG, "openBrowser params = " + params);
        // Unlike openWebView, this passes true to openLink and calls it directly on the bridge
        // thread, without an activity check.
        presenter.openLink(getActivity(), params, true);
    }

    /**
     * 使用WebView打开链接
     */
    @Override
    @JavascriptInterface
    public void openWebView(final String url) {
        LogHelper.i(TAG, "openWebView=" + url);

        // If either the activity or the presenter is missing, the request is dropped without
        // notice.
        if (getActivity()!=null && presenter != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.openLink(getActivity(), url, false);
                }
            });
        }
    }
    
    /**
     * 日志：JS 主动上报操作栈
     * @param params
     */
    @Override
    @JavascriptInterface
    public void pushOpStack(String params) {
        LogHelper.i(TAG, "pushOpStack=" + params);
        // The raw JSON goes to the same WebOperationTrackManager that GlobalWebViewClient gives
        // finished page URLs to.
        WebOperationTrackManager.getInstance().addOperation(params);
    }

    /**
     * 打开充值页面
     */
    @Override
    @JavascriptInterface
    public void startPayPage(final String params) {
        // 使用GlobalJSMethod 中保存的 PurchaseInfo
        // The store purchase shows its view over the game, so it is posted to the UI thread.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // purchaseInfo is read when the task runs, not when the page made the call, so a
                // setPurchaseInfo that happens in between is the one used.
                presenter.openRecharge(getActivity(), params, purchaseInfo);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void switchAccount(String params) {
        LogHelper.i(TAG, "swittchAccount params = " + params);
        presenter.switchAccount(getActivity(), params, new JsCallbacks.OnFinishedListener() {
            @Override
            public void onFinished(String methodName, String jsonParams) {
                invokeJSMethod(methodName, jsonParams);
            }
        });
    }

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        // Stores the reference as given. The same instance is later passed to openRecharge and
        // trackConcretePurchase.
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    @JavascriptInterface
    public void share(String params) {
        LogHelper.i(TAG, "share params="+params);

        presenter.share(getActivity(), params, new JsCallbacks.OnFinishedListener() {
            @Override
            public void onFinished(String methodName, String jsonParams) {
                invokeJSMethod(methodName, jsonParams);
            }
        });
    }
    
    
    @JavascriptInterface
    public void trackEvent(String params) {
        LogHelper.i(TAG, "trackEvent params = " + params);
        
        try{
            // Expects JSON with eventName, eventKey and an eventValue object. A missing key gives
            // null, while malformed JSON or a non-text name or key throws, is caught below, and
            // the event is dropped.
            Map<String, Object> map = GsonHelper.getGson().fromJson(params, Map.class);
            String eventName = (String) map.get("eventName");
            String eventKey = (String) map.get("eventKey");
            Map<String, String> eventParams = (Map<String, String>) map.get("eventValue");
            
            RiverDataMonitor.getInstance().trackEvent(eventName, eventKey, eventParams);
            
        }catch (Exception e){
            e.printStackTrace();
        }
        
    }
    
    @JavascriptInterface
    public void trackLoadTime(String params){
        LogHelper.i(TAG, "trackLoadTime params = " + params);
        
        try{
            // Parsing happens on the calling thread and only the URL fill-in and the report are
            // posted. A parse error, or a null web view failing at post, is therefore caught here
            // and nothing is reported.
            final Map<String, String> map = GsonHelper.getGson().fromJson(params, Map.class);
            
            // When the page sends no "url", the current webview URL is filled in before reporting,
            // on the web view's thread, the only one that may read it.
            final WebView webView = mWebViewWF.get();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if(map.get("url") == null){
                        map.put("url", webView.getUrl());
                    }
                    RiverDataMonitor.getInstance().trackWebLoadTime(map);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 打点： 选择第三方支付渠道
     */
    @Override
    @JavascriptInterface
    public void trackSelectThird(String params) {
        LogHelper.i(TAG, "trackSelectThird");
        // Reports the stored purchaseInfo with the fixed channel name "third_part". The page's
        // params are not used.
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part");
    }

    @Override
    @JavascriptInterface
    public void closeWebview(String params) {
        // Ignores params and reuses the no-argument close, so both entry points behave the same.
        closeWebview();
    }
}
