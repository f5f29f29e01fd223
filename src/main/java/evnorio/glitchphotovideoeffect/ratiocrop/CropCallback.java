/*
 * Adds delivery of the cropped bitmap to the shared finish callback.
 */
package evnorio.glitchphotovideoeffect.ratiocrop;

import android.graphics.Bitmap;

public interface CropCallback extends BaseCallback
{
    void onCropped(Bitmap bitmap);
}
