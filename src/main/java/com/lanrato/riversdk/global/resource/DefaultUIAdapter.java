/*
 * Shows a notice dialog built from the caller's content and button text, with the title and the
 * second button's label taken from string resources and no custom drawables or colors. Only the
 * confirm button carries a link, decoded from url with UrlCodec, and the openBrowser action.
 */
package com.lanrato.riversdk.global.resource;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.customdialog.CustomDialog;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.webview.helper.UrlCodec;

public class DefaultUIAdapter extends UIAdapter {
    @Override
    public void showDialog(Activity activity, String content, String btnText, String url) {
        TitleParams titleParams = new TitleParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"));

        ContentParams contentParams = new ContentParams().setText(content);

        // The dialog holds the decoded value of url, not the string the caller passed in.
        BtnParams confirmBtnParams = new BtnParams().setText(btnText).setLink(UrlCodec.decode(url)).setAction("openBrowser");

        BtnParams cancelBtnParams = new BtnParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"));

        DialogParams dialogParams = new DialogParams().setTitleParams(titleParams)
                .setContentParams(contentParams).setConfirmBtnParams(confirmBtnParams).setCancelBtnParams(cancelBtnParams);

        // The listener opens the url through WebViewUtil only when isConfirm is true; a call with
        // isConfirm false is ignored.
        CustomDialog dialog = new CustomDialog(activity, dialogParams).setOpenLinkAction(new CustomDialog.OpenLinkListener() {
            @Override
            public void openLink(Activity activity, String url, boolean isConfirm) {
                if (isConfirm) {
                    WebViewUtil.openUrl(activity, url);
                }
            }
        });
        dialog.show();
    }
}
