/*
 * Robolectric tests for the camera filter screen. Each test sets the shared AppConfig statics that
 * choose the screen's mode, builds the activity, and then taps its buttons or feeds it frames. It
 * then checks the bitmap shown, the file written and the player screen opened. Those statics and
 * the static output file live past each test, so reset runs before every test to keep state from
 * carrying over. picture gives a fixed gradient so effect results can be compared pixel by pixel.
 */
package evnorio.glitchphotovideoeffect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;

import evnorio.glitchphotovideoeffect.common.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class FilterScreenTest {
    static Bitmap picture(int w, int h) {
        // ARGB_8888 keeps a full byte per channel, so the exact values set below read back
        // unchanged for the equality checks.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                b.setPixel(x, y, 0xff000000 | x * 6 << 16 | y * 15 << 8 | 255 - x * 6);
        return b;
    }

    static Bitmap shown(Daksh_Camera2FilterActivity a) {
        // Throws a ClassCastException if the filtered view holds anything but a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.filtered)).getDrawable()).getBitmap();
    }

    /**
     * Checks the shared state after a save: the output file sits in the GlitchEffect folder of
     * external storage with the expected extension, the image flag matches, and the next started
     * activity is the player screen.
     */
    void opensPlayer(Daksh_Camera2FilterActivity a, String ext, boolean image) {
        File f = Daksh_Camera2FilterActivity.outputFile;
        assertEquals(new File(Environment.getExternalStorageDirectory(), "GlitchEffect"), f.getParentFile());
        assertTrue(f.getName().endsWith(ext));
        assertEquals(image, AppConfig.isImage);
        assertEquals(Daksh_PlayAnimation2.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Before
    public void reset() {
        AppConfig.cropInProgress = AppConfig.saveInProgress = AppConfig.isImage = false;
        AppConfig.sampleIndex = 0;
        AppConfig.cropBitmap = null;
        Daksh_Camera2FilterActivity.outputFile = null;
    }

    @Test
    public void cropEffectAndPhoto() {
        // With a crop in progress the screen works on cropBitmap, so a photo save writes this 40
        // by 16 picture.
        AppConfig.cropInProgress = true;
        AppConfig.cropBitmap = picture(40, 16);
        Daksh_Camera2FilterActivity a = Robolectric.buildActivity(Daksh_Camera2FilterActivity.class).setup().get();
        // In crop mode the video button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.video).getVisibility());
        Bitmap before = shown(a);
        ((ViewGroup) a.findViewById(R.id.effects)).getChildAt(2).performClick();
        assertEquals(2, AppConfig.sampleIndex);
        // Applying the effect must change the shown bitmap.
        assertFalse(before.sameAs(shown(a)));
        a.findViewById(R.id.photo).performClick();
        opensPlayer(a, ".jpg", true);
        // The saved photo keeps the cropped picture's size.
        Bitmap saved = BitmapFactory.decodeFile(Daksh_Camera2FilterActivity.outputFile.getPath());
        assertEquals(40, saved.getWidth());
        assertEquals(16, saved.getHeight());
    }

    @Test
    public void cameraFrameIsFilteredAndClosedOnPause() {
        // Registers a back-facing camera with id "0" so the activity has a camera to open.
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager m = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(m).addCamera("0", c);
        ActivityController<Daksh_Camera2FilterActivity> ac =
                Robolectric.buildActivity(Daksh_Camera2FilterActivity.class).setup();
        Daksh_Camera2FilterActivity a = ac.get();
        TextureView tv = a.findViewById(R.id.texture);
        // Calling the listener directly tells the activity that the preview surface is ready at 40
        // by 16.
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 40, 16);
        // Runs the tasks posted to the main looper so the camera open completes before its id is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", a.camera.getId());
        AppConfig.sampleIndex = 1;
        Bitmap frame = picture(40, 16);
        // With sampleIndex 1, the shown frame must equal exactly what glitch(frame, 1) computes.
        a.frame(frame);
        assertTrue(Daksh_Camera2FilterActivity.glitch(frame, 1).sameAs(shown(a)));
        // Pausing must close the camera and clear the field.
        ac.pause();
        assertNull(a.camera);
    }

    @Test
    public void videoStartStop() {
        Daksh_Camera2FilterActivity a = Robolectric.buildActivity(Daksh_Camera2FilterActivity.class).setup().get();
        View video = a.findViewById(R.id.video);
        // The first tap starts recording; the second stops it and opens the player with an mp4
        // that is not an image.
        video.performClick();
        assertTrue(AppConfig.saveInProgress);
        // One frame is fed while recording is on.
        a.frame(picture(40, 16));
        video.performClick();
        assertFalse(AppConfig.saveInProgress);
        opensPlayer(a, ".mp4", false);
    }

    @Test
    public void effects() {
        Bitmap in = picture(40, 16);
        // d = 40 / 20 + 1 = 3, bands of 16 / 8 + 1 = 3 rows
        Bitmap shift = Daksh_Camera2FilterActivity.glitch(in, 0);
        // Effect 0 splits the channels. Pixel (5, 1) takes red from x + d = 8, alpha and green
        // from x = 5, and blue from x - d = 2.
        assertEquals(in.getPixel(8, 1) & 0xff0000 | in.getPixel(5, 1) & 0xff00ff00 | in.getPixel(2, 1) & 0xff,
                shift.getPixel(5, 1));
        Bitmap bands = Daksh_Camera2FilterActivity.glitch(in, 1);
        // Effect 1 shifts alternate bands. Row 2 is in band 0 and unchanged, rows 3 and 4 are in
        // band 1 and move right by d = 3, and row 6 starts band 2 and is unchanged again.
        assertEquals(in.getPixel(5, 2), bands.getPixel(5, 2));
        assertEquals(in.getPixel(2, 3), bands.getPixel(5, 3));
        // The shift wraps: x = 2 minus 3 is -1, which reads the last column, 39.
        assertEquals(in.getPixel(39, 4), bands.getPixel(2, 4));
        assertEquals(in.getPixel(5, 6), bands.getPixel(5, 6));
        Bitmap scan = Daksh_Camera2FilterActivity.glitch(in, 2);
        // Effect 2 halves each colour channel of row 4 by shifting right by one and masking off
        // the bits that crossed channels, while alpha stays opaque. Row 5 is left unchanged.
        assertEquals(0xff000000 | in.getPixel(5, 4) >> 1 & 0x7f7f7f, scan.getPixel(5, 4));
        assertEquals(in.getPixel(5, 5), scan.getPixel(5, 5));
    }
}
