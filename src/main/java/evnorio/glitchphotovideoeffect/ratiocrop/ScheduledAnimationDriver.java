/*
 * Runs a timed animation on a background scheduled executor that ticks about 30 times a second. On
 * each tick it turns the elapsed uptime into a fraction of the duration, passes that through the
 * interpolator, and reports the result to the listener. start() records the start time and
 * schedules the frame task. The task ends the run once the elapsed time passes the duration. The
 * listener defaults to a no-op, and setListener ignores null.
 */
package evnorio.glitchphotovideoeffect.ratiocrop;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledAnimationDriver implements AnimationDriver
{
    /**
     * Math.round(1000/30) gives 33 ms between frames.
     */
    private final static int FRAME_INTERVAL_MS = Math.round(1000f / 30f);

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

    long startTime;
    long duration;
    private Interpolator interpolator;
    ScheduledExecutorService executor;
    boolean running = false;

    public ScheduledAnimationDriver(Interpolator interpolator)
    {
        this.interpolator = interpolator;
    }

    @Override
    public void stop()
    {
        running = false;
        executor.shutdown();
        listener.onEnd();
    }

    @Override
    public void start(long duration)
    {
        if (duration < 0)
        {
            // A negative duration falls back to 150 ms.
            duration = 150;
        }
        this.duration = duration;
        running = true;
        listener.onStart();
        startTime = SystemClock.uptimeMillis();
        // A fresh single-thread executor is created per start, after the previous one is shut
        // down. Frame callbacks run on that thread, not on the UI thread.
        if (executor != null)
        {
            executor.shutdown();
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(frameTask, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setListener(AnimationListener listener)
    {
        if (listener != null)
        {
            this.listener = listener;
        }
    }

    private final Runnable frameTask = new Runnable()
    {
        @Override
        public void run()
        {

            // Elapsed time is measured from the startTime set in start(). A frame landing exactly
            // on the duration still reports progress; only a later frame ends the run.
            long thisFrameTime = SystemClock.uptimeMillis() - startTime;
            if (thisFrameTime > duration)
            {

                    running = false;
                    listener.onEnd();
                    executor.shutdown();


                return;
            }

            // A zero duration is an instant run: its one frame reports the end value.
            float time = duration == 0 ? 1 : (float) thisFrameTime / duration;

            // Example: with duration 300 ms, a frame at 150 ms gives time 0.5, which the
            // interpolator maps to the reported percentage.
            float percentage = interpolator.getInterpolation(time);
            // The interpolated value is capped at 1 but is not raised to 0.
            percentage = Math.min(percentage, 1);

            listener.onUpdate(percentage);

        }
    };
}
