package app.tasks;

/**
 * End action for the tile scale-back animation; it has no effect.
 */
public final class TabAnimationEndRunnable implements Runnable {
    
    @Override
    public final void run() {
        // Nothing to do once the scale-back animation ends.
    }
}
