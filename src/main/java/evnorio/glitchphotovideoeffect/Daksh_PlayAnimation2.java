/*
 * Shows the file in Daksh_Camera2FilterActivity.outputFile as an image or as a playing video,
 * depending on the static AppConfig.isImage flag, and lets the user share it, delete it or go back
 * to Daksh_MainActivity. onCreate binds every view and listener and creates the Handler. That
 * handler drives progressUpdater, which reposts itself every 100 ms while the video plays and
 * moves the seek bar and the time labels. The play button, seek-bar drags and video completion
 * each start or stop that loop. Deleting removes the file from disk and its MediaStore row, then
 * returns to the main screen.
 */
package evnorio.glitchphotovideoeffect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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

public class Daksh_PlayAnimation2 extends Activity {
	VideoView videoView;
	ImageLoader imageLoader;
	ImageView playButton, prevButton, nextButton;
	ImageView backButton, shareButton, deleteButton;
	ImageView imageView;
	SeekBar seekBar;
	LinearLayout imageBottomBar, videoBottomBar;
	ArrayList<String> filePaths = new ArrayList<String>();
	TextView totalTimeView, progressTimeView;
	PopupWindow deletePopup;
	LinearLayout rootLayout;
	ImageButton yesButton, noButton;
	Handler handler;

	@SuppressLint("NewApi")
	public static String formatTime(long millis) throws ParseException {
		return String.format(
			"%02d:%02d",
			TimeUnit.MILLISECONDS.toMinutes(millis),
			TimeUnit.MILLISECONDS.toSeconds(millis)
				- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
					.toMinutes(millis)));
	}

	/**
	 * Removes the media index row whose DATA column equals the file's path and does not touch the
	 * file on disk. The canonical path is tried first; if resolving it throws, the absolute path
	 * is used instead.
	 */
	public static void deleteFromMediaStore(ContentResolver resolver, File file) {
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}
		final Uri uri = MediaStore.Files.getContentUri("external");
		final int result = resolver.delete(uri,
				MediaStore.Files.FileColumns.DATA + "=?",
				new String[] { canonicalPath });
		// No row matched the first path. The row may be stored under the absolute path, so that
		// path is tried, but only when it differs, since the same query would match nothing again.
		if (result == 0) {
			final String absolutePath = file.getAbsolutePath();
			if (!absolutePath.equals(canonicalPath)) {
				resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
						new String[] { absolutePath });
			}
		}
	}

	/**
	 * Runs on the handler's thread and reposts itself every 100 ms. Once the video is not playing
	 * it returns without reposting, so the loop ends on its own after a pause or completion.
	 */
	Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			if (videoView == null || !videoView.isPlaying())
				return;
			seekBar.setMax(videoView.getDuration());
			int currentPosition = videoView.getCurrentPosition();
			seekBar.setProgress(currentPosition);

			totalTimeView.setText(formatTime(videoView.getDuration()) + "");
			try {
				progressTimeView.setText(formatTime(currentPosition) + "");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Because this is the pending post, handler.removeCallbacks(progressUpdater) elsewhere
			// cancels it, which is how pausing and seeking stop the loop.
			handler.postDelayed(progressUpdater, 100);
		}
	};

	private Runnable progressSyncer = new Runnable() {

		@Override
		public void run() {
			seekBar.setProgress(videoView.getCurrentPosition());
			seekBar.setMax(videoView.getDuration());
			handler.postDelayed(this, 100);
		}
	};

	/**
	 * Initializes the shared ImageLoader singleton with memory caching, disk caching and
	 * EXIF-aware orientation as the default for every display call.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions).build();
		imageLoader.init(imageLoaderConfiguration);
	}

	/**
	 * Removes the MediaStore row only if the disk delete succeeded, and a file that does not exist
	 * counts as a failure. In either case a toast reports the outcome and this activity is
	 * replaced by Daksh_MainActivity.
	 */
	public void deleteCurrentFile() {
		getResources().getString(R.string.app_name);
		File file = Daksh_Camera2FilterActivity.outputFile;
		boolean deleted = file.exists() && file.delete();
		if (deleted) {
			deleteFromMediaStore(getContentResolver(), file);
		}
		Toast.makeText(getApplicationContext(), deleted ? "Delete Successfully.." : "Delete failed..",Toast.LENGTH_SHORT).show();
		finish();
		startActivity(new Intent(this, Daksh_MainActivity.class));
	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected; with no active
	 * network it returns false.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) 
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity.getActiveNetworkInfo() != null
				&& connectivity.getActiveNetworkInfo().isConnected())
			return true;
		else
			return false;
	}

	/**
	 * Shows a full-screen, focusable confirm popup centred on rootLayout. Yes deletes the file and
	 * dismisses the popup; No only dismisses it. The yes/no button fields are rebound each time
	 * the popup is shown.
	 */
	protected void showDeletePopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View popupView = layoutInflater.inflate(R.layout.daksh_delete_pop, null);
		deletePopup = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		deletePopup.setContentView(popupView);
		deletePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		deletePopup.setOutsideTouchable(true);
		deletePopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);

		yesButton = popupView.findViewById(R.id.btn_yes);
		noButton = popupView.findViewById(R.id.btn_no);

		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteCurrentFile();
				deletePopup.dismiss();
			}
		});

		noButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deletePopup.dismiss();
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent refresh = new Intent(getApplicationContext(), Daksh_MainActivity.class);
		refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(refresh);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daksh_activity_playanimatio2);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The banner is always requested, but it is made visible only when a connection is
		// reported at creation time.
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		AdView adView = this.findViewById(R.id.adView);
		adView.loadAd(adRequest);
		if(isNetworkAvailable(getApplicationContext()))
			adView.setVisibility(View.VISIBLE);

		initImageLoader();
		rootLayout = findViewById(R.id.lay);
		videoView = findViewById(R.id.grid);
		imageView = findViewById(R.id.img);
		deleteButton = findViewById(R.id.delete);
		shareButton = findViewById(R.id.share);
		backButton = findViewById(R.id.back);
		imageBottomBar = findViewById(R.id.imgbtm);
		videoBottomBar = findViewById(R.id.vidbtm);
		totalTimeView = findViewById(R.id.total);
		progressTimeView = findViewById(R.id.prog);
		seekBar = findViewById(R.id.seekBar);

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent refresh = new Intent(getApplicationContext(), Daksh_MainActivity.class);
				refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(refresh);			}
		});

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (!videoView.isPlaying()) {
					videoView.start();
				}
				handler.removeCallbacks(progressUpdater);
				videoView.seekTo(seekBar.getProgress());
				handler.postDelayed(progressUpdater, 100);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				handler.removeCallbacks(progressUpdater);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		playButton = findViewById(R.id.play);
		prevButton = findViewById(R.id.prew);
		nextButton = findViewById(R.id.next);
		// Created on the main thread, so every tick posted to it runs there and can update views.
		handler = new Handler();

		videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setBackgroundResource(R.drawable.ic_play);
				progressTimeView.setText("00:00");
				seekBar.setProgress(0);
			}
		});

		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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

		// Image mode loads the ImageView and swaps the bottom bars. Video mode hides the ImageView
		// and loads the file's path into the VideoView.
		if (AppConfig.isImage) {
			imageView.setImageURI(Uri.fromFile(Daksh_Camera2FilterActivity.outputFile));
			imageBottomBar.setVisibility(View.VISIBLE);
			videoBottomBar.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoPath(Daksh_Camera2FilterActivity.outputFile.getAbsolutePath());
			// Playback and the progress loop start automatically once the video is prepared.
			videoView.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					videoView.start();
					handler.postDelayed(progressUpdater, 100);
				}
			});
		}


		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				// The read grant lets the receiving app open the content URI served by the
				// FileProvider.
				sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The authority must match the provider declared for this package.
				sharingIntent.setType(AppConfig.isImage ? "image/*" : "video/*");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
								getPackageName() + ".fileProvider",Daksh_Camera2FilterActivity.outputFile));

				// The intent is sent only when some app can handle ACTION_SEND for this type;
				// otherwise the tap does nothing.
				if (sharingIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
					startActivity(sharingIntent);
				}
			}
		});

		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeletePopup();
			}
		});
	}

}
