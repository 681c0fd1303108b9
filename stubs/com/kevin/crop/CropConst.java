/* Part of the stand-in for the UCrop crop screen (this app's fork, not served): texts the game localises. */
package com.kevin.crop;

public class CropConst {
    /** The crop screen's save button; null shows "Save". */
    public static String weixin_act_crop_tv_save;
}
