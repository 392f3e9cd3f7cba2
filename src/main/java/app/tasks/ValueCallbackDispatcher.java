/*
 * Handles a WebView string result in one of two ways chosen by kind. Kind 0 writes the value to a
 * file and stores it in a shared reference. Any other kind checks that the tab still shows the
 * expected host. If it does, an icon task for that value is queued on the large TaskPool, whose
 * worker threads start on first use; if the host changed, a tab action is posted to the UI thread
 * instead.
 */
package app.tasks;

import android.net.Uri;
import android.webkit.ValueCallback;

import br.marcelo.monumentbrowser.BrowserTab;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.io.Serializable;

public final class ValueCallbackDispatcher implements ValueCallback {
    public final Serializable extra;
    public final Object target;
    public final int kind;

    @Override
    public final void onReceiveValue(Object obj) {
        switch (kind) {
            case 0: {
                File downloadUrl = (File) target;
                Ref.ObjectRef url = (Ref.ObjectRef) extra;
                String it = (String) obj;
                Intrinsics.checkNotNullParameter(downloadUrl, "$downloadUrl");
                Intrinsics.checkNotNullParameter(url, "$url");
                // The file is written before the null check, so a null value reaches writeFile
                // before checkNotNullExpressionValue throws.
                FileUtils.writeFile(downloadUrl, it);
                Intrinsics.checkNotNullExpressionValue(it, "value");
                url.element = it;
                return;
            }
            default: {
                BrowserTab tab = (BrowserTab) target;
                String host = (String) extra;
                String value = (String) obj;
                tab.getClass();
                try {
                    // If reading or parsing the current URL throws, the host check is skipped and
                    // the icon task is still queued.
                    Uri parse = Uri.parse(tab.webView.getUrl());
                    if (!host.equals(parse.getHost())) {
                        // A tab that has moved to another host gets TabActionTask kind 2 on the UI
                        // thread and no icon task.
                        tab.activity.runOnUiThread(new TabActionTask(tab, 2));
                        return;
                    }
                } catch (Exception e2) {}
                TabIconRunnable taskRunner = new TabIconRunnable(tab, value, host, 1);
                TaskPool task = TaskPool.largePool;
                // The pool starts lazily. The first dispatch sets running and starts one
                // SwitchRunnable thread per worker; later dispatches only add to tasks.
                if (!task.running) {
                    task.running = true;
                    int count = task.workers;
                    // --count >= 0 runs the body exactly workers times. For example, workers = 4
                    // starts four threads, and zero or a negative count starts none.
                    while (--count >= 0) {
                        new Thread(new SwitchRunnable(0, task)).start();
                    }
                }
                task.tasks.add(taskRunner);
            }
        }
    }

    public ValueCallbackDispatcher(Object object, Serializable serializable, int n) {
        this.kind = n;
        this.target = object;
        this.extra = serializable;
    }
}
