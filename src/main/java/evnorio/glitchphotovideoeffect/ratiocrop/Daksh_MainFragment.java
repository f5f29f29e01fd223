/*
 * Fragment that shows an image in a crop view and lets the user pick a crop ratio, rotate, flip
 * and confirm. When its view is created it requests a banner ad, wires every button to one shared
 * click listener, and loads CropImageHolder.bitmap into the crop view if the view has no image
 * yet. Confirming shows a progress dialog fragment and starts a crop that saves to a fixed cache
 * file. The save callback then removes the dialog and passes the saved Uri to the hosting
 * Daksh_MainCroper activity. The ratio buttons live in a panel that the ratio button opens, and
 * choosing a ratio closes it again.
 */
package evnorio.glitchphotovideoeffect.ratiocrop;

import android.animation.AnimatorSet;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import evnorio.glitchphotovideoeffect.R;

public class Daksh_MainFragment extends Fragment
{
    /**
     * The same tag is used to add the progress dialog and to look it up again, so the two must
     * stay equal.
     */
    private static final String PROGRESS_DIALOG = "ProgressDialog";

    /**
     * Flip type codes for flip(). Any other value makes flip() return null.
     */
    static final int FLIP_VERTICAL = 1;
    static final int FLIP_HORIZONTAL = 2;

    Uri selectedImage;
    Bitmap cropImage;
    AnimatorSet set;
    private File ImageTemp;
    LinearLayout ln_ratio;

    /**
     * Builds a mirrored copy by scaling the matrix by -1 on one axis. For example, a vertical flip
     * of a 100x50 bitmap gives a new 100x50 bitmap whose top row was the source's bottom row.
     * Filtering is on because the last argument is true.
     */
    public static Bitmap flip( Bitmap src, int type ) {
        // create new matrix object
        Matrix matrix = new Matrix();

        if (type == FLIP_VERTICAL) {
            // if vertical flip scale -1 vertical
            matrix.preScale( 1.0f, -1.0f );
        }
        else if (type == FLIP_HORIZONTAL) {
            // if horizonal flip scale -1 horizontal
            matrix.preScale( -1.0f, 1.0f );
        }
        else {
            return null;
        }

        // create new bitmap object
        // create and return bitmap with new substance
        return Bitmap.createBitmap( src, 0, 0, src.getWidth(), src.getHeight(), matrix, true );
    }

    private RelativeLayout mRootLayout;
    private Daksh_CropImageView mCropView;
    ImageView flip_h, flip_v, back, ratio, buttonDone, button1_1,button3_4,button4_3,button9_16,button16_9,button27_1,
            buttonFree,buttonRotateLeft,buttonRotateRight,buttonFitImage,buttonCircle;



    /**
     * Creates the fragment with an empty arguments bundle, so getArguments() is not null later.
     */
    public static Daksh_MainFragment getInstance()
    {
        Daksh_MainFragment fragment = new Daksh_MainFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so its fields outlive a re-created
        // view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with no parent and not attached, because the fragment manager adds the returned
        // view itself.
        return inflater.inflate(R.layout.daksh_gallery_image_crop, null, false);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The ad is requested whatever the connection state. It is made visible only when a
        // connected network exists; otherwise it keeps the visibility set in the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = view.findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        if (isNetworkAvailable(getActivity()))
        {
            mAdView.setVisibility(View.VISIBLE);
        }

        // Must run before the lines below, which use mRootLayout and mCropView found here.
        bindViews(view);
        LayoutHelper.setupLayout(mRootLayout);


        // The holder's bitmap is set only when the crop view has no image, so an image already in
        // place is not replaced.
        if(mCropView.getImageBitmap() == null)
        {
            mCropView.setImageBitmap(CropImageHolder.bitmap);
        }
        // Runs after bindViews set FREE, so square is the crop mode the user first sees.
        mCropView.setCropMode(Daksh_CropImageView.CropMode.SQUARE);
    }

    /**
     * Finds each view by id and routes every button to btnListener. It also sets FREE as the crop
     * mode, which onViewCreated then overrides.
     */
    private void bindViews( View view)
    {



        mCropView = view.findViewById(R.id.cropImageView);

        flip_h = view.findViewById(R.id.flip_h);
        flip_h.setOnClickListener(btnListener);


        flip_v = view.findViewById(R.id.flip_v);
        flip_v.setOnClickListener(btnListener);

        back = view.findViewById(R.id.back);
        back.setOnClickListener(btnListener);

        ratio = view.findViewById(R.id.ratio);
        ratio.setOnClickListener(btnListener);

        buttonDone = view.findViewById(R.id.buttonDone);
        buttonDone.setOnClickListener(btnListener);

        button1_1 = view.findViewById(R.id.button1_1);
        button1_1.setOnClickListener(btnListener);

        button3_4 = view.findViewById(R.id.button3_4);
        button3_4.setOnClickListener(btnListener);

        button4_3 = view.findViewById(R.id.button4_3);
        button4_3.setOnClickListener(btnListener);

        button9_16 = view.findViewById(R.id.button9_16);
        button9_16.setOnClickListener(btnListener);

        button16_9 = view.findViewById(R.id.button16_9);
        button16_9.setOnClickListener(btnListener);

        buttonFree = view.findViewById(R.id.buttonFree);
        buttonFree.setOnClickListener(btnListener);

        button27_1 = view.findViewById(R.id.button27_1);
        button27_1.setOnClickListener(btnListener);

        buttonCircle = view.findViewById(R.id.buttonCircle);
        buttonCircle.setOnClickListener(btnListener);

        buttonFitImage = view.findViewById(R.id.buttonFitImage);
        buttonFitImage.setOnClickListener(btnListener);

        buttonRotateLeft = view.findViewById(R.id.buttonRotateLeft);
        buttonRotateLeft.setOnClickListener(btnListener);

        buttonRotateRight = view.findViewById(R.id.buttonRotateRight);
        buttonRotateRight.setOnClickListener(btnListener);

        mRootLayout = view.findViewById(R.id.layout_root);

        ln_ratio= view.findViewById(R.id.ln_ratio);
        mCropView.setCropMode(Daksh_CropImageView.CropMode.FREE);


    }

    /**
     * One listener for all buttons, choosing the action by the clicked view's id.
     */
    private final View.OnClickListener btnListener = new View.OnClickListener()
    {

        @Override
        public void onClick( final View v)
        {
            Bitmap bmp;
            switch (v.getId())
            {




                case R.id.back:

                    // overridePendingTransition must come right after finish() for the slide
                    // animation to apply to the closing activity.
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    break;

                case R.id.ratio:
                      hide_show();
                    break;

                // Rotation by -90 or +90 degrees is left to the crop view.
                case R.id.buttonRotateLeft:
                    mCropView.rotateImage(Daksh_CropImageView.RotateMode.ROTATE_M90D);
                    break;

                case R.id.buttonRotateRight:
                    mCropView.rotateImage(Daksh_CropImageView.RotateMode.ROTATE_90D);

                    break;
                // The cast assumes the crop view's drawable is a BitmapDrawable. The flipped copy
                // replaces the displayed image, so later flips and the crop both work on the
                // flipped bitmap.
                case R.id.flip_h:

                    // load bitmap from file
                    bmp = ((BitmapDrawable) mCropView.getDrawable()).getBitmap();

                    // flip image horizontally and set to image view
                    mCropView.setImageBitmap( flip( bmp, FLIP_HORIZONTAL ) );

                    break;

                case R.id.flip_v:

                    // load bitmap from file
                    bmp = ((BitmapDrawable)mCropView.getDrawable()).getBitmap();

                    // flip image vertically and set to image view
                    mCropView.setImageBitmap( flip( bmp, FLIP_VERTICAL ) );

                    break;


                case R.id.buttonDone:

                    cropImage();

                    break;

                // Each ratio button sets its crop mode, then toggles the panel. The panel was
                // opened by the ratio button, so this closes it.
                case R.id.button1_1:
                    mCropView.setCropMode(Daksh_CropImageView.CropMode.SQUARE);
                    hide_show();
                    break;

                case R.id.button3_4:
                    mCropView.setCropMode(Daksh_CropImageView.CropMode.RATIO_3_4);
                    hide_show();
                    break;

                case R.id.button4_3:
                    mCropView.setCropMode(Daksh_CropImageView.CropMode.RATIO_4_3);
                    hide_show();
                    break;

                case R.id.button9_16:
                    mCropView.setCropMode(Daksh_CropImageView.CropMode.RATIO_9_16);
                    hide_show();
                    break;

                case R.id.button16_9:
                    mCropView.setCropMode(Daksh_CropImageView.CropMode.RATIO_16_9);
                    hide_show();
                    break;

                case R.id.button27_1:
                    mCropView.setCropMode(Daksh_CropImageView.CropMode.RATIO_27_1);
                    hide_show();
                    break;

                case R.id.buttonFree:
                    mCropView.setCropMode(Daksh_CropImageView.CropMode.FREE);
                    hide_show();
                    break;

                case R.id.buttonCircle:
                    mCropView.setCropMode(Daksh_CropImageView.CropMode.CIRCLE);
                    hide_show();
                    break;

                case R.id.buttonFitImage:

                    mCropView.setCropMode(Daksh_CropImageView.CropMode.FIT_IMAGE);

                    hide_show();


                    break;
                default:
                    break;
            }
        }

        };



    /**
     * Toggles the ratio panel between VISIBLE and GONE. Any state other than VISIBLE, INVISIBLE
     * included, becomes VISIBLE.
     */
    public void hide_show()
    {
        if(ln_ratio.getVisibility() == View.VISIBLE)
        {
            ln_ratio.setVisibility(View.GONE);
        }
        else
        {
            ln_ratio.setVisibility(View.VISIBLE);
        }

    }


    /**
     * The progress dialog is shown before the crop starts. Only the save callback's onFinished or
     * onSaved removes it.
     */
    public void cropImage()
    {
        showProgress();
        mCropView.startCrop(createSaveUri(), mCropCallback, mSaveCallback);
    }

    /**
     * Removes the progress dialog when a load finishes.
     */
    private final LoadCallback mLoadCallback = new LoadCallback()
    {
        @Override
        public void onFinished()
        {
            dismissProgress();
        }
    };

    /**
     * Both methods are empty, so the cropped bitmap is not used here. The result reaches the app
     * through mSaveCallback.
     */
    private final CropCallback mCropCallback = new CropCallback()
    {
        @Override
        public void onFinished()
        {

        }

        @Override
        public void onCropped(Bitmap bitmap)
        {

        }
    };

    private final SaveCallback mSaveCallback = new SaveCallback()
    {
        @Override
        public void onFinished()
        {
            dismissProgress();
        }

        @Override
        public void onSaved(Uri uri)
        {
            // The dialog is removed before handing off. The host activity must be a
            // Daksh_MainCroper, or the cast throws.
            dismissProgress();
            ((Daksh_MainCroper) getActivity()).startResultActivity(uri);
        }
    };

    /**
     * Every crop writes to the same "cropped" file in the app cache directory, so each save
     * replaces the previous one.
     */
    public Uri createSaveUri()
    {
        return Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
    }

    public void showProgress()
    {
        Daksh_ProgressDialogFragment dialog = Daksh_ProgressDialogFragment.getInstance();
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, instead of throwing.
        getFragmentManager().beginTransaction()
                .add(dialog, PROGRESS_DIALOG)
                .commitAllowingStateLoss();
    }

    public void dismissProgress()
    {
        // Callbacks can arrive after the fragment is detached; these guards then skip the removal.
        if (!isAdded()) return;

        FragmentManager manager = getFragmentManager();
        if (manager == null) return;

        // The dialog is found by the tag it was added under. If none exists, nothing is removed.
        Daksh_ProgressDialogFragment dialog = (Daksh_ProgressDialogFragment) manager.findFragmentByTag(PROGRESS_DIALOG);

        if (dialog != null)
        {
            getFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }




    // Scales the bitmap so that its longer side equals newHeight, keeping the aspect ratio
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight)
    {
        int width = bm.getWidth();
        int height = bm.getHeight();

        // Example: for 400x200 and newHeight 100, the aspect is 2, so the result is 100x50. For
        // 200x400 the aspect is 0.5, so the result is 50x100.
        float aspectRatio = width / (float) height;
        if(aspectRatio>1)
        {

            width=newHeight;
            newHeight=(int) (newHeight / aspectRatio);

        }else{
            width=(int) (newHeight * aspectRatio);
        }

        return Bitmap.createScaledBitmap(bm, width, newHeight, true);


    }




    /**
     * Looks up the file-system path stored in the media DATA column for a content Uri.
     */
    public String getPath(Uri uri)
    {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        // Reads the DATA column of the first row; getColumnIndexOrThrow throws if the provider
        // lacks that column, and the cursor is closed either way.
        String s;
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            s=cursor.getString(column_index);
        } finally {
            cursor.close();
        }
        return s;
    }


    public boolean isNetworkAvailable(final Context context)
    {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Returns true only when an active network exists and reports itself connected. Otherwise
        // it returns false.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    public void showRationaleForCrop(PermissionRequest request)
    {

    }

    public void showRationaleForPick(PermissionRequest request)
    {

    }

}
