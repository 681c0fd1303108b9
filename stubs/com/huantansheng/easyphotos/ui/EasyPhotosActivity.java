/*
 * Part of the stand-in for the EasyPhotos album (this app's fork, not served): hands the picture
 * that the system picker or the camera app gives back to the caller as a Photo.
 */
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.LocalizationConst;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Shows no album screen of its own, unlike EasyPhotos, whose activity lists the device's pictures
 * in a grid to choose from. Here the system picker or the camera app starts at once, and at most
 * one picture comes back.
 */
public class EasyPhotosActivity extends Activity {

    public static final String EXTRA_CAMERA = "easyphotos.camera";
    public static final String EXTRA_SHOW_CAMERA = "easyphotos.showCamera";
    public static final String EXTRA_AUTHORITY = "easyphotos.authority";
    private static final int PICK = 1;
    private File shot;
    private Uri shotUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent camera = null;
        try {
            File dir = new File(getCacheDir(), "easyphotos");
            dir.mkdirs();
            shot = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            shotUri = FileProvider.getUriForFile(this, getIntent().getStringExtra(EXTRA_AUTHORITY), shot);
            camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, shotUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (RuntimeException e) {
            Toast.makeText(this, LocalizationConst.text(LocalizationConst.camera_temp_file_error_easy_photos,
                    "Could not create the picture file"), Toast.LENGTH_SHORT).show();
        }
        Intent pick;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            pick = camera;
        } else {
            pick = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                    LocalizationConst.text(LocalizationConst.selector_easy_photos, "Pictures"));
            if (camera != null && getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
                pick.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
        }
        try {
            startActivityForResult(pick, PICK);
        } catch (RuntimeException e) {
            Toast.makeText(this, LocalizationConst.text(LocalizationConst.msg_no_camera_easy_photos,
                    "No camera found on this device"), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        try {
            Photo photo;
            if (data != null && data.getData() != null) {
                // A picked picture is copied to a file of ours so that it has a path.
                Uri uri = data.getData();
                try (InputStream in = getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(shot)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                photo = new Photo(uri, shot.getPath());
            } else {
                photo = new Photo(shotUri, shot.getPath());
            }
            if (EasyPhotos.imageEngine != null) {
                ImageView preview = new ImageView(this);
                setContentView(preview);
                EasyPhotos.imageEngine.loadPhoto(this, photo.uri, preview);
            }
            ArrayList<Photo> photos = new ArrayList<>();
            photos.add(photo);
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        } catch (Exception e) {
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
