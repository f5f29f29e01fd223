/*
 * Robolectric tests for the ratio crop screen and its helpers. open hands the screen a 600 by 400
 * blue bitmap with one red corner pixel through CropImageHolder. The sizes and the red pixel's
 * position then show how crops, rotations and flips moved the image. Cropping and saving finish
 * off the main thread, so done and the other waits use idleUntil, which alternates real sleeps
 * with running main-looper tasks until a condition holds. rules covers the flip and resize helpers
 * and both animation drivers, whose callbacks Rec records.
 */
package evnorio.glitchphotovideoeffect.ratiocrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import evnorio.glitchphotovideoeffect.Daksh_Camera2FilterActivity;
import evnorio.glitchphotovideoeffect.R;
import evnorio.glitchphotovideoeffect.common.AppConfig;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // LEGACY keeps no pixels in a rotated bitmap
public class CropScreenTest {
    Daksh_MainCroper a;
    /**
     * The main-looper shadow that idleUntil and the animation checks drive.
     */
    ShadowLooper main = shadowOf(Looper.getMainLooper());

    void open() {
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // The red pixel at the top-left corner marks the orientation.
        b.setPixel(0, 0, Color.RED);
        CropImageHolder.bitmap = b;
        AppConfig.cropInProgress = true;
        a = Robolectric.buildActivity(Daksh_MainCroper.class, new Intent().putExtra("imgUri", "content://x")).setup().get();
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.cropImageView)).getDrawable()).getBitmap();
    }

    void idleUntil(BooleanSupplier done) throws Exception {
        // Runs at most 500 rounds of 10 ms, about 5 seconds. On timeout it returns quietly, and
        // the caller's assertions fail instead.
        for (int t = 0; t < 500 && !done.getAsBoolean(); t++) {
            Thread.sleep(10);
            // Sleeping gives background threads time to work; idling then delivers whatever they
            // posted to the main thread.
            main.idle();
        }
    }

    Bitmap done() throws Exception {
        click(R.id.buttonDone);
        // A one-element array lets the lambda store the intent it found.
        Intent[] i = {null};
        idleUntil(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Daksh_Camera2FilterActivity.class.getName(), i[0].getComponent().getClassName());
        // The crop result is read from the shared AppConfig field.
        return AppConfig.cropBitmap;
    }

    void ratio(Bitmap c, int w, int h) {
        // A cross-multiplied check that allows one pixel of rounding per side. For 3:2, a 400 by
        // 267 crop gives 400*2 - 267*3 = -1, within 3 + 2.
        assertTrue(c.getWidth() + "x" + c.getHeight(), Math.abs(c.getWidth() * h - c.getHeight() * w) <= w + h);
    }

    @Test
    public void doneSavesSquareCropAndOpensFilter() throws Exception {
        open();
        Bitmap c = done();
        // The default crop is square, so it takes the full 400-pixel short side.
        assertEquals(400, c.getWidth());
        assertEquals(400, c.getHeight());
        // done also leaves a non-empty "cropped" file in the cache folder.
        assertTrue(new File(a.getCacheDir(), "cropped").length() > 0);
    }

    @Test
    public void editing() throws Exception {
        open();
        View ln = a.findViewById(R.id.ln_ratio);
        // The ratio button toggles the ratio bar.
        click(R.id.ratio);
        assertEquals(View.VISIBLE, ln.getVisibility());
        click(R.id.ratio);
        assertEquals(View.GONE, ln.getVisibility());

        // Free and fit-image modes keep the picture's own 600:400 shape, which is 3:2.
        int[][] modes = {{R.id.buttonFree, 3, 2}, {R.id.buttonFitImage, 3, 2}, {R.id.button1_1, 1, 1},
                {R.id.button3_4, 3, 4}, {R.id.button4_3, 4, 3}, {R.id.button9_16, 9, 16},
                {R.id.button16_9, 16, 9}, {R.id.button27_1, 27, 1}, {R.id.buttonCircle, 1, 1}};
        // Each mode is chosen and then completed, so every done must open the filter screen again.
        for (int[] m : modes) {
            click(m[0]);
            ratio(done(), m[1], m[2]);
        }
        // After the last mode, circle, the corners are transparent and the centre is opaque.
        Bitmap c = AppConfig.cropBitmap;
        assertEquals(0, Color.alpha(c.getPixel(0, 0)));
        assertEquals(0, Color.alpha(c.getPixel(399, 399)));
        assertEquals(255, Color.alpha(c.getPixel(200, 200)));

        // Rotating right turns 600 by 400 into 400 by 600 and moves the red corner to the top
        // right.
        click(R.id.buttonRotateRight);
        assertEquals(400, shown().getWidth());
        assertEquals(600, shown().getHeight());
        assertEquals(Color.RED, shown().getPixel(399, 0));
        click(R.id.button3_4);
        // 3:4 on the rotated picture uses its full 400-pixel width.
        assertEquals(400, done().getWidth());
        // Rotating left restores 600 by 400 and puts the red pixel back at (0, 0). The flips then
        // move it to (599, 0) and then (599, 399).
        click(R.id.buttonRotateLeft);
        assertEquals(600, shown().getWidth());
        click(R.id.flip_h);
        assertEquals(Color.RED, shown().getPixel(599, 0));
        click(R.id.flip_v);
        assertEquals(Color.RED, shown().getPixel(599, 399));

        // Flags for save finished, crop finished and saved, in that order.
        boolean[] got = new boolean[3];
        ((Daksh_CropImageView) a.findViewById(R.id.cropImageView)).startCrop(Uri.fromFile(new File("/no/dir/x")),
                new CropCallback() {
                    public void onFinished() { got[1] = true; }
                    public void onCropped(Bitmap b) { }
                }, new SaveCallback() {
                    public void onFinished() { got[0] = true; }
                    public void onSaved(Uri u) { got[2] = true; }
                });
        // Saving into a folder that does not exist fails: both finish callbacks run and onSaved
        // never does.
        idleUntil(() -> got[0]);
        assertTrue(got[0] && got[1]);
        assertFalse(got[2]);

        click(R.id.back);
        // Back finishes the screen.
        assertTrue(a.isFinishing());
    }

    /**
     * Records listener calls. The fields are volatile because a driver may call back from a thread
     * other than the test's.
     */
    static class Rec implements AnimationListener {
        volatile int starts, ends;
        volatile long t0, t1;
        /**
         * Starts below any progress value, so the first update replaces it.
         */
        volatile float max = -1;
        public void onStart() { starts++; t0 = SystemClock.uptimeMillis(); }
        public void onUpdate(float p) { max = Math.max(max, p); }
        public void onEnd() { ends++; t1 = SystemClock.uptimeMillis(); }
    }

    @Test
    public void rules() throws Exception {
        // Flip with mode 0 returns null.
        assertNull(Daksh_MainFragment.flip(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888), 0));
        // Each row gives input width and height, then expected width and height. The longer side
        // shrinks to 100 and the other keeps the ratio, so 400 by 200 becomes 100 by 50.
        int[][] sizes = {{400, 200, 100, 50}, {200, 400, 50, 100}, {300, 300, 100, 100}};
        for (int[] s : sizes) {
            Bitmap r = new Daksh_MainFragment().getResizedBitmap(Bitmap.createBitmap(s[0], s[1], Bitmap.Config.ARGB_8888), 100);
            assertEquals(s[2], r.getWidth());
            assertEquals(s[3], r.getHeight());
        }

        AnimationDriver[] drivers = {new ValueAnimationDriver(new LinearInterpolator()),
                new ScheduledAnimationDriver(new OvershootInterpolator())};
        for (AnimationDriver d : drivers) {
            Rec r = new Rec();
            d.setListener(r);
            // Started with -1, each driver must report one start and one end 150 to 200 ms apart,
            // with progress above 0.6 but never above 1.
            d.start(-1);
            // The scheduled driver reads the clock on its own thread: it moves only with idleFor.
            main.idleFor(Duration.ofMillis(100));
            // idleFor moves the clock, and idleUntil then waits in real time for the driver to
            // catch up.
            idleUntil(() -> r.max > 0.6f);
            main.idleFor(Duration.ofMillis(100));
            idleUntil(() -> r.ends > 0);
            assertEquals(1, r.starts);
            assertEquals(1, r.ends);
            assertTrue(r.t1 - r.t0 >= 150 && r.t1 - r.t0 <= 200);
            assertTrue(r.max > 0.6f && r.max <= 1);
        }
        Rec stopped = new Rec(), restarted = new Rec();
        drivers[0].setListener(stopped);
        // Stopping a running driver reports its end at once.
        drivers[0].start(1000);
        drivers[0].stop();
        assertEquals(1, stopped.ends);
        drivers[1].setListener(restarted);
        // Starting twice in a row must still end only once; the extra 200 ms sleep gives a second
        // end time to show up if one were queued.
        drivers[1].start(100);
        drivers[1].start(100);
        main.idleFor(Duration.ofMillis(200));
        idleUntil(() -> restarted.ends > 0);
        Thread.sleep(200);
        assertEquals(1, restarted.ends);
    }
}
