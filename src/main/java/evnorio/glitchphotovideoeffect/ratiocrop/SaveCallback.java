package evnorio.glitchphotovideoeffect.ratiocrop;

import android.net.Uri;

/**
 * Adds onSaved, which receives a Uri once saving has succeeded.
 */
public interface SaveCallback extends BaseCallback
{
    void onSaved(Uri uri);
}
