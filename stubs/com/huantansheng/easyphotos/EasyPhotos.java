/*
 * Stand-in for the EasyPhotos album (this app's own fork, not served): a small working replacement.
 * The album lets the user pick a picture with the system picker (with a camera entry where asked),
 * the camera takes one through the camera app; the picture comes back to the caller's
 * onActivityResult as a list of Photo under RESULT_PHOTOS.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public final class EasyPhotos {

    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";
    /** The image engine of the album being shown (an engine can't travel in an Intent). */
    public static ImageEngine imageEngine;

    private EasyPhotos() {
    }

    public static Builder createAlbum(Activity activity, boolean isShowCamera, boolean isVideo, ImageEngine engine) {
        imageEngine = engine;
        return new Builder(activity, false, isShowCamera);
    }

    public static Builder createCamera(Activity activity, boolean isVideo) {
        return new Builder(activity, true, true);
    }

    public static final class Builder {
        private final Activity activity;
        private final Intent intent;

        Builder(Activity activity, boolean camera, boolean showCamera) {
            this.activity = activity;
            intent = new Intent(activity, EasyPhotosActivity.class)
                    .putExtra(EasyPhotosActivity.EXTRA_CAMERA, camera)
                    .putExtra(EasyPhotosActivity.EXTRA_SHOW_CAMERA, showCamera);
        }

        public Builder setFileProviderAuthority(String authority) {
            intent.putExtra(EasyPhotosActivity.EXTRA_AUTHORITY, authority);
            return this;
        }

        public Builder setCleanMenu(boolean cleanMenu) {
            return this;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
