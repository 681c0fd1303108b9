/*
 * Stand-in for the UCrop crop screen (this app's own fork, not served): a small working replacement.
 * start() opens CropActivity, which crops the picture to the aspect asked, scales it within the
 * largest size asked and writes it to the output Uri; the caller's onActivityResult gets request
 * 69 with the output, or result 96 with the error.
 */
package com.kevin.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    static final String EXTRA_INPUT = "com.kevin.crop.Input";
    static final String EXTRA_OUTPUT = "com.kevin.crop.Output";
    static final String EXTRA_ERROR = "com.kevin.crop.Error";
    static final String EXTRA_ASPECT_X = "com.kevin.crop.AspectX";
    static final String EXTRA_ASPECT_Y = "com.kevin.crop.AspectY";
    static final String EXTRA_MAX_X = "com.kevin.crop.MaxX";
    static final String EXTRA_MAX_Y = "com.kevin.crop.MaxY";
    static final String EXTRA_FORMAT = "com.kevin.crop.Format";

    private final Bundle extras = new Bundle();
    private Class<? extends Activity> target;

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT, source);
        extras.putParcelable(EXTRA_OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public UCrop withDefaultTargetActivity() {
        target = CropActivity.class;
        return this;
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_X, x);
        extras.putFloat(EXTRA_ASPECT_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_X, width);
        extras.putInt(EXTRA_MAX_Y, height);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, target).putExtras(extras), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {
        final Bundle bundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(EXTRA_FORMAT, format.name());
        }
    }
}
