package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

/**
 * Text and background of the title of a CustomDialog; a null background keeps the default.
 */
public class TitleParams {
    private String text;
    private Drawable bgDrawable;

    public TitleParams setText(String text) {
        this.text = text;
        return this;
    }

    public TitleParams setBgDrawable(Drawable bgDrawable) {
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
