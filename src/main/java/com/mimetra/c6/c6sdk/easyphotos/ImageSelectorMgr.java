/*
 * Handles picking one image through the EasyPhotos camera or album and saving it to a configured
 * path, either cropped by UCrop or scaled and compressed here. Setting stores the save options in
 * static fields, and Camera or SingleSelect records the command name and starts the picker with
 * request code 101. The host activity must forward its results to onActivityResult, which routes
 * them by request code. Outcomes go back through SdkMgr.Call with the stored command and a JSON
 * holding success and errMsg. Because curCMD is one static field, a later Camera or SingleSelect
 * call replaces the command that later results are reported to.
 */
package com.mimetra.c6.c6sdk.easyphotos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.mimetra.c6.c6sdk.C6SDKMainActivity;
import com.mimetra.c6.c6sdk.SdkMgr;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.LocalizationConst;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.kevin.crop.CropConst;
import com.kevin.crop.UCrop;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

// 图片选择器
public class ImageSelectorMgr {

  /**
   * The authority is built from the running package name, so a package com.example.app gives
   * com.example.app.fileprovider.
   */
  private static String GetProviderName() {
    return C6SDKMainActivity.mainActivity.getPackageName() + ".fileprovider";
  }

  // 本地化
  public static void SetLocalization(final JSONObject obj) {
    // Easy Photos 本地化
    LocalizationConst.selector_folder_all_easy_photos = obj.getString("PicText_1");
    // The keys run PicText_1 to PicText_36 in assignment order; fastjson's getString returns null
    // for an absent key, so that label is set to null.
    LocalizationConst.selector_folder_all_video_photo_easy_photos = obj.getString("PicText_2");
    LocalizationConst.selector_folder_video_easy_photos = obj.getString("PicText_3");
    LocalizationConst.selector_easy_photos = obj.getString("PicText_4");
    LocalizationConst.selector_action_done_easy_photos = obj.getString("PicText_5");
    LocalizationConst.selector_preview_easy_photos = obj.getString("PicText_6");
    LocalizationConst.selector_reach_max_hint_easy_photos = obj.getString("PicText_7");
    LocalizationConst.selector_reach_max_image_hint_easy_photos = obj.getString("PicText_8");
    LocalizationConst.selector_reach_max_video_hint_easy_photos = obj.getString("PicText_9");
    LocalizationConst.selector_single_type_hint_easy_photos = obj.getString("PicText_10");
    LocalizationConst.msg_no_camera_easy_photos = obj.getString("PicText_11");
    LocalizationConst.camera_temp_file_error_easy_photos = obj.getString("PicText_12");
    LocalizationConst.selector_permission_error_easy_photos = obj.getString("PicText_13");
    LocalizationConst.selector_image_size_error_easy_photos = obj.getString("PicText_14");
    LocalizationConst.selector_image_type_error_easy_photos = obj.getString("PicText_15");
    LocalizationConst.edit_easy_photos = obj.getString("PicText_16");
    LocalizationConst.empty_easy_photos = obj.getString("PicText_17");
    LocalizationConst.no_photos_easy_photos = obj.getString("PicText_18");
    LocalizationConst.no_videos_easy_photos = obj.getString("PicText_19");
    LocalizationConst.permissions_again_easy_photos = obj.getString("PicText_20");
    LocalizationConst.permissions_die_easy_photos = obj.getString("PicText_21");
    LocalizationConst.original_easy_photos = obj.getString("PicText_22");
    LocalizationConst.done_easy_photos = obj.getString("PicText_23");
    LocalizationConst.cancel_easy_photos = obj.getString("PicText_24");
    LocalizationConst.template_easy_photos = obj.getString("PicText_25");
    LocalizationConst.text_sticker_easy_photos = obj.getString("PicText_26");
    LocalizationConst.text_sticker_date_easy_photos = obj.getString("PicText_27");
    LocalizationConst.text_sticker_hint_easy_photos = obj.getString("PicText_28");
    LocalizationConst.text_sticker_hint_name_easy_photos = obj.getString("PicText_29");
    LocalizationConst.picture_selection_easy_photos = obj.getString("PicText_30");
    LocalizationConst.video_selection_easy_photos = obj.getString("PicText_31");
    LocalizationConst.puzzle_easy_photos = obj.getString("PicText_32");
    LocalizationConst.select_puzzle_photos = obj.getString("PicText_33");
    LocalizationConst.gif_easy_photos = obj.getString("PicText_34");
    LocalizationConst.video_easy_photos = obj.getString("PicText_35");

    // crop 本地化
    CropConst.weixin_act_crop_tv_save = obj.getString("PicText_36");
  }

  // 当前保存路径
  private static String savePath = "";
  // 保存格式类型：PNG, JPEG
  private static String saveFormat = "PNG";
  /**
   * Used only on the crop path, where they are passed to UCrop as the crop aspect ratio.
   */
  private static float aspectWidth;
  private static float aspectHeight;
  // 结果的最大宽度
  private static int maxWidth;
  // 结果的最大高度
  private static int maxHeight;
  // 是否需要裁剪
  private static boolean canCrop;
  /**
   * Command name handed to SdkMgr.Call by every callback below; Camera and SingleSelect set it.
   */
  private static String curCMD = "";

  // 选择图片配置
  public static void Setting(final JSONObject obj) {

    // fastjson's getFloatValue, getIntValue and getBooleanValue give 0 or false for absent keys,
    // so a missing maxWidth or maxHeight turns off scaling in CompressImage. These fields are read
    // when the result arrives, so Setting must run before the picker returns.
    savePath = obj.getString("savePath");
    saveFormat = obj.getString("saveFormat");
    aspectWidth = obj.getFloatValue("aspectWidth");
    aspectHeight = obj.getFloatValue("aspectHeight");
    maxWidth = obj.getIntValue("maxWidth");
    maxHeight = obj.getIntValue("maxHeight");
    canCrop = obj.getBooleanValue("canCrop");
  }

  // 照相机
  public static void Camera(final String cmd) {
    // Stored before the camera check so that the no-camera error is also reported under this
    // command.
    curCMD = cmd;

    if (!CameraCanUse()) {
      NoneCameraCallbackError();
      return;
    }

    // Request code 101 must match the check in onActivityResult, or the picked photo is never
    // handled.
    EasyPhotos.createCamera(C6SDKMainActivity.mainActivity, true)
        .setFileProviderAuthority(GetProviderName())
        .setCleanMenu(false)
        .start(101);
  }

  // 打开单选相册
  public static void SingleSelect(final String cmd) {
    curCMD = cmd;

    // The device check is passed to createAlbum, so the album's camera option follows whether a
    // camera exists.
    boolean canUseCamera = CameraCanUse();

    EasyPhotos.createAlbum(C6SDKMainActivity.mainActivity, canUseCamera, false, GlideEngine.getInstance())
        .setFileProviderAuthority(GetProviderName())
        .setCleanMenu(false)
        .start(101);
  }

  /**
   * Any result code other than RESULT_OK or UCrop.RESULT_ERROR, such as a user cancel, sends no
   * callback at all.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (Activity.RESULT_OK == resultCode) {
      if (requestCode == 101) {
        // Only the first photo is used, since both pickers are opened for a single image.
        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
        if (resultPhotos.size() > 0) {

          // Cropping works from the content Uri, while compression decodes from the file path.
          if (canCrop) {
            // 只处理一张
            CropAndSaveImage(resultPhotos.get(0).uri);
          } else {
            CompressImage(resultPhotos.get(0).path);
          }


        } else {
          // An empty result list shows a toast and reports the same text as an error.
          String err = "选择图片失败";
          Toast.makeText(C6SDKMainActivity.mainActivity, err, Toast.LENGTH_SHORT).show();
          CallbackError(err);
        }

      } else if (requestCode == UCrop.REQUEST_CROP) {
        // 裁剪请求
        handleCropResult(data);
      }
    } else if (resultCode == UCrop.RESULT_ERROR) {
      // 裁剪出错
      handleCropError(data);
    }
  }

  /**
   * Decodes the picked file, shrinks it to fit maxWidth by maxHeight if both are positive, and
   * writes it to savePath, reporting success or error once.
   */
  private static void CompressImage(
      final String resultUrl
  ) {
    // 缩放并压缩保存
    Bitmap srcBitMap = null;
    Bitmap targetBitmap = null;
    OutputStream outputStream = null;
    try {
      // savePath is a plain file path, wrapped as a file Uri so the ContentResolver can open it in
      // write mode.
      Uri targetUrl = Uri.fromFile(new File(savePath));
      srcBitMap = BitmapFactory.decodeFile(resultUrl);

      // decodeFile returns null for a missing or undecodable file; the finally block still runs
      // but has nothing to close.
      if (srcBitMap == null) {
        CallbackError("加载本地图片失败: " + resultUrl);
        return;
      }

      // 设置压缩\保存格式区别
      outputStream = C6SDKMainActivity.mainActivity.getContentResolver()
          .openOutputStream(targetUrl, "w");
      // Any saveFormat other than PNG or JPEG keeps the PNG default.
      Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
      if (saveFormat.equals("PNG")) {
        compressFormat = Bitmap.CompressFormat.PNG;
      } else if (saveFormat.equals("JPEG")) {
        compressFormat = Bitmap.CompressFormat.JPEG;
      }

      // 缩放比
      if (maxWidth > 0 && maxHeight > 0) {
        // 计算宽度和高度的缩放比例
        int originalWidth = srcBitMap.getWidth();
        int originalHeight = srcBitMap.getHeight();

        // Example: a 4000x3000 image with max 1080x1920 gives widthRatio 0.27 and heightRatio 1.0,
        // so scale 0.27 and output 1080x810. An image within both bounds keeps ratio 1 and is
        // never enlarged.
        float widthRatio = originalWidth > maxWidth ? (float) maxWidth / originalWidth : 1.0f;
        float heightRatio = originalHeight > maxHeight ? (float) maxHeight / originalHeight : 1.0f;

        // 取较小的缩放比例，以保持图像比例
        float scaleRatio = Math.min(widthRatio, heightRatio);

        // 计算新的图片大小
        int newWidth = (int) (originalWidth * scaleRatio);
        // The cast truncates, so a size can come out one pixel under the exact product.
        int newHeight = (int) (originalHeight * scaleRatio);

        // 创建缩放后的图片
        targetBitmap = Bitmap.createScaledBitmap(srcBitMap, newWidth, newHeight, false);
        // createScaledBitmap may return the source itself when the size is unchanged, so the
        // source is recycled only when a new bitmap was made.
        if (targetBitmap != srcBitMap) {
          srcBitMap.recycle();
        }
      } else {
        targetBitmap = srcBitMap;
      }

      // Quality 75 affects JPEG only; PNG is lossless and ignores it.
      targetBitmap.compress(compressFormat, 75, outputStream);
      targetBitmap.recycle();

      CallbackSuccess();
    } catch (Exception e) {
      // Any failure after decoding, such as being unable to open the output stream, lands here
      // with the source path in the message.
      CallbackError("压缩本地图片失败抛出了: " + resultUrl);
    } finally {
      if (srcBitMap != null) {
        srcBitMap.recycle();
      }

      if (targetBitmap != null) {
        targetBitmap.recycle();
      }

      // A failure while closing is ignored, because success or error has already been reported.
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (Exception e1) {
        }
      }
    }
  }

  // 剪切图片并保存.
  private static void CropAndSaveImage(
      final Uri resultUri
  ) {

    // Only starts the UCrop activity; the cropped file is written to savePath by UCrop, and the
    // outcome comes back through onActivityResult as REQUEST_CROP or RESULT_ERROR.
    try {
      Uri targetUri = Uri.fromFile(new File(savePath));

      UCrop.Options options = new UCrop.Options();
      // 设置压缩\保存格式区别
      if (saveFormat.equals("PNG")) {
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
      } else if (saveFormat.equals("JPEG")) {
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
      } else {
        // Unknown formats fall back to PNG, the same as on the compress path.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
      }

      // 拉起裁剪
      UCrop.of(resultUri, targetUri)
          .withOptions(options)
          .withDefaultTargetActivity()
          .withAspectRatio(aspectWidth, aspectHeight)
          .withMaxResultSize(maxWidth, maxHeight)
          .start(C6SDKMainActivity.mainActivity);
    } catch (Exception e) {
      // Only failures in building or launching the crop are caught here; errors during cropping
      // return as RESULT_ERROR.
      Log.e("unity", "裁剪图片出错了: " + e);
      CallbackError(e.getMessage());
    }
  }

  /**
   * Success means only that UCrop returned a non-null output Uri; the image itself is already at
   * savePath.
   */
  private static void handleCropResult(@NonNull Intent result) {
    final Uri resultUri = UCrop.getOutput(result);
    if (resultUri != null) {
      Toast.makeText(C6SDKMainActivity.mainActivity, "剪切图片成功", Toast.LENGTH_SHORT).show();
      CallbackSuccess();
    } else {
      String err = "无法剪切选择图片";
      Toast.makeText(C6SDKMainActivity.mainActivity, err, Toast.LENGTH_SHORT).show();
      CallbackError(err + "！");
    }
  }

  private static void handleCropError(@NonNull Intent result) {
    // A null Throwable gets a fixed message, so an error callback is still sent.
    final Throwable cropError = UCrop.getError(result);
    if (cropError != null) {
      Log.e("unity", "裁剪图片handleCropError: ", cropError);
      String err = cropError.getMessage();
      Toast.makeText(C6SDKMainActivity.mainActivity, err, Toast.LENGTH_LONG).show();
      CallbackError(err);
    } else {
      String err = "裁剪图片不可预知的错误！";
      Toast.makeText(C6SDKMainActivity.mainActivity, err, Toast.LENGTH_SHORT).show();
      CallbackError(err);
    }
  }

  private static void CallbackSuccess() {
    // The receiver gets success 1 and an empty errMsg.
    JSONObject data = new JSONObject();
    data.put("success", 1);
    data.put("errMsg", "");
    SdkMgr.Call(curCMD, data);
  }

  private static void CallbackError(String message) {
    // The receiver gets success 0 and the given message.
    JSONObject data = new JSONObject();
    data.put("success", 0);
    data.put("errMsg", message);
    SdkMgr.Call(curCMD, data);
  }

  // 特别的错误回调, 用以提示相机无法使用
  private static void NoneCameraCallbackError() {
    JSONObject data = new JSONObject();
    data.put("success", 0);
    // The extra noCam flag lets the receiver tell a missing camera apart from other failures that
    // share success 0.
    data.put("noCam", 1);
    data.put("errMsg", "怎么没相机啊，是不是模拟器？");
    SdkMgr.Call(curCMD, data);
  }


  // 相机是否可用
  private static boolean CameraCanUse() {
    // 检查设备是否有摄像头
    boolean hasCamera = C6SDKMainActivity.mainActivity.getPackageManager().hasSystemFeature("android" +
        ".hardware.camera.any");
    // The joined string is the camera.any feature, which is true for a camera facing any
    // direction, so a device with only a front camera still counts as usable.
    if (!hasCamera) {
      return false;
    }

    return true;
  }
}
