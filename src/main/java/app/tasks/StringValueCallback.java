/*
 * Accepts a value delivered by a WebView callback and casts it to a String.
 */
package app.tasks;

import android.webkit.ValueCallback;

public final class StringValueCallback implements ValueCallback {

    public void onReceiveValue(Object value) {
        String result = (String)value;
    }

}
