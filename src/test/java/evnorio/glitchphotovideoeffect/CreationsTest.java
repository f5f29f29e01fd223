/*
 * Robolectric tests of the saved-creations list and the viewer. Files are written into the app's
 * folder on emulated external storage, Daksh_Mainlist is built, and its pager fragments' grids are
 * read. Clicks are checked against the static AppConfig and adapter fields and the next started
 * activity. AsyncTasks run inline, and idling the main looper delivers their results. Tests that
 * open the viewer directly preset the static fields a grid tap would set.
 */
package evnorio.glitchphotovideoeffect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import evnorio.glitchphotovideoeffect.common.AppConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode decodes no image URI
public class CreationsTest {
    /**
     * The same folder newFile in the filter screen writes to: external storage plus the app's
     * name.
     */
    File folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));

    @Before
    public void inline() {
        // Runs each AsyncTask's background work on the calling thread, so listings finish during
        // setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Names ending in "jpg" get a real 4x4 JPEG so it can be decoded. Other names get the given
     * count of zero bytes, and that size decides whether a video is listed.
     */
    File file(String name, int bytes) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith("jpg")) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[bytes]);
            }
        }
        return file;
    }

    Daksh_Mainlist openList() {
        Daksh_Mainlist list = Robolectric.buildActivity(Daksh_Mainlist.class).setup().get();
        // Idling runs the work posted to the main looper, such as AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The grid of the page whose fragment has the given type, after its listing ran. */
    GridView grid(Daksh_Mainlist list, Class<?> page) {
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(page == Daksh_SavedAnimation.class ? 0 : 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return (GridView) f.getView().findViewById(R.id.grid);
        }
        // Fails when no fragment of that type is attached.
        throw new AssertionError(page);
    }

    String started(android.app.Activity a) {
        // getNextStartedActivity takes the oldest intent off the started queue.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listOpensWithTabsInStepWithPager() {
        // The list screen must create the folder again.
        folder.delete();
        Daksh_Mainlist list = openList();
        assertTrue(folder.isDirectory());
        TabLayout tabs = list.findViewById(R.id.tab_layout);
        ViewPager pager = list.findViewById(R.id.pager);
        assertEquals("Videos", tabs.getTabAt(0).getText());
        assertEquals("Photos", tabs.getTabAt(1).getText());
        // Selecting a tab moves the pager, and moving the pager selects the tab.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());
        list.findViewById(R.id.back).performClick();
        assertEquals(Daksh_MainActivity.class.getName(), started(list));

        // leaving while both scans are still to run
        ArrayList<Runnable> scans = new ArrayList<>();
        // Collects the tasks instead of running them. Two scans, one per tab, are queued, then run
        // after the activity is destroyed, and the test expects no exception.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        Robolectric.buildActivity(Daksh_Mainlist.class).setup().pause().stop().destroy();
        assertEquals(2, scans.size());
        scans.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videosTabListsLargeMp4sAndPlaysTheTapped() throws Exception {
        // The 10240-byte video is left out, while 11264 and 20000 bytes are listed. The JPEG never
        // appears in the videos tab.
        file("small.mp4", 10240);
        file("b.mp4", 11264);
        file("a.mp4", 20000);
        file("c.jpg", 0);
        java.util.List<String> expected = Arrays.asList(new File(folder, "b.mp4").getPath(), new File(folder, "a.mp4").getPath());
        Daksh_Mainlist list = openList();
        ListAdapter videos = grid(list, Daksh_SavedAnimation.class).getAdapter();
        assertEquals(expected, Arrays.asList(videos.getItem(0), videos.getItem(1)));
        assertEquals(2, videos.getCount());

        // Tapping cell 1 must set videoIndex to 1, and the viewer built from the started intent
        // must play a.mp4.
        videos.getView(1, null, null).performClick();
        assertFalse(AppConfig.isImage);
        assertEquals(1, AppConfig.videoIndex);
        Daksh_PlayAnimation viewer = Robolectric.buildActivity(Daksh_PlayAnimation.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(expected.get(1), shadowOf(viewer.videoView).getVideoURIString());
    }

    @Test
    public void photosTabOpensViewerAtTappedPhoto() throws Exception {
        // Only the two JPEGs count in the photos tab.
        file("p.jpg", 0);
        file("q.jpg", 0);
        file("v.mp4", 20000);
        Daksh_Mainlist list = openList();
        ListAdapter photos = grid(list, Daksh_SavedImageAnimation.class).getAdapter();
        assertEquals(2, photos.getCount());
        photos.getView(1, null, null).performClick();
        assertTrue(AppConfig.isImage);
        Daksh_PlayAnimation viewer = Robolectric.buildActivity(Daksh_PlayAnimation.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The viewer's pager opens at the tapped photo.
        assertEquals(1, viewer.viewPager.getCurrentItem());
    }

    @Test
    public void viewerPagesSharesAndDeletesPhotos() throws Exception {
        // The ResultScreenTest helpers make the share intent resolvable and serve one media-store
        // row. The paths they record are compared after the delete.
        ResultScreenTest.canShare("image/*");
        ResultScreenTest.MediaRows rows = ResultScreenTest.MediaRows.serve(1);
        // Presets the state a photo tap would leave: the list, position 1 and the file.
        Daksh_SavedImageAnimation.arrFiles = new ArrayList<>(Arrays.asList(
                file("1.jpg", 0).getPath(), file("2.jpg", 0).getPath(), file("3.jpg", 0).getPath()));
        Daksh_PlayAnimation.imagePosition = 1;
        ImageGridAdapter.selectedFile = new File(Daksh_SavedImageAnimation.arrFiles.get(1));
        AppConfig.isImage = true;
        Daksh_PlayAnimation viewer = Robolectric.buildActivity(Daksh_PlayAnimation.class).setup().get();
        // left and right move one page each, from 1 to 0 and then to 2.
        viewer.left(null);
        assertEquals(0, viewer.viewPager.getCurrentItem());
        viewer.right(null);
        viewer.right(null);
        assertEquals(2, viewer.viewPager.getCurrentItem());

        viewer.findViewById(R.id.share).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity();
        // The share carries a FileProvider content URI that names the folder and the shown file.
        assertEquals("content://evnorio.glitchphotovideoeffect.fileProvider/external_files/GlitchEffect/3.jpg",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        viewer.findViewById(R.id.delete).performClick();
        // "No" keeps the file. "Yes" removes only the shown 3.jpg and returns to the list.
        viewer.deletePopup.getContentView().findViewById(R.id.btn_no).performClick();
        assertTrue(new File(folder, "3.jpg").exists());
        viewer.findViewById(R.id.delete).performClick();
        viewer.deletePopup.getContentView().findViewById(R.id.btn_yes).performClick();
        assertFalse(new File(folder, "3.jpg").exists());
        assertEquals(Arrays.asList(new File(folder, "3.jpg").getCanonicalPath()), rows.asked);
        assertTrue(new File(folder, "2.jpg").exists());
        assertEquals(Daksh_Mainlist.class.getName(), started(viewer));
    }

    @Test
    public void viewerWalksVideosSharesAndDeletesTheShown() throws Exception {
        ResultScreenTest.canShare("video/*");
        ResultScreenTest.MediaRows.serve(1);
        // One-byte files are enough, because the viewer plays whatever list it is given.
        VideoGridAdapter.videoList = new ArrayList<>(Arrays.asList(file("1.mp4", 1).getPath(), file("2.mp4", 1).getPath()));
        VideoGridAdapter.selectedFile = new File(VideoGridAdapter.videoList.get(0));
        AppConfig.videoIndex = 0;
        AppConfig.isImage = false;
        Daksh_PlayAnimation viewer = Robolectric.buildActivity(Daksh_PlayAnimation.class).setup().get();
        // prew at index 0 only shows a toast. next moves to 2.mp4, and another next toasts and
        // leaves the index at 1.
        viewer.findViewById(R.id.prew).performClick();
        assertEquals("No more Videos", ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.next).performClick();
        assertEquals(VideoGridAdapter.videoList.get(1), shadowOf(viewer.videoView).getVideoURIString());
        // Resetting keeps the earlier toast from satisfying the next check.
        ShadowToast.reset();
        viewer.findViewById(R.id.next).performClick();
        assertEquals("No more Videos", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppConfig.videoIndex);

        viewer.findViewById(R.id.sharev).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals("video/*", share.getType());
        assertEquals(Uri.parse("content://evnorio.glitchphotovideoeffect.fileProvider/external_files/GlitchEffect/2.mp4"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(R.id.deletev).performClick();
        viewer.deletePopup.getContentView().findViewById(R.id.btn_yes).performClick();
        // Only the shown video, 2.mp4, is deleted.
        assertTrue(new File(folder, "1.mp4").exists());
        assertFalse(new File(folder, "2.mp4").exists());
        assertEquals(Daksh_Mainlist.class.getName(), started(viewer));
    }
}
