package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

/**
 * Text and background of the content of a CustomDialog; a null background keeps the default.
 */
public class ContentParams {
    private String text;
    private Drawable bgDrawable;

    public ContentParams setText(String text) {
        this.text = text;
        return this;
    }

    public ContentParams setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        return this;
    }

    public String getText() {
        return text;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }
}
