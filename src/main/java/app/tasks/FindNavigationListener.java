/*
 * Handles the find-in-page arrow buttons. Kind 0 moves to the previous match and any other kind to
 * the next one, on the WebView of the tab the find bar reports at click time.
 */
package app.tasks;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class FindNavigationListener implements View.OnClickListener {
    public final FindBarViews bars;
    public final int kind;

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                FindBarViews bars = this.bars;
                // The tab is looked up on every click rather than stored, so the buttons follow
                // whatever tab the bar currently returns.
                Intrinsics.checkNotNullParameter(bars, "this$0");
                bars.getTab().webView.findNext(false);
                return;
            }
            default: {
                FindBarViews bars = this.bars;
                Intrinsics.checkNotNullParameter(bars, "this$0");
                bars.getTab().webView.findNext(true);
                return;
            }
        }
    }

    public FindNavigationListener(FindBarViews findBarViews, int n) {
        this.kind = n;
        this.bars = findBarViews;
    }
}
