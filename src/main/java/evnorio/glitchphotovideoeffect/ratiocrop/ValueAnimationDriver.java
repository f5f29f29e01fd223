/*
 * Adapts an Android ValueAnimator running from 0 to 1 to the AnimationDriver contract. The driver
 * registers itself as the animator's lifecycle and update listener, and forwards start, each
 * animated fraction, and end to an AnimationListener. The listener defaults to a no-op, and
 * setListener ignores null.
 */
package evnorio.glitchphotovideoeffect.ratiocrop;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class ValueAnimationDriver implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, AnimationDriver
{
    private ValueAnimator animator;
    private AnimationListener listener = new AnimationListener()
    {
        @Override
        public void onStart()
        {
        }

        @Override
        public void onUpdate(float percent)
        {
        }

        @Override
        public void onEnd()
        {
        }
    };

    public ValueAnimationDriver(Interpolator interpolator)
    {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setInterpolator(interpolator);
    }

    @Override
    public void stop()
    {
        animator.cancel();
    }

    @Override
    public void start(long duration)
    {
        // A negative duration falls back to 150 ms. Zero is passed through as it is.
        if (duration >= 0)
        {
            animator.setDuration(duration);
        }
        else
        {
            animator.setDuration(150);
        }
        animator.start();
    }

    @Override
    public void setListener(AnimationListener listener)
    {
        if (listener != null)
        {
            this.listener = listener;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator)
    {
        // Cancelling also triggers onAnimationEnd, which reports onEnd once.
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        listener.onEnd();
    }

    @Override
    public void onAnimationRepeat(Animator animator)
    {
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        listener.onStart();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator)
    {
        // getAnimatedFraction is the interpolated fraction, so the listener receives values
        // already shaped by the interpolator.
        listener.onUpdate(animator.getAnimatedFraction());
    }
}
