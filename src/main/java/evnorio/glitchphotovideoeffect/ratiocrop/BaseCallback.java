/*
 * Common completion hook for the crop, load and save callbacks, called when an operation finishes.
 */
package evnorio.glitchphotovideoeffect.ratiocrop;

public interface BaseCallback
{
    void onFinished();
}
