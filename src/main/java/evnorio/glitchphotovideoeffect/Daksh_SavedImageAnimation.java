/*
 * Lists saved images from the folder named after the app in external storage and shows them in a
 * grid. onCreateView starts LoadImagesTask, which shows a loading dialog and scans the folder off
 * the main thread into the static arrFiles. The task then sorts the list and hands it to an
 * ImageGridAdapter. Unlike the video list, no size filter is applied.
 */
package evnorio.glitchphotovideoeffect;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Daksh_SavedImageAnimation extends Fragment {
	ImageGridAdapter imageAdapter;
	GridView gridView;
	ProgressDialog progressDialog;
	/**
	 * Static and never replaced here; getVideo clears it before each scan, so repeated loads do
	 * not add duplicates.
	 */
	public static ArrayList<String> arrFiles = new ArrayList<String>();
	Context context;
	public static ImageLoader imgLoader;

	private void initImageLoader() {
		imgLoader = ImageLoader.getInstance();
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(defaultOptions).build();
		imgLoader.init(imageLoaderConfiguration);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.daksh_activity_saveanimatio, container, false);
		progressDialog = new ProgressDialog(getActivity());
		context = getActivity();
		initImageLoader();
		gridView = view.findViewById(R.id.grid);
		new LoadImagesTask().execute();
		return view;
	}

	@Override
	public void onDestroyView() {
		// A scan still running when the view goes keeps its dialog open; it is closed here.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroyView();
	}

	/**
	 * Called from doInBackground, so it runs off the main thread. It keeps every file whose name
	 * ends in "jpg", whatever its size. endsWith is case-sensitive, so "a.JPG" and "a.jpeg" are
	 * not listed.
	 */
	public void getVideo() {
		 arrFiles.clear();
			File filepath = new File(Environment
	                    .getExternalStorageDirectory().toString()
	                    + "/" + context.getResources().getString(R.string.app_name));
		    if(filepath.exists()){
				File[] filelist = filepath.listFiles();
				if (filelist != null) {
					for (File f : filelist) {
						if (f.getName().endsWith("jpg")) {
							arrFiles.add(f.getAbsolutePath());
						}
					}
				}
		    }
	}

	class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			getVideo();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// Sorted and reversed so later names come first; listFiles() itself returns no set order.
			Collections.sort(arrFiles);
			// After reversing, paths are in descending order, so ".../b.jpg" is shown before
			// ".../a.jpg".
			Collections.reverse(arrFiles);
			// With no images the grid gets no adapter and stays empty.
			if (arrFiles.size() == 0) {
				return;
			}
			imageAdapter = new ImageGridAdapter(context,arrFiles);
			gridView.setAdapter(imageAdapter);
		}

		@Override
		protected void onPreExecute() {
			// A new dialog replaces the one made in onCreateView, so onPostExecute and
			// onDestroyView dismiss this one.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
		}
	}
}
