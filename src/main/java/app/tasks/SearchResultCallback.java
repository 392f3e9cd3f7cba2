/*
 * Receives a string result, removes a placeholder row from a section, and drops the result's first
 * and last characters. It passes the inner text, the tab and the section to MainActivity: kind 0
 * calls populateSection and any other kind calls populateLoadedSection. Failures while trimming or
 * populating are swallowed, leaving the section without the placeholder and without new rows.
 */
package app.tasks;

import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import app.layout.SettingsRow;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class SearchResultCallback implements ValueCallback {
    public final MainActivity activity;
    public final int kind;
    public final LinearLayout section;
    public final BrowserTab tab;
    public final View toRemove;

    @Override
    public final void onReceiveValue(Object obj) {
        switch (kind) {
            case 0: {
                LinearLayout section = this.section;
                View toRemove = this.toRemove;
                MainActivity activity = this.activity;
                BrowserTab tab = this.tab;
                String it = (String) obj;
                Intrinsics.checkNotNullParameter(section, "$section");
                Intrinsics.checkNotNullParameter(toRemove, "$toRemove");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(tab, "$tab");
                // The placeholder is removed before parsing, so it disappears even when the result
                // is null or too short to trim.
                section.removeView(toRemove);
                try {
                    Intrinsics.checkNotNullExpressionValue(it, "it");
                    // Take a 5-character result: abc with a double quote on each side.
                    // substring(1) gives abc plus the closing quote, 4 characters; substring(0, 5
                    // - 2 = 3) then gives abc. The end index uses the original length. A
                    // two-character result yields the empty string. A null or one-character result
                    // throws inside the try and is ignored.
                    String substring = it.substring(1);
                    Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
                    String substring2 = substring.substring(0, it.length() - 2);
                    Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String…ing(startIndex, endIndex)");
                    activity.populateSection(substring2, tab, section);
                } catch (Exception e2) {}
                return;
            }
            default: {
                LinearLayout section = this.section;
                SettingsRow loading = (SettingsRow) this.toRemove;
                MainActivity activity = this.activity;
                BrowserTab tab = this.tab;
                String it = (String) obj;
                Intrinsics.checkNotNullParameter(section, "$section");
                Intrinsics.checkNotNullParameter(loading, "$loading");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(tab, "$tab");
                section.removeView(loading);
                try {
                    Intrinsics.checkNotNullExpressionValue(it, "it");
                    // This is the same trim as kind 0; only the receiving method differs.
                    String substring = it.substring(1);
                    Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
                    String substring2 = substring.substring(0, it.length() - 2);
                    Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String…ing(startIndex, endIndex)");
                    activity.populateLoadedSection(substring2, tab, section);
                } catch (Exception e2) {}
            }
        }
    }

    /**
     * This constructor is the only way to set toRemove, and it takes a SettingsRow, so the cast in
     * the default branch cannot fail.
     */
    public SearchResultCallback(LinearLayout linearLayout, SettingsRow settingsRow, MainActivity mainActivity, BrowserTab browserTab, int n) {
        this.kind = n;
        this.section = linearLayout;
        this.toRemove = settingsRow;
        this.activity = mainActivity;
        this.tab = browserTab;
    }
}
