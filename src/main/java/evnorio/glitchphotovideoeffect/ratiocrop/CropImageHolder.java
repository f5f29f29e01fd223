package evnorio.glitchphotovideoeffect.ratiocrop;

import android.graphics.Bitmap;

/**
 * Hands the picked bitmap from the main screen to the crop screen.
 */
public class CropImageHolder
{
    public static Bitmap bitmap;
}
