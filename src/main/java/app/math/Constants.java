/*
 * Final MathBase subclass whose ZERO constant is assigned 0 in a static initializer.
 */
package app.math;

import core.MathBase;

public final class Constants extends MathBase {

    public static final int ZERO;

    static {
        ZERO = 0;
    }

    protected Constants() {
        super(null);
    }

}
