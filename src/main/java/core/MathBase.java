package core;

/**
 * Base of app.math.Constants; it holds nothing.
 */
public abstract class MathBase {
    protected MathBase(Object unused) {
    }
}
