/*
 * Builds and shows a notice dialog with a title from resources, the caller's content, a confirm
 * button that opens a link and a second button. It adds rounded backgrounds to the title and
 * content, backgrounds to both buttons and a theme text color to the second button. It is
 * annotated with the route path "/blanco/ui" and differs from DefaultUIAdapter only in these
 * drawables and that color.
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
import com.lanrato.riversdk.router.annotation.RiverRoute;

@RiverRoute(path = "/blanco/ui")
public class BlancoUIAdapter extends UIAdapter {
    @Override
    public void showDialog(Activity activity, String content, String btnText, String url) {
        TitleParams titleParams = new TitleParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
                .setBgDrawable(activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "g1_sdk_bg_with_top_corner")));

        ContentParams contentParams = new ContentParams().setText(content)
                .setBgDrawable(activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "g1_sdk_bg_with_bottom_corner")));

        // Only the confirm button carries a link and the openBrowser action; the second button has
        // neither.
        BtnParams confirmBtnParams = new BtnParams().setText(btnText).setLink(UrlCodec.decode(url)).setAction("openBrowser")
                .setBgDrawable(activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "g1_sdk_positive_btn_bg")));

        // The second button takes its label from the g1_sdk_dialog_confirm_btn_text resource and
        // its text color from g1_sdk_theme_color.
        BtnParams cancelBtnParams = new BtnParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"))
                .setBgDrawable(activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "g1_sdk_negative_btn_bg")))
                .setTextColor(ResourceUtils.getColor(activity, "g1_sdk_theme_color"));

        DialogParams dialogParams = new DialogParams().setTitleParams(titleParams)
                .setContentParams(contentParams).setConfirmBtnParams(confirmBtnParams).setCancelBtnParams(cancelBtnParams);

        // The listener opens the url with WebViewUtil only when isConfirm is true; a call with
        // false does nothing here.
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
