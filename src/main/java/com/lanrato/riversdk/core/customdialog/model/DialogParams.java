/*
 * Collects the four parts through chained setters that return this; CustomDialog reads each getter
 * once in its constructor, so changes made after the dialog is built do not reach it.
 */
package com.lanrato.riversdk.core.customdialog.model;

/**
 * The parts of a CustomDialog; a part left null is not shown.
 */
public class DialogParams {
    private TitleParams titleParams;
    private ContentParams contentParams;
    /**
     * The confirm button is placed right of the cancel one, and its link alone can fall back to
     * CustomDialogManager when the dialog has no link listener.
     */
    private BtnParams confirmBtnParams;
    private BtnParams cancelBtnParams;

    public DialogParams setTitleParams(TitleParams titleParams) {
        this.titleParams = titleParams;
        return this;
    }

    public DialogParams setContentParams(ContentParams contentParams) {
        this.contentParams = contentParams;
        return this;
    }

    public DialogParams setConfirmBtnParams(BtnParams confirmBtnParams) {
        this.confirmBtnParams = confirmBtnParams;
        return this;
    }

    public DialogParams setCancelBtnParams(BtnParams cancelBtnParams) {
        this.cancelBtnParams = cancelBtnParams;
        return this;
    }

    public TitleParams getTitleParams() {
        return titleParams;
    }

    public ContentParams getContentParams() {
        return contentParams;
    }

    public BtnParams getConfirmBtnParams() {
        return confirmBtnParams;
    }

    public BtnParams getCancelBtnParams() {
        return cancelBtnParams;
    }
}
