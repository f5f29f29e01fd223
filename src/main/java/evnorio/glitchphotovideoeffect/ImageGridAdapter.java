/*
 * Backs a grid with a list of image paths, loading each cell through Daksh_SavedImageAnimation's
 * shared image loader. A tap stores the position and the file in static fields, sets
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

import java.io.File;
import java.util.ArrayList;

import evnorio.glitchphotovideoeffect.common.AppConfig;

/**
 * Grid of saved photos; a tap opens Daksh_PlayAnimation's pager at that photo.
 */
public class ImageGridAdapter extends BaseAdapter {

    /**
     * Set on each tap to the tapped photo's file.
     */
    public static File selectedFile;

    Context context;
    ArrayList<String> paths;

    public ImageGridAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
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
        // A recycled convertView is reused as it is, so the grid item layout's root must be an
        // ImageView.
        ImageView cell = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.daksh_grid_item, parent, false));
        Daksh_SavedImageAnimation.imgLoader.displayImage("file://" + paths.get(position), cell);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final position captured here is the cell's position at bind time, and it is
                // set again each time the cell is rebound.
                Daksh_PlayAnimation.imagePosition = position;
                selectedFile = new File(paths.get(position));
                AppConfig.isImage = true;
                context.startActivity(new Intent(context, Daksh_PlayAnimation.class));
            }
        });
        return cell;
    }
}
