/*
 * Takes a string result, strips every double quote and turns underscores into hyphens, then passes
 * it to BrowserTab.buildToolbar. For example, "a_b" in quotes becomes a-b.
 */
package app.tasks;

import android.webkit.ValueCallback;

import br.marcelo.monumentbrowser.BrowserTab;

public final class StringResultCallback implements ValueCallback {
    public final BrowserTab tab;

    public StringResultCallback(BrowserTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // A non-String value fails this cast outside the try. A null value passes the cast and its
        // failure is caught below.
        String result = (String) value;
        try {
            String unquoted = result.replace("\"", "");
            String domain = unquoted.replace("_", "-");
            BrowserTab.buildToolbar(tab, domain);
        } catch (Exception ignored) {
        }
    }

}
