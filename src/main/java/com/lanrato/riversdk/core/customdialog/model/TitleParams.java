package com.lanrato.riversdk.core.customdialog.model;

/**
 * Text and background of the title of a CustomDialog.
 */
public class TitleParams extends TextParams<TitleParams> {
}
