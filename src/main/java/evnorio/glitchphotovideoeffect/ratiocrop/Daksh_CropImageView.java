package evnorio.glitchphotovideoeffect.ratiocrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

// SKELETON: to be written
public class Daksh_CropImageView extends ImageView
{
    public enum CropMode { FIT_IMAGE, FREE, SQUARE, CIRCLE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9, RATIO_27_1 }

    public enum RotateMode { ROTATE_90D, ROTATE_M90D }

    public Daksh_CropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setCropMode(CropMode mode) { }

    public void rotateImage(RotateMode mode) { }

    public Bitmap getImageBitmap() { return null; }

    public void startCrop(Uri saveUri, CropCallback cropCallback, SaveCallback saveCallback) { }
}
