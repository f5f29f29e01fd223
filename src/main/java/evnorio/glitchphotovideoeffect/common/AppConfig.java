/*
 * Holds process-wide static state that any class can read or change: flags for a save or crop in
 * progress, a crop bitmap, an image flag and two indexes.
 */
package evnorio.glitchphotovideoeffect.common;

import android.graphics.Bitmap;

public class AppConfig {

    public static Boolean saveInProgress = false;
    public static int sampleIndex;
    public static Boolean cropInProgress = false;
    public static Bitmap cropBitmap;
    public static Boolean isImage = false;
    public static int videoIndex;
}
