/*
 * Computes cubic easing from begin toward begin plus change over duration.
 */
package it.sephiroth.android.library.easing;

// Cubic easing curves: easeOut and easeInOut.
public class Cubic implements Easing {
    @Override
    public double easeOut(double time, double begin, double change, double duration) {
        // Worked example: at half the duration, time becomes -0.5, which gives begin + 0.875 ×
        // change.
        return change * ((time = time / duration - 1) * time * time + 1) + begin;
    }

    @Override
    public double easeInOut(double time, double begin, double change, double duration) {
        // At half the duration time equals 1, so the second branch runs and returns begin +
        // change/2.
        if ((time = time / (duration / 2)) < 1) {
            return change / 2 * time * time * time + begin;
        }
        return change / 2 * ((time -= 2) * time * time + 2) + begin;

    }
}
