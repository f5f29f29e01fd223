package it.sephiroth.android.library.a;

// An easing curve: the value at time, from begin, moving by change over duration.
public interface b {
    double a(double time, double begin, double change, double duration);

    double b(double time, double begin, double change, double duration);
}
