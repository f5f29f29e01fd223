/*
 * Robolectric tests for the main screen. They cover the ad banner against connectivity, the
 * runtime permission request, and the gallery pick that leads into cropping. They also cover the
 * two buttons that open other screens behind an interstitial ad, plus the cubic easing curves.
 * start builds a fresh activity, online or offline, and drops any permission request it starts, so
 * later checks see only what the test triggers. Permissions granted on the application persist
 * across start calls within one test, which lets the permission test narrow what is asked.
 */
package evnorio.glitchphotovideoeffect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import evnorio.glitchphotovideoeffect.common.AppConfig;
import evnorio.glitchphotovideoeffect.ratiocrop.CropImageHolder;
import evnorio.glitchphotovideoeffect.ratiocrop.Daksh_MainCroper;
import it.sephiroth.android.library.easing.Cubic;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Connectivity and permissions set on this application are seen by every activity built
     * afterwards in the test.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Every test begins with a crop marked in progress, so tests can see whether an action
        // clears the flag or sets it again.
        AppConfig.cropInProgress = true;
    }

    Daksh_MainActivity start(boolean online) {
        if (!online) {
            // With no active network, the activity is started offline.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        Daksh_MainActivity main = Robolectric.buildActivity(Daksh_MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the permission request, if any
        return main;
    }

    @Test
    public void startShowsBannerOnlyOnlineAndAsksMissingPermissions() {
        Daksh_MainActivity main = start(true);
        // Online, the banner shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        // With nothing granted, all four permissions are requested; they are compared as sets
        // because their order is not checked here.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)),
                new HashSet<>(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)));

        // Once read storage and camera are granted, an offline start hides the banner and requests
        // only the two still missing, in this order.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        main = start(false);
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // With all four granted, no request is made.
        assertNull(shadowOf(start(true)).getLastRequestedPermission());
    }

    @Test
    public void galleryPickWritesTempPhotoAndOpensCrop() throws Exception {
        Daksh_MainActivity main = start(true);
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.image_filter).performClick();
        // The gallery button opens a content picker for images with request code 0; the same
        // intent is also the next started activity.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(0, pick.requestCode);
        assertSame(pick.intent, shadow.getNextStartedActivity());

        // A cancelled pick starts nothing.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 30 by 20 PNG in the cache folder serves as the picked image.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(picked);
        // Cleared first, so the check below shows that the result handler sets it again.
        AppConfig.cropInProgress = false;
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // The picked image is rewritten as a JPEG in mFileTemp, so its first two bytes must be the
        // JPEG start marker.
        byte[] jpeg = java.nio.file.Files.readAllBytes(Daksh_MainActivity.mFileTemp.toPath());
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF); // a JPEG
        Bitmap written = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The written file has cropBitmap's size, and the crop holder gets that same bitmap
        // object.
        assertEquals(AppConfig.cropBitmap.getWidth(), written.getWidth());
        assertEquals(AppConfig.cropBitmap.getHeight(), written.getHeight());
        assertSame(AppConfig.cropBitmap, CropImageHolder.bitmap);
        assertTrue(AppConfig.cropInProgress);
        // Last, the crop screen opens with the picked URI passed as a string extra.
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(Daksh_MainCroper.class.getName(), crop.getComponent().getClassName());
        assertEquals(uri.toString(), crop.getStringExtra("imgUri"));
    }

    /** Online the screen opens when the interstitial closes, and a new ad is loaded; offline or with no ad at once. */
    void opensThroughAd(int button, Class<?> screen) {
        Daksh_MainActivity main = start(true);
        // Online, the tap opens nothing straight away, and no ad is loaded yet.
        main.findViewById(button).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.mInterstitialAd.isLoaded());
        // Running the queued main-looper tasks must open the screen and leave a new ad loaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.mInterstitialAd.isLoaded());
        // the reload's failure opens nothing more; with no ad ready a tap opens the screen at once
        ReflectionHelpers.<AdListener>getField(main.mInterstitialAd, "listener").onAdFailedToLoad(0);
        assertNull(shadowOf(main).getNextStartedActivity());
        // A fresh ad that is not loaded makes the tap open the screen directly.
        main.mInterstitialAd = new InterstitialAd(main);
        main.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Set again so the offline run also shows whether the button clears the flag.
        AppConfig.cropInProgress = true;
        // Offline, the tap opens the screen at once.
        main = start(false);
        main.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraButtonOpensFilterScreen() {
        opensThroughAd(R.id.camera2_filter, Daksh_Camera2FilterActivity.class);
        // Opening the filter screen from the camera button clears the crop flag.
        assertFalse(AppConfig.cropInProgress);
    }

    @Test
    public void creationsButtonOpensList() {
        opensThroughAd(R.id.creatin, Daksh_Mainlist.class);
    }

    @Test
    public void easingCurves() {
        Cubic curve = new Cubic();
        // Worked values with c = 1 and d = 1. easeOut(0.5) is (0.5 - 1)^3 + 1 = 0.875.
        // easeInOut(0.25) doubles t to 0.5 and gives 0.5 * 0.5^3 = 0.0625. easeInOut(0.75) doubles
        // t to 1.5, subtracts 2 to get -0.5, and gives 0.5 * (-0.125 + 2) = 0.9375.
        assertEquals(0.875, curve.easeOut(0.5, 0, 1, 1), 1e-9);
        assertEquals(0.0625, curve.easeInOut(0.25, 0, 1, 1), 1e-9);
        assertEquals(0.9375, curve.easeInOut(0.75, 0, 1, 1), 1e-9);
    }
}
