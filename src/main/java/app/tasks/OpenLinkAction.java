/*
 * Closes a popup and opens a URL in the activity in one of five ways, chosen by mode. Modes 0 to 2
 * load the URL through loadPage. Mode 3 opens it in a new tab and minimizes the current one. Any
 * other mode opens it in a new tab that is minimized right away. The two constructors differ only
 * in parameter order and fill the same fields. The context must be a MainActivity, since every
 * mode casts it.
 */
package app.tasks;

import android.content.Context;

import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class OpenLinkAction implements Runnable {
    public final int mode;
    public final Context context;
    public final String url;
    public final TabPopup page;

    public OpenLinkAction(Context context, String url, TabPopup page, int mode) {
        this.mode = mode;
        this.context = context;
        this.url = url;
        this.page = page;
    }

    public OpenLinkAction(TabPopup page, Context context, String url, int mode) {
        this.mode = mode;
        this.page = page;
        this.context = context;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                TabPopup page1 = this.page;
                Context context1 = this.context;
                String url1 = this.url;

                Intrinsics.checkNotNullParameter(page1, "this$0");
                Intrinsics.checkNotNullParameter(context1, "$context");
                Intrinsics.checkNotNullParameter(url1, "$url");

                // Dismissing first means the popup is closed even if loadPage then throws.
                page1.onDismiss.run();
                ((MainActivity) context1).loadPage(url1, null);
                return;

            case 1:
                TabPopup page2 = this.page;
                Context context2 = this.context;
                String url2 = this.url;

                Intrinsics.checkNotNullParameter(page2, "this$0");
                // Unlike modes 0 and 2, the url is not null-checked here, so a null url reaches
                // loadPage.
                Intrinsics.checkNotNullParameter(context2, "$context");

                page2.onDismiss.run();
                ((MainActivity) context2).loadPage(url2, null);
                return;

            case 2:
                TabPopup page3 = this.page;
                Context context3 = this.context;
                String url3 = this.url;

                Intrinsics.checkNotNullParameter(page3, "this$0");
                Intrinsics.checkNotNullParameter(context3, "$context");
                Intrinsics.checkNotNullParameter(url3, "$url");

                // Same steps as mode 0, except loadPage receives an empty string instead of null
                // as its second argument.
                page3.onDismiss.run();
                ((MainActivity) context3).loadPage(url3, "");
                return;

            case 3:
                Context context4 = this.context;
                String url4 = this.url;
                TabPopup page4 = this.page;

                Intrinsics.checkNotNullParameter(context4, "$context");
                Intrinsics.checkNotNullParameter(url4, "$url");
                Intrinsics.checkNotNullParameter(page4, "this$0");

                MainActivity activity = (MainActivity) context4;
                BrowserTab tab = activity.newTab();

                // currentTab is read after newTab returns and is minimized only when non-null.
                BrowserTab t = activity.currentTab;
                if (t != null) {
                    t.minimize();
                }

                tab.navigate(url4);
                tab.refreshLayout();

                // In modes 3 and 4 the popup is dismissed last, so it stays open if tab creation
                // or navigation throws.
                page4.onDismiss.run();
                return;

            default:
                Context context5 = this.context;
                String url5 = this.url;
                TabPopup page5 = this.page;

                Intrinsics.checkNotNullParameter(context5, "$context");
                Intrinsics.checkNotNullParameter(url5, "$url");
                Intrinsics.checkNotNullParameter(page5, "this$0");

                BrowserTab tab2 = ((MainActivity) context5).newTab();
                tab2.navigate(url5);
                // The new tab is added to its own tabStrip and then minimized; currentTab is not
                // touched in this mode.
                tab2.tabStrip.addView(tab2);
                tab2.minimize();

                page5.onDismiss.run();
                return;
        }
    }
}
