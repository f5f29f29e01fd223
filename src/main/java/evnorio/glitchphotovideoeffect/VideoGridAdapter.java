/*
 * Backs a grid with a list of video paths, showing each thumbnail through the ImageLoader passed
 * in. A tap publishes the whole list, the index and the file in static fields, clears
 * AppConfig.isImage, and starts Daksh_PlayAnimation with an intent that carries no extras.
 */
package evnorio.glitchphotovideoeffect;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import evnorio.glitchphotovideoeffect.common.AppConfig;

/**
 * Grid of saved videos, each cell the video's thumbnail; a tap plays it in Daksh_PlayAnimation.
 */
public class VideoGridAdapter extends BaseAdapter {

    public static File selectedFile;
    /**
     * On a tap this is pointed at the adapter's own list object, not a copy, so changes to either
     * one show in both.
     */
    public static ArrayList<String> videoList;

    Context context;
    ImageLoader imageLoader;
    ArrayList<String> paths;

    public VideoGridAdapter(Context context, ImageLoader imageLoader, ArrayList<String> paths) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView cell = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.daksh_grid_item, parent, false));
        imageLoader.displayImage("file://" + paths.get(position), cell);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Daksh_PlayAnimation walks this list with next and previous, from the tapped index.
                videoList = paths;
                // The index and the file must agree, because they describe the same tapped cell.
                AppConfig.videoIndex = position;
                selectedFile = new File(paths.get(position));
                AppConfig.isImage = false;
                context.startActivity(new Intent(context, Daksh_PlayAnimation.class));
            }
        });
        return cell;
    }
}
