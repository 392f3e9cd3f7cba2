/*
 * Toggles a panel. If the layout already has children it is cleared; otherwise a Loading row is
 * added and a background PageUiTask is started with the current tab's URL, title and user agent.
 * The class is built as a Kotlin zero-argument function, so invoke returns Unit.INSTANCE.
 */
package app.tasks;

import android.widget.LinearLayout;

import app.layout.SettingsRow;

import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SourcePanelTask extends Lambda implements Function0 {

    public final LinearLayout layout;
    public final MainActivity activity;
    public final MainActivity.CancelFlag tabs;

    public SourcePanelTask(LinearLayout layout, MainActivity activity, MainActivity.CancelFlag tabs) {
        // The 0 passed to Lambda is the function's arity, matching Function0.
        super(0);
        this.layout = layout;
        this.activity = activity;
        this.tabs = tabs;
    }

    @Override
    public final Object invoke() {
        if (this.layout.getChildCount() > 0) {
            this.layout.removeAllViews();
        } else {
            MainActivity activity = this.activity;
            // This row is handed to the task as its last argument.
            SettingsRow loading = new SettingsRow(activity, "Loading....");
            this.layout.addView(loading);
            BrowserTab currentTab = this.activity.currentTab;
            // Needs a current tab with a non-null URL, title and user agent. Any null makes
            // checkNotNull throw NullPointerException after the Loading row was added, so that row
            // stays in the layout.
            Intrinsics.checkNotNull(currentTab);
            String currentUrl = currentTab.webView.getUrl();
            Intrinsics.checkNotNull(currentUrl);
            BrowserTab currentTab1 = this.activity.currentTab;
            Intrinsics.checkNotNull(currentTab1);
            String currentTitle = currentTab1.webView.getTitle();
            Intrinsics.checkNotNull(currentTitle);
            BrowserTab currentTab2 = this.activity.currentTab;
            Intrinsics.checkNotNull(currentTab2);
            String currentUserAgent = currentTab2.webView.getSettings().getUserAgentString();
            Intrinsics.checkNotNull(currentUserAgent);
            LinearLayout layout = this.layout;
            MainActivity.CancelFlag tabs = this.tabs;
            PageUiTask task = new PageUiTask(activity, currentUrl, currentTitle, currentUserAgent, layout, tabs, loading);
            // Each call on an empty layout starts a new thread, which shares the layout and the
            // CancelFlag with the UI.
            new Thread(task).start();
        }
        return Unit.INSTANCE;
    }
}
