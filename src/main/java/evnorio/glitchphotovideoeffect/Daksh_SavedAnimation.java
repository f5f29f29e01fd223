/*
 * Lists saved videos from the folder named after the app in external storage and shows them in a
 * grid. onCreateView starts LoadVideosTask, which shows a loading dialog and scans the folder off
 * the main thread into the static arrFiles. The task then sorts the list and passes it to a
 * VideoGridAdapter together with the shared ImageLoader. When no file qualifies, nothing is set on
 * the grid.
 */
package evnorio.glitchphotovideoeffect;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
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

public class Daksh_SavedAnimation extends Fragment {
	VideoGridAdapter selectVideoAdapter;
	GridView gridView;
	ProgressDialog progressDialog;
	/**
	 * Static, so the list is shared by every instance; onCreateView replaces it with a new list
	 * each time the view is created.
	 */
	public static ArrayList<String> arrFiles = new ArrayList<String>();
	Context context;
	public static ImageLoader imgLoader;
	public static Cursor ecursor;

	private void initImageLoader() {
		imgLoader = ImageLoader.getInstance();
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(defaultOptions).build();
		imgLoader.init(imageLoaderConfiguration);
	}

	public void onBackPressed() {	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.daksh_activity_saveanimatio, container, false);
		arrFiles = new ArrayList<String>();
		context = getActivity();
		progressDialog = new ProgressDialog(getActivity());
		initImageLoader();
		gridView = view.findViewById(R.id.grid);
		new LoadVideosTask().execute();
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
	 * Called from doInBackground, so it runs off the main thread. It clears the list, then keeps
	 * files whose names end in "mp4" and whose size in whole kilobytes is above 10. Integer
	 * division means 11263 bytes gives 10 and is skipped, while 11264 bytes gives 11 and is kept.
	 * A missing folder or a null listing leaves the list empty.
	 */
	public void getVideo() {
		arrFiles.clear();
        File filepath = new File(Environment
            .getExternalStorageDirectory()
            + "/" + context.getResources().getString(R.string.app_name));
        if(filepath.exists()){
    		File[] filelist = filepath.listFiles();
    		if (filelist != null) {
    			for (File f : filelist) {
    				if (f.getName().endsWith("mp4")) {
    					long file_s = f.length() / 1024;
    					if (file_s > 10)
    						arrFiles.add(f.getAbsolutePath());
    				}
    			}
    		}
        }
	}

	class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			getVideo();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// Sorted and reversed so later names show first; listFiles() itself guarantees no
			// order.
			Collections.sort(arrFiles);
			// Sorting by full path and then reversing gives descending order, so ".../b.mp4" comes
			// before ".../a.mp4".
			Collections.reverse(arrFiles);
			// With no videos the grid gets no adapter and stays empty.
			if (arrFiles.size() == 0) {
				return;
			}
			VideoGridAdapter videoAdapter = new VideoGridAdapter(context,
					imgLoader, arrFiles);
			gridView.setAdapter(videoAdapter);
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
