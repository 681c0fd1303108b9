/*
 * Runs the privacy-agreement and age-rating checks and stores the server-sent rules that drive
 * them. applySdkInitInfo, or the older fetchSdkInitInfo that requests the same data itself, saves
 * the privacy rule and the custom-dialog rule and installs URL-opening handlers. checkPrivacy
 * later reads the saved rule and the stored agreement flag, then either accepts at once or shows
 * the provider's agreement dialog or a web one. Declining can lead to a refusal dialog; confirming
 * it stores the refusal, notifies the listener and exits the process. The singleton's
 * dialogShowing flag keeps repeated checks from stacking dialogs while one is open.
 */
package com.lanrato.riversdk.global.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.PrivacyCallback;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.customdialog.CustomDialogActionHandler;
import com.lanrato.riversdk.core.customdialog.CustomDialogManager;
import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.report.LogFormatter;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.floatview.request.FloatRequestHelper;
import com.lanrato.riversdk.global.listener.AgeListener;
import com.lanrato.riversdk.global.listener.PrivacyListener;
import com.lanrato.riversdk.global.login.view.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog;
import com.lanrato.riversdk.global.popup.GlobalPopupManager;
import com.lanrato.riversdk.global.resource.PrivayDialogProvider;
import com.lanrato.riversdk.global.view.AgeClassificationDialog;
import com.lanrato.riversdk.global.webview.helper.GlobalWebViewHelper;
import com.lanrato.riversdk.global.webview.helper.UrlCodec;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrivacyManager {
    public static final String TAG = "b";

    /** 无需协议弹窗，直接视为同意 */
    public static final int RULE_NONE = 0;
    /** 协议弹窗需同意 */
    public static final int RULE_PRIVACY_DIALOG = 1;

    private static volatile PrivacyManager instance;
    /**
     * This is set before an agreement dialog is shown and cleared by that dialog's confirm or
     * cancel callback; while it is true, checkPrivacy shows nothing and calls no listener method.
     */
    private boolean dialogShowing;
    /**
     * Rule values other than RULE_NONE, RULE_PRIVACY_DIALOG and RULE_WEB_DIALOG, such as 2, are
     * handled by checkPrivacy in the same way as RULE_PRIVACY_DIALOG.
     */
    public static final int RULE_WEB_DIALOG = 3;

    private PrivacyManager() {
    }

    /**
     * Double-checked locking; because the field is volatile, a thread that skips the lock still
     * sees a fully constructed instance.
     */
    public static PrivacyManager getInstance() {
        if (instance == null) {
            synchronized (PrivacyManager.class) {
                if (instance == null) {
                    instance = new PrivacyManager();
                }
            }
        }
        return instance;
    }

    public static Bundle buildProductIdBundle() {
        // The PRODUCTID config value is sent under the key gameId.
        String gameId = GameConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        return bundle;
    }

    /**
     * 协议检查弹窗
     */
    public void checkPrivacy(Activity activity, final PrivacyListener listener) {
        if (null == listener) {
            return;
        }

        // The rule is read on every call, so it reflects the latest value passed to
        // setShowPrivacyRule.
        int privacyType = GlobalLoginDao.getInstance().getShowPrivacyRule(activity);

        if (privacyType == PrivacyManager.RULE_NONE) {
            // With RULE_NONE, the agreement flag is neither read nor written.
            listener.onAcceptPrivacy();
            return;
        }

        if (!GlobalLoginDao.getInstance().isAgreementAccepted(activity)) {
            // A call made while a dialog is open returns without any listener callback; the open
            // dialog's callbacks answer only the earlier listener.
            if (!dialogShowing) {
                Map<String, Object> trackParams = new HashMap<>();
                trackParams.put("privacyDialogType", privacyType);
                // The event is tracked only when a dialog is about to be shown, and it carries the
                // rule value as privacyDialogType.
                RiverDataMonitor.getInstance().trackEvent("show_privacy_dialog", trackParams);
                if (privacyType == PrivacyManager.RULE_PRIVACY_DIALOG) {
                    this.dialogShowing = true;
                    showPrivacyDialog(activity, listener);
                } else if (privacyType == RULE_WEB_DIALOG) {
                    dialogShowing = true;
                    showWebPrivacyDialog(activity, listener);
                } else {
                    dialogShowing = true;
                    showPrivacyDialog(activity, listener);
                }
            }

        } else {
            listener.onAcceptPrivacy();
        }
    }

    /**
     * Requests the init data itself and, on success with a non-null body, does the same storing
     * and handler setup as applySdkInitInfo; errors and failures are only logged and leave the
     * stored rules unchanged.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public void fetchSdkInitInfo(final Context context) {
        ServerCodeReporter.requestSdkInitInfo(context, new ResultCallback2<JSONObject>() {
            @Override
            public void onError(int code, String message) {
                LogHelper.d(TAG, "getSDKInitInfo onFailure statusCode=" + code + ",errorMsg" + message);
            }

            @Override
            public void onFailure(int code, String message) {
                LogHelper.d(TAG, "getSDKInitInfo onFailure statusCode=" + code + ",errorMsg" + message);
            }

            @Override
            public void onSuccess(int code, JSONObject data) {
                if (data != null) {
                    // optInt yields 0 for a missing key, so a response without RULE_STYLE stores
                    // RULE_NONE and later checks accept without a dialog.
                    int privacyRule = data.optInt("RULE_STYLE");
                    int customDialogRule = data.optInt("CUSTOM_DIALOG");
                    LogHelper.d(TAG, "getSDKInitInfo privacyRule=" + privacyRule + ", customDialogRule=" + customDialogRule);
                    GlobalLoginDao.getInstance().setShowPrivacyRule(context, privacyRule);
                    //外链Dialog逻辑
                    CustomDialogManager.setCustomDialogRule(context, customDialogRule);
                    CustomDialogManager.getInstance().setActionHandler(new CustomDialogActionHandler() {
                        @Override
                        public void openBrowser(Activity context, String url, boolean encoded, boolean fillPlaceholders) {
                            // formatUrl runs before encode, so with both flags set encode gets
                            // the formatted URL.
                            if (fillPlaceholders) {
                                url = UrlCodec.formatUrl(url);
                            }
                            WebViewUtil.openBrowser(context, encoded ? UrlCodec.encode(url) : url);
                        }

                        @Override
                        public void openWebview(Activity context, String url, boolean encoded, boolean fillPlaceholders, Bundle params) {
                            if (fillPlaceholders) {
                                url = UrlCodec.formatUrl(url);
                            }
                            GlobalWebViewHelper.openWebView(context, encoded ? UrlCodec.encode(url) : url, params);
                        }
                    });
                }
            }
        });
    }

    /**
     * 处理下发的SDK初始化配置
     */
    @pur.pur.pur.dki.pur.a_2
    public void applySdkInitInfo(Context context, JSONObject data) {
        LogHelper.d("GlobalSDKManager", "setSDKInitInfo context=" + context + " data=" + data);
        // A null data object leaves the stored rules and any existing action handler unchanged.
        if (data != null) {
            int privacyRule = data.optInt("RULE_STYLE");
            int customDialogRule = data.optInt("CUSTOM_DIALOG");
            LogHelper.d(TAG, "setSDKInitInfo privacyRule=" + privacyRule + ", customDialogRule=" + customDialogRule);
            GlobalLoginDao.getInstance().setShowPrivacyRule(context, privacyRule);
            //外链Dialog逻辑
            CustomDialogManager.setCustomDialogRule(context, customDialogRule);
            // Each call replaces any handler installed earlier on the CustomDialogManager
            // singleton.
            CustomDialogManager.getInstance().setActionHandler(new CustomDialogActionHandler() {
                @Override
                public void openBrowser(Activity context, String url, boolean encoded, boolean fillPlaceholders) {
                    // Example: with fillPlaceholders true and encoded false, the formatted URL is
                    // opened as it is, without encoding.
                    if (fillPlaceholders) {
                        url = UrlCodec.formatUrl(url);
                    }
                    WebViewUtil.openBrowser(context, encoded ? UrlCodec.encode(url) : url);
                }

                @Override
                public void openWebview(Activity context, String url, boolean encoded, boolean fillPlaceholders, Bundle params) {
                    if (fillPlaceholders) {
                        url = UrlCodec.formatUrl(url);
                    }
                    GlobalWebViewHelper.openWebView(context, encoded ? UrlCodec.encode(url) : url, params);
                }
            });
        }
    }

    private void showWebPrivacyDialog(Activity activity, final PrivacyListener listener) {
        if (null == listener) {
            return;
        }

        LogHelper.d(TAG, "showWebPrivacyDialog");

        PrivacyCallback callback = new PrivacyCallback() {
            @Override
            public void onCancel() {
                // Cancelling the web dialog leads to the refusal dialog rather than to a listener
                // callback.
                dialogShowing = false;
                showRefusePrivacyDialog(activity, listener);
            }

            @Override
            public void onConfirm() {
                dialogShowing = false;
                // Storing true makes later checkPrivacy calls accept immediately without showing a
                // dialog.
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                listener.onAcceptPrivacy();
            }
        };

        GlobalWebPrivacyDialog webPrivacyDialog = new GlobalWebPrivacyDialog(activity, callback);
        webPrivacyDialog.show();
    }

    private void showRefusePrivacyDialog(Activity activity, final PrivacyListener listener) {
        if (null == listener) {
            return;
        }
        LogHelper.d(TAG, "showRefusePrivacyDialog");
        PrivacyCallback callback = new PrivacyCallback() {
            @Override
            public void onCancel() {
                // Backing out of the refusal returns to the provider's agreement dialog, but under
                // RULE_WEB_DIALOG nothing more is shown and no listener method is called.
                if (GlobalLoginDao.getInstance().getShowPrivacyRule(activity) != RULE_WEB_DIALOG) {
                    showPrivacyDialog(activity, listener);
                }
            }

            @Override
            public void onConfirm() {
                // onRefusePrivacy is delivered before exitApp schedules the shutdown, so the
                // listener has about 1.5 seconds before the process ends.
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), false);
                listener.onRefusePrivacy();
                // 拒绝隐私协议，直接退出游戏
                exitApp();
            }
        };

        RefusePrivacyDialog refusePrivacyDialog = new RefusePrivacyDialog(activity, callback);

        refusePrivacyDialog.show();
    }

    /**
     * 显示协议弹窗
     */
    private void showPrivacyDialog(Activity activity, final PrivacyListener listener) {
        if (null == listener) {
            return;
        }

        LogHelper.d(TAG, "showPrivacyDialog");

        // The provider is resolved once per dialog and captured, so needRefuseDialog is asked of
        // the same object that created the dialog.
        final PrivayDialogProvider provider = AdapterProvider.getPrivacyDialogProvider();
        PrivacyCallback callback = new PrivacyCallback() {
            @Override
            public void onConfirm() {
                dialogShowing = false;
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                listener.onAcceptPrivacy();
            }

            @Override
            public void onCancel() {
                dialogShowing = false;
                // When the provider declines a refusal dialog, cancelling ends the flow with no
                // listener callback and with no agreement recorded.
                if (provider.needRefuseDialog()) {
                    showRefusePrivacyDialog(activity, listener);
                }
            }
        };
        provider.createDialog(activity, callback).show();
    }

    /**
     * 年龄分级合规检测
     */
    public void checkRequiredAge(Activity context, final AgeListener listener) {
        if (null == listener) {
            return;
        }
        // 获取当前语言
        String current_language = SdkInfo.getInstance().getLanguage();

        // 获取配置的合规年龄
        int ageLevel = context.getResources().getInteger(ResourceUtils.getIntegerId(context, "g1_age_level"));

        // Example: language ko-KR with age level 15 or 18 can show the dialog, while ko-KR with
        // 12, or en-US with any level, is satisfied at once.
        if ("ko-KR".equals(current_language) && ageLevel >= 15) {
            // 只在韩语下显示 年龄大于等于15才显示该弹窗
            if (GlobalLoginDao.getInstance().isShowAgeClassificationDialog(context)) {
                new AgeClassificationDialog(context, new AgeListener() {
                    @Override
                    public void underRequiredAge() {
                        listener.underRequiredAge();
                    }

                    @Override
                    public void satifyRequiredAge() {
                        listener.satifyRequiredAge();
                        GlobalLoginDao.getInstance().setShowAgeClassificationDialog(context, 2);
                    }
                }).showDialog();
            } else {
                listener.satifyRequiredAge();
            }
        } else {
            listener.satifyRequiredAge();
        }
    }

    public Map<String, String> buildInitParams() {
        Bundle paramMap = new Bundle();
        // Bundle.putAll overwrites equal keys, so the gameId from the product bundle replaces any
        // gameId in the log parameters.
        paramMap.putAll(LogFormatter.buildParams(""));
        paramMap.putAll(buildProductIdBundle());

        return RequestEntity.obtain(paramMap);
    }

    public Map<String, String> buildReviewParams() {
        Bundle extra = new Bundle();
        // On key clashes the later bundles win: review config overrides popup parameters, which
        // override float parameters.
        extra.putAll(FloatRequestHelper.buildParamBundle());
        extra.putAll(GlobalPopupManager.getInstance().getPopupParams());
        extra.putAll(GameReviewManager.getInstance().getSDKReviewConfigParams());

        return RequestEntity.obtain(extra);
    }

    /**
     * Sleeps 1.5 seconds inside an executor task, then ends the process with status 0.
     */
    public void exitApp() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Because this is in finally, an interrupted sleep still ends the process,
                    // only sooner.
                    System.exit(0);
                }
            }
        });
    }

}
