package evnorio.glitchphotovideoeffect.ratiocrop;

/**
 * Adds nothing to BaseCallback; only onFinished is reported.
 */
public interface LoadCallback extends BaseCallback
{
}
