/*
 * A full-screen viewer for saved items. It shows images in a swipeable pager or plays videos, and
 * offers share and delete. AppConfig.isImage, read once in onCreate, picks the mode. Image paths
 * come from Daksh_SavedImageAnimation.arrFiles. Videos are taken from VideoGridAdapter.videoList
 * at AppConfig.videoIndex, which previous and next move and which video share and delete read.
 * While a video plays, a Handler-posted runnable refreshes the seek bar and time labels. Delete
 * asks for confirmation in a popup, removes the file and its media-store row, and returns to
 * Daksh_Mainlist.
 */
package evnorio.glitchphotovideoeffect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import evnorio.glitchphotovideoeffect.common.AppConfig;

public class Daksh_PlayAnimation extends Activity {

    LinearLayout videoBottomBar;
    ImageButton noButton;
    VideoView videoView;
    ImageLoader imageLoader;
    /**
     * Public static and read in onCreate as the pager's starting page, so it must hold the wanted
     * index before this activity is created.
     */
    public static int imagePosition;
    ImageView mainImage;
    ImageView shareButton;
    ImageView shareVideoButton;
    ImageView deleteButton;
    ImageView deleteVideoButton;
    ImageView playButton;
    ImageView backButton;
    ImageView prevButton;
    ImageView nextButton;
    TextView totalTime;
    TextView progressTime;
    Handler handler;
    SeekBar seekBar;
    LinearLayout imageBottomBar;
    LinearLayout videoControlsBar;
    ViewPager viewPager;
    CustomPagerAdapter pagerAdapter;
    LinearLayout rootLayout;

    PopupWindow deletePopup;
    ImageButton yesButton;
    ArrayList<String> paths = new ArrayList<String>();

    // Refreshes the seek bar and time labels every 100 ms while the video is playing
    Runnable progressUpdater = new Runnable() {
        public void run() {
            // The loop reposts itself only while the video plays, so a pause or the end of a video
            // stops it. The play button, a seek release and each prepared callback start it again.
            if (videoView != null && videoView.isPlaying()) {

                // The max is reset on every tick from the current duration, so a newly loaded
                // video's length is picked up without extra code.
                seekBar.setMax(videoView.getDuration());
                int position = videoView.getCurrentPosition();
                seekBar.setProgress(position);
                totalTime.setText("" + formatTime(videoView.getDuration()));
                try {
                    progressTime.setText("" + formatTime(position));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                handler.postDelayed(progressUpdater, 100);
            }
        }
    };

    private int getOffsetPosition(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    /**
     * onCreate replaces this with a list owned by another class. The pager and share then read
     * that same list object, so changes made to it elsewhere are seen here.
     */
    ArrayList<String> filePaths = new ArrayList<String>();


    private Runnable seekUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
        }
    };


    @SuppressLint("NewApi")
    public static String formatTime(long milliseconds) throws ParseException {
        // Seconds are the whole seconds left over after whole minutes. For example, 125000 ms
        // gives 2 minutes and 125 − 120 = 5 seconds, so "02:05". Minutes are not wrapped into
        // hours: 3725000 ms gives "62:05".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds), TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    // Removes the file's entry from the media store, trying the absolute path if the canonical one matched nothing
    public static void deleteMediaEntry(ContentResolver resolver, File file) {
        String p;
        try {
            // The canonical path resolves "." and ".." segments and symbolic links. If that fails
            // with an IOException, the absolute path is used as is.
            p = file.getCanonicalPath();
        } catch (IOException e) {
            p = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        // delete returns the number of rows removed. Zero means no row stored that exact path, so
        // the absolute spelling is tried, but only when it differs from the one already tried.
        if (resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{p}) == 0) {
            String ap = file.getAbsolutePath();
            if (!ap.equals(p)) {
                resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{ap});
            }
        }
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        imageLoader.init(config);
    }


    public void deleteCurrentFile() {

        getResources().getString(R.string.app_name);
        String path;
        if (AppConfig.isImage) {
            // The file to delete is the one shown: the pager's current page, or the video reached
            // with next or previous, the same one that share sends.
            path = filePaths.get(viewPager.getCurrentItem()).toString();
        } else {
            // In video mode the file is the list entry at AppConfig.videoIndex, the same index
            // that previous and next move.
            path = VideoGridAdapter.videoList.get(AppConfig.videoIndex);
        }

        File file = new File(path);

        // The media store entry is removed only when the file was deleted; the message says whether
        // it was, and the return to the list happens either way.
        boolean deleted = file.exists() && file.delete();
        if (deleted) {
            deleteMediaEntry(getContentResolver(), file);
        }
        Toast.makeText(getApplicationContext(), deleted ? "Delete Successfully.." : "Delete failed..", Toast.LENGTH_SHORT).show();
        // This activity is finished before the main list is started, so the viewer of the deleted
        // item is not left on the back stack.
        finish();
        startActivity(new Intent(Daksh_PlayAnimation.this, Daksh_Mainlist.class));
    }

    public boolean isNetworkAvailable(Context pContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and the null check
        // comes first so isConnected is never called on null.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    protected void showDeletePopup() {
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        // inflate the custom popup layout
        final View inflatedView = inflater.inflate(R.layout.daksh_delete_pop, null);
        // MATCH_PARENT in both directions covers the screen. The last argument makes the popup
        // focusable, so it takes touches and the back key while shown.
        deletePopup = new PopupWindow(inflatedView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        deletePopup.setContentView(inflatedView);
        // A background drawable is set, transparent here, so that outside touches can dismiss the
        // popup on all platform levels.
        deletePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deletePopup.setOutsideTouchable(true);
        deletePopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);


        // yes deletes the file and closes the popup, no only closes it
        yesButton = inflatedView.findViewById(R.id.btn_yes);
        noButton = inflatedView.findViewById(R.id.btn_no);

        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // deleteCurrentFile finishes the activity and starts the main list before the
                // popup is dismissed, so the dismiss runs on a finishing activity.
                deleteCurrentFile();
                deletePopup.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deletePopup.dismiss();
            }
        });
    }

    public void left(View view) {
        // Asks the pager for the page one before the current one, with a smooth scroll.
        viewPager.setCurrentItem(getOffsetPosition(-1), true);
    }

    @Override
    public void onBackPressed() {
        Intent main = new Intent(getApplicationContext(), Daksh_Mainlist.class);
        // NEW_TASK with CLEAR_TASK clears the whole task before Daksh_Mainlist starts. Back
        // therefore drops this viewer and anything under it, instead of just popping one screen.
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daksh_activity_playanimatio);

        // Hides the status bar for full-screen viewing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = this.findViewById(R.id.adView);
        // The ad is always requested. The view is only set visible when a connection exists;
        // otherwise it keeps the visibility the layout gives it.
        mAdView.loadAd(adRequest);
        if (isNetworkAvailable(getApplicationContext())) {
            mAdView.setVisibility(View.VISIBLE);
        }
        initImageLoader();
        rootLayout = findViewById(R.id.lay);
        viewPager = findViewById(R.id.pager);
        videoView = findViewById(R.id.grid);
        mainImage = findViewById(R.id.img);
        deleteButton = findViewById(R.id.delete);
        shareButton = findViewById(R.id.share);
        shareVideoButton = findViewById(R.id.sharev);
        deleteVideoButton = findViewById(R.id.deletev);

        backButton = findViewById(R.id.back);
        imageBottomBar = findViewById(R.id.imgbtm);
        videoControlsBar = findViewById(R.id.imgbtmvideo);
        videoBottomBar = findViewById(R.id.vidbtm);

        totalTime = findViewById(R.id.total);
        progressTime = findViewById(R.id.prog);
        seekBar = findViewById(R.id.seekBar);

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch shows the bar and posts its own hide 2000 ms later, and no earlier
                // hide is cancelled. Returning false leaves the event unconsumed for the
                // VideoView.
                videoBottomBar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        videoBottomBar.setVisibility(View.GONE);
                    }
                }, 2000);
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent main = new Intent(getApplicationContext(), Daksh_Mainlist.class);
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(main);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb also starts a paused video, so a seek always resumes
                // playback.
                if (!videoView.isPlaying()) {
                    videoView.start();

                }
                // Pending updates are removed before a new one is posted, so at most one chain of
                // updates runs. Otherwise each seek would add another chain and speed up the
                // refresh.
                handler.removeCallbacks(progressUpdater);
                videoView.seekTo(Daksh_PlayAnimation.this.seekBar.getProgress());
                handler.postDelayed(progressUpdater, 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stopping updates while dragging keeps the runnable from moving the thumb under
                // the user's finger.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        playButton = findViewById(R.id.play);
        prevButton = findViewById(R.id.prew);
        nextButton = findViewById(R.id.next);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is moved first and checked after. From 0 it becomes −1, fails the
                // check, and is set back to 0 with a toast.
                AppConfig.videoIndex--;

                if (AppConfig.videoIndex >= 0) {
                    videoView.setVideoURI(Uri.parse(VideoGridAdapter.videoList.get(AppConfig.videoIndex)));
                    // VideoView keeps one prepared listener, so this replaces the earlier one.
                    // Playback and the update loop start once the new file is ready.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            videoView.start();
                            handler.postDelayed(progressUpdater, 100);
                        }
                    });
                    // The video is usually not yet playing when this runs, so this first update
                    // does nothing and does not repost. The onPrepared post is the one that keeps
                    // the loop running.
                    handler.postDelayed(progressUpdater, 100);
                } else {
                    AppConfig.videoIndex = 0;
                    Toast.makeText(getApplicationContext(), "No more Videos", Toast.LENGTH_SHORT).show();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.videoIndex++;
                // With 5 videos and index 4, the index becomes 5, fails the check, and is set back
                // to 4 with a toast.
                if (AppConfig.videoIndex < VideoGridAdapter.videoList.size()) {
                    videoView.setVideoURI(Uri.parse(VideoGridAdapter.videoList.get(AppConfig.videoIndex)));
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            videoView.start();
                            handler.postDelayed(progressUpdater, 100);
                        }
                    });
                    handler.postDelayed(progressUpdater, 100);
                } else {
                    AppConfig.videoIndex = VideoGridAdapter.videoList.size() - 1;
                    Toast.makeText(getApplicationContext(), "No more Videos", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Every handler.postDelayed in this class uses this field. It is assigned here, before the
        // video branch below posts, and the listeners above only fire after onCreate returns.
        handler = new Handler();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends, the icon and labels are reset to the start. The update loop
                // stops by itself because the video is no longer playing.
                playButton.setBackgroundResource(R.drawable.ic_play);
                progressTime.setText("00:00");
                seekBar.setProgress(0);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the real playing state rather than on the icon, and starts or stops
                // the update loop to match.
                if (videoView.isPlaying()) {
                    playButton.setBackgroundResource(R.drawable.ic_play);
                    videoView.pause();
                    handler.removeCallbacks(progressUpdater);
                } else {
                    playButton.setBackgroundResource(R.drawable.ic_pause);
                    videoView.start();
                    handler.postDelayed(progressUpdater, 100);
                }
            }
        });


        if (AppConfig.isImage) {
            viewPager.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            mainImage.setImageURI(Uri.fromFile(ImageGridAdapter.selectedFile));
            imageBottomBar.setVisibility(View.VISIBLE);
            videoBottomBar.setVisibility(View.GONE);
            // filePaths must be set before setAdapter, because the adapter's count and pages read
            // it.
            filePaths = Daksh_SavedImageAnimation.arrFiles;
            pagerAdapter = new CustomPagerAdapter(Daksh_PlayAnimation.this);
            viewPager.setAdapter(pagerAdapter);
            // Set after the adapter is attached, because the pager needs an adapter to pick an
            // item.
            viewPager.setCurrentItem(imagePosition);
            videoControlsBar.setVisibility(View.GONE);
        } else {
            videoControlsBar.setVisibility(View.VISIBLE);
            imageBottomBar.setVisibility(View.GONE);
            videoBottomBar.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    videoBottomBar.setVisibility(View.GONE);
                }
            }, 2000);
            viewPager.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            filePaths = Daksh_SavedAnimation.arrFiles;
            // The first video comes from VideoGridAdapter.selectedFile. Previous, next, share and
            // delete use videoList at AppConfig.videoIndex instead.
            videoView.setVideoURI(Uri.parse(VideoGridAdapter.selectedFile.getAbsolutePath()));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                    handler.postDelayed(progressUpdater, 100);
                }
            });
            handler.postDelayed(progressUpdater, 100);
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The read grant lets the receiving app open the content URI without file-system
                // access to the path.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                File imageFileToShare = new File(filePaths.get(viewPager.getCurrentItem()));
                // The authority is the package name plus ".fileProvider". It must match a
                // FileProvider declared with that authority, and the file must lie in a path it
                // exposes, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", imageFileToShare);

                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // If no app can handle the send, the click does nothing and shows no message.
                if (shareIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    startActivity(shareIntent);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeletePopup();
            }
        });
        shareVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Shares the video at AppConfig.videoIndex through the same FileProvider authority
                // as image sharing, as a video MIME type.
                Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", new File(VideoGridAdapter.videoList.get(AppConfig.videoIndex)));

                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                if (shareIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    startActivity(shareIntent);
                }
            }
        });
        deleteVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeletePopup();
            }
        });
    }

    public void right(View view) {
        // Asks the pager for the page one after the current one, with a smooth scroll.
        viewPager.setCurrentItem(getOffsetPosition(1), true);
    }

    /**
     * An inner class, so its count and pages read the outer filePaths field as it is at each call.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            return filePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's view is the item root that instantiateItem returns as its object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching it, so that the pager's parameters apply, and
            // is then added to the container by hand, as PagerAdapter requires.
            View itemView = mLayoutInflater.inflate(R.layout.daksh_pager_item, container, false);

            ImageView imageView = itemView.findViewById(R.id.imageViewPager);
            // Each page decodes the full file into a bitmap with no sampling. If decoding fails it
            // returns null, which leaves the image empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(String.valueOf(filePaths.get(position))));

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of daksh_pager_item to be a LinearLayout; any other root
            // type throws here when a page is destroyed.
            container.removeView((LinearLayout) object);
        }
    }
}
