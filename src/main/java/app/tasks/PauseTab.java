package app.tasks;

import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MonumentWebView;

public final class PauseTab implements Runnable
{
    public final BrowserTab tab;

    public PauseTab(final BrowserTab tab)
    {
        this.tab = tab;
    }

    @Override
    public final void run()
    {
        // TabPauser checked closed on its own thread; a tab closed since then has no WebView left.
        if (tab.closed) return;
        // Pauses the live WebView first, so it stays paused even if iterating the history views
        // throws.
        final BrowserTab tab = this.tab;
        tab.webView.onPause();
        try
        {
            for (final MonumentWebView webView : tab.tabHistory.tabs)
            {
                webView.onPause();
            }
        }
        catch (Exception ex) {}
    }
}
