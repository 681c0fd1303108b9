/*
 * Part of the stand-in for the UCrop crop screen (this app's fork, not served): shows the picture
 * and, on save, crops the centre to the aspect asked, scales it within the largest size asked and
 * writes it in the format asked.
 */
package com.kevin.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends Activity {

    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT);
        try (InputStream in = getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            source = null;
        }
        if (source == null) {
            fail(new IOException("Can't read the picture: " + input));
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button save = new Button(this);
        save.setId(android.R.id.button1);
        save.setText(CropConst.weixin_act_crop_tv_save != null ? CropConst.weixin_act_crop_tv_save : "Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        ImageView image = new ImageView(this);
        image.setImageBitmap(source);
        layout.addView(save);
        layout.addView(image);
        setContentView(layout);
    }

    /**
     * The area kept here is always the centred one at the asked aspect, and the user can't move or
     * zoom it; UCrop's own crop screen lets the user pan and zoom the picture under the crop frame
     * before saving.
     */
    private void save() {
        Intent extras = getIntent();
        Uri output = extras.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        float ax = extras.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0);
        float ay = extras.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0);
        int w = source.getWidth();
        int h = source.getHeight();
        int cw = w;
        int ch = h;
        if (ax > 0 && ay > 0) {
            if ((float) w / h > ax / ay) {
                cw = Math.round(h * ax / ay);
            } else {
                ch = Math.round(w * ay / ax);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
        int maxX = extras.getIntExtra(UCrop.EXTRA_MAX_X, 0);
        int maxY = extras.getIntExtra(UCrop.EXTRA_MAX_Y, 0);
        if (maxX > 0 && maxY > 0 && (cw > maxX || ch > maxY)) {
            float scale = Math.min((float) maxX / cw, (float) maxY / ch);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cw * scale)),
                    Math.max(1, Math.round(ch * scale)), true);
        }
        String format = extras.getStringExtra(UCrop.EXTRA_FORMAT);
        try (OutputStream out = getContentResolver().openOutputStream(output, "w")) {
            cropped.compress(format != null ? Bitmap.CompressFormat.valueOf(format) : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output));
        finish();
    }

    private void fail(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }
}
