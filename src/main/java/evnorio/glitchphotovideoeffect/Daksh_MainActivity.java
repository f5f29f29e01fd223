/*
 * Runs the home screen: it asks for camera, storage and microphone permissions, loads a banner and
 * an interstitial ad, and offers three entry points. The gallery button opens an image picker. Its
 * result arrives in onActivityResult, which decodes the image into the shared AppConfig and
 * CropImageHolder slots, writes a JPEG copy to mFileTemp and opens the cropper. The camera and
 * creations buttons may first show the interstitial and open their screen only after it closes.
 * mFileTemp must be set in onCreate before any gallery result is handled, and
 * AppConfig.cropInProgress is set true on the crop path and false on the camera path before each
 * launch.
 */
package evnorio.glitchphotovideoeffect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import cn.ezandroid.ezpermission.EZPermission;
import cn.ezandroid.ezpermission.Permission;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import evnorio.glitchphotovideoeffect.ratiocrop.Daksh_MainCroper;
import evnorio.glitchphotovideoeffect.ratiocrop.CropImageHolder;
import evnorio.glitchphotovideoeffect.common.AppConfig;

public class Daksh_MainActivity extends Daksh_BaseActivity {

    private static final String TAG = "Daksh_MainActivity";
    /**
     * Name of the JPEG the picked image is rewritten to; onCreate joins it to either the external
     * storage root or the internal files directory.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final int       REQUEST_GALLERY = 0;

    /**
     * Static and public, so it holds the last path assigned by any instance; it is null until
     * onCreate assigns it.
     */
    public static File mFileTemp;

    InterstitialAd mInterstitialAd;


    /**
     * Does nothing when the ad has not finished loading.
     */
    private void showInterstitial () {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Results for any other request go to the superclass, so only the pick started with
        // REQUEST_GALLERY is handled here.
        if (requestCode != REQUEST_GALLERY) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // A cancelled pick, or any result other than RESULT_OK, does nothing and leaves the shared
        // bitmaps and crop flag as they were.
        if (resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();

            try {
                // Both static holders end up pointing at the same decoded bitmap object.
                Bitmap cameraBitmap = useImage(selectedImageUri);
                AppConfig.cropBitmap = cameraBitmap;
                CropImageHolder.bitmap = cameraBitmap;

                // A mutable ARGB_8888 copy is compressed at JPEG quality 90 into mFileTemp,
                // replacing any earlier temp photo there.
                Bitmap bitmap1 = cameraBitmap.copy(Bitmap.Config.ARGB_8888, true);
                FileOutputStream out = new FileOutputStream(mFileTemp);
                bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                // A failure in decoding or writing is only printed; the cropper below is still
                // started with the URI.
                e.printStackTrace();
            }

            // Marks the crop path as in progress before launching; the camera button sets it back
            // to false.
            AppConfig.cropInProgress = true;

            Intent intent = new Intent(Daksh_MainActivity.this, Daksh_MainCroper.class);

            // The cropper receives the image URI as a string extra under "imgUri".
            intent.putExtra("imgUri", selectedImageUri.toString());

            startActivity(intent);

        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daksh_activity_main);

        // ask for the app's runtime permissions
        EZPermission.permissions(Permission.CAMERA, Permission.STORAGE, Permission.MICROPHONE)
                .apply(this, null);



        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // The interstitial is loaded once here; later loads happen only in the onAdClosed handlers
        // below, after an ad has been shown.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner request is sent whatever the connectivity; the view is made visible only if a
        // network is connected at creation time.
        final AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        if (isNetworkAvailable(getApplicationContext())) {
            mAdView.setVisibility(View.VISIBLE);
        }



        // Uses the external storage root when it is mounted and otherwise the app's private files
        // directory, so a path is set either way.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        $(R.id.image_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {



                // Opens an ACTION_GET_CONTENT picker for any image type; its result comes back to
                // onActivityResult with REQUEST_GALLERY.
                final Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(i, REQUEST_GALLERY);


            }
        });

        $(R.id.camera2_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                // Both conditions are checked at tap time; the listener is attached after show()
                // is called and replaces the one set by any earlier tap.
                if(isNetworkAvailable(getApplicationContext()) && mInterstitialAd.isLoaded()) {

                    showInterstitial();


                    // While online with an ad ready, the camera screen opens from onAdClosed() of this
                    // listener, once the ad closes.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdClosed() {

                            // A new ad is requested before leaving so a later tap has one ready.
                            // Its outcome goes to a listener that opens nothing.
                            mInterstitialAd.setAdListener(new AdListener() {});
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());

                            // Cleared so the camera path is not marked as a crop in progress.
                            AppConfig.cropInProgress = false;

                            Intent intent = new Intent(Daksh_MainActivity.this, Daksh_Camera2FilterActivity.class);

                            startActivity(intent);

                        }

                        @Override
                        public void onAdLeftApplication () {

                        }

                        // If a load reported to this listener fails, the camera screen opens just
                        // as it would after the ad closes.
                        @Override
                        public void onAdFailedToLoad (int errorCode) {

                            AppConfig.cropInProgress = false;

                            Intent intent = new Intent(Daksh_MainActivity.this, Daksh_Camera2FilterActivity.class);

                            startActivity(intent);

                        }

                        @Override
                        public void onAdOpened () {
                        }

                    });
                }
                else {

                    // When offline or with no ad ready, the camera screen opens directly.
                    AppConfig.cropInProgress = false;

                    Intent intent = new Intent(Daksh_MainActivity.this, Daksh_Camera2FilterActivity.class);

                    startActivity(intent);

                }


            }
        });

        $(R.id.creatin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                if(isNetworkAvailable(getApplicationContext()) && mInterstitialAd.isLoaded()) {

                    showInterstitial();
                    // Same pattern as the camera button. While online with an ad ready,
                    // Daksh_Mainlist opens from onAdClosed() once the ad closes.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdClosed() {

                            // The listener is swapped for an empty one before reloading, so this
                            // handler cannot open Daksh_Mainlist a second time when the new ad
                            // loads or fails.
                            mInterstitialAd.setAdListener(new AdListener() {});
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());

                            Intent intent = new Intent(getApplicationContext(), Daksh_Mainlist.class);
                            // NEW_TASK with CLEAR_TASK clears the current task first, so this
                            // activity is finished and Daksh_Mainlist becomes the only screen;
                            // Daksh_Mainlist reopens this activity the same way when going back.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        }

                        @Override
                        public void onAdLeftApplication () {

                        }

                        @Override
                        public void onAdFailedToLoad (int errorCode) {

                            // A failed load reported here still opens Daksh_Mainlist, so the
                            // button navigates even without an ad.
                            Intent intent = new Intent(getApplicationContext(), Daksh_Mainlist.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        }

                        @Override
                        public void onAdOpened () {
                        }

                    });
                }
                else {

                    Intent intent = new Intent(getApplicationContext(), Daksh_Mainlist.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }


            }
        });

    }


    /**
     * Decodes the full-size bitmap for the URI through the content resolver; a missing file raises
     * FileNotFoundException to the caller.
     */
    public Bitmap useImage(Uri uri) throws FileNotFoundException, IOException{
        return MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

    }


}
