package app.tasks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

import kotlin.jvm.internal.Ref;

/**
 * Rows of the link / image long-press menu (TabPopup.showLinkMenu). show() adds them to
 * popup.menuLayout; every action closes the menu through popup.onDismiss. url is the link (or the
 * image source when there is no link), srcUrl the page URL, sent as referrer. For image hit types
 * the image source is result.getExtra().
 */
public final class LinkMenuActions {
    public final TabPopup popup;
    public final MainActivity activity;
    public final String linkText;
    public final int hitTestType;
    public final WebView.HitTestResult result;
    public final String url;
    public final BrowserTab tab;
    public final String srcUrl;

    public LinkMenuActions(TabPopup popup, MainActivity activity, String linkText, int hitTestType,
                           WebView.HitTestResult result, String url, BrowserTab tab, String srcUrl) {
        this.popup = popup;
        this.activity = activity;
        this.linkText = linkText;
        this.hitTestType = hitTestType;
        this.result = result;
        this.url = url;
        this.tab = tab;
        this.srcUrl = srcUrl;
    }

    public final void show() {
        boolean image = hitTestType == WebView.HitTestResult.IMAGE_TYPE
                || hitTestType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                || hitTestType == 6; // IMAGE_ANCHOR_TYPE (deprecated)
        // A bare image has no link of its own: url is then its source.
        boolean link = hitTestType != WebView.HitTestResult.IMAGE_TYPE;
        String imageUrl = image && result.getExtra() != null ? result.getExtra() : url;
        // DispatchRunnable 17 and ActionTask 13 read the image URL from a reference.
        Ref.ObjectRef imageRef = new Ref.ObjectRef();
        imageRef.element = imageUrl;

        // The casts to Object pick DispatchRunnable's primary constructor, whose slot order the
        // cases read (first, context, second, third).
        if (link) {
            add(0xE157, activity.getString(R.string.open_link), new OpenLinkAction(activity, url, popup, 0));
            add(0xE89E, "Open in new tab", new OpenLinkAction(activity, url, popup, 3));
            add(0xE8D8, "Open in background", new OpenLinkAction(activity, url, popup, 4));
            // Floating cards do not exist in low-RAM mode (BrowserTab.showAsCard).
            if (!BrowserSettings.lowRamMode) {
                add(57451, activity.getString(R.string.popup), new DispatchRunnable((Object) activity, (Object) tab, url, (Object) popup, 19));
            }
            add(57673, "Download link", new DispatchRunnable((Object) activity, url, srcUrl, (Object) popup, 18));
        }
        if (image) {
            add(0xE3F4, "Open image", new OpenLinkAction(activity, imageUrl, popup, 1));
            add(57673, "Download image", new DispatchRunnable((Object) imageRef, (Object) activity, srcUrl, (Object) popup, 17));
            add(0xE89E, activity.getString(R.string.open_media_external), new ActionTask(popup, activity, tab, url, imageRef));
        }
        add(57677, activity.getString(R.string.copy_link), new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("URL", url));
                popup.onDismiss.run();
            }
        });
        // Filter rule for the resource against the page's host (BrowserTask 12).
        add(58276, activity.getString(R.string.mark_as_ad), new BrowserTask(popup, tab, imageUrl, 12));
        if (link) {
            add(59510, activity.getString(R.string.add_to_whitelist), new HostUpdateRunnable(popup, url, 0));
        }
    }

    private void add(int glyph, String title, Runnable action) {
        popup.menuLayout.addView(TabPopup.createMenuItem(glyph, title, activity, action));
    }
}
