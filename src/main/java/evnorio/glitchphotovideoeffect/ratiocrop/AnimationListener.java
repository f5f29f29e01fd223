/*
 * Receives an animation's start, its progress as a fraction, and its end.
 */
package evnorio.glitchphotovideoeffect.ratiocrop;

public interface AnimationListener
{
    void onStart();

    void onUpdate(float percent);

    void onEnd();
}
