package it.sephiroth.android.library.easing;

// An easing curve: the value at time, from begin, moving by change over duration.
public interface Easing {
    double easeOut(double time, double begin, double change, double duration);

    double easeInOut(double time, double begin, double change, double duration);
}
