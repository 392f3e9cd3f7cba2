/*
 * Shows WebView find progress in the find bar's stats view as a one-based position over the total.
 */
package app.tasks;

import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

public final class FindResultListener implements WebView.FindListener {
    public final FindBarViews host;

    public FindResultListener(FindBarViews findBarViews) {
        this.host = findBarViews;
    }

    @Override
    public final void onFindResultReceived(int active, int total, boolean done) {
        FindBarViews this_ = this.host;
        Intrinsics.checkNotNullParameter(this_, "this$0");
        // active is zero-based, so the third of 7 matches reads 3 / 7. The text is rewritten on
        // every callback, including those where done is false.
        String text = (active + 1) + " / " + total;
        this_.getStats().setText(text);
    }
}
