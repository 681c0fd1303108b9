/*
 * Holds a button's settings through chained setters; the dialog reads them once when it builds the
 * button, and on a confirm click CustomDialogManager opens a webview only for action
 * "openWebview", the browser for any other value including null.
 */
package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

/**
 * A CustomDialog button: text, look, and the link it opens with its action ("openBrowser" or
 * "openWebview"). Unset looks keep the dialog's defaults.
 */
public class BtnParams {
    private String text;
    private String link;
    private String action;
    private Drawable bgDrawable;
    /**
     * Integer rather than int so that null marks an unset color and the dialog's default is used.
     */
    private Integer textColor;

    public BtnParams setText(String text) {
        this.text = text;
        return this;
    }

    public BtnParams setLink(String link) {
        this.link = link;
        return this;
    }

    public BtnParams setAction(String action) {
        this.action = action;
        return this;
    }

    public BtnParams setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        return this;
    }

    public BtnParams setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public String getAction() {
        return action;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    public Integer getTextColor() {
        return textColor;
    }
}
