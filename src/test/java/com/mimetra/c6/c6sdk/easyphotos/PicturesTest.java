/*
 * Drives the picture commands through the album and crop screens under Robolectric with native
 * graphics, so bitmaps are really encoded and decoded. select starts the app, writes a 400x200 PNG
 * (or plain text when notAPicture is set), sends PicSetting with savePath pointed at saved and
 * then PicSelect, and hands results across by hand from the album screen to the activity. It
 * returns the activity's next result request, which is the crop screen when canCrop is true. The
 * tests then read the PicSelect reply and the file at savePath.
 */
package com.mimetra.c6.c6sdk.easyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import com.kevin.crop.CropActivity;
import com.kevin.crop.UCrop;
import com.mimetra.c6.c6sdk.C6SDKMainActivity;
import com.mimetra.c6.c6sdk.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

    private C6SDKMainActivity activity;
    private File saved;
    /**
     * Must be set before select, which reads it when writing the picked file.
     */
    private boolean notAPicture;

    /** PicSetting, then PicSelect, then a 400x200 picture is picked in the album screen. */
    private ShadowActivity.IntentForResult select(String settings) throws Exception {
        activity = Harness.start();
        saved = new File(activity.getFilesDir(), "saved.img");
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            if (notAPicture) out.write("not a picture".getBytes());
            else Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject cxt = JSONObject.parseObject(settings);
        // savePath is added to whatever settings the test gives, so every test writes to the same
        // saved file.
        cxt.put("savePath", saved.getPath());
        Harness.lua("PicSetting", cxt.toJSONString());
        Harness.lua("PicSelect", null);
        Harness.run(300);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        // PicSelect must open the album with request code 101.
        assertEquals(101, album.requestCode);
        EasyPhotosActivity screen = Robolectric.buildActivity(EasyPhotosActivity.class, album.intent).setup().get();
        // The album screen's own started activity is answered with the picked file's Uri, as if
        // the user had chosen it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The album's result is passed back to the main activity, which either saves the picture
        // or starts the crop screen.
        shadowOf(activity).receiveResult(album.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void selectedPictureIsScaledIntoSavePath() throws Exception {
        // The settings are written with unquoted keys and single quotes, which fastjson's
        // parseObject accepts.
        select("{saveFormat:'JPEG',maxWidth:100,maxHeight:100,canCrop:false}");
        JSONObject ok = Harness.await("PicSelect");
        assertEquals(String.valueOf(ok), 1, ok.getIntValue("success"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals(100, bounds.outWidth);
        // Fitting 400x200 into 100x100 keeps the aspect: both sides scale by 0.25, giving 100x50.
        assertEquals(50, bounds.outHeight);
        assertEquals("image/jpeg", bounds.outMimeType);
    }

    @Test
    public void selectedFileThatIsNoPictureAnswersOneErrorAndSavesNothing() throws Exception {
        notAPicture = true;
        select("{saveFormat:'PNG',maxWidth:100,maxHeight:100,canCrop:false}");
        // Running 600 ms first gives any second reply time to arrive before the replies are
        // counted.
        Harness.run(600);
        assertEquals(0, Harness.await("PicSelect").getIntValue("success"));
        // A file that is no picture must give exactly one PicSelect reply.
        assertEquals(1, Harness.replies.stream().filter(r -> "PicSelect".equals(r.getString("cmd"))).count());
        assertFalse(saved.exists());
    }

    @Test
    public void cropSavesAtTheAspectAskedAndReportsCropErrors() throws Exception {
        ShadowActivity.IntentForResult crop = select(
                "{saveFormat:'PNG',maxWidth:60,maxHeight:60,aspectWidth:1,aspectHeight:1,canCrop:true}");
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        CropActivity screen = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // Clicking the view with id button1 completes the crop and sets the screen's result.
        screen.findViewById(android.R.id.button1).performClick();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        JSONObject ok = Harness.await("PicSelect");
        assertEquals(String.valueOf(ok), 1, ok.getIntValue("success"));
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(60, result.getWidth());
        assertEquals(60, result.getHeight());

        // A copy of the crop intent whose input Uri points at a missing file makes the crop screen
        // end with RESULT_ERROR during setup.
        Intent unreadable = new Intent(crop.intent).putExtra("com.kevin.crop.Input", Uri.fromFile(new File("/no/such.png")));
        CropActivity failing = Robolectric.buildActivity(CropActivity.class, unreadable).setup().get();
        assertEquals(UCrop.RESULT_ERROR, shadowOf(failing).getResultCode());
        shadowOf(activity).receiveResult(crop.intent, UCrop.RESULT_ERROR, shadowOf(failing).getResultIntent());
        JSONObject error = Harness.await("PicSelect");
        assertEquals(0, error.getIntValue("success"));
        // The error reply must name the missing path in errMsg.
        assertEquals(true, error.getString("errMsg").contains("/no/such.png"));
    }

    @Test
    public void cameraWithoutCameraRepliesNoCam() {
        Harness.start();
        Harness.lua("PicCamera", null);
        // Without a camera the reply carries success 0 and noCam 1.
        JSONObject reply = Harness.await("PicCamera");
        assertEquals(0, reply.getIntValue("success"));
        assertEquals(1, reply.getIntValue("noCam"));
    }
}
