package com.lanrato.riversdk.core.customdialog.model;

/**
 * Text and background of the content of a CustomDialog.
 */
public class ContentParams extends TextParams<ContentParams> {
}
