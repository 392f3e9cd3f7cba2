/*
 * A ValueCallback that casts the received value to String and otherwise ignores it. A non-String
 * value throws ClassCastException.
 */
package app.tasks;

import android.webkit.ValueCallback;

public final class EmptyValueCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object value) {
        String it = (String) value;
    }
}
