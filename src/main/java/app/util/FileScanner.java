package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.MonumentWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Holds the running activity, lists folders for the file grids, and hands URLs the WebView
 * should not load itself to other apps.
 */
public final class FileScanner {
    /** The running activity; MainActivity.onCreate sets it. */
    public static MainActivity instance;

    public FileScanner() {
    }

    /** Entries of dir sorted by path; empty when dir is missing or unreadable. */
    public static ArrayList<File> listFiles(File dir) {
        ArrayList<File> list = new ArrayList<>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            list.addAll(Arrays.asList(files));
        }
        return list;
    }

    /** True while the activity is shutting down (MainActivity.setBusy). */
    public static boolean isBusy() {
        return instance != null && instance.busy;
    }

    /**
     * For shouldOverrideUrlLoading: returns true when the URL was handled here. http(s) goes to an
     * installed app only when an "open with apps" rule matches; the schemes the WebView loads
     * itself are left to it; any other scheme (intent:, market:, mailto:, tel:, …) is started as
     * an activity, falling back to an intent's browser_fallback_url.
     */
    public boolean handleUrl(Uri uri, MonumentWebView view) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        String url = uri.toString();
        if (scheme.equals("http") || scheme.equals("https")) {
            return MonumentWebView.tryOpenExternalApp(url);
        }
        if (scheme.equals("about") || scheme.equals("javascript") || scheme.equals("data")
                || scheme.equals("blob") || scheme.equals("file") || scheme.equals("chrome")) {
            return false;
        }
        Context context = instance != null ? instance : view.getContext();
        Intent intent = null;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Links may only open browsable activities, never a named component.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
        } catch (Exception e) {
            String fallback = intent == null ? null : intent.getStringExtra("browser_fallback_url");
            if (fallback != null && fallback.startsWith("http")) {
                view.loadUrl(fallback);
            }
        }
        return true;
    }
}
