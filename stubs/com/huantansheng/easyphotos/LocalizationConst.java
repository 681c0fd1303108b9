/*
 * Part of the stand-in for the EasyPhotos album (this app's fork, not served): the texts the game
 * localises. The stand-in shows those it uses; a null text falls back to its English default.
 */
package com.huantansheng.easyphotos;

public class LocalizationConst {
    public static String selector_folder_all_easy_photos;
    public static String selector_folder_all_video_photo_easy_photos;
    public static String selector_folder_video_easy_photos;
    public static String selector_easy_photos;
    public static String selector_action_done_easy_photos;
    public static String selector_preview_easy_photos;
    public static String selector_reach_max_hint_easy_photos;
    public static String selector_reach_max_image_hint_easy_photos;
    public static String selector_reach_max_video_hint_easy_photos;
    public static String selector_single_type_hint_easy_photos;
    public static String msg_no_camera_easy_photos;
    public static String camera_temp_file_error_easy_photos;
    public static String selector_permission_error_easy_photos;
    public static String selector_image_size_error_easy_photos;
    public static String selector_image_type_error_easy_photos;
    public static String edit_easy_photos;
    public static String empty_easy_photos;
    public static String no_photos_easy_photos;
    public static String no_videos_easy_photos;
    public static String permissions_again_easy_photos;
    public static String permissions_die_easy_photos;
    public static String original_easy_photos;
    public static String done_easy_photos;
    public static String cancel_easy_photos;
    public static String template_easy_photos;
    public static String text_sticker_easy_photos;
    public static String text_sticker_date_easy_photos;
    public static String text_sticker_hint_easy_photos;
    public static String text_sticker_hint_name_easy_photos;
    public static String picture_selection_easy_photos;
    public static String video_selection_easy_photos;
    public static String puzzle_easy_photos;
    public static String select_puzzle_photos;
    public static String gif_easy_photos;
    public static String video_easy_photos;

    /** The text set by the game, or the fallback when none is set. */
    public static String text(String value, String fallback) {
        return value != null ? value : fallback;
    }
}
