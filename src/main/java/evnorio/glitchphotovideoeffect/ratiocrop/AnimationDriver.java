/*
 * Contract for a timed animation that reports its start, its progress and its end to one listener.
 */
package evnorio.glitchphotovideoeffect.ratiocrop;

public interface AnimationDriver
{
    void stop();

    void start(long duration);

    void setListener(AnimationListener listener);
}
