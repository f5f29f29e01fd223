/*
 * Robolectric tests for the result screen, which shows a saved photo or plays a saved video. open
 * writes a small JPEG where the filter screen's output file points, sets the image flag and builds
 * the screen, so each test starts from a real file on disk. The tests drive play and pause, share
 * through the file provider, delete through a confirm popup and the media store, and go back.
 * MediaRows registers as the "media" provider to record which paths a delete asks for. canShare
 * registers a receiving activity so share intents resolve.
 */
package evnorio.glitchphotovideoeffect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evnorio.glitchphotovideoeffect.common.AppConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode decodes no image URI
public class ResultScreenTest {
    Application app = RuntimeEnvironment.getApplication();

    Daksh_PlayAnimation2 open(String name, boolean image) throws Exception {
        // The folder is named by the app_name string under external storage; the share test
        // expects it to appear as GlitchEffect in the provider path.
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        folder.mkdirs();
        Daksh_Camera2FilterActivity.outputFile = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(Daksh_Camera2FilterActivity.outputFile)) {
            // The file always holds JPEG bytes, even under an mp4 name; the video tests use only
            // its path.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AppConfig.isImage = image;
        return Robolectric.buildActivity(Daksh_PlayAnimation2.class).setup().get();
    }

    String started(Daksh_PlayAnimation2 screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void imageModeShowsPhotoWithoutVideoBar() throws Exception {
        Daksh_PlayAnimation2 screen = open("1.jpg", true);
        // In image mode the photo is loaded, and both the video controls and the video view are
        // hidden.
        assertNotNull(((android.widget.ImageView) screen.findViewById(R.id.img)).getDrawable());
        assertEquals(View.GONE, screen.findViewById(R.id.vidbtm).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.grid).getVisibility());
    }

    @Test
    public void videoModePlaysAndPauses() throws Exception {
        Daksh_PlayAnimation2 screen = open("2.mp4", false);
        VideoView video = screen.findViewById(R.id.grid);
        // In video mode the image view is hidden and the video view is given the output file's
        // path.
        assertEquals(View.GONE, screen.findViewById(R.id.img).getVisibility());
        assertEquals(Daksh_Camera2FilterActivity.outputFile.getAbsolutePath(), shadowOf(video).getVideoPath());
        // 125000 ms is 125 s, so the total must read 2 minutes 5 seconds.
        shadowOf(video).setDuration(125000);

        View play = screen.findViewById(R.id.play);
        // Play starts the video and swaps the button to the pause icon.
        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(play.getBackground()).getCreatedFromResId());
        // The total label is read only after 100 ms of main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("02:05", ((TextView) screen.findViewById(R.id.total)).getText().toString());

        // A second tap pauses the video and restores the play icon.
        play.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(play.getBackground()).getCreatedFromResId());
        // While paused, a new duration plus 300 ms more must leave the total at 02:05, so the
        // label is not refreshed after pausing.
        shadowOf(video).setDuration(60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("02:05", ((TextView) screen.findViewById(R.id.total)).getText().toString());
    }

    /** Another app that takes ACTION_SEND of the type; FileProvider forgets the roots of earlier tests. */
    static void canShare(String type) throws Exception {
        // sCache is a private static map inside FileProvider; clearing it by reflection makes the
        // next share build its roots again.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ComponentName other = new ComponentName("other.app", "other.app.Share");
        // The second app's activity is added only once, even though this runs for each type.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit activity starts match only filters that carry CATEGORY_DEFAULT, so without it
        // the send would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    @Test
    public void shareSendsTheFileThroughTheProviderWithItsType() throws Exception {
        // Both types are registered before the loop, so the one receiving activity takes both
        // photos and videos.
        canShare("image/*");
        canShare("video/*");
        // Each round saves a file with that name, taps share and checks the send intent.
        for (String name : new String[] {"3.jpg", "3.mp4"}) {
            boolean image = name.endsWith(".jpg");
            Daksh_PlayAnimation2 screen = open(name, image);
            screen.findViewById(R.id.share).performClick();
            Intent share = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(image ? "image/*" : "video/*", share.getType());
            // The stream is a content URI under the app's file provider authority with the file
            // under external_files/GlitchEffect, and the receiver gets read access.
            assertEquals("content://evnorio.glitchphotovideoeffect.fileProvider/external_files/GlitchEffect/" + name,
                    share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
            assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    @Test
    public void deleteAsksThenRemovesFileAndRow() throws Exception {
        // One row is reported deleted, so no fallback path is asked.
        MediaRows rows = MediaRows.serve(1);
        Daksh_PlayAnimation2 screen = open("4.jpg", true);
        File file = Daksh_Camera2FilterActivity.outputFile;
        screen.findViewById(R.id.delete).performClick();
        // Answering no closes the popup and keeps the file.
        screen.deletePopup.getContentView().findViewById(R.id.btn_no).performClick();
        assertFalse(screen.deletePopup.isShowing());
        assertTrue(file.exists());

        screen.findViewById(R.id.delete).performClick();
        // Answering yes deletes the file and asks the media store to remove the row for its
        // canonical path. It then shows the toast, finishes the screen and opens the main screen.
        screen.deletePopup.getContentView().findViewById(R.id.btn_yes).performClick();
        assertFalse(file.exists());
        assertEquals(Arrays.asList(file.getCanonicalPath()), rows.asked);
        assertEquals("Delete Successfully..", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Daksh_MainActivity.class.getName(), started(screen));
    }

    @Test
    public void backOpensMainScreen() throws Exception {
        Daksh_PlayAnimation2 screen = open("5.jpg", true);
        // Back opens the main screen.
        screen.findViewById(R.id.back).performClick();
        assertEquals(Daksh_MainActivity.class.getName(), started(screen));
    }

    @Test
    public void formatTimeKeepsMinutesPastAnHour() {
        // 125000 ms is 2 min 5 s. 3725000 ms is 3725 s, or 62 min 5 s, shown as minutes with no
        // hour field.
        assertEquals("02:05", Daksh_PlayAnimation2.formatTime(125000));
        assertEquals("62:05", Daksh_PlayAnimation2.formatTime(3725000));
    }

    /** The media store: records the paths it is asked to delete and reports `rows` deleted. */
    public static class MediaRows extends ContentProvider {
        /**
         * The selection arguments passed to delete, in call order.
         */
        List<String> asked = new ArrayList<>();
        /**
         * The count every delete returns; 0 makes the caller try its fallback.
         */
        int rows;

        static MediaRows serve(int rows) {
            // "media" is the MediaStore authority, so the screen's deletes reach this provider.
            MediaRows provider = Robolectric.setupContentProvider(MediaRows.class, "media");
            provider.rows = rows;
            return provider;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Only the first selection argument, the path, is recorded.
         */
        public int delete(Uri u, String s, String[] a) { asked.add(a[0]); return rows; }
    }

    /** When no row holds the canonical path, the absolute path is tried only if it differs. */
    @Test
    public void mediaStoreFallsBackToAbsolutePath() throws Exception {
        // No row is ever reported deleted, so every fallback runs.
        MediaRows rows = MediaRows.serve(0);
        // The cache folder is made canonical, so this file's canonical and absolute paths are the
        // same string and only one delete is asked.
        File plain = new File(app.getCacheDir().getCanonicalFile(), "a.jpg");
        Daksh_PlayAnimation2.deleteFromMediaStore(app.getContentResolver(), plain);
        assertEquals(Arrays.asList(plain.getPath()), rows.asked);

        rows.asked.clear();
        // Canonicalisation removes the "x/../" part but the absolute path keeps it, so both paths
        // are tried, canonical first.
        File dotted = new File(app.getCacheDir().getCanonicalFile(), "x/../a.jpg");
        Daksh_PlayAnimation2.deleteFromMediaStore(app.getContentResolver(), dotted);
        assertEquals(Arrays.asList(plain.getPath(), dotted.getAbsolutePath()), rows.asked);
    }
}
