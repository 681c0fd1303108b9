package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

/**
 * Text and background of a part of a CustomDialog; a null background keeps the default.
 */
public abstract class TextParams<T extends TextParams<T>> {
    private String text;
    private Drawable bgDrawable;

    @SuppressWarnings("unchecked")
    public T setText(String text) {
        this.text = text;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        return (T) this;
    }

    public String getText() {
        return text;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }
}
