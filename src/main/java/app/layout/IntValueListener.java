package app.layout;

/**
 * Receives an int that changes over time: an animated value (IntAnimator) or the keyboard height
 * (KeyboardLayoutListener).
 */
public interface IntValueListener {
    void onUpdate(int value);
}
