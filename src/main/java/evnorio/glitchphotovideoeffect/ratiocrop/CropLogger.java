/*
 * Sends error logs to Android's Log under the tag "SimpleCropView", but only while the static
 * enabled flag is true.
 */
package evnorio.glitchphotovideoeffect.ratiocrop;

import android.util.Log;

public class CropLogger
{
    /**
     * Defaults to false, so nothing is logged until a caller turns it on.
     */
    public static boolean enabled;

    public static void logError(String message, Throwable throwable)
    {
        if (!enabled) return;

        Log.e("SimpleCropView", message, throwable);
    }
}
